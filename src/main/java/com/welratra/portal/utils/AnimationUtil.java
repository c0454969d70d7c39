package com.welratra.portal.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 执行动画的工具类
 *
 */
public class AnimationUtil {


	/**
	 * 执行透明度变化的动画
	 * @param duration			动画执行时间
	 * @param fromAlpha		动画初始透明度
	 * @param toAlpha			动画结束透明度
	 * @param views				需要变化透明度的view
	 */
	public static void executeAlphaAnimation(long duration, float fromAlpha, float toAlpha,
			View... views) {
		AlphaAnimation aa = new AlphaAnimation(fromAlpha, toAlpha);
		aa.setDuration(duration);
		// Without fill-after, the views snap back to their original alpha when the animation ends.
		aa.setFillAfter(true);
		for (int i = 0; i < views.length; i++) {
			// One animation object drives every view, so they fade in step. A null element throws.
			views[i].startAnimation(aa);
		}
	}

	/**
	 * 执行位移变化的动画
	 * @param duration			动画执行时间
	 * @param fromXDelta		水平方向动画的初始位置
	 * @param toXDelta			水平方向动画的结束位置
	 * @param fromYDelta		垂直方向动画的初始位置
	 * @param toYDelta			垂直方向动画的结束位置
	 * @param view				需要变化位置的view
	 * @param isGone			标志动画执行完后是否需要将view隐藏
	 */
	public static void executeTranslateAnimation(long duration, float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta, final View view,
			final boolean isGone) {
		// RELATIVE_TO_PARENT makes the deltas fractions of the parent's size. For example,
		// toXDelta 1.0 moves the view one full parent width.
		TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
				fromXDelta, TranslateAnimation.RELATIVE_TO_PARENT, toXDelta,
				TranslateAnimation.RELATIVE_TO_PARENT, fromYDelta, TranslateAnimation.RELATIVE_TO_PARENT, toYDelta);
		ta.setDuration(duration);
		// Keeps the view at the end position after the animation finishes.
		ta.setFillAfter(true);
		view.startAnimation(ta);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// With isGone, the view is hidden only once it ends, so it stays visible while
				// moving.
				if (isGone) {
					view.setVisibility(View.GONE);
				}
			}

		});
	}

}
