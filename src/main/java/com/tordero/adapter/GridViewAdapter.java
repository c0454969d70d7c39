/*
 * Shows one row per inner list, each holding a header and a GridView. On every bind, the row's
 * list of maps is wrapped in a new Image3LeftAdapter and set on that grid. Rows are inflated from
 * second_listview and recycled through a GridHolders stored as the tag.
 */
package com.tordero.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welratra.sjmeishi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GridViewAdapter extends BaseAdapter {

	/**
	 * Each outer element is the data for one row's grid, so getCount is the number of rows, not of
	 * cells.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> mList;

	private Context mContext;
	private LayoutInflater mInflater;
	int style = 0;

	public GridViewAdapter(Context context,
			ArrayList<ArrayList<HashMap<String, Object>>> mData) {
		mList = mData;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("WrongViewCast")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolders holder;
		if (convertView == null) {

            holder = new GridHolders();

            // Set to 1 on every inflation, so the header is always made visible.
            style = 1;

			convertView = mInflater.inflate(
					R.layout.second_listview, null);

            holder.header = (TextView) convertView
					.findViewById(R.id.textView1);
			if (style == 1) {
                holder.header.setVisibility(View.VISIBLE);
			}
            // The grid is looked up under the id name and cast to GridView.
            holder.gridview = (GridView) convertView.findViewById(R.id.name);

			convertView.setTag(holder);

		} else {

			holder = (GridHolders) convertView.getTag();
		}
        holder.header.setText("sjfnak");

		// findViewById gives null when the layout has no view with that id, and then the row is
		// left without a grid adapter.
		if (holder.gridview != null) {

            ArrayList<HashMap<String, Object>> arrayListForEveryGridView = mList
					.get(position);

			// A fresh adapter is made each bind, so a recycled row's grid switches to the current
			// position's data.
			Image3LeftAdapter gridViewAdapter = new Image3LeftAdapter(
					mContext, arrayListForEveryGridView);

            holder.gridview.setAdapter(gridViewAdapter);
		}

		return convertView;
	}

}
