/*
 * Loads the logged-in user's favourites from the favoriteList interface, using the username saved
 * in "config", and shows them through ChanPinListAdapter. Each JSON item becomes a map holding a
 * title, a readable type name and category "0". The maps are appended to mData before the adapter
 * is notified.
 */
package com.tordero.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tordero.adapter.ChanPinListAdapter;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.sjmeishi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的收藏：登录用户收藏过的内容（标题和类型）。
 */
public class CollectActivity extends Activity {

	/**
	 * TYPES and TYPE_NAMES are parallel: the index found in TYPES picks the label at the same
	 * index in TYPE_NAMES.
	 */
	private static final List<String> TYPES = Arrays.asList("images", "video", "article", "supply", "demand");
	private static final String[] TYPE_NAMES = { "图片", "视频", "资讯", "供应", "求购" };

	private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	private ChanPinListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		findViewById(R.id.market_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.collect_list);
		listView.setEmptyView(findViewById(R.id.collect_empty));
		adapter = new ChanPinListAdapter(this, mData);
		listView.setAdapter(adapter);
		// With no saved username the value is null, which httpClientGet sends as an empty tel.
		getData(getSharedPreferences("config", Context.MODE_PRIVATE).getString("username", null));
	}

	private void getData(final String tel) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				Map<String, String> http_params = new HashMap<String, String>();
				http_params.put("tel", tel);
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}

			@Override
			protected void onPostExecute(String result) {
				if (StringUtils.isEmpty(result) || "null".equals(result)) {
					Toast.makeText(getApplicationContext(), R.string.bad_network, Toast.LENGTH_SHORT).show();
					return;
				}
				// A missing "data" array leaves the list empty, so the empty view stays visible.
				JSONArray array = JSON.parseObject(result).getJSONArray("data");
				if (array == null) {
					return;
				}
				// Rows are appended, never replaced, so each call adds to what is already shown.
				for (int i = 0; i < array.size(); i++) {
					JSONObject item = array.getJSONObject(i);
					String type = item.getString("type");
					int typeIndex = TYPES.indexOf(type);
					// 用产品列表的行显示：标题一行，类型一行，不显示图片（category "0"）
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", item.getString("title"));
					// Example: type "video" is index 1 and gets the second label. An unknown type
					// has index -1 and is shown as sent.
					map.put("demand", typeIndex < 0 ? type : TYPE_NAMES[typeIndex]);
					map.put("category", "0");
					mData.add(map);
				}
				adapter.notifyDataSetChanged();
			}
		}.execute("m=interface&a=favoriteList");
	}
}
