/*
 * Shows a category's pictures in a two-column grid and loads only the pictures of the rows on
 * screen. onCreate starts one request for the category; when the reply arrives it fills
 * imageInfos, creates taskCollection, wires the adapter and scroll listener, and starts downloads.
 * Downloads run as LoadImageTask jobs kept in taskCollection. Scrolling cancels them, coming to
 * rest starts them again for the visible range, and onStop clears them. onCreateView and the reply
 * can come in either order, so both paths call setAdapter once data exists.
 */
package com.welratra.portal.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welratra.portal.adapter.GridViewAdapter;
import com.welratra.portal.domain.ImageInfo;
import com.welratra.portal.utils.DownloadTaskUtil;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.portal.utils.LoadImageTask;
import com.welratra.portal.utils.LogUtil;
import com.welratra.portal.utils.PromptManager;
import com.welratra.sjmeishi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class PictureAlignFragment extends Fragment {
	private int categoryID;
	private GridView jgv_gridview;
	/**
	 * Null until a successful reply; its presence is what onCreateView checks before wiring the
	 * adapter.
	 */
	private List<ImageInfo> imageInfos;
	
	/**
	 * Created only together with imageInfos, so it is null whenever no data has arrived, which
	 * onStop checks.
	 */
	private Set<LoadImageTask> taskCollection;

	private GridViewAdapter adapter;

	/**
	 * Range last reported by onScroll; showImage reads it when scrolling stops.
	 */
	private int mFirstVisibleItem;

	/**
	 * Starts at 8 so the load right after the reply covers a first screenful before onScroll has
	 * reported a real count.
	 */
	private int mVisibleItemCount = 8;

	/**
	 * Lets onScroll start the first download once, on the first callback that sees visible rows.
	 */
	protected boolean isFirstEnter = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categoryID = this.getArguments().getInt("categoryID");
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_picture_align, container, false);
		jgv_gridview = (GridView) rootView.findViewById(R.id.jgv_gridview);
		jgv_gridview.setNumColumns(2);
		// The reply may already have arrived before the view is built; otherwise onPostExecute
		// wires the adapter later.
		if(imageInfos != null){
			setAdapter();
		}
		return rootView;
	}

	private void setAdapter() {
		// Skipped when the fragment is no longer attached, since the adapter needs the application
		// context.
		if (this.getActivity() != null) {
			adapter = new GridViewAdapter(this.getActivity().getApplicationContext(), imageInfos, jgv_gridview);
			jgv_gridview.setAdapter(adapter);
			jgv_gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
				// Tasks are gathered here and removed after the loop, because removing from the
				// set while iterating over it would throw ConcurrentModificationException.
				ArrayList<LoadImageTask> delTasks = new ArrayList<LoadImageTask>();
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Any motion, touch or fling, cancels every pending download so fast scrolling
					// does not queue pictures for rows that are leaving the screen.
					if (scrollState != SCROLL_STATE_IDLE) {
						for (LoadImageTask imageTask : taskCollection) {
							imageTask.cancel(true);
							delTasks.add(imageTask);
						}
						taskCollection.removeAll(delTasks);
						delTasks.clear();
					} else {
						showImage(mFirstVisibleItem, mVisibleItemCount);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Only recorded here; downloads wait until the scroll state becomes idle,
					// apart from the first call below.
					mFirstVisibleItem = firstVisibleItem;
					mVisibleItemCount = visibleItemCount;
					// 下载的任务应该由onScrollListener接管
					if (isFirstEnter && visibleItemCount > 0) {
						showImage(mFirstVisibleItem, mVisibleItemCount);
						isFirstEnter = false;
					}
				}
			});
		}
	}

	private void init() {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> http_params = new HashMap<String, String>();
				http_params.put("id", categoryID+"");
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}

			@Override
			protected void onPostExecute(String result) {
				// The user may have left the screen before the answer came; a detached fragment shows nothing.
				if (PictureAlignFragment.this.getActivity() == null) {
					return;
				}
				// An empty body and the literal text "null" are both treated as a network failure.
				if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
					JSONObject jsonObject = JSON.parseObject(result);
					// Error codes: 0 means success, 1 a parameter error, 2 a server error, and any
					// other value shows the unknown-error dialog.
					int errorCode = jsonObject.getInteger("error");
					if (errorCode == 0) {
						String data = jsonObject.getString("data");
						LogUtil.info(PictureAlignFragment.class, "data="+data);
						if (data != null) {
							imageInfos = JSON.parseArray(data, ImageInfo.class);
							taskCollection = new HashSet<LoadImageTask>();
							setAdapter();
							// Uses the last known range, or rows 0 to 7 if the grid has not
							// scrolled yet.
							showImage(mFirstVisibleItem, mVisibleItemCount);
						} 
					} else if (errorCode == 1) {
						PromptManager.showAlertNoExitDialog(PictureAlignFragment.this.getActivity(), getResources().getString(R.string.params_error));
					} else if (errorCode == 2) {
						PromptManager.showAlertNoExitDialog(PictureAlignFragment.this.getActivity(), getResources().getString(R.string.server_error));
					} else {
						PromptManager.showAlertNoExitDialog(PictureAlignFragment.this.getActivity(), getResources().getString(R.string.unknown_error));
					}
				} else {
					PromptManager.showAlertNoExitDialog(PictureAlignFragment.this.getActivity(), getResources().getString(R.string.bad_network));
				}
			}
		};
		task.execute("m=Interface&a=image");
	}
	
	
	private void showImage(int firstVisibleItem, int visibleItemCount) {
		// The loop stops at the list end: with first = 6, count = 8 and 10 images, only rows 6 to
		// 9 load.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount && i < imageInfos.size(); i++) {
			String imageUrl = imageInfos.get(i).getImgUrl();
			// Finds the visible cell by its URL tag, so the grid's cells must be tagged with the
			// image URL.
			ImageView imageView = (ImageView) jgv_gridview.findViewWithTag(imageUrl);
			LoadImageTask task = new LoadImageTask(imageView, taskCollection);
			task.execute(imageUrl);
			// Each task is recorded so a later scroll or onStop can cancel it.
			taskCollection.add(task);
		}
	}

	@Override
	public void onStop() {
		// Null if no successful reply ever came, so there is nothing to clear.
		if (taskCollection != null) {
			DownloadTaskUtil.clearTask(taskCollection);
		}
		super.onStop();
	}

}
