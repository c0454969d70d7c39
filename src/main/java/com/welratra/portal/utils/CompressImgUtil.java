/*
 * Encodes a bitmap to PNG bytes in memory, optionally recycling it afterwards.
 */
package com.welratra.portal.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩
 */
public class CompressImgUtil {

	/**
	 * 把图片压成PNG字节数组
	 * @param needRecycle 压缩后是否回收bitmap
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// The bitmap is recycled after encoding, so the caller must not use bmp again when
			// needRecycle is true.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
