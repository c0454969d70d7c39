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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 三列的图片墙。内容（activity_three_col_waterwall）由使用者addView加入；第一次布局得到列宽后，
 * 按顺序加载每张图片，按列宽等比缩放后加到当前最短的一列。点击图片打开大图浏览。
 */
public class ThreeColScrollView extends ScrollView {

	/**
	 * 正在执行的加载任务，所有实例共用
	 */
	private static Set<LoadImageTask> taskCollection = new HashSet<LoadImageTask>();

	private List<ImageInfo> imageInfos;

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private boolean loadOnce;

	private int columnWidth;

	private int firstColumnHeight;
	private int secondColumnHeight;
	private int thirdColumnHeight;

	private LinearLayout firstColumn;
	private LinearLayout secondColumn;
	private LinearLayout thirdColumn;

	public ThreeColScrollView(Context context, List<ImageInfo> imageInfos) {
		super(context);
		this.imageInfos = imageInfos;
	}

	public static Set<LoadImageTask> getTaskCollection() {
		return taskCollection;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 内容加入并布局、列宽确定后只开始加载一次
		if (!loadOnce) {
			firstColumn = (LinearLayout) findViewById(R.id.jll_firstColumn);
			secondColumn = (LinearLayout) findViewById(R.id.jll_secondColumn);
			thirdColumn = (LinearLayout) findViewById(R.id.jll_thirdColumn);
			if (firstColumn != null && firstColumn.getWidth() > 0) {
				columnWidth = firstColumn.getWidth();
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
			Bitmap bitmap = mImageLoader.getBitmapFromMemoryCache(mImageUrl);
			if (bitmap == null) {
				File imageFile = new File(ImageLoader.getImagePath(mImageUrl));
				if (!imageFile.exists()) {
					downloadImage(mImageUrl, imageFile);
				}
				bitmap = ImageLoader.decodeSampledBitmapFromResource(imageFile.getPath(), columnWidth);
				if (bitmap != null) {
					mImageLoader.addBitmapToMemoryCache(mImageUrl, bitmap);
				}
			}
			return bitmap;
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
			if (firstColumnHeight <= secondColumnHeight && firstColumnHeight <= thirdColumnHeight) {
				firstColumn.addView(imageView);
				firstColumnHeight += imageHeight;
			} else if (secondColumnHeight <= thirdColumnHeight) {
				secondColumn.addView(imageView);
				secondColumnHeight += imageHeight;
			} else {
				thirdColumn.addView(imageView);
				thirdColumnHeight += imageHeight;
			}
			taskCollection.remove(this);
		}

		/**
		 * 下载图片保存到file，状态码不是200或出错时不保存
		 */
		private void downloadImage(String imageUrl, File file) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(new HttpGet(imageUrl));
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream is = response.getEntity().getContent();
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
					byte[] buffer = new byte[1024];
					int len;
					while ((len = is.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
					bos.close();
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
