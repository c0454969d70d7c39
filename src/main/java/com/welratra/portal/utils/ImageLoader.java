/*
 * Keeps one process-wide in-memory bitmap cache and two static helpers for images on external
 * storage: where a downloaded image's file goes, and how to decode that file scaled down.
 * getInstance builds the single cache on first use. Callers look up a URL in the cache, decode
 * from the path getImagePath gives, and then store the bitmap with addBitmapToMemoryCache.
 */
package com.welratra.portal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;

/**
 * 图片的内存缓存和本地存储位置
 */
public class ImageLoader {

	/**
	 * Created on the first getInstance call; the synchronized getter keeps two threads from
	 * building two caches.
	 */
	private static ImageLoader mImageLoader;

	/**
	 * 以图片url为key的内存缓存，最多占用应用可用内存的1/8
	 */
	private LruCache<String, Bitmap> mMemoryCache;

	private ImageLoader() {
		// maxMemory is in bytes, so the cache limit and sizeOf below are both in bytes; for
		// example, a 256 MB heap gives a 32 MB cache.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizing by byte count rather than by entry count makes the LRU evict by memory
				// used.
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader();
		}
		return mImageLoader;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An entry already under the key is kept, so a repeated download of the same URL does not
		// replace the cached bitmap.
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * @return 缓存中的图片，没有时返回null
	 */
	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * 图片在SD卡上的保存路径：PhotoWallFalls目录下，文件名为url最后一个"/"之后的部分，
	 * 与PagerImageLoader相同，所以大图浏览能直接用列表已下载的图片。目录不存在时创建。
	 */
	public static String getImagePath(String imageUrl) {
		int lastSlashIndex = imageUrl.lastIndexOf("/");
		// With no slash, lastIndexOf gives -1 and the whole URL becomes the file name.
		String imageName = imageUrl.substring(lastSlashIndex + 1);
		String imageDir = Environment.getExternalStorageDirectory().getPath() + "/PhotoWallFalls/";
		File file = new File(imageDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return imageDir + imageName;
	}

	/**
	 * 按目标宽度缩小解码本地图片，比率四舍五入；reqWidth不大于0时按原图解码
	 * @return 解码失败时返回null
	 */
	public static Bitmap decodeSampledBitmapFromResource(String pathName, int reqWidth) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight; no pixels are allocated.
		BitmapFactory.decodeFile(pathName, options);
		int inSampleSize = 1;
		if (reqWidth > 0 && options.outWidth > reqWidth) {
			// For example, 1000 px wide with reqWidth 300 gives 3.33, which rounds to 3; a ratio
			// under 1.5 rounds to 1, so the image is not reduced.
			inSampleSize = Math.round((float) options.outWidth / (float) reqWidth);
		}
		options.inSampleSize = inSampleSize;
		// This must be reset, or the second decode would again return bounds only and no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}
}
