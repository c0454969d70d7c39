/*
 * Shows one category's articles as a pull-to-refresh list, topped by an optional image carousel,
 * loaded from the article-list service. onCreate reads categoryID; onCreateView shows a progress
 * dialog, starts HttpClientGetData on a worker thread and builds the views, and the worker posts
 * message 1 to handler, which fills the carousel and the list on the main thread. Pull-down and
 * pull-up then call getRefData and getLoadData, which prepend or append rows to the shared
 * mListData. Every row is a HashMap built by getHttpData, and a tap on a carousel item or a list
 * row opens InformationDetailActivity with that row's fields and the whole list it came from.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.TextView;

import com.welratra.sjmeishi.R;
import com.tordero.adapter.GalleryAdapter;
import com.tordero.adapter.Image2LeftAdapter;
import com.tordero.assist.BaseApp;
import com.tordero.assist.FlowIndicator;
import com.tordero.assist.GarGallery;
import com.tordero.assist.ListIterator;
import com.tordero.assist.OrientListView;
import com.tordero.download.NewsPicDownloader.Mode;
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
 * 读图左右切换Fragment列表.
 * 
 */

@SuppressWarnings("unchecked")
public class Image2LeftFragment extends Fragment {

	OrientListView mListView;
	View header;

	Image2LeftAdapter newsAdapter;
	/**
	 * Rows shown by the list. The first load replaces this object; refresh and next page then grow
	 * that same object in place, which is why the adapter built once in handler sees them after
	 * notifyDataSetChanged.
	 */
	List<HashMap<String, Object>> mListData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Points at the list built by the latest getHttpData call, which is also the list that call
	 * returns.
	 */
	List<HashMap<String, Object>> mTempData;

	GarGallery mGallery;
	GalleryAdapter mGalleryAdapter;
	/**
	 * Carousel rows, assigned only when the response holds a non-empty lunbo array and otherwise
	 * left null. The handler and skipActivity both use its emptiness to know whether the carousel
	 * header sits in the list.
	 */
	List<HashMap<String, Object>> mGallData;

	/**
	 * Last page fetched by getLoadData.
	 */
	List<HashMap<String, Object>> nextPageData;

	private ProgressDialog dialog;
	FlowIndicator mMyView;
	TextView textView1;
	View view;
	static final int SCROLL_ACTION = 0;

	Thread thread;
	int categoryID;
	String minId;
	String maxId;

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the fragment; the worker thread reaches the views only through this.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The screen may be gone by the time the first load ends.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				if (mGallData != null && mGallData.size() != 0) {
					// AbsListView.LayoutParams sizes are raw pixels, so the carousel header is 280
					// px tall.
					header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 280));
					textView1.setText("行业门户");
					textView1.setTextSize(13);

					mGalleryAdapter = new GalleryAdapter(getActivity(), mGallData);
					Mode gallmode = Mode.CORRECT;
					mGalleryAdapter.getImageDownloader().setMode(gallmode);

					// The indicator gets one mark per carousel item, so the position passed to
					// setSeletion by the selection listener maps onto it.
					mMyView.setCount(mGalleryAdapter.getCount());
					mGallery.setGravity(Gravity.CENTER);
					mGallery.setSpacing(0);
					mGallery.setAdapter(mGalleryAdapter);
					// The carousel header is added only when lunbo data exists, and before
					// setAdapter runs later in this case. skipActivity's offset depends on this
					// header being present exactly when mGallData is non-empty.
					// The header is no list row: a tap on it beside the carousel opens nothing.
					mListView.addHeaderView(header, null, false);
				} else {
					// With no carousel the header gets zero height and is hidden, and it is never
					// added to the list, so skipActivity subtracts one row less.
					header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 0));
					header.setVisibility(View.GONE);

				}
				// The list adapter is created only here, after the first load, and it wraps
				// whatever list mListData holds at that moment; getRefData and getLoadData rely on
				// it existing when they notify it.
				newsAdapter = new Image2LeftAdapter(getActivity(), mListData);
				Mode listmode = Mode.CORRECT;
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
				// Reached after a failed load too, since the worker sends message 1 either way.
				dialog.dismiss();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments Bundle must be present; if it lacks categoryID, getInt gives 0 and that
		// goes into every request URL.
		this.categoryID = getArguments().getInt("categoryID");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		dialog = new ProgressDialog(this.getActivity());
		dialog.setMessage("正在为您准备数据......");
		dialog.show();
		// The worker starts before initView. This works because its result comes back through
		// handler on this main thread, so it is handled only after onCreateView has returned and
		// the views exist.
		thread = new Thread(new HttpClientGetData());
		thread.start();

		initView(inflater, container);

		// 给GarGallery添加选择监听
		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
				mMyView.setSeletion(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		// 给GarGallery添加点击监听
		mGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent m_Intent1 = new Intent();
				Bundle m_Bundle1 = new Bundle();

				// Gallery positions index mGallData directly, because the gallery adapter is built
				// on that list; the keys are the ones getHttpData writes.
				m_Bundle1.putString("id", mGallData.get(position).get("id").toString());
				m_Bundle1.putString("title", mGallData.get(position).get("title").toString());
				m_Bundle1.putString("source", mGallData.get(position).get("source").toString());
				m_Bundle1.putString("detailurl", mGallData.get(position).get("detailurl").toString());
				m_Bundle1.putString("favoriteNum", mGallData.get(position).get("favoriteNum").toString());
				m_Bundle1.putString("shareNum", mGallData.get(position).get("shareNum").toString());
				m_Bundle1.putString("commentNum", mGallData.get(position).get("commentNum").toString());
				m_Bundle1.putInt("articleIndex", position);
				// The detail screen receives the whole list plus the tapped index. The cast holds
				// because getHttpData builds an ArrayList.
				m_Bundle1.putSerializable("listdate", (Serializable) mGallData);
				m_Intent1.putExtras(m_Bundle1);
				m_Intent1.setClass(getActivity(), InformationDetailActivity.class);
				startActivity(m_Intent1);
			}
		});

		// 下拉刷新监听事件
		mListView.setonRefreshListener(new OrientListView.OnRefreshListener() {
			// 下拉刷新
			public void onRefresh() {
				getRefData();
			}

			// 上拉加载
			@Override
			public void onNextPage() {
				getLoadData();
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int positon, long id) {
				// positon counts header rows too; skipActivity maps it to a data index.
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

		// Inflated without attaching to container; onCreateView returns this view.
		this.view = inflater.inflate(R.layout.home_activity, container, false);

		mListView = (OrientListView) view.findViewById(R.id.ListView1);
		// The header is inflated on its own and is not yet in the list; handler decides whether to
		// add it.
		header = LayoutInflater.from(getActivity()).inflate(R.layout.header_view, null);

		mGallery = (GarGallery) header.findViewById(R.id.home_gallery);
		mMyView = (FlowIndicator) header.findViewById(R.id.myView);
		textView1 = (TextView) header.findViewById(R.id.textView1);

	}

	private void skipActivity(int positon) {
		Intent m_Intent1 = new Intent();
		Bundle m_Bundle1 = new Bundle();
		int i = 0;
		// With the carousel, the first article is at list position 2 and maps to index 0; without
		// it, position 1 maps to 0. Either way, one leading row ahead of the data is assumed
		// besides the carousel header.
		if (mGallData != null && mGallData.size() > 0) {
			i = positon - 2;
		} else {
			i = positon - 1;
		}

		m_Bundle1.putString("id", mListData.get(i).get("id").toString());
		m_Bundle1.putString("title", mListData.get(i).get("title").toString());
		m_Bundle1.putString("source", mListData.get(i).get("source").toString());
		m_Bundle1.putString("detailurl", mListData.get(i).get("detailurl").toString());
		m_Bundle1.putString("favoriteNum", mListData.get(i).get("favoriteNum").toString());
		m_Bundle1.putString("shareNum", mListData.get(i).get("shareNum").toString());
		m_Bundle1.putString("commentNum", mListData.get(i).get("commentNum").toString());
		// articleIndex is the data index i, not the list position.
		m_Bundle1.putInt("articleIndex", i);
		m_Bundle1.putSerializable("listdate", (Serializable) mListData);

		m_Intent1.putExtras(m_Bundle1);
		m_Intent1.setClass(getActivity(), InformationDetailActivity.class);
		startActivity(m_Intent1);

	}

	class HttpClientGetData implements Runnable {

		public void run() {

			try {
				String path = buildListUrl(maxId, minId);
				HttpURLConnection httpConnect = httpConnect(path);
				// getResponseCode sends the request. Any status other than 200 leaves mListData
				// and mGallData as they were.
				if (httpConnect.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] data = StreamTool.readInputStream(httpConnect.getInputStream());

					String json = new String(data);
					JSONObject jsonobj = new JSONObject(json);
					JSONArray array = jsonobj.getJSONArray("data");

					try {
						// Read in its own try, because getJSONArray throws when lunbo is absent,
						// and the list must still load without a carousel.
						JSONArray galleryArray = jsonobj.getJSONArray("lunbo");
						if (galleryArray != null && galleryArray.length() > 0) {
							mGallData = getHttpData(galleryArray);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Assigns a new list, so the adapter that handler creates afterwards wraps
					// this object.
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

	private List<HashMap<String, Object>> getHttpData(JSONArray array) throws JSONException {
		// Each call makes a new list, so a list returned earlier is not disturbed by a later call.
		mTempData = new ArrayList<HashMap<String, Object>>();
		if (mTempData.size() > 0) {
			mTempData.clear();
		}

		for (int j = 0; j < array.length(); j++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject item = array.getJSONObject(j);
			// Every field below is required: a missing key throws JSONException and fails the
			// whole page. Only url is optional; without it the detail gets an empty address.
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
				String detailurl = item.getString("url");
				map.put("detailurl", detailurl);
			} catch (Exception e) {
				map.put("detailurl", "");
				e.printStackTrace();
			}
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

			// Rows keep the order of the JSON array.
			mTempData.add(map);
		}
		return mTempData;

	}

	private HttpURLConnection httpConnect(String urlString) throws MalformedURLException, IOException, ProtocolException {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the connect step is limited, to 10000 ms; no read timeout is set here.
		conn.setConnectTimeout(10000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		// No body is written; the parameters travel in the query string the callers build.
		conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		return conn;

	}

	/**
	 * For category 5, the URL is BaseApp.APP_SERVICE, then the articleList path with the tenant
	 * id, then maxID and minID as given, then cateId=5.
	 */
	private String buildListUrl(String maxId, String minId) {
		StringBuffer buf = new StringBuffer(BaseApp.APP_SERVICE);
		buf.append("index.php?m=interface&a=articleList&tenantid=");
		buf.append(BaseApp.Tenantid);
		buf.append("&maxID=");
		buf.append(maxId);
		buf.append("&minID=");
		buf.append(minId);
		buf.append("&cateId=");
		buf.append(this.categoryID);
		return buf.toString();
	}

	/**
	 * 获取最新的数据
	 */
	private void getRefData() {
		new AsyncTask<Void, Void, List<HashMap<String, Object>>>() {
			@Override
			protected List<HashMap<String, Object>> doInBackground(Void... params) {
				try {

					StringBuffer buf = new StringBuffer(BaseApp.APP_SERVICE);
					buf.append("index.php?m=interface&a=articleList&tenantid=");
					buf.append(BaseApp.Tenantid);
					buf.append("&maxID=");
					// maxID comes from ListIterator.getMax over the current rows and minID is
					// fixed at 0, the reverse of getLoadData's query.
					buf.append(ListIterator.getMax(mListData));
					buf.append("&minID=0&cateId=");
					buf.append(categoryID);

					HttpURLConnection conn = httpConnect(buf.toString());
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						byte[] data = StreamTool.readInputStream(conn.getInputStream());

						String json = new String(data);
						JSONObject jsonobj = new JSONObject(json);
						JSONArray array = null;
						try {
							array = jsonobj.getJSONArray("data");
							if (array != null && !"null".equals(array)) {
								List<HashMap<String, Object>> httpData = getHttpData(array);
								if (httpData.size() > 0) {
									return httpData;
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

			protected void onPostExecute(List<HashMap<String, Object>> result) {
				if (result != null) {
					// The newer articles go on top of the current rows. A null result (exception,
					// non-200 response or empty page) keeps them as they are, and
					// onRefreshComplete runs either way.
					mListData.addAll(0, result);
					newsAdapter.notifyDataSetChanged();
					// Scrolls to the top, where the new rows now are.
					mListView.setSelection(0);
				}
				mListView.onRefreshComplete();
			}
		}.execute(null, null);
	}

	/**
	 * 获取更多数据
	 */
	private void getLoadData() {
		new AsyncTask<Void, Void, List<HashMap<String, Object>>>() {
			protected List<HashMap<String, Object>> doInBackground(Void... params) {
				try {

					StringBuffer buf = new StringBuffer(BaseApp.APP_SERVICE);
					buf.append("index.php?m=interface&a=articleList&tenantid=");
					buf.append(BaseApp.Tenantid);
					// maxID is fixed at 0 and minID comes from ListIterator.getMin over the
					// current rows.
					buf.append("&maxID=0&minID=");
					buf.append(ListIterator.getMin(mListData));
					buf.append("&cateId=");
					buf.append(categoryID);

					HttpURLConnection httpConnect = httpConnect(buf.toString());
					if (httpConnect.getResponseCode() == HttpURLConnection.HTTP_OK) {
						byte[] data = StreamTool.readInputStream(httpConnect.getInputStream());

						String json = new String(data);
						JSONObject jsonobj = new JSONObject(json);
						JSONArray array = null;
						try {
							array = jsonobj.getJSONArray("data");
							if (array != null && !"null".equals(array)) {
								// Clearing the previous page does not drop rows from mListData,
								// because addAll already copied its elements there; the field then
								// points at the new page.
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

			protected void onPostExecute(List<HashMap<String, Object>> result) {
				if (result != null) {
					// A page under 10 rows is taken as the last one and the footer is removed. For
					// example, 7 rows are appended and the footer goes, while 10 rows leave the
					// footer for another pull.
					if (result.size() < 10) {
						mListData.addAll(result);
						// Moves to the end of the grown list so the new rows come into view.
						mListView.setSelection(mListData.size());
						mListView.removeFooterView();
					} else {
						mListData.addAll(result);
						mListView.setSelection(mListData.size());
					}
					newsAdapter.notifyDataSetChanged();
				}
				// Runs on every outcome, null included, so the list leaves its loading state.
				mListView.onNextPageComplete();
			}

		}.execute(null, null);
	}
}
