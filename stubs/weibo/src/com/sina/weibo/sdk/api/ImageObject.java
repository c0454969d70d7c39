// Stand-in for Weibo's ImageObject: marks an image in a message. The hand-over carries only text,
// so the bitmap is not kept.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	public void setImageObject(Bitmap bitmap) {
	}
}
