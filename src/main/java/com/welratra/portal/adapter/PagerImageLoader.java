/*
 * Loads images into ImageViews through three levels: the shared ImageLoader memory cache, then a
 * file named after the URL's last path segment in an external-storage directory, then an HTTP
 * download that writes that file. A successful disk read or download is decoded and added to the
 * memory cache. Pending downloads are tracked in the tasks map so a caller can cancel them all
 * before starting a new load.
 */
package com.welratra.portal.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.tordero.assist.BaseApp;
import com.welratra.portal.utils.ImageLoader;
import com.welratra.sjmeishi.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PagerImageLoader {
	/**
	 * Created eagerly. Together with the private constructor, every caller shares this one tasks
	 * map.
	 */
	private static PagerImageLoader mPagerImageLoader = new PagerImageLoader();
	/**
	 * Pending downloads keyed by image URL. A second load of the same URL replaces the entry, and
	 * onPostExecute removes it only while it is the task's own.
	 */
	private HashMap<String, AsyncTask<String, Void, Bitmap>> tasks = new HashMap<String, AsyncTask<String, Void, Bitmap>>();
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private PagerImageLoader() {
	}

	public static PagerImageLoader getInstance() {
		return mPagerImageLoader;
	}

	/**
	 * Only width is considered. For example, with a 1000px-wide image and reqWidth 300,
	 * round(3.33) gives 3. Any width at or below reqWidth returns 1, meaning no downsampling.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth) {
		int inSampleSize = 1;

		final int width = options.outWidth;

		if (width > reqWidth) {
			// 计算出实际宽度和目标宽度的比率
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = widthRatio;
		}
		return inSampleSize;
	}

	private static Bitmap decodeSampledBitmapFromResource(String filePath,
			int reqWidth) {
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decodeFile allocates no pixels and only fills
		// outWidth and outHeight for the ratio.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, reqWidth);
		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * @param def_pic_id
	 *            - 默认加载图片
	 */
	public void loadImage(String imageUrl, ImageView imageView, int def_pic_id,
			boolean cancleOther) {
		// The view shows the cached bitmap or the empty placeholder at once. loadImageOut runs in
		// both cases, so a cache hit is still followed by a disk decode or a download.
		Bitmap bitmap = mImageLoader.getBitmapFromMemoryCache(imageUrl);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.empty_photo);
		}
		loadImageOut(imageUrl, imageView, def_pic_id, cancleOther);
	}

	public void loadImageOut(final String imageUrl, final ImageView imageView,
			final int def_pic_id, boolean cancleOther) {
		if (cancleOther) {
			// 取消所有正在下载或等待下载的任务。
			Set<String> keySet = tasks.keySet();
			// cancel(true) only signals each task; a cancelled task skips onPostExecute, so the map is
			// cleared after this loop.
			for (String key : keySet) {
				tasks.get(key).cancel(true);
			}
			tasks.clear();
		}
		File imageFile = new File(getImagePath(imageUrl));
		// With no file on disk, the image is downloaded in the background. An existing file is
		// decoded right away on the calling thread, at full size without sampling.
		if (!imageFile.exists()) {
			AsyncTask<String, Void, Bitmap> loadImageTask = new AsyncTask<String, Void, Bitmap>() {
				private String key;

				@Override
				protected Bitmap doInBackground(String... params) {
					// The key is kept so onPostExecute removes the entry while it is still this task's.
					key = params[0];
					return downloadImage(params[0]);
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					if (tasks.get(key) == this) {
						tasks.remove(key);
					}
					if (bitmap != null) {
						// A null bitmap covers both a failed download and a file that would not
						// decode. Either way the view falls back to def_pic_id.
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(def_pic_id);
					}
				}
			}.execute(imageUrl);
			// The task is registered right after execute. onPostExecute is posted to the main
			// thread later, so for calls made on that thread the entry is present when it compares
			// against it.
			tasks.put(imageUrl, loadImageTask);
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
			if (bitmap != null) {
				mImageLoader.addBitmapToMemoryCache(imageUrl, bitmap);
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 建立HTTP请求，并获取Bitmap对象。
	 * 
	 * @param url
	 *            图片的URL地址
	 * @return 解析后的Bitmap对象
	 */
	private Bitmap downloadImage(String url) {
		Bitmap bitmap = null;
		HttpClient client = new DefaultHttpClient();
		// The url argument is appended as given after the service base and this fixed path
		// segment.
		HttpGet request = new HttpGet(
				BaseApp.APP_SERVICE + "PhotoWallFalls" + url);
		BufferedOutputStream bos = null;
		InputStream is = null;
		File file = null;
		try {
			HttpResponse response = client.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();
			// Only a complete 200 response keeps a file. Otherwise file is null and null is returned.
			if (responseCode == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();
				// The file name comes from the URL's last segment, so two URLs ending in the same
				// name share one file.
				file = new File(getImagePath(url));
				FileOutputStream fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos);
				byte[] buffer = new byte[1024];
				int length;
				while ((length = is.read(buffer)) != -1) {
					bos.write(buffer, 0, length);
					// The buffer is flushed after every chunk of up to 1024 bytes.
					bos.flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A download cut off midway leaves no file that a later load would take as the image.
			if (file != null) {
				file.delete();
				file = null;
			}
		} finally {
			try {
				if (is != null)
					is.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (file != null) {
			// This runs on the download thread. Adding to the memory cache here means later
			// loadImage calls find the bitmap without touching disk.
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null)
				mImageLoader.addBitmapToMemoryCache(url, bitmap); // 往内存缓存中添加图片

		}
		return bitmap;
	}

	public String getImagePath(String imageUrl) {
		// For example, "/a/b/pic.jpg" gives "pic.jpg". A string with no slash gives index -1, so
		// the whole string is used as the name.
		int lastSlashIndex = imageUrl.lastIndexOf("/");
		String imageName = imageUrl.substring(lastSlashIndex + 1);
		String imageDir = Environment.getExternalStorageDirectory().getPath()
				+ "/PhotoWallFalls/";
		File file = new File(imageDir);
		if (!file.exists()) {
			// Each call creates the directory if it is missing, so both download writes and
			// existence checks can rely on it.
			file.mkdirs();
		}
		return imageDir + imageName;
	}

	public File getImageFile(String imageUrl) {
		String imagePath = getImagePath(imageUrl);
		File file = new File(imagePath);
		if (!file.exists()) {
			// Returns null rather than a File when the image has not been stored yet.
			file = null;
		}
		return file;
	}

	public HashMap<String, AsyncTask<String, Void, Bitmap>> getTasks() {
		// Returns the live map, not a copy. Changes made by callers affect cancellation and the
		// ownership check in onPostExecute.
		return tasks;
	}
}
