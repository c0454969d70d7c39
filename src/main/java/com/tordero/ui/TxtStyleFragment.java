/*
 * Shows one category's article list, with an optional image carousel header above it, and opens
 * the detail screen for a tapped carousel item or row. A background thread makes the first
 * request; it fills mGallData and mListData, then posts a message that the handler uses on its own
 * thread to build the header, the adapters and the list. Pull to refresh and next page each run an
 * AsyncTask that fetches rows relative to the rows already loaded. Newer rows are added at the top
 * of mListData and older ones at the bottom. All requests go through the same articleList query,
 * and getHttpData turns each JSON array into row maps.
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
import com.tordero.adapter.TxtStyleAdapter;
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

/**
 * 新闻列表类.
 * 
 */
public class TxtStyleFragment extends Fragment {

	FlowIndicator mMyView;
	OrientListView mListView;
	GarGallery mGallery;
	private ProgressDialog dialog;
	/**
	 * Carousel rows, set by the first load only when the response has a non-empty "lunbo" array.
	 * It stays null otherwise, and the handler and skipActivity both branch on that.
	 */
	List<HashMap<String, Object>> mGallData;
	GalleryAdapter mGalleryAdapter;
	/**
	 * Starts empty so that the first adapter and ListIterator always get a list. The first load
	 * replaces the object. Later loads change it in place because newsAdapter holds it.
	 */
	List<HashMap<String, Object>> mListData = new ArrayList<HashMap<String, Object>>();
	List<HashMap<String, Object>> mTempData;
	/**
	 * The rows of the latest next-page response, kept between page loads.
	 */
	List<HashMap<String, Object>> nextPageData;
	TxtStyleAdapter newsAdapter;
	/**
	 * Sent as cateId on every request.
	 */
	int categoryID;
	String minId;
	String maxId;
	Thread thread;
	View view;
	View header;
	static final int SCROLL_ACTION = 0;
	TextView textView1;
	

	/**
	 * create Fragment.
	 * 
	 * @see android.support.v4.app.Fragment#onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This needs fragment arguments. Bundle.getInt gives 0 if "categoryID" was not put.
		categoryID = getArguments().getInt("categoryID");
	}

	/**
	 * Create Fragment view.
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The dialog is shown before the views exist. The handler or onDestroyView closes it.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在为您准备数据......");
		dialog.show();
		// Starting the load before initView is fine. The thread only posts a message, and the
		// handler runs after onCreateView has returned and the views are in place.
		thread = new Thread(new HttpClientGetData());
		thread.start();
		// initView
		initView(inflater, container);

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView,
					int position, long id) {
				// This keeps the page indicator on the same index as the carousel item that is
				// centred.
				mMyView.setSeletion(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The position is used directly as an index into mGallData, because the carousel
				// has no header rows.
				Intent m_Intent1 = new Intent();
				Bundle m_Bundle1 = new Bundle();
				m_Bundle1.putString("id", mGallData.get(position).get("id")
						.toString());
				m_Bundle1.putString("title", mGallData.get(position)
						.get("title").toString());
				m_Bundle1.putString("source", mGallData.get(position)
						.get("source").toString());
				m_Bundle1.putString("detailurl",
						mGallData.get(position).get("detailurl").toString());
				m_Bundle1.putString("favoriteNum",
						mGallData.get(position).get("favoriteNum").toString());
				m_Bundle1.putString("shareNum",
						mGallData.get(position).get("shareNum").toString());
				m_Bundle1.putString(
						"commentNum",
						mGallData.get(position).get("commentNum").toString());

				// The whole carousel list and the tapped index go along, so the detail screen gets
				// every carousel item and knows which one was opened.
				m_Bundle1.putInt("articleIndex", position);
				m_Bundle1.putSerializable("listdate",
						(Serializable) mGallData);
				m_Intent1.putExtras(m_Bundle1);
				m_Intent1.setClass(getActivity(),
						InformationDetailActivity.class);
				startActivity(m_Intent1);
			}

		});

		// Pulling down runs getRefData and reaching the end runs getLoadData. Each one reports
		// back to mListView when it is done.
		mListView.setonRefreshListener(new OrientListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getRefData();
			}

			@Override
			public void onNextPage() {
				getLoadData();
			}

		});
		// The position counts header rows. skipActivity turns it into an index into mListData.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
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

	/**
	 * inject view.
	 * 
	 */
	private void initView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false, so onCreateView returns this view and the fragment manager adds
		// it to the container.
		view = inflater.inflate(R.layout.home_activity, container, false);
		mListView = (OrientListView) view.findViewById(R.id.ListView1);
		// The header is inflated with no parent, so it gets no list layout params here. The
		// handler sets its height before it is shown.
		header = LayoutInflater.from(getActivity()).inflate(
				R.layout.header_view, null);
		mGallery = (GarGallery) header.findViewById(R.id.home_gallery);
		mMyView = (FlowIndicator) header.findViewById(R.id.myView);
		textView1 = (TextView) header.findViewById(R.id.textView1);

	}

	/**
	 * skip InformationDetailActivity .
	 * 
	 * @param positon
	 * 
	 */
	private void skipActivity(int positon) {
		Intent m_Intent1 = new Intent();
		Bundle m_Bundle1 = new Bundle();
		int i;
		// The gallery header is added only when mGallData has rows, so the offset grows by one
		// then. For example, with a carousel, position 2 maps to row 0. Without one, position 1
		// maps to row 0.
		if(mGallData != null && mGallData.size()>0){
			i = (positon-2);
		}else{
			i = (positon-1);
		}
		// positon - 1 是因为在OrientListView中加入了Header
		m_Bundle1.putString("id", mListData.get(i).get("id")
				.toString());
		m_Bundle1.putString("title", mListData.get(i)
				.get("title").toString());
		m_Bundle1.putString("source", mListData.get(i)
				.get("source").toString());
		m_Bundle1.putString("detailurl",
				mListData.get(i).get("detailurl").toString());
		m_Bundle1.putString("favoriteNum",
				mListData.get(i).get("favoriteNum").toString());
		m_Bundle1.putString("shareNum",
				mListData.get(i).get("shareNum").toString());
		m_Bundle1.putString("commentNum",
				mListData.get(i).get("commentNum").toString());

		// articleIndex is the index into mListData, not the list position, so it matches the list
		// sent as "listdate".
		m_Bundle1.putInt("articleIndex", i);
		m_Bundle1.putSerializable("listdate",
				(Serializable) mListData);
		m_Intent1.putExtras(m_Bundle1);
		m_Intent1.setClass(getActivity(),
				InformationDetailActivity.class);
		startActivity(m_Intent1);
	}

	/**
	 * build the article list request URL.
	 * 
	 * @param maxId
	 * @param minId
	 * @return String
	 */
	private String buildListUrl(String maxId, String minId) {
		// The first load passes the maxId and minId fields. Refresh and paging build the same
		// query themselves, with one bound set to 0.
		StringBuilder sb = new StringBuilder(String.valueOf(BaseApp.APP_SERVICE));
		sb.append("index.php?m=interface&a=articleList&tenantid=")
				.append(BaseApp.Tenantid).append("&maxID=").append(maxId)
				.append("&minID=").append(minId).append("&cateId=")
				.append(categoryID);
		return sb.toString();
	}

	private HttpURLConnection httpConnect(String urlString)
			throws MalformedURLException, IOException, ProtocolException {

		URL url = new URL(urlString);
		// The request is a POST with no body, because every parameter is in the query string. Only
		// the connect timeout is set, at 10 seconds.
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * reassembly response message .
	 * 
	 * @param jsonarray
	 * @return list<map<String, Object>>
	 * @throws JSONException
	 */
	private List<HashMap<String, Object>> getHttpData(JSONArray jsonarray)
			throws JSONException {
		
		// Each call returns a new list, so mGallData, mListData and nextPageData never share one.
		mTempData = new ArrayList<HashMap<String, Object>>();
		
		if (mTempData.size() > 0) {
			mTempData.clear();
		}

		// Rows keep the order of the JSON array. An empty array gives an empty list.
		for (int j = 0; j < jsonarray.length(); j++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject item = jsonarray.getJSONObject(j);
			// Each of these keys is required: getString throws JSONException when one is missing,
			// and that ends the whole parse with no list returned.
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
			// "url" is optional. Without it the detail gets an empty address.
			try {
				String detailurl = item.getString("url");
				map.put("detailurl", detailurl);
			} catch (Exception e) {
				map.put("detailurl", "");
				e.printStackTrace();
			}
			// "ID" is stored as "id", and "url" as "detailurl". Both adapters and both click
			// handlers read these keys.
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

	/**
	 * to deal with the message processed by the child thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The screen may be gone by the time the first load ends.
			if (getActivity() == null) {
				return;
			}
			// Only what == 1 is handled. HttpClientGetData sends that value whether it succeeds or
			// fails.
			switch (msg.what) {
			case 1:

				/*
				 * initialization ListView .
				 */
				if (mGallData == null || mGallData.size() == 0) {
					// The header gets zero height and is hidden, and it is never added to the
					// list. This is why skipActivity uses the smaller offset.
					header.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, 0));
					header.setVisibility(View.GONE);
				} else {
					// The carousel header is set to 280 pixels tall, because
					// AbsListView.LayoutParams takes pixels.
					header.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, 280));
					textView1.setText("行业门户");
					textView1.setTextSize(13);
					/*
					 * initialization mGallery
					 */
					mGalleryAdapter = new GalleryAdapter(getActivity(),
							mGallData);
					NewsPicDownloader.Mode gallmode = NewsPicDownloader.Mode.CORRECT;
					mGalleryAdapter.getImageDownloader().setMode(gallmode);
					// The indicator shows one mark for each carousel row.
					mMyView.setCount(mGalleryAdapter.getCount());
					mGallery.setGravity(Gravity.CENTER);
					mGallery.setSpacing(0);
					mGallery.setAdapter(mGalleryAdapter);
					// This runs before setAdapter below, which older ListView versions require for
					// header views. The header is no list row: a tap beside the carousel opens nothing.
					mListView.addHeaderView(header, null, false);
				}

				// The adapter wraps the current mListData object. After this point, refresh and
				// paging must change that object and not reassign it.
				newsAdapter = new TxtStyleAdapter(getActivity(), mListData);

				mListView.setAdapter(newsAdapter);
				mListView.setVisibility(View.VISIBLE);

				/*
				 * To determine whether the list data is empty.
				 */
				if (mListData != null) {
					newsAdapter.notifyDataSetChanged();
					mListView.setAdapter(newsAdapter);
				}

				if (mGallData != null) {
					mGalleryAdapter.notifyDataSetChanged();
				}
				// The dialog closes on both success and failure, because this case runs after
				// every first load.
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * class of HttpClient.
	 */
	class HttpClientGetData implements Runnable {
		@Override
		public void run() {
			try {
				// This runs off the main thread. It only writes the fields, and all view work is
				// left to the handler.
				String path = buildListUrl(maxId, minId);
				// When the response is not HTTP 200, nothing is parsed and both lists keep their
				// current values.
				HttpURLConnection conn = httpConnect(path);

				/*
				 * parsing the response message .
				 */
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] data = StreamTool.readInputStream(conn
							.getInputStream());
					// The bytes are decoded with the platform default charset.
					String json = new String(data);
					JSONObject jsonobj = new JSONObject(json);
					JSONArray jsonarray = jsonobj.getJSONArray("data");
					// "lunbo" is optional: if it is missing, mGallData keeps its previous value
					// and no gallery header is shown. "data" is required, and if it is missing the
					// list stays empty.
					try {
						JSONArray galleryArray = jsonobj.getJSONArray("lunbo");
						if (galleryArray != null && galleryArray.length() > 0) {
							mGallData = getHttpData(galleryArray);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// The list is assigned only after the carousel, and before the message is
					// sent. The handler therefore sees both fields filled in for a successful
					// load.
					mListData = getHttpData(jsonarray);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent on a failure too: the dialog closes and the empty list can be refreshed.
			Message msg = new Message();
			// The value matches case 1 in the handler.
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	// **************************************************************************************数据刷新************************************************************************************************************************************************************************************

	/**
	 * refresh the list with newer data.
	 */
	private void getRefData() {

		// The task runs on a background thread. onPostExecute then updates mListData and the list
		// on the main thread.
		new AsyncTask<Void, Void, List<HashMap<String, Object>>>() {

			@Override
			protected List<HashMap<String, Object>> doInBackground(
					Void... params) {
				try {
					StringBuilder sb = new StringBuilder(String.valueOf(BaseApp.APP_SERVICE));
					// This asks for rows relative to the largest value that ListIterator.getMax
					// takes from the current rows, with minID fixed at 0.
					sb.append("index.php?m=interface&a=articleList&tenantid=")
							.append(BaseApp.Tenantid).append("&maxID=")
							.append(ListIterator.getMax(mListData))
							.append("&minID=0").append("&cateId=")
							.append(categoryID);
					URL url = new URL(sb.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(10000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						byte[] data = StreamTool.readInputStream(conn
								.getInputStream());
						String json = new String(data);
						JSONObject jsonobj = new JSONObject(json);
						
						try {
							JSONArray jsonarray = jsonobj.getJSONArray("data");
							List<HashMap<String, Object>> list;
							if (jsonarray != null && !"null".equals(jsonarray)) {
								list = getHttpData(jsonarray);
								if (list.size() > 0) {
									return list;
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						// A failed parse, an empty "data" array, a non-200 response and an
						// exception all end as null, so onPostExecute leaves the rows as they are.
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(List<HashMap<String, Object>> result) {
				if (result != null) {
					// The newer articles go on top, in place because newsAdapter holds this same
					// object. Assigning a new list would leave the adapter showing the old rows.
					mListData.addAll(0, result);
					newsAdapter.notifyDataSetChanged();
					mListView.setSelection(0);
				}
				// This is called whether or not rows arrived, so the list leaves its refreshing
				// state every time.
				mListView.onRefreshComplete();
			}

		}.execute(null, null);
	}

	/**
	 * get and add more data.
	 */
	private void getLoadData() {
		new AsyncTask<Void, Void, List<HashMap<String, Object>>>() {

			@Override
			protected List<HashMap<String, Object>> doInBackground(
					Void... params) {
				try {
					StringBuilder sb = new StringBuilder(String.valueOf(BaseApp.APP_SERVICE));
					// This mirrors the refresh query: maxID is 0 and minID is the value
					// ListIterator.getMin takes from the current rows.
					sb.append("index.php?m=interface&a=articleList&tenantid=")
							.append(BaseApp.Tenantid).append("&maxID=0")
							.append("&minID=")
							.append(ListIterator.getMin(mListData))
							.append("&cateId=").append(categoryID);

					HttpURLConnection httpConnect = httpConnect(sb.toString());
					if (httpConnect.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// exec success
						byte[] data = StreamTool.readInputStream(httpConnect
								.getInputStream());
						String json = new String(data);
						JSONObject jsonobj = new JSONObject(json);

						try {
							JSONArray jsonarray = jsonobj.getJSONArray("data");
							if (jsonarray != null && !"null".equals(jsonarray)) {
								// Clearing the previous page's list does not change mListData,
								// because addAll has already copied its map references into
								// mListData.
								if (nextPageData != null) {
									nextPageData.clear();
								}
								nextPageData = getHttpData(jsonarray);
								if (nextPageData.size() > 0) {
									return nextPageData;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(List<HashMap<String, Object>> result) {
				if (result != null) {
					// A page with fewer than 10 rows is taken as the last one, and the footer is
					// removed. For example, 7 rows are added and the footer goes, while 10 rows
					// are added and the footer stays for the next load.
					if (result.size() < 10) {
						mListData.addAll(result);
						mListView.setSelection(mListData.size());
						mListView.removeFooterView();

					} else {
						mListData.addAll(result);
						mListView.setSelection(mListData.size());
					}
					newsAdapter.notifyDataSetChanged();

				}
				// This is called on every outcome, so the next-page state always ends, even when
				// no rows came back.
				mListView.onNextPageComplete();
			}
		}.execute(null, null);
	}

}
