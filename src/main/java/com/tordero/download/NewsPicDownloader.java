/*
 * Looks an image up by file name, first in a process-wide memory cache, then in the app cache
 * directory, and only then downloads it on the thread-pool executor. A successful download is
 * written to disk and cached. The map of wanted names makes a recycled ImageView show only the
 * image last requested for it.
 */
package com.tordero.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.tordero.upload.StreamTool;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 列表图片下载：先取内存缓存和本地文件，没有再从网络下载并保存到本地。
 */
public class NewsPicDownloader {

	public enum Mode {
		CORRECT
	}

	/**
	 * Sized in bytes at an eighth of the VM's maximum heap, with sizeOf counting each bitmap's
	 * byte count. It is static, so every instance shares it.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private Mode mode = Mode.CORRECT;

	// 每个 ImageView 当前要显示的图片，复用的行只显示最后要求的那张
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void download(String fileName, String url, ImageView imageView) {
		File file = new File(imageView.getContext().getCacheDir(), fileName);
		Bitmap bitmap = cache.get(fileName);
		// If the file on disk fails to decode, the code falls through to a network download.
		if (bitmap == null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				cache.put(fileName, bitmap);
			}
		}
		if (bitmap != null) {
			// Clearing the entry stops an older pending task from overwriting this image.
			wanted.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		wanted.put(imageView, fileName);
		// Blanks the view so a recycled row does not show its previous image while loading.
		imageView.setImageDrawable(null);
		new DownloadTask(fileName, url, file, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String fileName;
		private final String url;
		private final File file;
		private final ImageView imageView;

		DownloadTask(String fileName, String url, File file, ImageView imageView) {
			this.fileName = fileName;
			this.url = url;
			this.file = file;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				// A non-200 response gives null, and nothing is saved or cached.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				byte[] data = StreamTool.readInputStream(conn.getInputStream());
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// Only bytes that decode are saved, so a later disk read can decode them.
				if (bitmap != null) {
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				}
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) {
				return;
			}
			cache.put(fileName, bitmap);
			// The cache is filled even if the view now wants another image; the bitmap is shown
			// only when this name is still the wanted one.
			if (fileName.equals(wanted.get(imageView))) {
				wanted.remove(imageView);
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
