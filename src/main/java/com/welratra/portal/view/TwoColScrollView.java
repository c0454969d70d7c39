package com.welratra.portal.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welratra.portal.activity.BigPictureActivity;
import com.welratra.portal.domain.ImageInfo;
import com.welratra.portal.utils.DensityUtil;
import com.welratra.portal.utils.ImageLoader;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 两列的图片墙（ThreeColScrollView以同样方式显示三列）。内容（activity_two_col_waterwall）由使用者addView加入；
 * 第一次布局得到列宽后，按顺序加载每张图片，按列宽等比缩放后加到当前最短的一列。点击图片打开大图浏览。
 */
public class TwoColScrollView extends ScrollView {

	/**
	 * 正在执行的加载任务，所有实例共用
	 */
	private static Set<LoadImageTask> taskCollection = new HashSet<LoadImageTask>();

	private List<ImageInfo> imageInfos;

	private boolean loadOnce;

	private int columnWidth;

	private int[] columnIds;

	private LinearLayout[] columns;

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
				columns[i] = (LinearLayout) findViewById(columnIds[i]);
			}
			if (columns[0] != null && columns[0].getWidth() > 0) {
				columnWidth = columns[0].getWidth();
				loadOnce = true;
				for (int i = 0; i < imageInfos.size(); i++) {
					LoadImageTask task = new LoadImageTask(i);
					taskCollection.add(task);
					task.execute(imageInfos.get(i).getImgUrl());
				}
			}
		}
	}

	/**
	 * 加载第index张图片并加到最短的一列
	 */
	public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		private int index;

		private String mImageUrl;

		public LoadImageTask(int index) {
			this.index = index;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			mImageUrl = params[0];
			return ImageLoader.getInstance().loadBitmap(mImageUrl, columnWidth);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = new ImageView(getContext());
			int imageHeight;
			if (bitmap != null) {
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
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), BigPictureActivity.class);
					// 创建本控件的是Application的Context，需要新任务栈
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					GlobalValues.imageInfos = new ArrayList<ImageInfo>(imageInfos);
					intent.putExtra("imageIndex", index);
					getContext().startActivity(intent);
				}
			});
			int shortest = 0;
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
