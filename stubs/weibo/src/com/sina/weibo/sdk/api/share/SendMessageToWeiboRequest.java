// Stand-in for Weibo's SendMessageToWeiboRequest: a request with a single-content message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;

	String text() {
		return message.mediaObject instanceof TextObject ? ((TextObject) message.mediaObject).text : null;
	}
}
