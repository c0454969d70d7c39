/*
 * Binds a list of string-keyed maps to rows of R.layout.vedio_list_child_item with an image, a
 * title, and favorite and comment counts. getView inflates a row and caches its views in a
 * VideoHolders tag only when no recycled view is given; otherwise it reads the holder back from
 * the tag. Each call then sets the list_default background on the image and fills the text from
 * the map at the position. The adapter's NewsPicDownloader is created once and handed out through
 * getImageDownloader.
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
import com.tordero.download.NewsPicDownloader;

import java.util.HashMap;
import java.util.List;

public class VedioAdapter extends BaseAdapter {

	List<HashMap<String, Object>> mData;
	private Context mContext;
	private LayoutInflater mInflater;
	int style;
	private final NewsPicDownloader newPicDownloader = new NewsPicDownloader();
	public NewsPicDownloader getImageDownloader(){
		return newPicDownloader;
	}
	public VedioAdapter(Context context, List<HashMap<String, Object>> data) {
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
		VideoHolders holder;
		if (convertView == null) {
			holder = new VideoHolders();
			style = 1;
			convertView = mInflater.inflate(R.layout.vedio_list_child_item,
					null);
			holder.imageChanpin = ((ImageView) convertView.findViewById(R.id.imageChanpin));
			// style was just set to 1, so a newly inflated row always makes its image visible.
			if(style==1)
			    holder.imageChanpin.setVisibility(View.VISIBLE);

			holder.title_2left = ((TextView) convertView.findViewById(R.id.title_2left));
			holder.context_2left = ((TextView) convertView.findViewById(R.id.context_2left));
			holder.collect_2left = ((TextView) convertView.findViewById(R.id.collect_2left));
			holder.comment_2left = ((TextView) convertView.findViewById(R.id.comment_2left));	
			
			convertView.setTag(holder);
		} else {
			holder = (VideoHolders) convertView.getTag();
		}
		// Reset on every call so a recycled row shows the default picture.
		holder.imageChanpin.setBackgroundResource(R.drawable.list_default);
		// Reads title, favoriteNum and commentNum, each of which must be present and non-null
		// because toString is called on it.
		String title_2left = mData.get(position).get("title").toString();
		holder.title_2left.setText(title_2left);

		String collect_2left = mData.get(position).get("favoriteNum").toString();
		holder.collect_2left.setText(mContext.getResources().getString(R.string.favorite)+"："+ collect_2left);
		
		String comment_2left = mData.get(position).get("commentNum").toString();
        holder.comment_2left.setText(mContext.getResources().getString(R.string.comment)+"："+ comment_2left);
		return convertView;
	}

}
