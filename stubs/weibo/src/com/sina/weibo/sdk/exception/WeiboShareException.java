// Stand-in for Weibo's WeiboShareException: the share environment is not there (no Weibo app).
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends Exception {
	public WeiboShareException(String message) {
		super(message);
	}
}
