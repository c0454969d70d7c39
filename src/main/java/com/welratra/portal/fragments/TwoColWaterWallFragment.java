/*
 * Shows a two-column image wall for one category. onCreate reads the category id and starts a
 * background GET, and until data arrives onCreateView returns no view. When the reply has error 0
 * and a data array, the array is parsed into imageInfos. The fragment is then detached and
 * reattached, so onCreateView runs again and wraps the inflated layout in a TwoColScrollView built
 * on that list. An empty reply or any other error code shows an alert instead, and onStop cancels
 * and clears the pending image loads.
 */
package com.welratra.portal.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welratra.portal.domain.ImageInfo;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.portal.utils.LogUtil;
import com.welratra.portal.utils.PromptManager;
import com.welratra.portal.view.TwoColScrollView;
import com.welratra.sjmeishi.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TwoColWaterWallFragment extends Fragment {

	/**
	 * Stays null until onCreateView runs with data; onStop uses it as the sign that image loads
	 * may be running.
	 */
	private TwoColScrollView mTwoColScrollView;
	private int categoryID;
	private FragmentManager fragmentManager;
	/**
	 * Null until a reply with error 0 and a data field has been parsed; onCreateView builds the
	 * wall only once it is set.
	 */
	List<ImageInfo> imageInfos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		// getArguments() must not be null here, so the fragment has to be created with a Bundle; a
		// missing categoryID key reads as 0.
		categoryID = getArguments().getInt("categoryID");
		fragmentManager = getFragmentManager();
		init();
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = null;
		if (imageInfos != null) { 
			mTwoColScrollView = new TwoColScrollView(getActivity().getApplicationContext(), imageInfos); 
			view = View.inflate(getActivity().getApplicationContext(), R.layout.activity_two_col_waterwall, null);
			mTwoColScrollView.addView(view);
		}
		// Returns null on the first pass, which leaves the fragment without UI until the reattach
		// in onPostExecute.
		return mTwoColScrollView;
	}

	private void init() {

		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> http_params = new HashMap<String, String>();
				http_params.put("id", categoryID+"");
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}

			@Override
			protected void onPostExecute(String result) {
				
				// The user may have left the screen before the answer came; a detached fragment shows nothing.
				if (getActivity() == null) {
					return;
				}
				// An empty result or the literal text "null" is treated as a network failure.
				if (StringUtils.isEmpty(result) || "null".equals(result)) {
					PromptManager.showAlertNoExitDialog(getActivity(), 
							getResources().getString(R.string.bad_network));
					return;
				}
				JSONObject jsonObject = JSON.parseObject(result);
				int errorCode = jsonObject.getInteger("error");
				if (errorCode == 0) {
					String data = jsonObject.getString("data");
					LogUtil.info(TwoColWaterWallFragment.class, "data="+data);
					if (data != null) {
						imageInfos = JSON.parseArray(data, ImageInfo.class);
						// 视图尚未创建时重新attach,以便用新数据创建视图
						if (getView() == null) {
							FragmentTransaction ft = fragmentManager.beginTransaction();
				            ft.detach(TwoColWaterWallFragment.this);
				            ft.attach(TwoColWaterWallFragment.this);
				            // commitAllowingStateLoss lets this run even after the activity has
				            // saved its state, where commit() would throw.
				            ft.commitAllowingStateLoss();
						} 
					}	
				} else if (errorCode == 1) {
					PromptManager.showAlertNoExitDialog(getActivity(), 
							getResources().getString(R.string.params_error));
				} else if (errorCode == 2) {
					PromptManager.showAlertNoExitDialog(getActivity(), 
							getResources().getString(R.string.server_error));
				} else {
					PromptManager.showAlertNoExitDialog(getActivity(), 
							getResources().getString(R.string.unknown_error));
				}
			}
		}.execute("m=Interface&a=image");
	}
	
	@Override
	public void onStop() {
		// The task set comes from a static accessor on TwoColScrollView, not from this view
		// instance.
		if (mTwoColScrollView != null) {
			// 退出时取消所有正在下载的任务
			Set<TwoColScrollView.LoadImageTask> taskCollection = TwoColScrollView.getTaskCollection();
			Iterator<TwoColScrollView.LoadImageTask> iter = taskCollection.iterator();
			while(iter.hasNext()) {
				TwoColScrollView.LoadImageTask task = iter.next();
				// true lets a running download thread be interrupted.
				task.cancel(true);
			}
			taskCollection.clear();
		}
		super.onStop();
	}

}
