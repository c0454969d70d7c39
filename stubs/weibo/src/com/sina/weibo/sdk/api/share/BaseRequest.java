// Stand-in for Weibo's base request: a transaction id and the text handed over to Weibo.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;

	abstract String text();
}
