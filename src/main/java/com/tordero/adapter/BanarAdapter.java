/*
 * Binds a list of maps to rows that show a title, a brief and a picture. getView inflates the
 * banar_list layout once per recycled view and keeps its three views in a BanarHolder stored as
 * the view's tag. On each call it reads "title", "content" and "imageOri" from the row's map. It
 * then passes a cache name and a full URL to the adapter's own NewsPicDownloader.
 */
package com.tordero.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welratra.sjmeishi.R;
import com.tordero.assist.BaseApp;
import com.tordero.download.NewsPicDownloader;

import java.util.HashMap;
import java.util.List;

public class BanarAdapter extends BaseAdapter {

	/**
	 * Read by position on each bind, so its size must not change while the list shows it.
	 */
	List<HashMap<String, Object>> mData;
	private Activity mActivity;
	private LayoutInflater mInflater;


	/**
	 * One downloader per adapter, shared by every row and exposed through getImageDownloader.
	 */
	private final NewsPicDownloader newPicDownloader = new NewsPicDownloader();

	public BanarAdapter() {
	}

	public NewsPicDownloader getImageDownloader() {

		return newPicDownloader;
	}

	@SuppressWarnings("static-access")
	public BanarAdapter(Activity activity,
			List<HashMap<String, Object>> mListData) {
		mActivity = activity;
		mData = mListData;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the index itself, not the row's map, so callers must look the data up in mData.
	 */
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

		BanarHolder viewholder = null;
		// A null convertView means nothing can be recycled, so the layout is inflated and its
		// views are found once; otherwise the holder comes back from the tag.
		if (convertView == null) {
			viewholder = new BanarHolder();
			convertView = mInflater.inflate(R.layout.banar_list, null);

			viewholder.mTitle = (TextView) convertView
					.findViewById(R.id.textView1);
			viewholder.mImage = (ImageView) convertView
					.findViewById(R.id.banarImg);
			viewholder.mBrief = (TextView) convertView
					.findViewById(R.id.textView);

			convertView.setTag(viewholder);
		} else {
			viewholder = (BanarHolder) convertView.getTag();

		}

		// Calling toString on a missing key throws here, so every map must hold "title",
		// "imageOri" and "content".
		String newTitles = mData.get(position).get("title").toString();
		String imgUrl = mData.get(position).get("imageOri")
				.toString();

		// A value that reads "null" means there is no picture, and the t1 drawable is set as the
		// background instead.
		if (imgUrl != null && !"null".equals(imgUrl)) {
			// Builds the cache name by turning slashes into dots, e.g. "pic/2/a.jpg" becomes
			// "pic.2.a.jpg", while the URL is BaseApp.APP_SERVICE with the raw path appended.
			String imgName = imgUrl.replace('/', '.');

			String url = BaseApp.APP_SERVICE + imgUrl;
			newPicDownloader.download(imgName, url, viewholder.mImage);

		} else {
			viewholder.mImage.setBackgroundResource(R.drawable.t1);
		}
		String newBrief = mData.get(position).get("content").toString();

		viewholder.mTitle.setVisibility(View.VISIBLE);
		viewholder.mBrief.setVisibility(View.VISIBLE);
		viewholder.mTitle.setText(newTitles);
		viewholder.mBrief.setText(newBrief);

		return convertView;
	}

}
