// Stand-in for WeChat's WXAPIFactory. The IWXAPI it makes looks WeChat (com.tencent.mm) up in the
// PackageManager. When present, sendReq starts an ACTION_SEND intent for that package with the text
// (EXTRA_TEXT; the description when the message is an image) and the scene ("scene": 0 chat,
// 1 Moments), and the supported API is 0x21020001 (Moments allowed). When absent, everything says no.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	private static final String WX_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		// appId and checkSignature are ignored, unlike in WeChat's SDK.
		return new IWXAPI() {
			private boolean installed() {
				try {
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean registerApp(String appId) {
				return installed();
			}

			public boolean openWXApp() {
				return installed();
			}

			public int getWXAppSupportAPI() {
				return installed() ? 0x21020001 : 0;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (!installed()) {
					return false;
				}
				// There is no checkArgs step, so a null message throws NullPointerException here,
				// where WeChat's SDK returns false for an invalid request.
				WXMediaMessage msg = req.message;
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WX_PACKAGE).setType("text/plain")
						.putExtra(Intent.EXTRA_TEXT, msg.mediaObject instanceof WXTextObject ? ((WXTextObject) msg.mediaObject).text : msg.description)
						.putExtra("scene", req.scene).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
