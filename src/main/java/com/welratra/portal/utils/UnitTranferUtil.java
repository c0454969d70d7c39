/*
 * Formats minute counts and metre distances as Chinese display text.
 */
package com.welratra.portal.utils;

import java.text.DecimalFormat;

/**
 * 时间和距离的显示格式
 */
public class UnitTranferUtil {

	/**
	 * 分钟数转成文字，如 26 为 "26分钟"，65 为 "1小时5分钟"，120 为 "2小时"
	 */
	public static String getTime(int minutes) {
		if (minutes < 60) {
			return minutes + "分钟";
		}
		int hours = minutes / 60;
		int rest = minutes % 60;
		return rest == 0 ? hours + "小时" : hours + "小时" + rest + "分钟";
	}

	/**
	 * 米数转成文字，如 800 为 "800米"，1200 为 "1.2公里"
	 */
	public static String getDistance_C(int metres) {
		// The int is widened to double, so the output matches getDistance.
		return getDistance(metres);
	}

	/**
	 * 米数转成文字，不足1000米时取整为米，否则保留一位小数的公里数
	 */
	public static String getDistance(double metres) {
		if (metres < 1000) {
			// Values that round up to 1000, such as 999.6, still show in metres as "1000米".
			return (int) Math.round(metres) + "米";
		}
		// For example, 1234 metres gives 1.234, printed with one decimal as "1.2公里".
		return new DecimalFormat("0.0").format(metres / 1000) + "公里";
	}
}
