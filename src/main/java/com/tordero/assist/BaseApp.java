/*
 * Holds the Application instance and loads the server base address and tenant number from string
 * resources at process start into static fields.
 */
package com.tordero.assist;

import android.app.Application;

import com.welratra.sjmeishi.R;

/**
 * 应用程序入口，保存服务器地址和租户号。
 */
public class BaseApp extends Application {

	private static BaseApp instance;

	// 服务器地址，以 "/" 结尾
	public static String APP_SERVICE;
	// 租户号
	public static String Tenantid;

	public static BaseApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		APP_SERVICE = getString(R.string.app_service);
		Tenantid = getString(R.string.tenantid);
	}
}
