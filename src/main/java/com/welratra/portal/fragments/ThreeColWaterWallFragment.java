/*
 * Shows a category's pictures in a ThreeColScrollView once the list has arrived. onCreate starts
 * the request. onCreateView builds the scroll view only when imageInfos is already set and
 * otherwise returns no view. When the reply lands and no view exists, a detach and attach rebuilds
 * the view so onCreateView runs again with the data. onStop cancels the scroll view's image
 * downloads.
 */
package com.welratra.portal.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.welratra.portal.view.ThreeColScrollView;
import com.welratra.sjmeishi.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ThreeColWaterWallFragment extends Fragment {
	private int categoryID;
	/**
	 * Set only by a successful reply; onCreateView builds nothing while it is null.
	 */
	private List<ImageInfo> imageInfos;
	private ThreeColScrollView mThreeColScrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categoryID = this.getArguments().getInt("categoryID");
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		// Before the reply the fragment has no view; it is rebuilt from onPostExecute.
		if(imageInfos != null){
			mThreeColScrollView = new ThreeColScrollView(this.getActivity().getApplicationContext(), imageInfos);
			View contentView = View.inflate(this.getActivity().getApplicationContext(), R.layout.activity_three_col_waterwall, null);
			mThreeColScrollView.addView(contentView);
			rootView = mThreeColScrollView;
		}
		return rootView;
	}

	private void init() {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> http_params = new HashMap<String, String>();
				http_params.put("id", categoryID + "");
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}

			@Override
			protected void onPostExecute(String result) {
				// The user may have left the screen before the answer came; a detached fragment shows nothing.
				if (ThreeColWaterWallFragment.this.getActivity() == null) {
					return;
				}
				if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
					JSONObject jsonObject = JSON.parseObject(result);
					// Codes as elsewhere: 0 means success, 1 a parameter error, 2 a server error,
					// and anything else is unknown.
					int errorCode = jsonObject.getInteger("error");
					if (errorCode == 0) {
						String data = jsonObject.getString("data");
						LogUtil.info(ThreeColWaterWallFragment.class, "data=" + data);
						if (data != null) {
							imageInfos = JSON.parseArray(data, ImageInfo.class);
							
							// Recreate the view now that the data is available
							if (ThreeColWaterWallFragment.this.getView() == null) {
						        FragmentTransaction ft = getFragmentManager().beginTransaction();
						        ft.detach(ThreeColWaterWallFragment.this);
						        ft.attach(ThreeColWaterWallFragment.this);
						        // commitAllowingStateLoss does not throw if the reply arrives
						        // after the activity has saved its state, but the change may then
						        // be lost on restore.
						        ft.commitAllowingStateLoss();
						    }
						}
						
					} else if (errorCode == 1) {
						PromptManager.showAlertNoExitDialog(ThreeColWaterWallFragment.this.getActivity(), getResources().getString(R.string.params_error));
					} else if (errorCode == 2) {
						PromptManager.showAlertNoExitDialog(ThreeColWaterWallFragment.this.getActivity(), getResources().getString(R.string.server_error));
					} else {
						PromptManager.showAlertNoExitDialog(ThreeColWaterWallFragment.this.getActivity(), getResources().getString(R.string.unknown_error));
					}
				} else {
					PromptManager.showAlertNoExitDialog(ThreeColWaterWallFragment.this.getActivity(), getResources().getString(R.string.bad_network));
				}
			}
		};
		task.execute("m=Interface&a=image");
	}


	@Override
	public void onStop() {
		// The tasks come from a static set on ThreeColScrollView, shared by all its instances;
		// this runs only if this fragment built a scroll view.
		if (mThreeColScrollView != null) {
			Set<ThreeColScrollView.LoadImageTask> taskCollection = ThreeColScrollView.getTaskCollection();
			for (ThreeColScrollView.LoadImageTask imageTask : taskCollection) {
				imageTask.cancel(true);
			}
			// Cleared after the loop, since clearing while iterating would throw
			// ConcurrentModificationException.
			taskCollection.clear();
		}
		super.onStop();
	}
}
