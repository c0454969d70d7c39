/*
 * Measures a view with no size limit to learn the size its content asks for.
 */
package com.welratra.portal.utils;

import android.view.View;

/**
 * 测量控件大小
 */
public class MeasureUtil {

	/**
	 * 不限定大小地测量控件
	 * @return {宽, 高}
	 */
	public static int[] getViewSize(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED lets the view take whatever size its content wants, even before layout.
		view.measure(spec, spec);
		return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
	}
}
