/*
 * Binds a list of string-keyed maps to rows of R.layout.image2left_list_child_item, reading the
 * ItemTitle and ItemText values into the name and addres views. New rows are inflated and their
 * views cached in an ImageHolders tag; recycled rows take the holder back from that tag. Every
 * row's image view gets the list_default background, and no picture is loaded.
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

public class Image3LeftAdapter extends BaseAdapter {

	List<HashMap<String, Object>> mData;
	private Context mContext;
	private LayoutInflater mInflater;
	int	style;

	public Image3LeftAdapter(Context context, List<HashMap<String, Object>> data) {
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
		ImageHolders holder;
		if (convertView == null) {
			holder = new ImageHolders();
			style = 1;
			convertView = mInflater.inflate(R.layout.image2left_list_child_item,
					null);
			holder.imageChanpin = ((ImageView) convertView.findViewById(R.id.imageChanpin));// 产品logo
			if (style == 1)
				holder.imageChanpin.setVisibility(View.VISIBLE);

			holder.name = ((TextView) convertView.findViewById(R.id.name));// 商铺名称
			holder.addres = ((TextView) convertView.findViewById(R.id.addres));// 商铺地址

			convertView.setTag(holder);
		} else {
			holder = (ImageHolders) convertView.getTag();
		}
		// Set on each call, so a recycled row also shows the default background.
		holder.imageChanpin.setBackgroundResource(R.drawable.list_default);

		// Both keys must map to non-null values, since toString is called on them.
		String title = mData.get(position).get("ItemTitle").toString();
		holder.name.setText(title);
		String AddressText = mData.get(position).get("ItemText").toString();
		holder.addres.setText(AddressText);
		return convertView;
	}

}
