/*
 * Shows a paged, pull-to-refresh list of demand entries for one category, loaded as JSON from the
 * app service. onCreate starts a background thread that fetches the first page into homeNews and
 * then messages the handler, which builds the adapter on the main thread. Later refresh and
 * next-page requests run as AsyncTasks that merge their batches into that same list, and each
 * merge is followed by notifyDataSetChanged. Tapping an entry opens AskBuyDetail with that entry's
 * counters and the whole list.
 */
package com.tordero.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.welratra.sjmeishi.R;
import com.tordero.adapter.ChanPinListAdapter;
import com.tordero.assist.BaseApp;
import com.tordero.assist.ListIterator;
import com.tordero.assist.OrientListView;
import com.tordero.download.NewsPicDownloader;
import com.tordero.upload.StreamTool;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandFragment extends Fragment {

	/**
	 * Entries as maps keyed id, name, comment, favoriteNum, share, logo, seller_phone and
	 * category; starts empty, is replaced by the first page, then grows in place.
	 */
	private List<HashMap<String, Object>> homeNews;
	private ChanPinListAdapter newsHotAdapter;

	OrientListView mListView;
	private ProgressBar pro;
	/**
	 * Read once from the arguments and sent as id in every request, so all pages come from the
	 * same category.
	 */
	int categoryID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeNews = new ArrayList<HashMap<String, Object>>();
		// The fragment must be created with an arguments Bundle, or this throws; getInt gives 0
		// when categoryID is missing from it.
		categoryID = this.getArguments().getInt("categoryID");
		
		// The first load begins before any view exists; its result reaches the screen only through
		// the handler message.
		thread = new Thread(new HttpClientGetData());
		thread.start();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.chanpin_erji, container, false);

		pro = (ProgressBar) view.findViewById(R.id.home_progress);
		mListView = (OrientListView) view.findViewById(R.id.ListView1);
		// Pulling down asks for newer entries, and reaching the end of the list asks for older
		// ones.
		mListView.setonRefreshListener(new OrientListView.OnRefreshListener() {

			public void onRefresh() {
				getRefData();
			}

			public void onNextPage() {
				getLoadData();
			}

		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				// List positions are one ahead of homeNews indices, so position 1 reads entry 0.
				mBundle.putString("id", homeNews.get(position - 1).get("id")
						.toString());
				mBundle.putString("favoriteNum", homeNews.get(position - 1)
						.get("favoriteNum").toString());
				mBundle.putString("commentNum", homeNews.get(position - 1)
						.get("comment").toString());
				mBundle.putString("shareNum", homeNews.get(position - 1)
						.get("share").toString());
				mBundle.putInt("articleIndex", position - 1);
				// The whole list is passed, with articleIndex marking the tapped entry in it; the
				// cast holds because homeNews is always built as an ArrayList.
				mBundle.putSerializable("shareData", (Serializable) homeNews);
				mIntent.putExtras(mBundle);
				mIntent.setClass(getActivity(), AskBuyDetail.class);
				startActivity(mIntent);

			}
		});
		return view;
	}

	/**
	 * Created on the thread that constructs the fragment, so handleMessage runs on that thread and
	 * may touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The screen may be gone by the time the first load ends.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// The adapter is made only here, so refresh and paging rely on this message having
				// arrived first.
				newsHotAdapter = new ChanPinListAdapter(getActivity(),
						homeNews);
				NewsPicDownloader.Mode mode = NewsPicDownloader.Mode.CORRECT;
				newsHotAdapter.getImageDownloader().setMode(mode);

				mListView.setCacheColorHint(Color.TRANSPARENT);

				mListView.setAdapter(newsHotAdapter);
				mListView.setVisibility(View.VISIBLE);
				if (homeNews != null) {
					newsHotAdapter.notifyDataSetChanged();
				}

				break;
			}
		}

	};

	Thread thread;

	/**
	 * Fetches the first page, with maxID and minID both 0, and swaps it into homeNews from the
	 * worker thread.
	 */
	class HttpClientGetData implements Runnable {

		@Override
		public void run() {
			try {
				StringBuilder buf;
				JSONObject jsonobj;
				JSONArray array;
				byte[] data;
				String json;
				String serviceUrl = String
						.valueOf(BaseApp.APP_SERVICE);
				String requestUrl = (new StringBuilder(serviceUrl))
						.append("index.php?&m=Interface&a=demandList&id=")
						.append(categoryID)
						.append("&maxID=0&minID=0&tenantid=")
						.append(BaseApp.Tenantid)
						.toString();
				buf = new StringBuilder(requestUrl);
				HttpURLConnection httpConn = httpConn(buf);
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {

					data = StreamTool.readInputStream(httpConn.getInputStream());

					json = new String(data);

					jsonobj = new JSONObject(json);
					array = jsonobj.getJSONArray("data");
					// Assigned only after every item parses, so a malformed item leaves the
					// earlier empty list in place.
					homeNews = getHttpData(array);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent on a failure too, with homeNews still empty, so a refresh can load the list.
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Converts each JSON item into a map; a missing key throws JSONException and no partial list
	 * is returned. First-page maps carry demand and category 0, while the later loaders store
	 * introduce and category 1 instead.
	 */
	private List<HashMap<String, Object>> getHttpData(JSONArray array)
			throws JSONException {
		List<HashMap<String, Object>> mTempData = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			String id = item.getString("id");
			String supply_name = item.getString("name");

			String logo = item.getString("logo");
			String demand = item.getString("demand");
			String seller_phone = item.getString("phone");

			String comment = item.getString("comment");
			String favorites = item.getString("favorites");

			String share = item.getString("share");

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);

			map.put("name", supply_name);
			map.put("comment", comment);
			map.put("favoriteNum", favorites);
			map.put("demand", demand);
			map.put("share", share);
			map.put("logo", logo);
			map.put("seller_phone", seller_phone);
			map.put("category", "0");
			mTempData.add(map);

		}
		return mTempData;
	}

	/**
	 * Prepares but does not open the connection; the request goes out when the caller asks for the
	 * response code. No body is written, so the query string carries every parameter, and the
	 * 10000 ms limit applies to connecting only.
	 */
	private HttpURLConnection httpConn(StringBuilder buf)
			throws MalformedURLException, IOException, ProtocolException {
		URL url = new URL(buf.toString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		// 设定链接的请求时间
		conn.setConnectTimeout(10000);
		// 设置 doOutput 属性为true，使得conn可以输出
		conn.setDoOutput(true);
		// 设置doInput属性为true，使得conn可以输入
		conn.setDoInput(true);
		// 设定请求方式为POST
		conn.setRequestMethod("POST");

		// 设定不适用缓存
		conn.setUseCaches(false);

		return conn;
	}

	/**
	 * Sends the id of the last loaded entry as minID, with maxID 0. If homeNews is empty, get(-1)
	 * throws inside the try and the task returns null.
	 */
	private void getLoadData() {
		// The request runs off the main thread, and onPostExecute merges the result back on the
		// main thread.
		new AsyncTask<Void, Void, List<HashMap<String, Object>>>() {

			@Override
			protected List<HashMap<String, Object>> doInBackground(
					Void... params) {
				try {
					StringBuilder buf = new StringBuilder(
							(new StringBuilder(String
									.valueOf(BaseApp.APP_SERVICE)))
									.append("index.php?&m=Interface&a=demandList&id=")
									.append(categoryID)
									.append("&maxID=0&minID=")
									.append(homeNews.get(homeNews.size() - 1)
											.get("id"))
									.append("&tenantid=")
									.append(BaseApp.Tenantid)
									.toString());
					URL url = new URL(buf.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// 设定链接的请求时间
					conn.setConnectTimeout(10000);
					// 设置 doOutput 属性为true，使得conn可以输出
					conn.setDoOutput(true);
					// 设置doInput属性为true，使得conn可以输入
					conn.setDoInput(true);
					// 设定请求方式为POST
					conn.setRequestMethod("POST");

					// 设定不适用缓存
					conn.setUseCaches(false);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						byte[] data = StreamTool.readInputStream(conn
								.getInputStream());

						String json = new String(data);

						JSONObject jsonobj = new JSONObject(json);
						// Each page is parsed into a fresh list, so a parse failure part way
						// leaves homeNews untouched.
						List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
						JSONArray array = jsonobj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							String id = item.getString("id");
							String supply_name = item.getString("name");
							String introduce = item.getString("introduce");
							String logo = item.getString("logo");
							String seller_phone = item.getString("phone");
							String comment = item.getString("comment");
							String favorites = item.getString("favorites");
							String share = item.getString("share");
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", id);

							map.put("name", supply_name);
							map.put("comment", comment);
							map.put("favoriteNum", favorites);
							map.put("share", share);
							map.put("introduce", introduce);
							map.put("logo", logo);
							map.put("seller_phone", seller_phone);
							map.put("category", "1");
							list.add(map);
						}
						if ((list != null) && !(("").equals(list))) {
							return list;
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(List<HashMap<String, Object>> result) {
				if ((result != null) && !(("").equals(result))) {

					// A batch under 10 is taken as the last page: 7 entries are appended and the
					// footer removed, while 10 keep the footer for another load.
					if (result.size() < 10) {
						homeNews.addAll(result);
						// Selecting the new size scrolls to the end of the grown list.
						mListView.setSelection(homeNews.size());
						newsHotAdapter.notifyDataSetChanged();
						mListView.removeFooterView();
					} else {
						homeNews.addAll(result);
						mListView.setSelection(homeNews.size());
						newsHotAdapter.notifyDataSetChanged();

					}
				}
				// Called whether or not entries came back, so the list leaves its loading state
				// after failures too.
				mListView.onNextPageComplete();
			};

		}.execute(null, null);

	}

	/**
	 * Sends the newest id as maxID, so only newer entries come back; with none loaded it is 0 and
	 * the newest page comes back.
	 */
	private void getRefData() {
		// Same request and parsing as paging, but the result is put in front of the list instead
		// of after it.
		new AsyncTask<Void, Void, List<HashMap<String, Object>>>() {

			@Override
			protected List<HashMap<String, Object>> doInBackground(
					Void... params) {
				try {
					StringBuilder buf = new StringBuilder(
							(new StringBuilder(String
									.valueOf(BaseApp.APP_SERVICE)))
									.append("index.php?&m=Interface&id=")
									.append(categoryID)
									.append("&a=demandList&maxID=")
									.append(ListIterator.getMax(homeNews))
									.append("&minID=0&tenantid=")
									.append(BaseApp.Tenantid)
									.toString());
					URL url = new URL(buf.toString());

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// 设定链接的请求时间
					conn.setConnectTimeout(10000);
					// 设置 doOutput 属性为true，使得conn可以输出
					conn.setDoOutput(true);
					// 设置doInput属性为true，使得conn可以输入
					conn.setDoInput(true);
					// 设定请求方式为POST
					conn.setRequestMethod("POST");

					// 设定不适用缓存
					conn.setUseCaches(false);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						byte[] data = StreamTool.readInputStream(conn
								.getInputStream());

						String json = new String(data);

						JSONObject jsonobj = new JSONObject(json);
						JSONArray array = jsonobj.getJSONArray("data");
						List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							String id = item.getString("id");
							String supply_name = item.getString("name");
							String introduce = item.getString("introduce");
							String logo = item.getString("logo");
							String seller_phone = item.getString("phone");
							String comment = item.getString("comment");
							String favorites = item.getString("favorites");
							String share = item.getString("share");
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", id);

							map.put("name", supply_name);
							map.put("comment", comment);
							map.put("favoriteNum", favorites);
							map.put("share", share);
							map.put("introduce", introduce);
							map.put("logo", logo);
							map.put("seller_phone", seller_phone);
							map.put("category", "1");
							list.add(map);
						}
						if ((list != null) && !(("").equals(list))) {
							return list;
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(List<HashMap<String, Object>> result) {

				if ((result != null) && !(("").equals(result))) {
					// The newer entries go on top of the shown ones; an empty batch changes nothing.
					homeNews.addAll(0, result);
					newsHotAdapter.notifyDataSetChanged();
					// Scrolls back to the top, where the new entries were inserted.
					mListView.setSelection(0);

				}

				// Called even when the request failed, to end the pull-down state.
				mListView.onRefreshComplete();

			};

		}.execute(null, null);

	}



}
