/*
 * Feeds every touch to a ScaleGestureDetector that changes the view's own scale around the
 * midpoint of the fingers. When a second finger lands, the view claims the gesture from its parent
 * and cancels the pending click. The scale carries over from one gesture to the next.
 */
package com.welratra.portal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可用两指缩放的ImageView（1到4倍，以两指中点为中心）。缩放时不让父控件（ViewPager）拦截触摸，
 * 单指点击仍按普通点击处理，缩放过的那次触摸不算点击。
 */
public class ZoomImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;

	private float scale = MIN_SCALE;

	private ScaleGestureDetector scaleDetector;

	// 本次触摸是否用过两指
	private boolean zooming;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The product is clamped: at scale 3.5, a factor of 1.2 would give 4.2, which is
				// held to 4.
				scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				// The pivot follows the focus, so each step scales around the current midpoint.
				setPivotX(detector.getFocusX());
				setPivotY(detector.getFocusY());
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			zooming = false;
		}
		scaleDetector.onTouchEvent(event);
		// This runs once per gesture; zooming stays true until the next ACTION_DOWN, so the rest
		// of the gesture is consumed even after one finger lifts.
		if (!zooming && event.getPointerCount() > 1) {
			zooming = true;
			// Keeps the parent from taking the gesture as a page swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
			// 取消按下状态，松开时就不会触发点击
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (zooming) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
