/*
 * Loads one image into an ImageView off the UI thread: memory cache first, then a file on external
 * storage, and a download saved to that file only when the file is missing, decoding at the view's
 * width. The bitmap is shown only if the view's tag still equals the URL, so a view reused for
 * another image keeps its own; a null result shows a broken-image drawable. A finished task
 * removes itself from its task set, but this class never adds itself, so the code that starts it
 * must add it for a cancel through that set to reach it.
 */
package com.welratra.portal.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.welratra.sjmeishi.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 异步加载网络图片的工具类
 *
 */
public class LoadImageTask extends AsyncTask<String, Void, Bitmap>  {

	/**
	 * Shared ImageLoader instance holding the memory cache, keyed by image URL.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * 记录正在执行的加载任务
	 */
	private Set<LoadImageTask> taskCollection = new HashSet<LoadImageTask>();
	/**
	 * 图片显示的imageView控件
	 */
	private ImageView mImageView;
	
	/**
	 * ImageView的宽度
	 */
	private int mImageWidth;
	
	/**
	 * 图片的url地址
	 */
	private String mImageUrl;
	
	public LoadImageTask() {
		
	}
	
	public LoadImageTask(ImageView imageView) {
		mImageView = imageView;
		// The width is read once here, so the decode size does not follow later layout changes.
		mImageWidth = MeasureUtil.getViewSize(mImageView)[0];
	}
	
	public LoadImageTask(ImageView imageView, Set<LoadImageTask> taskCollection) {
		mImageView = imageView;
		mImageWidth = MeasureUtil.getViewSize(mImageView)[0];
		// The caller's set is kept, so the removal in onPostExecute is seen by whoever cancels
		// tasks through it; the other constructors keep a private empty set.
		this.taskCollection = taskCollection;
	}
	
	/*
	 * 调用getBitmapFromMemoryCache()方法,传入imageUrl地址作为key值.
	 * 从内存缓存中获取图片,如果没有获取到就调用loadImage()方法从本地或网络加载.
	 * 返回bitmap
	 */
	@Override
	protected Bitmap doInBackground(String... params) {
		// Written on the worker thread and read in onPostExecute; AsyncTask makes the value
		// visible there.
		mImageUrl = params[0];// 获取图片的url地址
		LogUtil.info(LoadImageTask.class, "mImageUrl="+mImageUrl);
		// 在回调中调用getBitmapFromMemoryCache方法，得到Bitmap
		Bitmap imageBitmap = mImageLoader.getBitmapFromMemoryCache(mImageUrl);
		if (imageBitmap == null) {// 如果图片为空，就调用loadImage方法来进行加载
			imageBitmap = loadImage(mImageUrl);
		}
		return imageBitmap;
	}
	
	/*
	 * 当ImageView的Tag仍与本任务的url一致时,将bitmap显示在该ImageView上,
	 * bitmap为空时显示加载失败的图片.
	 * 最后从taskCollection中移除该任务,因为它已经完成了.
	 */
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// 判断ImageView的Tag是否与url一致，一致才将下载好的图片显示出来。
		if (mImageUrl.equals(mImageView.getTag())) {
			if (bitmap != null) {
				mImageView.setImageBitmap(bitmap);
			} else {
				mImageView.setImageResource(R.drawable.image_break);
			}
		}
		// Runs whether or not the view still matched. A cancelled task gets onCancelled instead of
		// this, so it stays in the set until the set is cleared.
		taskCollection.remove(this);
	}
	
	/**
	 * 根据传入的URL，对图片进行加载。如果这张图片已经存在于SD卡中，则直接从SD卡里读取
	 * 否则就从网络上下载。
	 *
	 * @param imageUrl 图片的URL地址
	 * @return 解析后的Bitmap对象
	 */
	private Bitmap loadImage(String imageUrl) {
		
		// 根据url得到存储在SD上的path,根据path判断文件是否存在,如果不存在就调用downLoadImage()从网络上下载
		File imageFile = new File(ImageLoader.getImagePath(imageUrl));
		// A file already on storage is decoded without being fetched again.
		if (!imageFile.exists()) {
			downloadImage(imageUrl);
		}
		// 对图片压缩处理
		if (imageUrl != null) {
			// A null decode falls through to return null, which onPostExecute shows as the broken
			// image.
			Bitmap bitmap = ImageLoader.decodeSampledBitmapFromResource(imageFile.getPath(), mImageWidth);
			if (bitmap != null) {
				// 添加到内存中
				mImageLoader.addBitmapToMemoryCache(imageUrl, bitmap);
				return bitmap;
			}
		}
		return null;
	}
	
	/**
	 * 从网络上下载图片并保存到本地
	 */
	
	private void downloadImage(String imageUrl) {
		
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		File file = null;

		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {// 判断SDcard是够存在
				Log.d("TAG", "monted sdcard");
			} else {
				Log.d("TAG", "has no sdcard");
			}

			// 相对地址时补全为完整的url
			String urlStr;
			// A relative path is appended directly to the host with no folder in between, unlike
			// Test.downloadImage.
			if (imageUrl.contains("http:") || imageUrl.contains("https:")) {
				urlStr = imageUrl;
			} else {
				urlStr = "http://images.portal.example" + imageUrl;
			}
			
			HttpClient httpClient = new DefaultHttpClient();// HttpGet连接对象
			HttpGet httpRequest = new HttpGet(urlStr);
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
        	int timeoutConnection = 5000;
        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        	// Set the default socket timeout (SO_TIMEOUT) 
        	// in milliseconds which is the timeout for waiting for data.
        	int timeoutSocket = 3000;
        	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        	httpRequest.setParams(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int code = httpResponse.getStatusLine().getStatusCode();
			// Any other status writes nothing, so file stays null and no decode or cache entry
			// happens here.
			if (code == HttpStatus.SC_OK) {
				InputStream inputStream = httpResponse.getEntity().getContent();
				bis = new BufferedInputStream(inputStream);
				// This is the same path loadImage checked, so the next load of this URL reads the
				// saved file.
				file = new File(ImageLoader.getImagePath(imageUrl));
				bos = new BufferedOutputStream(new FileOutputStream(file));
				byte[] b = new byte[1024];
				int len;
				while ((len = bis.read(b)) != -1) {
					bos.write(b, 0, len);
					bos.flush();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			// A download cut off midway leaves no file that a later load would take as the image.
			if (file != null) {
				file.delete();
				// Nulling file also skips the decode after the finally block.
				file = null;
			}
		}finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (file != null) {
			// Caches under the same URL key that doInBackground looks up.
			Bitmap bitmap = ImageLoader.decodeSampledBitmapFromResource(file.getPath(), mImageWidth);
			if (bitmap != null) {
				mImageLoader.addBitmapToMemoryCache(imageUrl, bitmap);
			}
		}

	}

}
