/*
 * A plain ViewPager subclass with only the constructor that layout inflation uses.
 */
package com.welratra.portal.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 视频详情左右滑动的ViewPager，在布局文件中使用
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
