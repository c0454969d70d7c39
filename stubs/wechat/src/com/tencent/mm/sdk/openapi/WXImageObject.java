// Stand-in for WeChat's WXImageObject: marks an image message. The hand-over carries only text
// (the message's description), so the bitmap is not kept (the caller recycles it right away).
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public WXImageObject(Bitmap bmp) {
	}
}
