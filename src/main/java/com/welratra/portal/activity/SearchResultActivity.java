/*
 * Runs a nearby keyword search around the user's stored location and shows the points found as a
 * paged list, with one row per place. The search callback fills the shared
 * GlobalValues.mMkpoiInfos list, and ResultAdapter reads straight from that list. searchPageIndex,
 * changeType and isFirstLoad carry paging state from the click handlers into the asynchronous
 * callback, which rolls the index back when a page request fails. Rows can start route planning,
 * open the dialer or request a detail search, and the map button hands the search object to
 * MapActivity through GlobalValues.
 */
package com.welratra.portal.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.welratra.portal.adapter.MKSearchListenerAdapter;
import com.welratra.portal.utils.PromptManager;
import com.welratra.portal.utils.UnitTranferUtil;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;

/**
 * 搜索结果展现界面
 * 
 */

public class SearchResultActivity extends Activity implements
		OnClickListener {
	/**
	 * Zero-based page index; the page label shows it plus one.
	 */
	private int searchPageIndex = 0;
	private MKSearch mMKSearch;
	private TextView jtv_pageNum;
	private String keyWord;
	/**
	 * Set to false after the first successful page, so a later code-100 result is treated as a
	 * paging failure rather than an empty search.
	 */
	private boolean isFirstLoad = true;
	private TextView jtv_hasNoResult;
	private LinearLayout jll_resultLayout;
	private ImageView jiv_prePage;
	private ResultAdapter adapter;
	// 标记向前还是向后翻页
	private String changeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MKSearch.init below is given GlobalValues.mBMapMan, so the shared manager is created
		// here first if no other screen has made it yet.
		if (GlobalValues.mBMapMan == null) {
			checkKey();
		}
		setContentView(R.layout.activity_search_result);
		mMKSearch = new MKSearch();
		mMKSearch.init(GlobalValues.mBMapMan, new MKSearchListenerAdapter() {
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {

				// 错误号可参考MKEvent中的定义
				PromptManager.closeProgressDialog();
				// For a later page, the index step made in onClick is undone: a "next" from index
				// 2 moved it to 3, and this brings it back to 2.
				if (error == 100) {
					if (isFirstLoad) {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							jtv_hasNoResult.setVisibility(View.VISIBLE);
							jll_resultLayout.setVisibility(View.GONE);
						}
					} else {
						if ("pre".equals(changeType)) {
							searchPageIndex++;
						} else if ("next".equals(changeType)) {
							searchPageIndex--;
						}
						Toast.makeText(getApplicationContext(), "抱歉，未找到结果",
								Toast.LENGTH_LONG).show();
					}

				} else if (error == 0 && null != res) {
					// The previous-page button is hidden on returning to index 0 and shown once a
					// forward move leaves index 0.
					if ("pre".equals(changeType)) {
						if (searchPageIndex == 0) {
							jiv_prePage.setVisibility(View.INVISIBLE);
							jiv_prePage.setClickable(false);
						}
					} else if ("next".equals(changeType)) {
						if (searchPageIndex > 0) {
							jiv_prePage.setVisibility(View.VISIBLE);
							jiv_prePage.setClickable(true);
						}
					}
					// With searchPageIndex 2, for example, the label reads 第3页.
					jtv_pageNum.setText("第" + (searchPageIndex + 1) + "页");
					// The shared list backs the adapter, so it is emptied only when a page arrives.
					GlobalValues.mMkpoiInfos.clear();
					GlobalValues.mMkpoiInfos.addAll(res.getAllPoi());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						jtv_hasNoResult.setVisibility(View.GONE);
						jll_resultLayout.setVisibility(View.VISIBLE);
					}
					isFirstLoad = false;
				} else {
					Toast.makeText(getApplicationContext(), "搜索出错啦..",
							Toast.LENGTH_LONG).show();
					if ("pre".equals(changeType)) {
						searchPageIndex++;
					} else if ("next".equals(changeType)) {
						searchPageIndex--;
					}
				}
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				PromptManager.closeProgressDialog();
				if (error != 0) {
					Toast.makeText(getApplicationContext(), "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		keyWord = getIntent().getStringExtra("keyWord");
		// Searches within a radius of 5000 around myLocationPoi. A nonzero return means the
		// request was not started, so no progress dialog is opened; otherwise the dialog stays
		// until a callback closes it.
		int res = mMKSearch.poiSearchNearBy(keyWord, GlobalValues.myLocationPoi,
				5000);
		if (0 != res) {
			Toast.makeText(getApplicationContext(), "抱歉，未搜索到结果", Toast.LENGTH_SHORT)
					.show();
		} else {
			PromptManager.showProgressDialog(this, "正在努力加载...");
		}
		// initView runs after the request is sent; the callback guards on adapter being null
		// before it touches the views that initView assigns.
		initView();
	}

	private void initView() {
		Button jib_back = (Button) findViewById(R.id.jib_back);
		jib_back.setOnClickListener(this);
		TextView title_bar_text = (TextView) findViewById(R.id.title_bar_text);
		title_bar_text.setText(getIntent().getStringExtra("keyWord"));
		LinearLayout jll_gotoMap = (LinearLayout) findViewById(R.id.jll_gotoMap);
		jll_gotoMap.setOnClickListener(this);
		jtv_hasNoResult = (TextView) findViewById(R.id.jtv_hasNoResult);
		// Tapping the no-result text repeats the same nearby search and reuses the same callback.
		jtv_hasNoResult.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int res = mMKSearch.poiSearchNearBy(keyWord,
						GlobalValues.myLocationPoi, 5000);
				if (0 != res) {
					Toast.makeText(getApplicationContext(), "抱歉，未搜索到结果",
							Toast.LENGTH_SHORT).show();
				} else {
					PromptManager.showProgressDialog(SearchResultActivity.this,
							"正在努力加载...");
				}
			}
		});
		jll_resultLayout = (LinearLayout) findViewById(R.id.jll_resultLayout);
		ListView jlv_searchResultList = (ListView) findViewById(R.id.jlv_searchResultList);
		adapter = new ResultAdapter();
		jlv_searchResultList.setAdapter(adapter);
		jiv_prePage = (ImageView) findViewById(R.id.jiv_prePage);
		if (searchPageIndex > 0)
			jiv_prePage.setVisibility(View.VISIBLE);
		jiv_prePage.setOnClickListener(this);
		ImageView jiv_nextPage = (ImageView) findViewById(R.id.jiv_nextPage);
		jiv_nextPage.setOnClickListener(this);
		jtv_pageNum = (TextView) findViewById(R.id.jtv_pageNum);
		jtv_pageNum.setText("第" + (searchPageIndex + 1) + "页");
	}

	/**
	 * Creates the shared map manager and shows toasts only for permission code 300 and network
	 * code 2; other codes are ignored.
	 */
	private void checkKey() {
		GlobalValues.mBMapMan = new BMapManager(getApplication());
		GlobalValues.mBMapMan.init("YOUR_BAIDU_MAP_KEY", new MKGeneralListener() {
			@Override
			public void onGetPermissionState(int iError) {
				if (iError == 300) {
					Toast.makeText(getApplicationContext(),
							"对不起，您没有地图访问权限", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetNetworkState(int iError) {
				if (iError == 2) {
					Toast.makeText(getApplicationContext(), "请检查您的设备网络",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// The manager is started here and stopped in onPause, and both steps are skipped when it
		// is null.
		if (GlobalValues.mBMapMan != null) {
			GlobalValues.mBMapMan.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (GlobalValues.mBMapMan != null) {
			GlobalValues.mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the search object created in onCreate.
		mMKSearch.destory();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jib_back:
			this.onBackPressed();

			break;
		case R.id.jll_gotoMap:
			// The live search object goes to MapActivity through the shared field, with the mode
			// extra "search_result".
			GlobalValues.mMkSearch = mMKSearch;
			Intent intent = new Intent();
			intent.putExtra("mode", "search_result");
			intent.setClass(getApplicationContext(), MapActivity.class);
			startActivity(intent);
			break;
		case R.id.jiv_prePage:
			// The index moves before the request is sent; changeType then tells onGetPoiResult
			// which way to undo it if the page fails. A request refused at once is undone here.
			int res = mMKSearch.goToPoiPage(--searchPageIndex);
			if (0 == res) {
				PromptManager.showProgressDialog(this, "正在努力加载...");
			} else {
				searchPageIndex++;
			}
			changeType = "pre";
			break;
		case R.id.jiv_nextPage:
			// Mirrors the previous-page case: the index moves forward first, and it is stepped
			// back if the request is refused at once.
			res = mMKSearch.goToPoiPage(++searchPageIndex);
			if (0 == res) {
				PromptManager.showProgressDialog(this, "正在努力加载...");
			} else {
				searchPageIndex--;
			}
			changeType = "next";
			break;

		default:
			break;
		}

	}

	/**
	 * Holds no list of its own; its count and items come from the shared list, so the callback
	 * must refill that list before calling notifyDataSetChanged.
	 */
	private class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return GlobalValues.mMkpoiInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return GlobalValues.mMkpoiInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New row views are inflated once and their children cached in a ViewHolder tag;
			// recycled rows reuse the cached children.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.search_result_item, null);
				holder.jtv_resultName = (TextView) convertView
						.findViewById(R.id.jtv_resultName);
				holder.jtv_distance = (TextView) convertView
						.findViewById(R.id.jtv_distance);
				holder.jtv_goThere = (LinearLayout) convertView
						.findViewById(R.id.jtv_goThere);
				holder.jtv_tel = (LinearLayout)convertView.findViewById(R.id.jtv_tel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are set again on every bind so that a recycled row acts on its current
			// place, not the one it showed before.
			final MKPoiInfo poiInfo = GlobalValues.mMkpoiInfos.get(position);
			
			holder.jtv_resultName.setText(poiInfo.name);
			// Straight-line distance from the stored location to the place's point, formatted by
			// UnitTranferUtil.
			holder.jtv_distance
					.setText(UnitTranferUtil.getDistance(DistanceUtil
							.getDistance(GlobalValues.myLocationPoi, poiInfo.pt)));
			holder.jtv_goThere.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							TransPortModeActivity.class);
					// The destination reaches TransPortModeActivity through this shared static
					// field, not through an intent extra.
					GlobalValues.endPoit = poiInfo;
					startActivity(intent);
				}
			});
			holder.jtv_tel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call.
					Uri uri = Uri.parse("tel:" + poiInfo.phoneNum);  
	                Intent it = new Intent();  
	                it.setAction(Intent.ACTION_DIAL);
	                it.setData(uri);
	                startActivity(it);
				}
			});
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only places that have catering details start a detail search;
					// onGetPoiDetailSearchResult closes the dialog opened here.
					if(poiInfo.hasCaterDetails){
						int result = mMKSearch.poiDetailSearch(poiInfo.uid);
						if(result == 0){
							PromptManager.showProgressDialog(SearchResultActivity.this, "正在努力加载...");
						}
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the four child views of one row so getView avoids repeated findViewById lookups.
	 */
	private class ViewHolder {
		TextView jtv_resultName;
		TextView jtv_distance;
		LinearLayout jtv_goThere;
		LinearLayout jtv_tel;
	}
}
