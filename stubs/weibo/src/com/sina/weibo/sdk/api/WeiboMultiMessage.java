// Stand-in for Weibo's WeiboMultiMessage: a message with text and image together.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
