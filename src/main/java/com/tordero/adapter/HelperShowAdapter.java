/*
 * Binds article maps to rows showing a picture, a title, a brief, and favorite and comment counts.
 * getView inflates list_child_item once per recycled view and caches five views in a
 * ShowViewHolder tag. It fills the texts from "title", "content", "favoriteNum" and "commentNum",
 * then loads "imageSub" through the adapter's NewsPicDownloader. setList replaces the data list
 * after construction.
 */
package com.tordero.adapter;

import android.content.Context;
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

public class HelperShowAdapter extends BaseAdapter {

	List<HashMap<String, Object>> mLis;

	Context mContext;


	/**
	 * One downloader shared by all rows and returned by getImageDownloader.
	 */
	private final NewsPicDownloader newPicDownloader = new NewsPicDownloader();

	public NewsPicDownloader getImageDownloader() {

		return newPicDownloader;
	}

	public HelperShowAdapter(Context context,
			List<HashMap<String, Object>> mListData) {
		mContext = context;
		mLis = mListData;
	}

	@Override
	public int getCount() {

		return mLis.size();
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

		ShowViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ShowViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_child_item, null);
			viewHolder.newPic = (ImageView) convertView
					.findViewById(R.id.imageView1);
			viewHolder.newTitle = (TextView) convertView
					.findViewById(R.id.title_2right);
			viewHolder.newBrief = (TextView) convertView
					.findViewById(R.id.context_2right);

			viewHolder.comment_2right = (TextView) convertView
					.findViewById(R.id.comment_2right);
			viewHolder.collect_2right = (TextView) convertView
					.findViewById(R.id.collect_2right);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ShowViewHolder) convertView.getTag();
		}

		// Each map needs "title", "content", "favoriteNum", "commentNum" and "imageSub", since
		// toString on a missing key throws.
		String newTitles = mLis.get(position).get("title").toString();
		String newBrief = mLis.get(position).get("content").toString();

		viewHolder.newTitle.setText(newTitles);
		viewHolder.newBrief.setText(newBrief);


		// Joins the localized label, a full-width colon and the count, so a favoriteNum of 12
		// reads as the favorite label followed by "： 12".
		viewHolder.collect_2right.setText(mContext.getResources().getString(
				R.string.favorite)
				+ "： " + mLis.get(position).get("favoriteNum").toString());
		viewHolder.comment_2right.setText(mContext.getResources().getString(
				R.string.comment)
				+ "： " + mLis.get(position).get("commentNum").toString());

		String imgUrl = mLis.get(position).get("imageSub")
				.toString();

		// Text equal to "null" means no picture. The key is the path with slashes made dots.
		if (imgUrl != null && !"null".equals(imgUrl)) {
			String imgName = imgUrl.replace('/', '.');

			String url = BaseApp.APP_SERVICE
					+ imgUrl;


			newPicDownloader.download(imgName, url, viewHolder.newPic);
		} else {
			// Rows without a picture show the list_default drawable as the background.
			viewHolder.newPic.setBackgroundResource(R.drawable.list_default);
		}

		return convertView;
	}

	private final class ShowViewHolder {

		public ImageView newPic;
		public TextView newTitle;
		public TextView newBrief;
		public TextView comment_2right;
		public TextView collect_2right;

	}

	/**
	 * Only swaps the reference that getCount and getView read.
	 */
	public void setList(List<HashMap<String, Object>> mListData) {

		mLis = mListData;
	}

}
