/*
 * Tracks finger moves itself to resize a header container and to count an upward footer pull, and
 * turns releases into refresh or load-more callbacks. dispatchTouchEvent resets the per-gesture
 * state. On each move, onTouchEvent decides whether the pull belongs to the header, to the footer
 * or to ordinary scrolling. mPullRefreshing and mPullLoading block a second callback until the
 * listener calls stopRefresh or stopLoadMore.
 */
package com.welratra.portal.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welratra.portal.utils.DensityUtil;
import com.welratra.sjmeishi.R;

/**
 * 带下拉刷新和加载更多的ListView。
 * 列表在顶部时下拉露出头部，拉过头部高度后松开即刷新（回调onRefresh），刷新完成后调用stopRefresh收起头部；
 * 底部的"查看更多"被点击，或列表在底部时继续上拉一段后松开，即加载更多（回调onLoadMore），完成后调用stopLoadMore。
 * 头部和尾部在构造时加入，所以列表第0项是头部。
 */
public class XListView extends ListView {

	// 下拉距离与头部露出高度之比，拉起来有阻力感
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no start position is recorded; onTouchEvent then takes the current position.
	 */
	private float mLastY = -1;

	private IXListViewListener mListViewListener;

	// 头部：mHeaderContainer的高度就是头部露出的高度
	private LinearLayout mHeaderContainer;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	/**
	 * Pull length in pixels past which a release starts a refresh; the header also stays at this
	 * height while refreshing.
	 */
	private int mHeaderContentHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	// 本次触摸是否拉动过头部或尾部
	private boolean mPulling = false;

	// 尾部
	private TextView mFooterView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * How far, in pixels, the finger has moved up while the last row is visible; it is compared
	 * with mPullLoadDelta.
	 */
	private float mFooterPull;
	private int mPullLoadDelta;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderContentHeight = DensityUtil.dip2px(context, 60);
		mPullLoadDelta = DensityUtil.dip2px(context, 50);

		// 头部
		LinearLayout headerView = new LinearLayout(context);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mHeaderContainer = new LinearLayout(context);
		// BOTTOM gravity keeps the content against the container's lower edge, so a partly opened
		// header shows the bottom of its content.
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		// Height 0 starts the header hidden; setHeaderVisibleHeight changes only this value.
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderContainer.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				mHeaderContentHeight));

		mHeaderHintView = new TextView(context);
		mHeaderHintView.setTextColor(Color.BLACK);
		mHeaderHintView.setText(R.string.portal_xlistview_header_hint_normal);
		mHeaderContent.addView(mHeaderHintView);
		mHeaderTimeView = new TextView(context);
		mHeaderTimeView.setTextColor(Color.GRAY);
		mHeaderTimeView.setTextSize(12);
		mHeaderContent.addView(mHeaderTimeView);
		// Added before any adapter is set, so the header is row 0 and getFirstVisiblePosition() ==
		// 0 means the header row is on screen.
		addHeaderView(headerView);

		// 尾部
		LinearLayout footerView = new LinearLayout(context);
		footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(Color.BLACK);
		int padding = DensityUtil.dip2px(context, 12);
		mFooterView.setPadding(0, padding, 0, padding);
		mFooterView.setText(R.string.portal_xlistview_footer_hint_normal);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.setVisibility(View.GONE);
		footerView.addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footerView);
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否可以加载更多，不可以时不显示尾部
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears a load in progress, so a load-more can start again even if
			// stopLoadMore was never called.
			mPullLoading = false;
			mFooterView.setText(R.string.portal_xlistview_footer_hint_normal);
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			mFooterView.setVisibility(View.GONE);
		}
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		// This does nothing unless a pull started a refresh, so extra calls change nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHintView.setText(R.string.portal_xlistview_header_hint_normal);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText(R.string.portal_xlistview_footer_hint_normal);
		}
	}

	/**
	 * 设置头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(getContext().getString(R.string.portal_xlistview_header_last_time) + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamped at 0 because upward moves subtract from the height.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Blocks a second onLoadMore while one is running, whether it comes from a click or from a
		// pull.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setText(R.string.portal_xlistview_footer_loading);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 按下的位置在这里记下，子项先处理触摸、列表后拦截时也能算出拉动的距离
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Recording the start here, before child views see the event, keeps the move distance
			// right even when the list only takes the gesture later.
			mLastY = ev.getRawY();
			mPulling = false;
			mFooterPull = 0;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Fallback for when no ACTION_DOWN has set a start since the last release.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move when the top row is visible and either the header is
			// already open or the finger moves down, so pushing up closes the header before the
			// list scrolls.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				mPulling = true;
				// Dividing by 1.8 opens the header slower than the finger moves: a 90 px drag
				// opens it 50 px.
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
				mHeaderHintView.setText(getHeaderVisibleHeight() > mHeaderContentHeight
						? R.string.portal_xlistview_header_hint_ready : R.string.portal_xlistview_header_hint_normal);
				// Returning without calling super keeps the list from scrolling while the header
				// moves.
				return true;
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// 在底部上拉
				mPulling = true;
				// deltaY is negative on an upward move, so subtracting it grows the pull; moving
				// back down shrinks it, but not below 0. This branch still falls through to super,
				// so the list keeps scrolling.
				mFooterPull = Math.max(0, mFooterPull - deltaY);
				mFooterView.setText(mFooterPull > mPullLoadDelta
						? R.string.portal_xlistview_footer_hint_ready : R.string.portal_xlistview_footer_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// On release, a header opened past the content height starts a refresh and is held at
			// that height; otherwise the header closes.
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > 0) {
				if (getHeaderVisibleHeight() > mHeaderContentHeight) {
					mPullRefreshing = true;
					mHeaderHintView.setText(R.string.portal_xlistview_header_hint_loading);
					setHeaderVisibleHeight(mHeaderContentHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			if (mFooterPull > mPullLoadDelta) {
				startLoadMore();
			} else if (!mPullLoading && mEnablePullLoad) {
				mFooterView.setText(R.string.portal_xlistview_footer_hint_normal);
			}
			mFooterPull = 0;
			// After a pull, the list gets a cancel instead of the up event, so the pressed row
			// does not fire a click.
			if (mPulling) {
				// 拉动过就不算点击列表项
				mPulling = false;
				// A copy is changed so the caller's event stays intact; recycle returns the copy
				// to the pool.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called from onTouchEvent when a released header was past its content height; the
		 * listener calls stopRefresh when it is done.
		 */
		public void onRefresh();

		/**
		 * Called from a footer click or a long enough upward pull; the listener calls stopLoadMore
		 * when it is done.
		 */
		public void onLoadMore();
	}
}
