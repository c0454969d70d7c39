/*
 * An image task that shows one URL's bitmap in an ImageView it is given, falls back to the break
 * image, and then removes itself from the shared task set that the caller added it to.
 */
package com.welratra.portal.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.welratra.sjmeishi.R;

import java.util.Set;

/**
 * 与LoadImageTask一样异步加载网络图片，但按原图大小解码，不做压缩
 */
public class LoadImageTask_no_press extends LoadImageTask {

	private Set<LoadImageTask> taskCollection;

	private ImageView mImageView;

	private String mImageUrl;

	/**
	 * onPostExecute从taskCollection中移除本任务，加入集合由调用者负责；
	 * 父类不量宽度（宽度为0），所以按原图解码
	 */
	public LoadImageTask_no_press(ImageView imageView, Set<LoadImageTask> taskCollection) {
		mImageView = imageView;
		this.taskCollection = taskCollection;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// The URL is kept for onPostExecute, which compares it with the view's tag.
		mImageUrl = params[0];
		return super.doInBackground(params);
	}

	/*
	 * ImageView的Tag仍是本任务的url时才显示，图片为空时显示加载失败的图片
	 */
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (mImageUrl.equals(mImageView.getTag())) {
			if (bitmap != null) {
				mImageView.setImageBitmap(bitmap);
			} else {
				mImageView.setImageResource(R.drawable.image_break);
			}
		}
		// Removal happens whether or not the image was shown, so a view reused for another URL
		// does not leave this task in the set.
		taskCollection.remove(this);
	}
}
