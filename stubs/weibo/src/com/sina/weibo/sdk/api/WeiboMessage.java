// Stand-in for Weibo's WeiboMessage: a message of one content (text or image).
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
