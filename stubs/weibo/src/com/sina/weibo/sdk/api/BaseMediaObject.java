// Stand-in for Weibo's base of message contents (TextObject, ImageObject).
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
