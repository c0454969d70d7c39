/*
 * Shows one category's articles in a list that refreshes on pull-down and loads more at its end,
 * and opens a detail screen when a row is tapped. onCreateView starts the first load, whose
 * getData returns the shared list mData at once and fills it later on the UI thread. Because of
 * that, mDatas, the adapter and GlobalValues.articleInfos all hold that same list. Pull-down sends
 * the maxID value to fetch newer items and inserts them on top. Reaching the end sends the minID
 * value to fetch older items and appends them. Every request posts to the same URL shape and turns
 * each element of the response's "data" array into a map with the same eleven keys.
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
import android.widget.TextView;

import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;
import com.tordero.adapter.BanarAdapter;
import com.tordero.assist.BaseApp;
import com.tordero.assist.ListIterator;
import com.tordero.assist.OrientListView;
import com.tordero.download.NewsPicDownloader;
import com.tordero.upload.StreamTool;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FicheStyleFragment extends Fragment {
	OrientListView listView;

	BanarAdapter listAdapter;
	/**
	 * The list the adapter shows; after onCreateView it is the same object as mData, so changes to
	 * either are seen by the adapter.
	 */
	List<HashMap<String, Object>> mDatas;

	List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Reused buffer for refresh results, cleared at the start of each refresh and copied into
	 * mDatas by addAll in onPostExecute.
	 */
	List<HashMap<String, Object>> mrefData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Reused buffer for load-more results, cleared at the start of each run in the same way as
	 * mrefData.
	 */
	List<HashMap<String, Object>> mloadData = new ArrayList<HashMap<String, Object>>();

	String id;
	int categoryID;
	TextView hometitle;
	String className;
	String cateSon;
	String isCate;
	String name;
	/**
	 * Created in getData and dismissed both when the first load finishes and in onDestroyView.
	 */
	private ProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment needs an arguments Bundle; if the "categoryID" key is absent, getInt gives
		// 0 and the requests send cateId=0.
		categoryID = getArguments().getInt("categoryID");
		View view = inflater.inflate(R.layout.banar_activity, container, false);
		listView = (OrientListView) view.findViewById(R.id.ListView);

		// 加载数据并封装到List中
		GlobalValues.articleInfos = getData();

		// getData has returned mData while it is still empty; its items arrive later, and
		// notifyDataSetChanged shows them because mDatas is that same list.
		mDatas = GlobalValues.articleInfos;
		listAdapter = new BanarAdapter(getActivity(), mDatas);
		NewsPicDownloader.Mode banaMode = NewsPicDownloader.Mode.CORRECT;
		listAdapter.getImageDownloader().setMode(banaMode);
		listView.setAdapter(listAdapter);

		// Each callback starts one background request, and each request ends by calling the
		// matching complete method on the list view.
		listView.setonRefreshListener(new OrientListView.OnRefreshListener() {
			public void onRefresh() {
				getRefData();
			}

			public void onNextPage() {
				getLoadData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long rowId) {
				Intent m_Intent = new Intent();
				Bundle m_Bundle = new Bundle();
				// Row positions are one ahead of mDatas indexes, so row 1 maps to index 0. Each of
				// the seven keys read here must exist in the map, since toString on a missing
				// entry throws.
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
				m_Bundle.putString("commentNum", mDatas.get(position - 1)
						.get("commentNum").toString());
				m_Bundle.putInt("articleIndex", position - 1);
				// The whole list goes along with articleIndex pointing into it; the cast holds
				// because mDatas is the ArrayList created for mData.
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


	private List<HashMap<String, Object>> getData() {
		// The dialog is shown before the task starts and is dismissed in onPostExecute whether or
		// not the load succeeded.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.loading_data));
		dialog.show();
		// Items are collected here on the background thread and merged into mData only in
		// onPostExecute on the UI thread, so the adapter's list is not changed off the main
		// thread.
		final List<HashMap<String, Object>> loaded = new ArrayList<HashMap<String, Object>>();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The first load sends maxID=0 and minID=0 together with the category.
					StringBuilder buf = new StringBuilder(BaseApp.APP_SERVICE
							+ "index.php?m=interface&a=articleList&tenantid="
							+ BaseApp.Tenantid + "&maxID=" + 0 + "&minID=0" + "&cateId="
							+ categoryID);
					URL url = new URL(buf.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Connect timeout of 10 seconds; a response other than 200 leaves loaded empty
					// and the list stays empty.
					conn.setConnectTimeout(10000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					// Any exception is printed and ends the loop, but items parsed before it stay
					// in loaded and are still shown; for example, a bad third item still leaves
					// two rows.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// 定义一个数组，将网络返回的数据存入数组中
						byte[] data = StreamTool.readInputStream(conn
								.getInputStream());
						// 将数组中的数据，转换成字符串格式
						String json = new String(data);
						JSONObject jsonobj = new JSONObject(json);
						JSONArray array = jsonobj.getJSONArray("data");
						for (int j = 0; j < array.length(); j++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject item = array.getJSONObject(j);
							// The server's "ID" is stored as "id" and "url" as "detailurl";
							// getString throws if any of the eleven keys is absent.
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
							String detailurl = item.getString("url");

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
					listAdapter.notifyDataSetChanged();
				}
				dialog.dismiss();
			}
		}.execute(null, null);

		return mData;
	}

	/*
	 * 获取最新数据，增量更新，实现下拉加载功能
	 */
	private void getRefData() {
		new AsyncTask<Void, Void, List<HashMap<String, Object>>>() {
			@Override
			protected List<HashMap<String, Object>> doInBackground(
					Void... params) {
				// The task returns mrefData itself, so its contents must be copied into mDatas
				// before the next refresh clears it.
				mrefData.clear();
				try {
					StringBuilder buf = new StringBuilder(BaseApp.APP_SERVICE
							+ "index.php?m=interface&a=articleList&tenantid="
							+ BaseApp.Tenantid + "&maxID="
							+ ListIterator.getMax(mDatas) + "&minID=0"
							+ "&cateId=" + categoryID);
					URL url = new URL(buf.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(10000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// 定义一个数组，将网络返回的数据存入数组中
						byte[] data = StreamTool.readInputStream(conn
								.getInputStream());
						// 将数组中的数据，转换成字符串格式
						String json = new String(data);
						JSONObject jsonobj = new JSONObject(json);
						// A failure while reading the array or an item is swallowed without
						// printing; the task then returns null, so items already parsed in this
						// batch are dropped.
						try {
							JSONArray array = jsonobj.getJSONArray("data");
							if (array != null&&!"null".equals(array)) {
								for (int j = 0; j < array.length(); j++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									JSONObject item = array.getJSONObject(j);
									String id = item.getString("ID");
									String title = item.getString("title");
									String source = item.getString("source");
									String content = item.getString("content");
									String date = item.getString("date");
									String shareNum = item.getString("shareNum");
									String favoriteNum = item
											.getString("favoriteNum");
									String commentNum = item
											.getString("commentNum");
									String imageOri = item.getString("imageOri");
									String imageSub = item.getString("imageSub");
									String detailurl = item.getString("url");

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
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<HashMap<String, Object>> result) {
				// The newer articles go on top of the shown ones; an empty batch changes nothing.
				// The refresh indicator is reset even when nothing came back.
				if (result != null && !"".equals(result)) {
					// Inserting at index 0 keeps the server's order: batch [A, B] on a shown list
					// [C] gives [A, B, C].
					mDatas.addAll(0, result);
					listAdapter.notifyDataSetChanged();
					// Selecting 0 shows the top of the list, where the new articles are.
					listView.setSelection(0);
				}
				listView.onRefreshComplete();
			}
		}.execute(null, null);
	}

	/*
	 * 获取最老数据，旧增量更新，实现上拉加载功能
	 */
	private void getLoadData() {
		new AsyncTask<Void, Void, List<HashMap<String, Object>>>() {

			@Override
			protected List<HashMap<String, Object>> doInBackground(
					Void... params) {
				// 只返回本次加载的数据
				mloadData.clear();
				try {
					StringBuilder buf = new StringBuilder(BaseApp.APP_SERVICE
							+ "index.php?m=interface&a=articleList&tenantid="
							+ BaseApp.Tenantid + "&maxID=" + 0 + "&minID="
							+ ListIterator.getMin(mDatas) + "&cateId="
							+ categoryID);
					URL url = new URL(buf.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(10000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// 定义一个数组，将网络返回的数据存入数组中
						byte[] data = StreamTool.readInputStream(conn
								.getInputStream());
						// 将数组中的数据，转换成字符串格式
						String json = new String(data);
						JSONObject jsonobj = new JSONObject(json);
						// Unlike the refresh path, errors here are printed; either way the task
						// returns null and nothing is added.
						try {
							JSONArray array = jsonobj.getJSONArray("data");

							if (array != null && !"null".equals(array)) {
								for (int j = 0; j < array.length(); j++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									JSONObject item = array.getJSONObject(j);
									String id = item.getString("ID");
									String title = item.getString("title");
									String source = item.getString("source");
									String content = item.getString("content");
									String date = item.getString("date");
									String shareNum = item.getString("shareNum");
									String favoriteNum = item
											.getString("favoriteNum");
									String commentNum = item
											.getString("commentNum");
									String imageOri = item.getString("imageOri");
									String imageSub = item.getString("imageSub");
									String detailurl = item.getString("url");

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

							// With a 200 response and an empty "data" array, this returns an
							// empty, non-null list. onPostExecute then sees size 0, which is below
							// 10, and removes the footer.
							if (mloadData != null && !"".equals(mloadData)) {
								return mloadData;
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
				if (result != null && !"".equals(result)) {
					// A batch below 10 items is treated as the last page. For example, 7 items are
					// appended and the footer is removed, while exactly 10 keeps the footer for
					// further loading.
					if (result.size() < 10) {// 如果最后一次加载数据的返回值小于10，
												// 那么就把FOOTER删了。
						mDatas.addAll(result);
						// Selecting the new size scrolls to the end of the grown list; this
						// happens before notifyDataSetChanged in both branches.
						listView.setSelection(mDatas.size());
						listAdapter.notifyDataSetChanged();
						listView.removeFooterView();
					} else {
						mDatas.addAll(result);
						listView.setSelection(mDatas.size());
						listAdapter.notifyDataSetChanged();
					}
				}
				// Called on every outcome, including a null result, so the list view always leaves
				// its loading state.
				listView.onNextPageComplete();
			}
		}.execute(null, null);
	}


}
