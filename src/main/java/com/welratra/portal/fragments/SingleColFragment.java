/*
 * Shows a category's pictures in a single-column list with pull-to-refresh and load-more.
 * LoadImageInfos is the only request path: the first load, a refresh and a load-more each send a
 * maxID/minID pair. The reply is merged into the one imageInfos list: older pages go at the end
 * and every other reply goes at the front. SingleImageAdapter draws rows from that list and starts
 * one LoadImageTask per bound row, tracked in taskCollection. Tapping a row hands the whole list
 * and the row index to BigPictureActivity.
 */
package com.welratra.portal.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welratra.portal.activity.BigPictureActivity;
import com.welratra.portal.domain.ImageInfo;
import com.welratra.portal.utils.DownloadTaskUtil;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.portal.utils.LoadImageTask;
import com.welratra.portal.utils.LogUtil;
import com.welratra.portal.utils.PromptManager;
import com.welratra.portal.view.XListView;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SingleColFragment extends Fragment {
	private int categoryID;
	/**
	 * Captured in onCreate and used for error-dialog strings after the request returns.
	 */
	private Activity activity;
	private XListView jlv_imgList;
	private SingleImageAdapter adapter;
	
	private ArrayList<ImageInfo> imageInfos;
	private Set<LoadImageTask> taskCollection;
	
	protected boolean inited = false;
	/**
	 * True until the first reply of any kind, so the first empty load shows no "no more" or
	 * "newest" toast.
	 */
	private boolean isFirstGetData = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categoryID = this.getArguments().getInt("categoryID");
		activity = getActivity();
		init();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_single_col, container, false);
		
		jlv_imgList = (XListView) rootView.findViewById(R.id.jlv_imgList);
		jlv_imgList.setPullLoadEnable(true);
		jlv_imgList.setPullRefreshEnable(true);
		
		jlv_imgList.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Asks for items relative to the first item's ID; with an empty list it repeats
				// the initial 0/0 request.
				if(imageInfos != null && imageInfos.size() > 0){
					LoadImageInfos(categoryID,imageInfos.get(0).getID(),0);
				}else{
					LoadImageInfos(categoryID,0,0);
				}
				
				jlv_imgList.setRefreshTime(new StringBuilder().append(DateFormat.getDateFormat(
						getActivity().getApplicationContext()).format(
						System.currentTimeMillis())).append("\t").append(
						DateFormat.getTimeFormat(
								getActivity().getApplicationContext())
								.format(System.currentTimeMillis())).toString());

				
			}
			
			@Override
			public void onLoadMore() {
				// With nothing loaded there is no last ID to page from, so the indicators are just
				// stopped and no request is made.
				if(imageInfos != null && imageInfos.size() > 0){
					LoadImageInfos(categoryID,0,imageInfos.get(imageInfos.size() - 1).getID());
				}else{
					onLoad(jlv_imgList);
				}
			}
		});
		adapter = new SingleImageAdapter();
		jlv_imgList.setAdapter(adapter);
		// The label is the current date, a tab, then the current time, in the device's date and
		// time formats.
		jlv_imgList.setRefreshTime(new StringBuilder().append(DateFormat.getDateFormat(
				getActivity().getApplicationContext()).format(
				System.currentTimeMillis())).append("\t").append(
				DateFormat.getTimeFormat(
						getActivity().getApplicationContext())
						.format(System.currentTimeMillis())).toString());

		return rootView;
	}
	
	private void init(){
		// Both collections are created before any view exists, so the adapter's getCount never
		// sees a null list.
		taskCollection = new HashSet<LoadImageTask>();
		imageInfos = new ArrayList<ImageInfo>();
		LoadImageInfos(categoryID,0,0);
	}
	
	/**
	 * Ends both the refresh and the load-more indicator, whichever one is active.
	 */
	private void onLoad(XListView mListView) {
		mListView.stopRefresh();
		
		mListView.stopLoadMore();
		
	}
	
	/**
	 * Merge rule in onPostExecute: maxID 0 with minID > 0 (load-more) appends; anything else
	 * inserts at index 0. Example: refresh with first ID 50 sends maxID 50, minID 0, so the
	 * results go in front; load-more with last ID 12 sends maxID 0, minID 12, so they go at the
	 * end.
	 */
	private void LoadImageInfos(final int categoryID,final int maxID,final int minID) {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> http_params = new HashMap<String, String>();
				http_params.put("id", categoryID+"");
				http_params.put("maxID",maxID+"");
				http_params.put("minID",minID+"");
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}

			@Override
			protected void onPostExecute(String result) {
				// The user may have left the screen before the answer came; a detached fragment shows nothing.
				if(SingleColFragment.this.getActivity() == null){
					return;
				}
				// The reply can arrive before onCreateView has built the list. Indicators are
				// stopped before parsing, so they also stop on errors.
				if(jlv_imgList != null){
					onLoad(jlv_imgList);
				}
				if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
					JSONObject jsonObject = JSON.parseObject(result);
					int errorCode = jsonObject.getInteger("error");
					if (errorCode == 0) {
						String data = jsonObject.getString("data");
						LogUtil.info(SingleColFragment.class, "data="+data);
						if (data != null) {
							List<ImageInfo> newImageInfos = JSON.parseArray(data, ImageInfo.class);
							
							// An empty page leaves the list alone; after the first load it tells
							// the user why nothing changed.
							if(newImageInfos != null && newImageInfos.size() != 0){
								if(maxID == 0 && minID > 0){
									imageInfos.addAll(newImageInfos);
								}else{
									imageInfos.addAll(0,newImageInfos);
								}
								if(adapter != null){
									adapter.notifyDataSetChanged();
								}
							} else if(!isFirstGetData){
								// minID > 0 means a load-more found nothing older; otherwise a
								// refresh found nothing newer.
								if(minID > 0){
									Toast.makeText(SingleColFragment.this.getActivity().getApplicationContext(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(SingleColFragment.this.getActivity().getApplicationContext(), R.string.newest_data, Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							if(!isFirstGetData){
								if(minID > 0){
									Toast.makeText(SingleColFragment.this.getActivity().getApplicationContext(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(SingleColFragment.this.getActivity().getApplicationContext(), R.string.newest_data, Toast.LENGTH_SHORT).show();
								}
							}
						} 
					} else if (errorCode == 1) {
						PromptManager.showAlertNoExitDialog(SingleColFragment.this.getActivity(), activity.getString(R.string.params_error));
					} else if (errorCode == 2) {
						PromptManager.showAlertNoExitDialog(SingleColFragment.this.getActivity(), activity.getString(R.string.server_error));
					} else {
						PromptManager.showAlertNoExitDialog(SingleColFragment.this.getActivity(), activity.getString(R.string.unknown_error));
					}
				} else {
					PromptManager.showAlertNoExitDialog(SingleColFragment.this.getActivity(), activity.getString(R.string.bad_network));
				}
				
				// Cleared on every reply, including errors, so later empty replies do show a
				// toast.
				isFirstGetData = false;
				
			}
		};
		task.execute("m=Interface&a=doImg");
	}

	private class SingleImageAdapter extends BaseAdapter{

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
			// The row position doubles as the item ID.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; a new row is inflated only when there is none to reuse, and its
			// child views are cached in a ViewHolder tag.
			if(convertView == null){
				convertView = View.inflate(SingleColFragment.this.getActivity().getApplicationContext(), R.layout.single_col_item, null);
				holder = new ViewHolder();
				holder.jtv_themeTitle = (TextView) convertView.findViewById(R.id.jtv_themeTitle);
				holder.jiv_themePic = (ImageView) convertView.findViewById(R.id.jiv_themePic);
				holder.jiv_theme_favoriteNum = (TextView) convertView.findViewById(R.id.jiv_theme_favoriteNum);
				holder.jiv_theme_commentNum = (TextView) convertView.findViewById(R.id.jiv_theme_commentNum);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			ImageInfo imageInfo = imageInfos.get(position);
			
			holder.jtv_themeTitle.setText(imageInfo.getTitle());
			
			
			// A reused row first shows the placeholder, so it does not briefly show the picture of
			// the row it held before.
			holder.jiv_themePic.setImageResource(R.drawable.def_icon);
			
			String imageUrl = imageInfo.getImgUrl();
			// The URL is stored as the tag on the image view.
			holder.jiv_themePic.setTag(imageUrl);
			// A new download starts on every bind, including rebinds of rows already seen.
			loadImage(holder.jiv_themePic, imageUrl);
			
			holder.jiv_theme_favoriteNum.setText(String.valueOf(imageInfo.getFavoriteNum()));
			holder.jiv_theme_commentNum.setText(String.valueOf(imageInfo.getCommentNum()));
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SingleColFragment.this.getActivity(),BigPictureActivity.class);
					
					// The list object itself is shared through a static field rather than the
					// intent, and the index picks the picture to open.
					GlobalValues.imageInfos = imageInfos;
					intent.putExtra("imageIndex", position);
					
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}
	
	private class ViewHolder{
		TextView jiv_theme_commentNum;
		TextView jiv_theme_favoriteNum;
		ImageView jiv_themePic;
		TextView jtv_themeTitle;
	}
	
	private void loadImage(ImageView jiv_themePic,String imageUrl) {
		LoadImageTask task = new LoadImageTask(jiv_themePic, taskCollection);
		task.execute(imageUrl);
		// Recorded so onStop can clear it.
		taskCollection.add(task);
	}
	
	@Override
	public void onStop() {
		// onStop clears every download this fragment started.
		if (taskCollection != null) {
			DownloadTaskUtil.clearTask(taskCollection);
		}
		super.onStop();
	}
}
