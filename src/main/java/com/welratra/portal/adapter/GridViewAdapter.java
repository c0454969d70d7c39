/*
 * Binds ImageInfo entries to ImageView cells, reusing convertView when one is given. getView
 * itself never starts a download, so a cell shows a real image only once its url is in the memory
 * cache.
 */
package com.welratra.portal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.welratra.portal.domain.ImageInfo;
import com.welratra.portal.utils.ImageLoader;
import com.welratra.sjmeishi.R;

import java.util.List;

/**
 * 图片网格的适配器。每格是一个以图片url为Tag的ImageView，下载由PictureAlignFragment按Tag找到格子后进行，
 * 这里只显示内存缓存中已有的图片，没有时显示默认图片
 */
public class GridViewAdapter extends BaseAdapter {

	private Context mContext;

	private List<ImageInfo> imageInfos;

	private GridView mGridView;

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public GridViewAdapter(Context context, List<ImageInfo> imageInfos, GridView gridView) {
		mContext = context;
		this.imageInfos = imageInfos;
		mGridView = gridView;
	}

	@Override
	public int getCount() {
		return imageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return imageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// New cells are square, with the column width read at creation; recycled cells keep
			// the size they were made with.
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 格子为正方形，边长为网格的列宽
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, mGridView.getColumnWidth()));
		} else {
			imageView = (ImageView) convertView;
		}
		String imageUrl = imageInfos.get(position).getImgUrl();
		// The tag is reset on every bind, so a recycled cell is matched by its new url and not the
		// one it showed before.
		imageView.setTag(imageUrl);
		Bitmap bitmap = mImageLoader.getBitmapFromMemoryCache(imageUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// The placeholder also clears any bitmap left from the cell's previous position.
			imageView.setImageResource(R.drawable.empty_photo);
		}
		return imageView;
	}
}
