/*
 * Binds maps to rows of the image2left_list_child_item layout, showing "ItemTitle" and "ItemText".
 * Every row gets the list_default picture, and no image is downloaded. Views are cached in a
 * ColorViewHolders stored as the row's tag.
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

import java.util.HashMap;
import java.util.List;

public class ColorfullStyleAdapter extends BaseAdapter {

	List<HashMap<String, Object>> mData;

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Shared by all rows; set to 1 each time a row is inflated, so the check after inflation
	 * always passes.
	 */
	int style = 0;

	public ColorfullStyleAdapter(Context context,
			List<HashMap<String, Object>> mList) {
		mData = mList;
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
		ColorViewHolders holder;
		if (convertView == null) {
			holder = new ColorViewHolders();

			style = 1;

			convertView = mInflater.inflate(
					R.layout.image2left_list_child_item, null);

			holder.imageChanpin = (ImageView) convertView
					.findViewById(R.id.imageChanpin);
			if (style == 1) {
				holder.imageChanpin.setVisibility(View.VISIBLE);
			}
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.addres = (TextView) convertView.findViewById(R.id.addres);

			convertView.setTag(holder);

		} else {

			holder = (ColorViewHolders) convertView.getTag();
		}
		// Set on every bind, so a recycled row keeps showing the same default picture.
		holder.imageChanpin.setBackgroundResource(R.drawable.list_default);
		holder.name.setText(mData.get(position).get("ItemTitle").toString());
		holder.addres.setText(mData.get(position).get("ItemText").toString());


		return convertView;
	}

}
