/*
 * Shows a pull-to-refresh, load-more list of media items for the category id given in the fragment
 * arguments, fetched as JSON from the "m=Interface&a=video" request in an AsyncTask. onCreate
 * starts the first fetch, and the list's listeners start later ones, sending the first item's ID
 * as maxID for a refresh or the last item's ID as minID for loading more. Results are added to the
 * medias list, which the adapter reads directly. When the answer carries a coverImageUrl, the
 * adapter puts a cover image row in front of the items, shifting every item one row down. Image
 * loads are tracked in taskCollection and cleared in onStop.
 */
package com.welratra.portal.fragments;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welratra.portal.activity.MediaDetailActivity;
import com.welratra.portal.domain.MediaInfo;
import com.welratra.portal.utils.DownloadTaskUtil;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.portal.utils.LoadImageTask;
import com.welratra.portal.utils.LoadImageTask_no_press;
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

/**
 * 视频列表
 * 
 * @property categoryID 用于加载视频列表          
 */
public class MediaListFragment extends Fragment{

	private int categoryID;                             	//视频类别ID
	private ArrayList<MediaInfo> medias;                  	//视频列表集合
	private XListView jxlv_mediaList;						//媒体列表显示
	private String coverImageUrl;							//媒体封面图片地址
	private MediaListAdapter adapter;						//媒体列表适配器
	private Set<LoadImageTask> taskCollection;				//异步任务集合
	private View loading;                                  	//加载动画
	/**
	 * Stays true only until the first answer is handled; while it is true, an empty result shows
	 * no toast.
	 */
	private boolean isFirstGetData = true;                    //是否第一次更新数据

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here; a missing "categoryID" key gives 0.
		categoryID = getArguments().getInt("categoryID");
		medias = new ArrayList<MediaInfo>();
		// The fetch starts before the view exists, so the answer can come before onCreateView has
		// set up the list and adapter; onPostExecute checks those two for null.
		LoadMediaInfos(categoryID,0,0);
		taskCollection = new HashSet<LoadImageTask>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.activity_media_list, container, false);
		loading = rootView.findViewById(R.id.jll_loading);
		jxlv_mediaList = (XListView)rootView.findViewById(R.id.jxlv_mediaList);
		jxlv_mediaList.setPullLoadEnable(true);
		jxlv_mediaList.setPullRefreshEnable(true);
		jxlv_mediaList.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				//下拉刷新
				if (null != medias && medias.size() > 0) {
					// Refresh sends the first item's ID as maxID with minID 0; onPostExecute
					// treats any call other than maxID 0 with minID > 0 as a refresh and puts the
					// results at the front.
					LoadMediaInfos(categoryID, medias.get(0).getID(), 0);
				} else {
					LoadMediaInfos(categoryID, 0, 0);
				}
				jxlv_mediaList.setRefreshTime(DateFormat
						.getDateFormat(getActivity().getApplicationContext())
						.format(System.currentTimeMillis()).toString()
						+ "\t"
						+ DateFormat.getTimeFormat(
								getActivity().getApplicationContext()).format(
										System.currentTimeMillis()));
			}
			
			@Override
			public void onLoadMore() {
				if (null != medias && medias.size() > 0) {
					LoadMediaInfos(categoryID, 0, medias.get(medias.size()-1).getID());
				}else {
						// With nothing loaded there is no last ID to send, so loading more only
						// ends the list's loading state.
						onLoad(jxlv_mediaList);
				}
			}
		});
		adapter = new MediaListAdapter();
		jxlv_mediaList.setAdapter(adapter);
		
		jxlv_mediaList.setRefreshTime(DateFormat
				.getDateFormat(getActivity().getApplicationContext())
				.format(System.currentTimeMillis()).toString()
				+ "\t"
				+ DateFormat.getTimeFormat(
						getActivity().getApplicationContext()).format(
								System.currentTimeMillis()));
		
		return rootView;
	}
	
	/**
	 * 功  能：获取媒体列表
	 * 参  数：categoryID  媒体类别ID
	 *      ：maxID        最大ID
	 *      ：minID        最小ID
	 * 返回值：void         返回类型
	 */
	private void LoadMediaInfos(final int categoryID, final int maxID, final int minID) {

		new AsyncTask<String, Void, String>() {
			protected String doInBackground(String... url) {
				Map<String, String> http_params = new HashMap<String, String>();
				
				
				// All three values go out as strings; the first load sends 0 for both maxID and
				// minID.
				http_params.put("id", categoryID + "");
				http_params.put("maxID", maxID + "");
				http_params.put("minID", minID + "");
				return HttpClientUtil.httpClientGet(url[0], http_params);
			}

			protected void onPostExecute(String result) {
				// The user may have left the screen before the answer came; a detached fragment shows nothing.
				if (getActivity() == null) {
					return;
				}
				if (jxlv_mediaList != null) {
					onLoad(jxlv_mediaList);
				}
				// An empty body or the literal text "null" is handled as a network failure.
				if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
					JSONObject jsonObject = JSON.parseObject(result);
					// Code 0 means success; 1 and 2 show the parameter-error and server-error
					// messages, and any other code the unknown-error message.
					int errorCode = jsonObject.getInteger("error");
					// Read before the error check, so every parsed answer, even a failed one,
					// replaces the cover URL, and the adapter's row count and positions change
					// with it.
					coverImageUrl = jsonObject.getString("coverImageUrl");
					
					if (errorCode == 0) {
						String data = jsonObject.getString("data");
						LogUtil.info(MediaListFragment.class, "data=" + data);
						if (data != null) {
							List<MediaInfo> newMedias = JSON.parseArray(data, MediaInfo.class);
							if (null != newMedias && newMedias.size() != 0) {

								// Only a load-more call (maxID 0, minID > 0) appends; the first
								// load (0, 0) and refreshes insert at index 0 in batch order, e.g.
								// medias [A, B] with new [C, D] become [C, D, A, B].
								if (maxID == 0 && minID > 0) { // 加载更多
									medias.addAll(newMedias);
								} else { // 下拉刷新或者点击媒体加载更多
									medias.addAll(0, newMedias);
								}
								if (null != adapter) {
									adapter.notifyDataSetChanged();
								}
							} else {
								// After the first answer, an empty batch with minID > 0 means
								// loading more found nothing, otherwise a refresh found nothing
								// new.
								if (!isFirstGetData) {
									if (minID > 0) { //加载列表中的数据
										Toast.makeText(getActivity().getApplicationContext(), R.string.no_more_data,
												Toast.LENGTH_SHORT).show();
									} else { //第一次加载或者刷新列表中的数据
										Toast.makeText(getActivity().getApplicationContext(), R.string.newest_data,
												Toast.LENGTH_SHORT).show();
									}}
							}
						} else {
							// A missing data field gives the same messages as an empty batch.
							if (!isFirstGetData) {
								if (minID > 0) { //加载列表中的数据
									Toast.makeText(getActivity().getApplicationContext(), R.string.no_more_data,
											Toast.LENGTH_SHORT).show();
								} else { //第一次加载或者刷新列表中的数据
									Toast.makeText(getActivity().getApplicationContext(), R.string.newest_data,
											Toast.LENGTH_SHORT).show();
								}}
						}
					} else if (errorCode == 1) {
						PromptManager.showAlertNoExitDialog(getActivity(), getResources().getString(R.string.params_error));
					} else if (errorCode == 2) {
						PromptManager.showAlertNoExitDialog(getActivity(), getResources().getString(R.string.server_error));
					} else {
						PromptManager.showAlertNoExitDialog(getActivity(), getResources().getString(R.string.unknown_error));
					}
				} else {
					PromptManager.showAlertNoExitDialog(getActivity(), getResources().getString(R.string.bad_network));
				}
				// Runs for every outcome, so the loading view hides and isFirstGetData turns false
				// after the first answer even if it failed.
				loading.setVisibility(View.GONE);
				isFirstGetData = false;
			}

		}.execute(new String[] { "m=Interface&a=video" });
	}
	
	/**
	 * 功  能：结束加载更多和下拉刷新    
	 * 参  数：mListView 媒体列表
	 * 返回值：void         返回类型
	 */
	private void onLoad(XListView mListView) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	/**
	 * 功  能：设置图片宽高比
	 * 参  数：view      
	 * 返回值：void     
	 */
	private void setLayoutParams(View view){
		// The height is 7/15 of the screen width in integer arithmetic, e.g. a 1080-pixel-wide
		// display gives 1080 * 7 / 15 = 504 pixels.
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, width * 7 / 15);
		view.setLayoutParams(lp);
	}
	
	//媒体列表适配器
	private class MediaListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// With a cover URL, row 0 is the cover and each item sits one row later, e.g. 10 items
			// give 11 rows.
			return StringUtils.isEmpty(coverImageUrl) ? medias.size() :medias.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return StringUtils.isEmpty(coverImageUrl) ? medias.get(position) :(position == 0 ? coverImageUrl : medias.get(position - 1));
		}

		@Override
		public long getItemId(int position) {
			// Ids are indexes into medias, so the cover row gets id -1; the click handler sends
			// this id as pagerIndex.
			return StringUtils.isEmpty(coverImageUrl) ? position : (position - 1);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
		
			// The cover row is inflated anew on every call and never reuses the passed-in view.
			if (!StringUtils.isEmpty(coverImageUrl) && position == 0) {
				view = View.inflate(getActivity().getApplicationContext(), R.layout.media_cover, null);
				ImageView jiv_cover = (ImageView) view.findViewById(R.id.jiv_cover);
				setLayoutParams(jiv_cover);
				jiv_cover.setScaleType(ImageView.ScaleType.FIT_XY);
				jiv_cover.setImageResource(R.drawable.empty_photo);
				loadImage(jiv_cover, coverImageUrl);
				
			} else { 
				ViewHolder holder;
				// Only a recycled LinearLayout is reused with the ViewHolder stored in its tag;
				// any other view is replaced by a new item row.
				if (view == null || !(view instanceof LinearLayout)) {
					view = View.inflate(getActivity().getApplicationContext(), R.layout.media_list_item, null);

					holder = new ViewHolder();
					holder.jiv_mediaThumb = (ImageView) view.findViewById(R.id.jiv_mediaThumb);
					holder.jtv_mediaTitle = (TextView) view.findViewById(R.id.jtv_mediaTitle);
					holder.jtv_mediaCommentNum = (TextView) view.findViewById(R.id.jtv_mediaCommentNum);
					holder.jtv_mediaFavoriteNum = (TextView) view.findViewById(R.id.jtv_mediaFavoriteNum);
					holder.jtv_mediaShareNum = (TextView) view.findViewById(R.id.jtv_mediaShareNum);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				final MediaInfo media;
				if (!StringUtils.isEmpty(coverImageUrl)) {
					media = medias.get(position - 1);
				} else {
					media = medias.get(position);
				}

				// No image load is started for an empty thumb URL; a recycled row then shows the
				// placeholder, not the thumbnail of the item it showed before.
				if (!StringUtils.isEmpty(media.getThumbUrl())) {
					loadImage(holder.jiv_mediaThumb,media.getThumbUrl());
				} else {
					holder.jiv_mediaThumb.setTag(null);
					holder.jiv_mediaThumb.setImageResource(R.drawable.empty_photo);
				}
				holder.jtv_mediaTitle.setText(media.getTitle());
				holder.jtv_mediaCommentNum.setText(media.getCommentNum()
						+ getResources().getString(R.string.comment));
				holder.jtv_mediaFavoriteNum.setText(media.getFavoriteNum()
						+ getResources().getString(R.string.favorite));
				holder.jtv_mediaShareNum.setText(media.getShareNum()
						+ getResources().getString(R.string.share));
												
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(), MediaDetailActivity.class);
						// pagerIndex is the item's index in medias, and the list itself goes
						// through GlobalValues.medias, not the intent, so the detail screen gets
						// this same list instance.
						intent.putExtra("pagerIndex", (int) getItemId(position));
						GlobalValues.medias = medias;
						getActivity().startActivity(intent);
					}
				});
			}
			return view;
		}
		
	}
	
	/**
	 * Keeps the five views of one item row in the row's tag, so findViewById runs only when a row
	 * is inflated.
	 */
	private class ViewHolder {
		ImageView jiv_mediaThumb;
		TextView jtv_mediaTitle;
		TextView jtv_mediaCommentNum;
		TextView jtv_mediaFavoriteNum;
		TextView jtv_mediaShareNum;
	}
	
    /**
     * The ImageView is tagged with its URL before the task starts, and each started task is added
     * to taskCollection, which the task also receives, so onStop can clear them all.
     */
    private void loadImage(ImageView imageView,String imageUrl){
    	imageView.setTag(imageUrl);
    	LoadImageTask task = new LoadImageTask_no_press(imageView, taskCollection);
		task.execute(new String[] { imageUrl });
    	taskCollection.add(task);
    }
	
    @Override
	public void onStop() {
		if (taskCollection != null) {
			// DownloadTaskUtil.clearTask gets every task still in the set each time the fragment
			// stops, not only when it is destroyed.
			DownloadTaskUtil.clearTask(taskCollection);
		}
		super.onStop();
	}
    
}
