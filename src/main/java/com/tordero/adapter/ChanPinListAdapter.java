/*
 * Binds product maps to rows whose content depends on the "category" value. Category "1" shows
 * "name", "introduce" and the "logo" picture. Category "0" shows "name" and "demand" and hides the
 * picture. Any other value shows "name", "address" and the logo. Rows are recycled through an
 * AdminViewHolders kept in the view's tag, and logos are fetched by this adapter's own
 * NewsPicDownloader.
 */
package com.tordero.adapter;

import android.annotation.SuppressLint;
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

@SuppressLint("WrongViewCast")
public class ChanPinListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	List<HashMap<String, Object>> mData;


	/**
	 * Shared by all rows and returned by getImageDownloader.
	 */
	private final NewsPicDownloader newPicDownloader = new NewsPicDownloader();

	public NewsPicDownloader getImageDownloader() {

		return newPicDownloader;
	}

	public ChanPinListAdapter(Context context,
			List<HashMap<String, Object>> mListData) {
		mData = mListData;
		mContext = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		AdminViewHolders holder;
		// When there is no view to recycle, the chanpin_erji_listview layout is inflated and its
		// four views are cached; callPhone is found but is not set here.
		if (convertView == null) {
			holder = new AdminViewHolders();

			convertView = mInflater.inflate(R.layout.chanpin_erji_listview,
					null);
			holder.imageChanpin = (ImageView) convertView
					.findViewById(R.id.imageChanpin);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.addres = (TextView) convertView.findViewById(R.id.addres);
			holder.callPhone = (ImageView) convertView
					.findViewById(R.id.callPhone);

			convertView.setTag(holder);
		} else {

			holder = (AdminViewHolders) convertView.getTag();
		}

		// Compared as text, so "1" and "0" pick the first two branches and anything else, such as
		// "2", falls to the last.
		String category = mData.get(position).get("category").toString();

		if("1".equals(category)){
			holder.name.setText(mData.get(position).get("name").toString());
			holder.addres.setText(mData.get(position).get("introduce").toString());
			// The URL is built by concatenating the map value itself, while the cache name on the
			// next lines comes from its toString.
			String url = BaseApp.APP_SERVICE
					+ mData.get(position).get("logo");
			String imgUrl = mData.get(position).get("logo").toString();
			
			
				String imgName = imgUrl.replace('/', '.');
				newPicDownloader.download(imgName, url, holder.imageChanpin);
				// a recycled row of category "0" had the image hidden
				holder.imageChanpin.setVisibility(View.VISIBLE);
			
		}else if("0".equals(category)){
			
			holder.name.setText(mData.get(position).get("name").toString());
			holder.addres.setText(mData.get(position).get("demand").toString());
			// Hidden only in this branch; the other two branches make it visible again, because a
			// recycled row may come from this category.
			holder.imageChanpin.setVisibility(View.GONE);
		}else{
			
			// Same as category "1", except the second line comes from "address".
			holder.name.setText(mData.get(position).get("name").toString());
			holder.addres.setText(mData.get(position).get("address").toString());
			String url = BaseApp.APP_SERVICE
					+ mData.get(position).get("logo");
			String imgUrl = mData.get(position).get("logo").toString();
			
			
				String imgName = imgUrl.replace('/', '.');
				newPicDownloader.download(imgName, url, holder.imageChanpin);
				holder.imageChanpin.setVisibility(View.VISIBLE);
			
		}
		
		
		return convertView;
	}

}
