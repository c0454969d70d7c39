/*
 * Plain Gallery usable from XML layouts; it adds only the inflation constructor.
 */
package com.tordero.assist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 轮播图使用的 Gallery。
 */
@SuppressWarnings("deprecation")
public class GarGallery extends Gallery {

	public GarGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
