/*
 * Waterfall image wall. Once layout gives the first column a width, it starts one task per image.
 * Each finished task scales its image to that width and appends it to the column with the least
 * total height. columnHeights tracks those heights by hand, because the new views may not be
 * measured yet. Running tasks sit in a static set that getTaskCollection exposes.
 */
package com.welratra.portal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welratra.portal.domain.ImageInfo;
import com.welratra.portal.utils.DensityUtil;
import com.welratra.sjmeishi.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 两列的图片墙（ThreeColScrollView以同样方式显示三列）。内容（activity_two_col_waterwall）由使用者addView加入；
 * 第一次布局得到列宽后，按顺序加载每张图片，按列宽等比缩放后加到当前最短的一列。
 */
public class TwoColScrollView extends ScrollView {

	/**
	 * 正在执行的加载任务，所有实例共用
	 */
	private static Set<LoadImageTask> taskCollection = new HashSet<LoadImageTask>();

	private List<ImageInfo> imageInfos;

	/**
	 * Set only once a usable width is found, so later layouts start no further downloads.
	 */
	private boolean loadOnce;

	private int columnWidth;

	/**
	 * Resource ids of the column layouts, in order; the array's length sets the number of columns.
	 */
	private int[] columnIds;

	private LinearLayout[] columns;

	/**
	 * Sum of the image heights added to each column, in pixels.
	 */
	private int[] columnHeights;

	public TwoColScrollView(Context context, List<ImageInfo> imageInfos) {
		this(context, imageInfos, R.id.jll_firstColumn, R.id.jll_secondColumn);
	}

	protected TwoColScrollView(Context context, List<ImageInfo> imageInfos, int... columnIds) {
		super(context);
		this.imageInfos = imageInfos;
		this.columnIds = columnIds;
		columns = new LinearLayout[columnIds.length];
		columnHeights = new int[columnIds.length];
	}

	public static Set<LoadImageTask> getTaskCollection() {
		return taskCollection;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 内容加入并布局、列宽确定后只开始加载一次
		if (!loadOnce) {
			for (int i = 0; i < columnIds.length; i++) {
				// The columns are looked up on every layout until loading starts, because the
				// content is added after construction.
				columns[i] = (LinearLayout) findViewById(columnIds[i]);
			}
			// Only the first column's width is read, and every image in every column is scaled to
			// it.
			if (columns[0] != null && columns[0].getWidth() > 0) {
				columnWidth = columns[0].getWidth();
				loadOnce = true;
				for (int i = 0; i < imageInfos.size(); i++) {
					LoadImageTask task = new LoadImageTask();
					taskCollection.add(task);
					task.execute(imageInfos.get(i).getImgUrl());
				}
			}
		}
	}

	/**
	 * 用utils.LoadImageTask取得图片（内存缓存、本地文件或网络），加到最短的一列
	 */
	public class LoadImageTask extends com.welratra.portal.utils.LoadImageTask {

		private String mImageUrl;

		@Override
		protected Bitmap doInBackground(String... params) {
			mImageUrl = params[0];
			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = new ImageView(getContext());
			int imageHeight;
			if (bitmap != null) {
				// This keeps the aspect ratio: a 400x300 bitmap in a 200 px column gets
				// 300*200/400 = 150 px.
				imageHeight = bitmap.getHeight() * columnWidth / bitmap.getWidth();
				imageView.setImageBitmap(bitmap);
			} else {
				// 加载失败时显示方形的失败图片
				imageHeight = columnWidth;
				imageView.setImageResource(R.drawable.image_break);
			}
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			int padding = DensityUtil.dip2px(getContext(), 3);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setTag(mImageUrl);
			int shortest = 0;
			// Ties go to the lower index, so the first images fill the columns from left to right.
			for (int c = 1; c < columns.length; c++) {
				if (columnHeights[c] < columnHeights[shortest]) {
					shortest = c;
				}
			}
			columns[shortest].addView(imageView);
			columnHeights[shortest] += imageHeight;
			taskCollection.remove(this);
		}
	}
}
