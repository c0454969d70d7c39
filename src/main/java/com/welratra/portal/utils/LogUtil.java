/*
 * Writes info-level log lines tagged with the simple name of the given class.
 */
package com.welratra.portal.utils;

import android.util.Log;

/**
 * 日志工具类，以类名作为TAG
 */
public class LogUtil {

	public static void info(Class<?> clazz, String msg) {
		Log.i(clazz.getSimpleName(), msg);
	}
}
