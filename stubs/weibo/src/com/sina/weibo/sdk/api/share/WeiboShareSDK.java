// Stand-in for Weibo's WeiboShareSDK. The IWeiboShareAPI it makes looks Weibo (com.sina.weibo) up in
// the PackageManager. When present, sendRequest starts an ACTION_SEND intent for that package with
// the message text (EXTRA_TEXT), and the supported API is 10351 (text and image together). When
// absent, checkEnvironment throws WeiboShareException and everything else says no.
package com.sina.weibo.sdk.api.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.exception.WeiboShareException;

public class WeiboShareSDK {
	private static final String WB_PACKAGE = "com.sina.weibo";

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		// appKey is ignored here, while Weibo's SDK registers the app with it.
		return new IWeiboShareAPI() {
			private boolean installed() {
				try {
					context.getPackageManager().getPackageInfo(WB_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean checkEnvironment(boolean showDownloadDialog) throws WeiboShareException {
				// showDownloadDialog is ignored and no download prompt is shown, whereas Weibo's
				// SDK offers one when the flag is true.
				if (!installed()) {
					throw new WeiboShareException("微博客户端未安装");
				}
				return true;
			}

			public boolean registerApp() {
				return installed();
			}

			public boolean isWeiboAppSupportAPI() {
				return installed();
			}

			public int getWeiboAppSupportAPI() {
				return installed() ? 10351 : -1;
			}

			public boolean sendRequest(BaseRequest request) {
				if (!installed()) {
					return false;
				}
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WB_PACKAGE).setType("text/plain")
						.putExtra(Intent.EXTRA_TEXT, request.text()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra("errCode")) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra("errCode", 0);
				resp.errMsg = intent.getStringExtra("errMsg");
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
