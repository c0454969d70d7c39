/*
 * Map overlay for search results. Tapping a result that has restaurant details starts a detail
 * search on the shared search object and shows a progress dialog; nothing here closes that dialog.
 */
package com.welratra.portal.view;

import android.app.Activity;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSearch;
import com.welratra.portal.utils.PromptManager;

/**
 * 搜索结果的底图覆盖物：点击带餐饮详情的POI时，用传入的检索对象发起详情检索，
 * 结果由该检索对象的监听处理（和搜索结果列表的点击一样）
 */
public class MyPoiOverlay extends PoiOverlay {

	private Activity mActivity;

	private MKSearch mSearch;

	public MyPoiOverlay(Activity activity, MapView mapView, MKSearch search) {
		super(activity, mapView);
		mActivity = activity;
		mSearch = search;
	}

	@Override
	public boolean onTap(int index) {
		MKPoiInfo info = getPoi(index);
		if (info.hasCaterDetails) {
			// The dialog opens only when the call returns 0, so a refused request leaves no dialog
			// open.
			if (mSearch.poiDetailSearch(info.uid) == 0) {
				PromptManager.showProgressDialog(mActivity, "正在努力加载...");
			}
		}
		// Returning true marks every tap as handled, including taps on results without details.
		return true;
	}
}
