/*
 * Fills gallery cells with pictures from each map's "imageOri" path. Without a list it shows four
 * fixed placeholder drawables instead. getView reinflates only when there is no recycled view and
 * forces the image to fill its parent. It then either starts a download through the adapter's
 * NewsPicDownloader or sets a placeholder background. setList swaps the list in place after
 * construction.
 */
package com.tordero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welratra.sjmeishi.R;
import com.tordero.assist.BaseApp;
import com.tordero.download.NewsPicDownloader;

import java.util.HashMap;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	Context mContext;

	List<HashMap<String, Object>> mGallPic;
	
	/**
	 * imgUrl is a field, reset for each getView call.
	 */
	String imgUrl;

	/**
	 * Indexed by position only while mGallPic is null, where getCount is 4, so positions 0 to 3
	 * map to t1 to t4.
	 */
	int placeholders[] = new int[] { R.drawable.t1, R.drawable.t2,
			R.drawable.t3, R.drawable.t4 };


	private final NewsPicDownloader imageDownloader = new NewsPicDownloader();


	public GalleryAdapter(Context context) {
		mContext = context;
	}

	public GalleryAdapter(Context context,
			List<HashMap<String, Object>> queryGallPic) {
		mContext = context;
		mGallPic = queryGallPic;
	}

	/**
	 * Replaces the data list; passing null returns the adapter to the four-placeholder mode.
	 */
	public void setList(List<HashMap<String, Object>> queryGallPic) {

		mGallPic = queryGallPic;
	}

	public NewsPicDownloader getImageDownloader() {

		return imageDownloader;
	}

	@Override
	public int getCount() {

		// A null list gives placeholders.length, which is 4 slots.
		return mGallPic == null ? placeholders.length : mGallPic.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gallery_item, null);
		}

		ImageView img = (ImageView) convertView.findViewById(R.id.gall_img);

		// Applied on every bind, so the image fills its RelativeLayout parent even in a recycled
		// cell.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		img.setLayoutParams(lp);

		// When mGallPic is null or the key is absent, the exception is swallowed and imgUrl stays
		// null, giving the slot's placeholder.
		imgUrl = null;
		try{
			
			imgUrl= mGallPic.get(position).get("imageOri")
					.toString();
		}catch (Exception e) {
			

		}

		if (imgUrl != null && !"null".equals(imgUrl)) {
			String imgName = imgUrl.replace('/', '.');

			String url =BaseApp.APP_SERVICE
					+ imgUrl;


			imageDownloader.download(imgName, url, img);
		} else {
			// With a list present, any row without a usable path gets t1; without a list, each
			// slot gets its own placeholder.
			img.setBackgroundResource(mGallPic == null ? placeholders[position] : R.drawable.t1);
			
		}
		return convertView;
	}

}
