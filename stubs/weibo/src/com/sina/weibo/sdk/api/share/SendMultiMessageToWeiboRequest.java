// Stand-in for Weibo's SendMultiMessageToWeiboRequest: a request with a text-and-image message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage multiMessage;

	String text() {
		return multiMessage.textObject != null ? multiMessage.textObject.text : null;
	}
}
