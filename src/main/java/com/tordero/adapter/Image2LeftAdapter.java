/*
 * Binds a list of string-keyed maps to rows of R.layout.image2left_list_child_item, each with a
 * title, content text, favorite and comment counts labeled with inline Chinese text, and a
 * picture. getView reuses a recycled row through its ViewHolders tag or inflates a new one, then
 * fills the text fields from the map at the position. It then either passes the entry's imageSub
 * path to the adapter's NewsPicDownloader together with the row's ImageView, or sets a default
 * background. The downloader is created once per adapter, shared by every row and handed out
 * through getImageDownloader.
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

public class Image2LeftAdapter extends BaseAdapter {

	List<HashMap<String, Object>> mData;
	private Context mContext;
	private LayoutInflater mInflater;
	int style;
	private final NewsPicDownloader newPicDownloader = new NewsPicDownloader();
	public NewsPicDownloader getImageDownloader(){
		return newPicDownloader;
	}
	public Image2LeftAdapter(Context context, List<HashMap<String, Object>> data) {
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
		ViewHolders holder;
		if (convertView == null) {
			holder = new ViewHolders();
			style = 1;
			convertView = mInflater.inflate(R.layout.image2left_list_child_item,
					null);
			holder.imageChanpin = ((ImageView) convertView.findViewById(R.id.imageChanpin));
			if(style==13){
			    holder.imageChanpin.setVisibility(View.VISIBLE);
			}

			holder.title_2left = ((TextView) convertView.findViewById(R.id.title_2left));
			holder.context_2left = ((TextView) convertView.findViewById(R.id.context_2left));
			holder.collect_2left = ((TextView) convertView.findViewById(R.id.collect_2left));
			holder.comment_2left = ((TextView) convertView.findViewById(R.id.comment_2left));	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolders) convertView.getTag();
		}
		String title_2left = mData.get(position).get("title").toString();
		holder.title_2left.setText(title_2left);

		String context_2left = mData.get(position).get("content").toString();
		holder.context_2left.setText(context_2left);

		String collect_2left = mData.get(position).get("favoriteNum").toString();
		holder.collect_2left.setText("收藏："+ collect_2left);
		
		String comment_2left = mData.get(position).get("commentNum").toString();
        holder.comment_2left.setText("评论："+ comment_2left);

		/*
		 * 图片加载
		 */
		String imgUrl = mData.get(position).get("imageSub").toString();
		// An entry whose imageSub is the literal text "null" gets the default background instead
		// of a download; a missing imageSub key already fails at toString.
		if(imgUrl!=null&&!("null").equals(imgUrl)){
		    // Slashes become dots so the path can serve as one name, e.g. img/a/b.jpg becomes
		    // img.a.b.jpg; the full address is BaseApp.APP_SERVICE followed by the unchanged path.
		    String imgName = imgUrl.replace('/', '.');//用于存图片的名字
		    String url = BaseApp.APP_SERVICE + imgUrl;  
			newPicDownloader.download(imgName,url, holder.imageChanpin);
		}else{
		    holder.imageChanpin.setBackgroundResource(R.drawable.list_default);
		}
		return convertView;
	}
}
