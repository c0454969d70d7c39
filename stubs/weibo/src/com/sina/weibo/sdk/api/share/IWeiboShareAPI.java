// Stand-in for Weibo's IWeiboShareAPI (made by WeiboShareSDK).
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.exception.WeiboShareException;

public interface IWeiboShareAPI {
	/** true when Weibo is installed; throws WeiboShareException when it is not */
	boolean checkEnvironment(boolean showDownloadDialog) throws WeiboShareException;

	boolean registerApp();

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	boolean sendRequest(BaseRequest request);

	/** reads the "errCode" (int) and "errMsg" extras of Weibo's returned intent and calls handler.onResponse */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
