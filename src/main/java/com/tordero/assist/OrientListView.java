/*
 * Adds a pull-down header and a clickable footer to a ListView, and drives a small state machine
 * (DONE, PULL, RELEASE, REFRESHING) from touch events. Dragging down from the top reveals the
 * header by changing its top padding. Releasing past the header height calls onRefresh, and
 * tapping the footer calls onNextPage. Callers must end each cycle with onRefreshComplete or
 * onNextPageComplete; otherwise the header stays open or the footer ignores taps.
 */
package com.tordero.assist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头部和“加载更多”尾部的 ListView。
 * 头部在构造时加入（列表第 0 行），所以调用者的行号要减 1。
 */
public class OrientListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();

		void onNextPage();
	}

	/**
	 * REFRESHING blocks further drags until onRefreshComplete resets the state to DONE.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private final LinearLayout header;
	private final TextView headerText;
	private final TextView footer;
	private final int headerHeight;
	private OnRefreshListener listener;
	private int state = DONE;
	/**
	 * -1 means there is no drag start, because the touch began while the first row was not at the
	 * top.
	 */
	private float startY = -1;
	private boolean loadingNext;

	public OrientListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (15 * context.getResources().getDisplayMetrics().density);

		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setText("下拉刷新");
		headerText.setPadding(0, pad, 0, pad);
		header = new LinearLayout(context);
		header.addView(headerText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// An unspecified measure gives the header's natural height, which is later used as the
		// release threshold.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		// 头部平时用负的上边距藏起来，下拉时随手指露出
		header.setPadding(0, -headerHeight, 0, 0);
		// Added with isSelectable false, so it cannot be clicked as a row.
		addHeaderView(header, null, false);

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setText("加载更多");
		footer.setPadding(0, pad, 0, pad);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextPage();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * 刷新结束，被去掉的“加载更多”尾部重新加上。
	 */
	public void onRefreshComplete() {
		setHeaderState(DONE, 0);
		// Checked first because the footer may have been removed when there was no more data, and
		// adding it twice must be avoided.
		if (getFooterViewsCount() == 0) {
			addFooterView(footer, null, false);
		}
	}

	public void onNextPageComplete() {
		loadingNext = false;
		footer.setText("加载更多");
	}

	/**
	 * 去掉“加载更多”尾部（已无更多数据）。
	 */
	public void removeFooterView() {
		removeFooterView(footer);
	}

	private void nextPage() {
		// Ignores taps while a page is loading, so onNextPage runs at most once until
		// onNextPageComplete.
		if (!loadingNext && listener != null) {
			loadingNext = true;
			footer.setText("正在加载...");
			listener.onNextPage();
		}
	}

	private void setHeaderState(int newState, int height) {
		state = newState;
		if (state == RELEASE) {
			headerText.setText("松开刷新");
		} else if (state == REFRESHING) {
			headerText.setText("正在刷新...");
		} else {
			headerText.setText("下拉刷新");
		}
		// Example: headerHeight 60 and height 45 give a top padding of -15, leaving 45 px visible;
		// height 0 hides the header fully.
		header.setPadding(0, height - headerHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			if (startY < 0) {
				if (getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				break;
			}
			// Halved so the header moves at half the finger speed; for example, a 90 px drag shows
			// 45 px.
			int height = (int) ((ev.getY() - startY) / 2);
			if (height > 0) {
				// 下拉中：头部跟着手指露出来，列表不滚动
				setHeaderState(height >= headerHeight ? RELEASE : PULL, height);
				// Consuming the move stops the list from scrolling during the pull.
				return true;
			} else if (state != DONE) {
				setHeaderState(DONE, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE) {
				// Keeps the header fully open while refreshing.
				setHeaderState(REFRESHING, headerHeight);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (state == PULL) {
				setHeaderState(DONE, 0);
			} else {
				break;
			}
			// 下拉手势不算点击
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		}
		return super.onTouchEvent(ev);
	}
}
