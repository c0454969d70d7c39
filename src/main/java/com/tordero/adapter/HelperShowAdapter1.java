/*
 * Binds a list of string-keyed maps to rows built from R.layout.list_child_item, showing each
 * entry's title, content text, favorite count and comment count. getView inflates a row only when
 * the AdapterView supplies no recycled view, caches the row's child views in a ShowViewHolder kept
 * as the view's tag, and then fills them from the map at that position. setList swaps the backing
 * list, and getCount and getView read whichever list is current.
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

public class HelperShowAdapter1 extends BaseAdapter{
	private final NewsPicDownloader newPicDownloader = new NewsPicDownloader();
	Context mContext;
	/**
	 * Each map must hold non-null values for title, content, favoriteNum and commentNum, because
	 * getView calls toString on all four.
	 */
	List<HashMap<String, Object>> mLis;
	public HelperShowAdapter1(Context context ,List<HashMap<String, Object>> lis){
	    mContext = context;
	    mLis = lis;
	}
	public NewsPicDownloader getImageDownloader(){
		return newPicDownloader;
	}
	@Override
	public int getCount() {
		return mLis.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShowViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ShowViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_child_item, null);
			viewHolder.newPic = (ImageView)convertView.findViewById(R.id.imageView1);
			viewHolder.newTitle = (TextView)convertView.findViewById(R.id.title_2right);
			viewHolder.newBrief = (TextView)convertView.findViewById(R.id.context_2right);
			viewHolder.comment_2right = (TextView)convertView.findViewById(R.id.comment_2right);
			viewHolder.collect_2right = (TextView)convertView.findViewById(R.id.collect_2right);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ShowViewHolder)convertView.getTag();
		}
		String newTitles = mLis.get(position).get("title").toString();//新闻标题
		String newBrief = mLis.get(position).get("content").toString();//新闻简介
		viewHolder.newTitle.setText(newTitles);
		viewHolder.newBrief.setText(newBrief);
		viewHolder.collect_2right.setText(mContext.getResources().getString(R.string.favorite)+"： "+mLis.get(position).get("favoriteNum").toString());
		viewHolder.comment_2right.setText(mContext.getResources().getString(R.string.comment)+"： "+mLis.get(position).get("commentNum").toString());
		// The picture view is hidden on every row, new or recycled.
		viewHolder.newPic.setVisibility(View.GONE);
		return convertView;
	}
	
	/**
	 * Only replaces the reference; the AdapterView redraws after notifyDataSetChanged is called.
	 */
	public void setList(List<HashMap<String, Object>> mListData) {
		this.mLis = mListData;
	}
  private final class ShowViewHolder {
        public TextView newTitle;
        public ImageView newPic;
        public TextView newBrief;
        public TextView comment_2right;
        public TextView collect_2right;
    }

}
