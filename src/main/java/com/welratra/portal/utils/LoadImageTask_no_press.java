package com.welratra.portal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.welratra.sjmeishi.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 与LoadImageTask一样异步加载网络图片，但按原图大小解码，不做压缩
 */
public class LoadImageTask_no_press extends LoadImageTask {

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private Set<LoadImageTask> taskCollection;

	private ImageView mImageView;

	private String mImageUrl;

	/**
	 * onPostExecute从taskCollection中移除本任务，加入集合由调用者负责
	 */
	public LoadImageTask_no_press(ImageView imageView, Set<LoadImageTask> taskCollection) {
		super(imageView, taskCollection);
		mImageView = imageView;
		this.taskCollection = taskCollection;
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
			bitmap = BitmapFactory.decodeFile(imageFile.getPath());
			if (bitmap != null) {
				mImageLoader.addBitmapToMemoryCache(mImageUrl, bitmap);
			}
		}
		return bitmap;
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
