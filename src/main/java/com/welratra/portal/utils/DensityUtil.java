/*
 * Converts between dp and px using the display density, adding 0.5 before truncation.
 */
package com.welratra.portal.utils;

import android.content.Context;

/**
 * dp与px的换算
 */
public class DensityUtil {

	/**
	 * dp转成px，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: density 1.5 and 3 dp give 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px转成dp，四舍五入
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
