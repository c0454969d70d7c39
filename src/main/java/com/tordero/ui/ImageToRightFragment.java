/*
 * Shows one news category as a scrolling list of articles, with an optional image carousel on top,
 * loaded as JSON from the server in BaseApp.APP_SERVICE. When the view is created, a worker thread
 * fetches the first page and the carousel, then messages a handler that builds the adapters,
 * attaches the carousel header and closes a progress dialog. Pull-to-refresh and next-page
 * requests run as AsyncTasks that query by the highest or lowest id held. They prepend or append
 * into the same mListData the list adapter shows. Tapping a carousel item or a list row opens
 * InformationDetailActivity with that row's fields, its index and the whole backing list.
 */
package com.tordero.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welratra.sjmeishi.R;
import com.tordero.adapter.GalleryAdapter;
import com.tordero.adapter.HelperShowAdapter;
import com.tordero.assist.BaseApp;
import com.tordero.assist.FlowIndicator;
import com.tordero.assist.GarGallery;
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

public class ImageToRightFragment extends Fragment {

	Thread thread;
	View view;
	View header;
	static final int SCROLL_ACTION = 0;
	// adapter
	HelperShowAdapter newsAdapter;
	// 新闻列表
	OrientListView mListView;
	// 轮播图图片
	GarGallery mGallery;
	// 轮播图指示器
	FlowIndicator mMyView;
	private ProgressDialog dialog;
	/**
	 * Holds the list most recently built by getHttpData; each call replaces it with a new list,
	 * and that new list is what the call returns.
	 */
	List<HashMap<String, Object>> mTempData;
	// 数据源
	List<HashMap<String, Object>> mGallData, nextPageData;
	/**
	 * Starts empty, so if the first load fails, the handler builds the list adapter over this
	 * empty list.
	 */
	List<HashMap<String, Object>> mListData = new ArrayList<HashMap<String, Object>>();
	GalleryAdapter mGalleryAdapter;
	/**
	 * Read once in onCreate and sent as cateId in every list request.
	 */
	int categoryID;
	TextView textView1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment needs an arguments Bundle; if the key is absent, getInt yields 0.
		categoryID = getArguments().getInt("categoryID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在为您准备数据......");
		dialog.show();
		// The thread starts before initView, but its message is handled by the handler on the
		// thread that owns it, so it is processed only after onCreateView returns and the views
		// exist.
		thread = new Thread(new HttpClientGetData());
		thread.start();
		// 实例化控件
		initView(inflater, container);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the dot indicator on the same index as the carousel item shown.
				mMyView.setSeletion(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent m_Intent1 = new Intent();
				Bundle m_Bundle1 = new Bundle();
				// The carousel adapter is built over mGallData, so a carousel position is used
				// directly as an index into it.
				m_Bundle1.putString("id", mGallData.get(position).get("id")
						.toString());
				m_Bundle1.putString("title", mGallData.get(position)
						.get("title").toString());
				m_Bundle1.putString("source", mGallData.get(position)
						.get("source").toString());
				m_Bundle1.putString("detailurl", mGallData.get(position)
						.get("detailurl").toString());
				m_Bundle1.putString("favoriteNum", mGallData.get(position)
						.get("favoriteNum").toString());
				m_Bundle1.putString("shareNum", mGallData.get(position)
						.get("shareNum").toString());
				m_Bundle1.putString("commentNum", mGallData.get(position)
						.get("commentNum").toString());
				m_Bundle1.putInt("articleIndex", position);
				// The whole carousel list goes along with articleIndex, in the same form
				// skipActivity sends for list rows.
				m_Bundle1.putSerializable("listdate",
						(Serializable) mGallData);
				m_Intent1.putExtras(m_Bundle1);
				m_Intent1.setClass(getActivity(), InformationDetailActivity.class);
				startActivity(m_Intent1);
			}
		});
		// Refresh puts newer rows on top, while next page appends older rows.
		mListView.setonRefreshListener(new OrientListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// getRefData and getLoadData each call back into the list (onRefreshComplete,
				// onNextPageComplete) when done, whether or not rows arrived.
				getRefData();
			}

			@Override
			public void onNextPage() {
				getLoadData();
			}

		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positon, long id) {
				skipActivity(positon);
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog goes with the screen, even when the first load has not ended.
		dialog.dismiss();
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		// The header is inflated without a parent; the handler gives it layout params once it
		// knows whether carousel data exists.
		view = inflater.inflate(R.layout.home_activity, container, false);
		mListView = (OrientListView) view.findViewById(R.id.ListView1);
		header = LayoutInflater.from(getActivity()).inflate(
				R.layout.header_view, null);
		mGallery = (GarGallery) header.findViewById(R.id.home_gallery);
		mMyView = (FlowIndicator) header.findViewById(R.id.myView);
		textView1 = (TextView) header.findViewById(R.id.textView1);
	}

	// 跳转到详情页，位置需扣除列表头
	private void skipActivity(int positon) {
		Intent m_Intent1 = new Intent();
		Bundle m_Bundle1 = new Bundle();
		int i;
		if (mGallData != null && mGallData.size() > 0) {
			// The code counts one row ahead of the data without a carousel and two with it, since
			// the carousel header is added only when mGallData has items. With a carousel, a tap
			// on position 2 opens mListData index 0; without one, position 1 does.
			i = positon - 2;
		} else {
			i = positon - 1;
		}
		m_Bundle1.putString("id", mListData.get(i).get("id").toString());
		m_Bundle1.putString("title", mListData.get(i).get("title").toString());
		m_Bundle1
				.putString("source", mListData.get(i).get("source").toString());
		m_Bundle1.putString("detailurl", mListData.get(i).get("detailurl")
				.toString());
		m_Bundle1.putString("favoriteNum", mListData.get(i).get("favoriteNum")
				.toString());
		m_Bundle1.putString("shareNum", mListData.get(i).get("shareNum")
				.toString());
		m_Bundle1.putString("commentNum", mListData.get(i).get("commentNum")
				.toString());
		m_Bundle1.putInt("articleIndex", i);
		// The whole list travels with articleIndex i, so the detail screen gets the same rows as
		// the list.
		m_Bundle1.putSerializable("listdate", (Serializable) mListData);
		m_Intent1.putExtras(m_Bundle1);
		m_Intent1.setClass(getActivity(), InformationDetailActivity.class);
		startActivity(m_Intent1);
	}

	// 解析JSON
	@SuppressWarnings("unused")
	private List<HashMap<String, Object>> getHttpData(JSONArray array)
			throws JSONException {
		// Any missing field other than url makes getString throw JSONException, and the whole
		// array fails to parse. The caller then keeps its old data.
		mTempData = new ArrayList<HashMap<String, Object>>();
		mTempData.clear();
		for (int index = 0; index < array.length(); index++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject item = array.getJSONObject(index);
			String id = item.getString("ID");
			String title = item.getString("title");
			String source = item.getString("source");
			String content = item.getString("content");
			String date = item.getString("date");
			String shareNum = item.getString("shareNum");
			String favoriteNum = item.getString("favoriteNum");
			String commentNum = item.getString("commentNum");
			String imageOri = item.getString("imageOri");
			String imageSub = item.getString("imageSub");
			try {
				// Only url is optional; it is fetched on its own so that its absence does not drop
				// the row.
				String detailurl = item.getString("url");
				map.put("detailurl", detailurl);

			} catch (Exception e) {
				// without url the detail gets an empty address
				map.put("detailurl", "");
				e.printStackTrace();
			}

			// The keys are lowercase (id, detailurl) and differ from the JSON names (ID, url); the
			// adapters and both detail launchers read these keys.
			map.put("id", id);
			map.put("title", title);
			map.put("source", source);
			map.put("content", content);
			map.put("date", date);
			map.put("shareNum", shareNum);
			map.put("favoriteNum", favoriteNum);
			map.put("commentNum", commentNum);
			map.put("imageOri", imageOri);
			map.put("imageSub", imageSub);
			mTempData.add(map);
		}
		return mTempData;
	}

	// Http请求
	private HttpURLConnection httpConnect(String urlString)
			throws MalformedURLException, IOException, ProtocolException {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the connect phase is limited, to 10 seconds. All parameters travel in the query
		// string, and nothing is written to the POST body.
		conn.setConnectTimeout(10 * 1000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		return conn;
	}

	// 组织Url
	private String buildListUrl(int maxId, int minId) {
		// The first page is requested with both bounds at 0, for example
		// ...&maxID=0&minID=0&cateId=5 for category 5.
		StringBuilder buf = new StringBuilder(
				String.valueOf(BaseApp.APP_SERVICE))
				.append("index.php?m=interface&a=articleList&tenantid=")
				.append(BaseApp.Tenantid).append("&maxID=")
				.append(maxId).append("&minID=")
				.append(minId).append("&cateId=")
				.append(categoryID);
		return buf.toString();
	}

	/**
	 * 下拉刷新
	 */
	private void getRefData() {
		new AsyncTask<Void, Void, List<HashMap<String, Object>>>() {
			@Override
			protected List<HashMap<String, Object>> doInBackground(
					Void... params) {
				try {
					// Refresh sends the value ListIterator.getMax takes from the rows held as
					// maxID, with minID 0; getLoadData does the reverse with minID.
					StringBuilder buf = new StringBuilder(
							String.valueOf(BaseApp.APP_SERVICE))
							.append("index.php?m=interface&a=articleList&tenantid=")
							.append(BaseApp.Tenantid)
							.append("&maxID=")
							.append(ListIterator.getMax(mListData))
							.append("&minID=").append("0").append("&cateId=")
							.append(categoryID);
					HttpURLConnection conn = httpConnect(buf.toString());
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						byte[] data = StreamTool.readInputStream(conn
								.getInputStream());
						// The bytes are decoded with the platform default charset.
						String json = new String(data);
						JSONObject jsonobj = new JSONObject(json);
						try {
							JSONArray array = jsonobj.getJSONArray("data");
							if (array != null && !"null".equals(array)) {
								List<HashMap<String, Object>> list = getHttpData(array);
								// An empty array counts as no result, so onPostExecute leaves the
								// list untouched.
								if (list.size() > 0) {
									return list;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<HashMap<String, Object>> result) {
				if (result != null) {
					// mListData is changed in place, not reassigned, because it is the list that
					// was passed to newsAdapter. The newer rows go on top.
					mListData.addAll(0, result);
					newsAdapter.notifyDataSetChanged();
					// Scrolls back to the top, where the new rows were inserted.
					mListView.setSelection(0);
				}
				// Called even when the request failed or returned nothing, so every refresh is
				// paired with a completion call.
				mListView.onRefreshComplete();
			}

		}.execute(new Void[] { null, null });
	}

	/**
	 * 上拉加载更多
	 */
	private void getLoadData() {
		new AsyncTask<Void, Void, List<HashMap<String, Object>>>() {
			@Override
			protected List<HashMap<String, Object>> doInBackground(
					Void... params) {
				try {
					StringBuilder buf = new StringBuilder(String.valueOf(BaseApp.APP_SERVICE))
							.append("index.php?m=interface&a=articleList&tenantid=")
							.append(BaseApp.Tenantid).append("&maxID=")
							.append("0")
							.append("&minID=")
							.append(ListIterator.getMin(mListData))
							.append("&cateId=").append(categoryID);
					HttpURLConnection httpConnect = httpConnect(buf.toString());
					if (httpConnect.getResponseCode() == HttpURLConnection.HTTP_OK) {
						byte[] data = StreamTool.readInputStream(httpConnect
								.getInputStream());
						String json = new String(data);
						JSONObject jsonobj = new JSONObject(json);
						try {
							JSONArray array = jsonobj.getJSONArray("data");
							if (array != null && !"null".equals(array)) {
								// The previous page's rows were already copied into mListData by
								// addAll, so clearing the old list does not remove them from the
								// screen.
								if (nextPageData != null) {
									nextPageData.clear();
								}
								nextPageData = getHttpData(array);
								if (nextPageData.size() > 0) {
									return nextPageData;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<HashMap<String, Object>> result) {
				if (result != null) {
					// A page of fewer than 10 rows is taken as the last one, and the footer is
					// removed. For example, 7 rows are appended and the footer goes, while 10 rows
					// are appended and the footer stays.
					if (result.size() < 10) {
						mListData.addAll(result);
						// Moves the selection to the end of the grown list.
						mListView.setSelection(mListData.size());
						mListView.removeFooterView();
					} else {
						mListData.addAll(result);
						mListView.setSelection(mListData.size());
					}
					newsAdapter.notifyDataSetChanged();
				}
				// Runs on success and failure alike, so each next-page request ends with a
				// completion call.
				mListView.onNextPageComplete();
			}
		}.execute(new Void[] { null, null });
	}

	class HttpClientGetData implements Runnable {
		@Override
		public void run() {
			try {
				// Both bounds at 0 ask for the first page of the category.
				String path = buildListUrl(0, 0);
				HttpURLConnection conn = httpConnect(path);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] data = StreamTool.readInputStream(conn
							.getInputStream());
					String json = new String(data);
					JSONObject jsonobj = new JSONObject(json);
					// If data is missing, this throws to the outer catch, which also skips the
					// carousel. mListData then stays empty and mGallData stays as it was.
					JSONArray array = jsonobj.getJSONArray("data");

					try {
						// The carousel has its own catch, so a response without lunbo still fills
						// the list.
						JSONArray galleryArray = jsonobj.getJSONArray("lunbo");

						if (galleryArray != null && galleryArray.length() > 0) {
							// mGallData is set only here, and only for a non-empty array;
							// otherwise it keeps its prior value, null on first use.
							mGallData = getHttpData(galleryArray);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// mListData is replaced here on the worker thread, before the message is sent.
					// The handler then builds newsAdapter over this new list.
					mListData = getHttpData(array); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent on a failure too: the dialog closes and the empty list can be refreshed.
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created with the no-argument constructor, so the handler is tied to the Looper of the thread
	 * that builds the fragment, and the view changes below run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The carousel header is set up and added only when carousel rows exist. Otherwise
				// it is collapsed to height 0 and hidden, and it is never added to the list.
				if (mGallData != null && mGallData.size() != 0) {
					// The header is 280 px tall.
					header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 280));
					textView1.setText("行业门户");
					textView1.setTextSize(13);
					mGalleryAdapter = new GalleryAdapter(getActivity(),
							mGallData);
					NewsPicDownloader.Mode gallmode = NewsPicDownloader.Mode.CORRECT;
					mGalleryAdapter.getImageDownloader().setMode(gallmode);
					// The indicator shows one dot per carousel item, matching the adapter's count.
					mMyView.setCount(mGalleryAdapter.getCount());
					mGallery.setGravity(Gravity.CENTER);
					mGallery.setSpacing(0);
					mGallery.setAdapter(mGalleryAdapter);
					// The header is added before setAdapter below.
					// The header is no list row: a tap on it beside the carousel opens nothing.
					mListView.addHeaderView(header, null, false);
				} else {
					header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
					header.setVisibility(View.GONE);
				}
				// Each tap, refresh and next-page update later works on the list passed here,
				// which is why those paths change mListData in place.
				newsAdapter = new HelperShowAdapter(getActivity(), mListData);
				NewsPicDownloader.Mode listmode = NewsPicDownloader.Mode.CORRECT;
				newsAdapter.getImageDownloader().setMode(listmode);
				mListView.setAdapter(newsAdapter);
				mListView.setVisibility(View.VISIBLE);
				if (mListData != null) {
					newsAdapter.notifyDataSetChanged();
					mListView.setAdapter(newsAdapter);
				}
				if (mGallData != null) {
					mGalleryAdapter.notifyDataSetChanged();
				}
				// Closes the dialog opened in onCreateView once the first load is shown, or once
				// it has failed.
				dialog.dismiss();
			}
		}
	};

}
