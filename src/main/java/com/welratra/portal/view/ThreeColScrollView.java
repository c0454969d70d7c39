/*
 * Reuses the two-column wall with three column ids, so each image goes to whichever of the three
 * columns is shortest.
 */
package com.welratra.portal.view;

import android.content.Context;

import com.welratra.portal.domain.ImageInfo;
import com.welratra.sjmeishi.R;

import java.util.List;

/**
 * 三列的图片墙，内容为activity_three_col_waterwall，其余同TwoColScrollView
 */
public class ThreeColScrollView extends TwoColScrollView {

	public ThreeColScrollView(Context context, List<ImageInfo> imageInfos) {
		super(context, imageInfos, R.id.jll_firstColumn, R.id.jll_secondColumn, R.id.jll_thirdColumn);
	}
}
