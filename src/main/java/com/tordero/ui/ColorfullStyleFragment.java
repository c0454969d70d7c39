/*
 * Shows a pull-to-refresh list of articles for one category, fetched as JSON from the app's
 * articleList service, and opens a detail screen when a row is tapped. A single list object is
 * shared: getData returns mData, which becomes GlobalValues.articleInfos and mDatas and backs the
 * adapter, so the first load, refreshes (prepended) and next pages (appended) all change the same
 * list. Each fetch runs in an AsyncTask: the request and JSON parsing happen in doInBackground,
 * and the list and adapter are changed only in onPostExecute on the UI thread. The list view's
 * callbacks start refreshes and page loads, and each of those tasks ends by reporting completion
 * back to the list view.
 */
package com.tordero.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;
import com.tordero.adapter.ColorFullAdapter;
import com.tordero.assist.BaseApp;
import com.tordero.assist.ListIterator;
import com.tordero.assist.OrientListView;
import com.tordero.download.NewsPicDownloader;
import com.tordero.upload.StreamTool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColorfullStyleFragment extends Fragment {

	/**
	 * The list the adapter shows and the click handler reads; after onCreateView it is the same
	 * object as mData and GlobalValues.articleInfos.
	 */
	List<HashMap<String, Object>> mDatas;
	/**
	 * Reused buffer for one refresh: cleared at the start of each refresh task and returned to
	 * onPostExecute, which copies its entries into mDatas.
	 */
	List<HashMap<String, Object>> mrefData = new ArrayList();
	/**
	 * Reused buffer for one page load, cleared and filled the same way as mrefData.
	 */
	List<HashMap<String, Object>> mloadData = new ArrayList();
	/**
	 * Filled by the first load; it starts empty so getData can hand it out before the download has
	 * finished.
	 */
	List<HashMap<String, Object>> mData = new ArrayList();
	ColorFullAdapter leftAdapter;
	OrientListView listView;
	private ProgressDialog dialog;
	/**
	 * Sent as cateId in every request; Bundle.getInt gives 0 when the key is absent.
	 */
	int categoryID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;

		Bundle bundle = getArguments();
		// getArguments() must not be null here, so the fragment has to be created with an
		// arguments Bundle.
		categoryID = bundle.getInt("categoryID");

		view = inflater.inflate(R.layout.image_left2, container, false);

		// getData returns at once with the still-empty mData, and its onPostExecute uses
		// leftAdapter, which is only assigned below; this works because onPostExecute runs on the
		// UI thread after onCreateView has returned, and the adapter holds this same list.
		GlobalValues.articleInfos = getData();
		mDatas = GlobalValues.articleInfos;
		listView = (OrientListView) view.findViewById(R.id.ListView1);
		leftAdapter = new ColorFullAdapter(getActivity(), mDatas);
		NewsPicDownloader.Mode banaMode = NewsPicDownloader.Mode.CORRECT;
		leftAdapter.getImageDownloader().setMode(banaMode);
		listView.setonRefreshListener(new OrientListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getRefData();

			}

			@Override
			public void onNextPage() {
				getLoadData();

			}

		});
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(leftAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent m_Intent = new Intent();
				Bundle m_Bundle = new Bundle();
				// List positions are shifted by one: position 1 opens mDatas index 0, and the same
				// shifted index is passed as articleIndex.
				m_Bundle.putString("id",
						mDatas.get(position - 1).get("id").toString());
				m_Bundle.putString("title",
						mDatas.get(position - 1).get("title").toString());
				m_Bundle.putString("source",
						mDatas.get(position - 1).get("source").toString());
				m_Bundle.putString("detailurl",
						mDatas.get(position - 1).get("detailurl").toString());
				m_Bundle.putString("favoriteNum",
						mDatas.get(position - 1).get("favoriteNum").toString());
				m_Bundle.putString("shareNum",
						mDatas.get(position - 1).get("shareNum").toString());
				m_Bundle.putString("commentNum",
						mDatas.get(position - 1).get("commentNum").toString());
				m_Bundle.putInt("articleIndex",position-1);
				// The whole article list goes along with the tapped one; the cast holds because
				// mDatas is an ArrayList, which is Serializable.
				m_Bundle.putSerializable("listdate", (java.io.Serializable) mDatas);
				m_Intent.putExtras(m_Bundle);
				m_Intent.setClass(getActivity(), InformationDetailActivity.class);
				startActivity(m_Intent);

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
	 * Shows a progress dialog, starts one download with maxID=0 and minID=0, and returns mData
	 * immediately, still empty. Parsed rows are gathered in a local list on the background thread
	 * and only added to mData in onPostExecute, so mData is changed only on the UI thread.
	 */
	private List<HashMap<String, Object>> getData() {

		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.loading_data));
		dialog.show();
		final List<HashMap<String, Object>> loaded = new ArrayList<HashMap<String, Object>>();
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {
					StringBuilder buf = new StringBuilder(
							BaseApp.APP_SERVICE
									+ "index.php?m=interface&a=articleList&tenantid="
									+ BaseApp.Tenantid + "&maxID=0&minID=0&cateId="
									+ categoryID);
					URL url = new URL(buf.toString());

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Connect timeout is 10 000 ms; all parameters travel in the query string and
					// nothing is written to the request body.
					conn.setConnectTimeout(10 * 1000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					// Any status other than 200 skips parsing and leaves loaded empty, so
					// onPostExecute only dismisses the dialog.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						byte[] data = StreamTool.readInputStream(in);
						// Decoded with the platform default charset.
						String json = new String(data);
						JSONObject jsonobj = new JSONObject(json);
						JSONArray array = jsonobj.getJSONArray("data");
						// Every item must carry all eleven keys; getString throws JSONException on
						// a missing one, the catch below ends the loop, and items parsed before it
						// are still added in onPostExecute.
						for (int j = 0; j < array.length(); j++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject item = array.getJSONObject(j);

							String id, title, source, content, date, shareNum, favoriteNum, commentNum, imageOri, imageSub, detailurl;
							id = item.getString("ID");
							title = item.getString("title");
							source = item.getString("source");
							content = item.getString("content");
							date = item.getString("date");
							shareNum = item.getString("shareNum");
							favoriteNum = item.getString("favoriteNum");
							commentNum = item.getString("commentNum");
							imageOri = item.getString("imageOri");
							imageSub = item.getString("imageSub");
							detailurl = item.getString("url");

							// Stored under the names the click handler reads: the JSON key ID
							// becomes id and url becomes detailurl.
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
							map.put("detailurl", detailurl);
							loaded.add(map);

						}
						return null;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mData != null) {
					mData.addAll(loaded);
					leftAdapter.notifyDataSetChanged();
				}
				dialog.dismiss();
			}
		}.execute(null, null);
		return mData;
	}

	/**
	 * Requests articles by sending ListIterator.getMax(mDatas) as maxID with minID 0, and prepends
	 * what arrives. A non-200 status, a network error or a JSON error returns null, which
	 * onPostExecute treats as nothing to add while still ending the refresh.
	 */
	private void getRefData() {

		new AsyncTask<Void, Void, List<HashMap<String, Object>>>() {

			@Override
			protected List<HashMap<String, Object>> doInBackground(
					Void... params) {
				JSONObject jsonobj = null;
				JSONArray array = null;
				// Cleared on the background thread before the request, so the buffer holds only
				// this refresh's items.
				mrefData.clear();
				try {
					StringBuilder buf = new StringBuilder(
							BaseApp.APP_SERVICE
									+ "index.php?m=interface&a=articleList&tenantid="
									+ BaseApp.Tenantid + "&maxID="
									+ ListIterator.getMax(mDatas) + "&minID=" + 0
									+ "&cateId=" + categoryID);
					URL url = new URL(buf.toString());

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					InputStream in = conn.getInputStream();
					byte[] data = StreamTool.readInputStream(in);
					String json = new String(data);
					jsonobj = new JSONObject(json);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				try {
					array = jsonobj.getJSONArray("data");

					if (array != null && !"null".equals(array)) {
						for (int j = 0; j < array.length(); j++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject item = array.getJSONObject(j);
							String id, title, source, content, date, shareNum, favoriteNum, commentNum, imageOri, imageSub, detailurl;
							id = item.getString("ID");
							title = item.getString("title");
							source = item.getString("source");
							content = item.getString("content");
							date = item.getString("date");
							shareNum = item.getString("shareNum");
							favoriteNum = item.getString("favoriteNum");
							commentNum = item.getString("commentNum");
							imageOri = item.getString("imageOri");
							imageSub = item.getString("imageSub");
							detailurl = item.getString("url");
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
							map.put("detailurl", detailurl);
							mrefData.add(map);
						}
						if (mrefData != null && !"".equals(mrefData)) {
							return mrefData;
						}
					}
				} catch (Exception e) {
					// A JSON error part way through returns null, so rows already parsed into
					// mrefData are not shown.
					return null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<HashMap<String, Object>> refdata) {
				if (refdata != null && !"".equals(refdata)) {
					// the newer articles go on top of the shown ones; an empty batch changes nothing
					mDatas.addAll(0, refdata);
					leftAdapter.notifyDataSetChanged();
					// Scrolls to the top so the prepended rows are in view.
					listView.setSelection(0);

				}

				// Reached on every outcome, including a null result, so the list view always
				// leaves its refreshing state.
				listView.onRefreshComplete();

			}
		}.execute(null, null);
	}

	/**
	 * Requests the next page by sending ListIterator.getMin(mDatas) as minID with maxID 0, and
	 * appends what arrives; failures return null and add nothing, but the page-load state is still
	 * ended.
	 */
	private void getLoadData() {

		new AsyncTask<Void, Void, List<HashMap<String, Object>>>() {

			@Override
			protected List<HashMap<String, Object>> doInBackground(
					Void... params) {
				// Cleared on the background thread before the request, so the buffer holds only
				// this page.
				mloadData.clear();
				try {
					StringBuilder buf = new StringBuilder(
							BaseApp.APP_SERVICE
									+ "index.php?m=interface&a=articleList&tenantid="
									+ BaseApp.Tenantid + "&maxID=" + 0
									+ "&minID="
									+ ListIterator.getMin(mDatas) + "&cateId="
									+ categoryID);
					URL url = new URL(buf.toString());

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						byte[] data = StreamTool.readInputStream(in);
						String json = new String(data);
						JSONObject jsonobj = new JSONObject(json);

						try {
							JSONArray array = jsonobj.getJSONArray("data");

							if (array != null && !"null".equals(array)) {
								for (int j = 0; j < array.length(); j++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									JSONObject item = array.getJSONObject(j);
									String id, title, source, content, date, shareNum, favoriteNum, commentNum, imageOri, imageSub, detailurl;
									id = item.getString("ID");
									title = item.getString("title");
									source = item.getString("source");
									content = item.getString("content");
									date = item.getString("date");
									shareNum = item.getString("shareNum");
									favoriteNum = item.getString("favoriteNum");
									commentNum = item.getString("commentNum");
									imageOri = item.getString("imageOri");
									imageSub = item.getString("imageSub");
									detailurl = item.getString("url");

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
									map.put("detailurl", detailurl);
									mloadData.add(map);

								}

							}
							if (mloadData != null && !"".equals(mloadData)) {
								return mloadData;
							}
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<HashMap<String, Object>> lodata) {
				if (lodata != null && !"".equals(lodata)) {
					// fewer than a full page means there is nothing more to load
					if (lodata.size() < 10) {
						mDatas.addAll(lodata);
						// Scrolls to the end of the grown list.
						listView.setSelection(mDatas.size());
						leftAdapter.notifyDataSetChanged();
						listView.removeFooterView();
					} else {
						mDatas.addAll(lodata);
						listView.setSelection(mDatas.size());
						leftAdapter.notifyDataSetChanged();
					}
				}
				// Reached on every outcome, so the list view always leaves its loading state.
				listView.onNextPageComplete();
			}
		}.execute(null, null);
	}

}
