/*
 * Shows one picture per row, taken from each map's "logo" path. getView inflates the detail_img
 * layout once per recycled view and keeps its image view in a DetailHolder tag. A real path is
 * handed to the adapter's NewsPicDownloader under a cache name where slashes become dots. A value
 * that reads "null" shows the t1 drawable instead.
 */
package com.tordero.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welratra.sjmeishi.R;
import com.tordero.assist.BaseApp;
import com.tordero.download.NewsPicDownloader;

import java.util.HashMap;
import java.util.List;

public class DetaileAdapter extends BaseAdapter {

	List<HashMap<String, Object>> mData;
	private Activity mActivity;
	private LayoutInflater mInflater;


	/**
	 * One downloader for every row, exposed through getImageDownloader.
	 */
	private final NewsPicDownloader newPicDownloader = new NewsPicDownloader();

	public DetaileAdapter() {
	}

	public NewsPicDownloader getImageDownloader() {

		return newPicDownloader;
	}

	@SuppressWarnings("static-access")
	public DetaileAdapter(Activity activity,
			List<HashMap<String, Object>> mListData) {
		mActivity = activity;
		mData = mListData;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mData.size();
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

		DetailHolder viewholder = null;
		if (convertView == null) {
			viewholder = new DetailHolder();
			convertView = mInflater.inflate(R.layout.detail_img, null);

			viewholder.mImage = (ImageView) convertView
					.findViewById(R.id.banarImg);

			convertView.setTag(viewholder);
		} else {
			viewholder = (DetailHolder) convertView.getTag();

		}

		// A missing "logo" key throws on toString, so each map must hold it.
		String imgUrl = mData.get(position).get("logo")
				.toString();

		if (imgUrl != null && !"null".equals(imgUrl)) {
			String imgName = imgUrl.replace('/', '.');

			// For example, a path "img/x.png" gives the cache name "img.x.png" and the URL
			// BaseApp.APP_SERVICE + "img/x.png".
			String url = BaseApp.APP_SERVICE
					+ imgUrl;
			newPicDownloader.download(imgName, url, viewholder.mImage);
		} else {
			viewholder.mImage.setBackgroundResource(R.drawable.t1);
		}

		return convertView;
	}

}
