/*
 * Binds a list of string-keyed maps to text-only rows of R.layout.txt_style_list showing a title,
 * content text, and favorite and comment counts. getView inflates a row only when no recycled view
 * is given and caches the four TextViews in a TxtViewHolders tag. On every call it fills those
 * views from the map at the position. The count labels come from the app's string resources rather
 * than inline text. The NewsPicDownloader is created with the adapter and handed out through
 * getImageDownloader.
 */
package com.tordero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welratra.sjmeishi.R;
import com.tordero.download.NewsPicDownloader;

import java.util.HashMap;
import java.util.List;

public class TxtStyleAdapter extends BaseAdapter {

	List<HashMap<String, Object>> mData;
	private Context mContext;
	private LayoutInflater mInflater;
	private final NewsPicDownloader newPicDownloader = new NewsPicDownloader();
	public NewsPicDownloader getImageDownloader(){
		return newPicDownloader;
	}
	public TxtStyleAdapter(Context context, List<HashMap<String, Object>> data) {
		mData = data;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		TxtViewHolders holder;
		if (convertView == null) {
			holder = new TxtViewHolders();
			convertView = mInflater.inflate(R.layout.txt_style_list,
					null);

			holder.title_2left = ((TextView) convertView.findViewById(R.id.title_2left));
			holder.context_2left = ((TextView) convertView.findViewById(R.id.context_2left));
			holder.collect_2left = ((TextView) convertView.findViewById(R.id.collect_2left));
			holder.comment_2left = ((TextView) convertView.findViewById(R.id.comment_2left));
			convertView.setTag(holder);
		} else {
			holder = (TxtViewHolders) convertView.getTag();
		}
		// The map must hold non-null title, content, favoriteNum and commentNum values; toString
		// throws otherwise.
		String title_2left = mData.get(position).get("title").toString();
		holder.title_2left.setText(title_2left);

		String context_2left = mData.get(position).get("content").toString();
		holder.context_2left.setText(context_2left);

		String collect_2left = mData.get(position).get("favoriteNum").toString();
		// Label, full-width colon, then count, e.g. the favorite string followed by ：8.
		holder.collect_2left.setText(mContext.getResources().getString(R.string.favorite)+"："+ collect_2left);
		
		String comment_2left = mData.get(position).get("commentNum").toString();
        holder.comment_2left.setText(mContext.getResources().getString(R.string.comment)+"："+ comment_2left);
		return convertView;
	}

}
