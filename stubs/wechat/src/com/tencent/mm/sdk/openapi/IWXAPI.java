// Stand-in for WeChat's IWXAPI (made by WXAPIFactory): tells whether WeChat (package com.tencent.mm)
// is installed and hands a message over to it.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** true when WeChat is installed (it is not launched here; sendReq hands the message over) */
	boolean openWXApp();

	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
