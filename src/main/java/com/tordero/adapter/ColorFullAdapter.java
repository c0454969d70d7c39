/*
 * Shows a list whose rows alternate between two layouts by position. Position 0 and every fourth
 * row after it use a big-image layout filled from "title" and "imageOri". All other positions use
 * a small-image layout filled from "title" and "imageSub". getItemViewType decides the type once
 * per call, and getView uses it three times: to inflate, to fetch the holder back from the tag,
 * and to bind. getViewTypeCount reports both types, so a recycled view always carries the holder
 * class its type expects.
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

public class ColorFullAdapter extends BaseAdapter {

	List<HashMap<String, Object>> mLis;

	/**
	 * The type values must stay in the range 0 to getViewTypeCount() - 1, because the list uses
	 * them to sort views for reuse.
	 */
	final int TYPE_BIG_IMAGE = 0;
	final int TYPE_SMALL_IMAGE = 1;
	Context mContext;


	private final NewsPicDownloader newPicDownloader = new NewsPicDownloader();

	public NewsPicDownloader getImageDownloader() {

		return newPicDownloader;
	}

	public ColorFullAdapter(Context context,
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
	public int getItemViewType(int position) {

		// For example, position 5 gives 5 % 4 = 1, so it is TYPE_SMALL_IMAGE.
		int p = position % 4;
		// For example, position 8 gives 8 % 4 = 0, so it uses the big layout.
		if (p == 0) {
			return TYPE_BIG_IMAGE;
		} else {

			return TYPE_SMALL_IMAGE;
		}
	}

	@Override
	public int getViewTypeCount() {

		// Must equal the number of distinct values getItemViewType returns; otherwise a view of
		// one layout could be handed back for the other.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		viewHolder1 holder1 = null;
		viewHolder2 holder2 = null;

		int type = getItemViewType(position);
		// Only one of holder1 and holder2 is set on any call, matching the type, so the bind
		// switch below reads only that one.
		if (convertView == null) {
			switch (type) {
			case TYPE_BIG_IMAGE:

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_child_bigimg_item, null);

				holder1 = new viewHolder1();
				holder1.newPic = (ImageView) convertView
						.findViewById(R.id.imageView2);
				holder1.newTitle = (TextView) convertView
						.findViewById(R.id.textView2);
				convertView.setTag(holder1);

				break;
			case TYPE_SMALL_IMAGE:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_child_samllimg_item, null);

				holder2 = new viewHolder2();

				holder2.newPic = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder2.newTitle = (TextView) convertView
						.findViewById(R.id.textView1);

				convertView.setTag(holder2);

				break;

			}

		} else {

			switch (type) {
			case TYPE_BIG_IMAGE:
				// The cast holds because the list passes back only views of the same type this
				// getView created.
				holder1 = (viewHolder1) convertView.getTag();
				break;
			case TYPE_SMALL_IMAGE:
				holder2 = (viewHolder2) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case TYPE_BIG_IMAGE:

			String newTitles = mLis.get(position).get("title").toString();
			String imgUrl = mLis.get(position).get("imageOri")
					.toString();

			// Picture paths that read "null" fall back to the list_default background.
			if (imgUrl != null && !"null".equals(imgUrl)) {
				String imgName = imgUrl.replace('/', '.');

				String url = BaseApp.APP_SERVICE
						+ imgUrl;

				newPicDownloader.download(imgName, url, holder1.newPic);
			} else {
				holder1.newPic.setBackgroundResource(R.drawable.list_default);
			}

			holder1.newTitle.setText(newTitles);

			break;
		case TYPE_SMALL_IMAGE:

			holder2.newTitle.setText(mLis.get(position).get("title").toString());

			// Small rows use the "imageSub" path, while big rows use "imageOri".
			String imgUrl1 = mLis.get(position).get("imageSub")
					.toString();

			if (imgUrl1 != null && !"null".equals(imgUrl1)) {
				String imgName = imgUrl1.replace('/', '.');

				String url1 = BaseApp.APP_SERVICE
						+ imgUrl1;


				newPicDownloader.download(imgName, url1, holder2.newPic);
			} else {
				holder2.newPic.setBackgroundResource(R.drawable.list_default);
			}

			break;
		}

		return convertView;
	}

	private final class viewHolder1 {

		public ImageView newPic;
		public TextView newTitle;
	}

	private final class viewHolder2 {

		public ImageView newPic;

		public TextView newTitle;
	}
}
