/*
 * Shows the supply items of one category in a list that can be refreshed from the top and extended
 * page by page. onCreate starts a plain thread that fetches the first batch into homeNews, then
 * posts message 1 to handler, which builds the adapter over that list, shows it and closes the
 * progress dialog opened in onCreateView. Pulling down runs getRefData, which puts newer items at
 * the front; reaching the end runs getLoadData, which appends older ones. All three paths turn
 * each JSON item into the same map layout, and a tap passes the item's counts, its index and the
 * whole list to ChanPinDetail.
 */
package com.tordero.ui;

import android.app.ProgressDialog;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ProgressBar;

import com.welratra.sjmeishi.R;
import com.tordero.adapter.ChanPinListAdapter;
import com.tordero.assist.BaseApp;
import com.tordero.assist.ListIterator;
import com.tordero.assist.OrientListView;
import com.tordero.assist.OrientListView.OnRefreshListener;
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
 * 功能描述：供应列表
 */

public class SupplyFragment extends Fragment{
	private ProgressBar pro;
	Thread thread; 
	/**
	 * Rows shown by the adapter. The first load replaces this reference, the handler builds the
	 * adapter on whatever list it then holds, and the two tasks add to that same list.
	 */
	private List<HashMap<String, Object>> homeNews = new ArrayList<HashMap<String, Object>>();
	OrientListView mListView;
	private ProgressDialog dialog;


	/**
	 * Created only by the handler, so refresh and paging rely on the first load having been
	 * handled.
	 */
	private ChanPinListAdapter newsHotAdapter;
	int categoryID;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments holding categoryID, which goes into every
		// request.
		categoryID = getArguments().getInt("categoryID");
		// Started before the view exists; the handler it notifies touches views set in
		// onCreateView.
		thread = new Thread(new HttpClientGetData());
		thread.start();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Opened on each view creation and closed by the handler or when the view is destroyed.
		dialog = new ProgressDialog(getActivity());
        dialog.setMessage("正在为您准备数据......");
        dialog.show();
		View view = inflater.inflate(R.layout.chanpin_erji, container, false);
		pro = (ProgressBar)view.findViewById(R.id.home_progress);
		mListView = (OrientListView)view.findViewById(R.id.ListView1);
		mListView.setonRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh() {
				getRefData();
			}
			
			@Override
			public void onNextPage() {
				getLoadData();
			}
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent mIntent1 = new Intent();
				Bundle mBundle1 = new Bundle();
				// Positions are one ahead of homeNews indexes: tapping row 3 opens homeNews entry
				// 2, and that same index is passed as articleIndex.
				mBundle1.putString("id", homeNews.get(position-1).get("id").toString());
				mBundle1.putString("favoriteNum", homeNews.get(position-1).get("favoriteNum").toString());
				mBundle1.putString("commentNum", homeNews.get(position-1).get("comment").toString());
				mBundle1.putString("shareNum", homeNews.get(position-1).get("share").toString());
				mBundle1.putInt("articleIndex", position-1);
				// The cast to Serializable holds because the list and its entries are ArrayList
				// and HashMap instances.
				mBundle1.putSerializable("shareData", (Serializable)homeNews);
				
				mIntent1.putExtras(mBundle1);
				mIntent1.setClass(getActivity(), ChanPinDetail.class);
				
				startActivity(mIntent1);
				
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
	 * Turns each element of the data array into a map: name and introduce keep their keys, phone
	 * becomes seller_phone, favorites becomes favoriteNum, and category is fixed at 1. Every field
	 * is read with getString, so an item missing any of them throws JSONException and the whole
	 * batch is lost.
	 */
	private List<HashMap<String, Object>> getHttpData(JSONArray array)
			throws org.json.JSONException {
		List<HashMap<String, Object>> mTempData = new ArrayList<HashMap<String, Object>>();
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
			mTempData.add(map);
		}
		return mTempData;
	}
	
	/**
	 * Opens a POST connection to the given address with a ten-second connect timeout and caching
	 * off; the parameters travel in the query string. Only the first load uses it; the tasks
	 * repeat the same setup inline.
	 */
	private HttpURLConnection httpConn(StringBuilder buf) throws MalformedURLException, IOException, ProtocolException {
		URL url = new URL(buf.toString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		return conn;
	}
	/**
	 * Fetches the page after the last loaded item by sending its id as minID with maxID 0. With an
	 * empty list, get(size - 1) throws inside the try, so null is returned and only
	 * onNextPageComplete runs.
	 */
	private void getLoadData() {
		new AsyncTask<Void, Void, List<HashMap<String, Object>>>() {
			@Override
			protected List<HashMap<String, Object>> doInBackground(Void... params) {
				try {
					StringBuilder buf = new StringBuilder(BaseApp.APP_SERVICE + "index.php?m=Interface&id="+categoryID+"&a=supplyList&maxID=0&minID="
							+ homeNews.get(homeNews.size() - 1).get("id")+"&tenantid="+BaseApp.Tenantid);
					URL url = new URL(buf.toString());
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
						// list is never null here, so any 200 reply with a data array returns it,
						// even when it is empty.
						if (null != list && !"".equals(list)) {
							return list;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(List<HashMap<String, Object>> result) {
				if (null != result && !"".equals(result)) {
					// A batch under ten items is taken as the last page and the footer is removed:
					// 7 items or an empty batch remove it, while 10 keep it.
					if (result.size() < 10) {
						mListView.removeFooterView();
					}
					homeNews.addAll(result);
					// Scrolls to the end of the now longer list.
					mListView.setSelection(homeNews.size());
					newsHotAdapter.notifyDataSetChanged();
				}
				// Called on success and failure alike so the list leaves its loading state.
				mListView.onNextPageComplete();
			}
		}.execute(null, null);
	}
	
	/**
	 * Same request and parsing as getLoadData except for the id window; on failure null comes back
	 * and nothing is added.
	 */
	private void getRefData() {
		new AsyncTask<Void, Void, List<HashMap<String, Object>>>() {
			@Override
			protected List<HashMap<String, Object>> doInBackground(Void... params) {
				try {
					// A refresh asks for items newer than the newest loaded id (maxID=that id,
					// minID=0). With nothing loaded both are 0, as in the initial load, and the
					// newest batch is returned.
					StringBuilder buf = new StringBuilder(BaseApp.APP_SERVICE+ "index.php?m=Interface&id="+categoryID+"&a=supplyList&maxID="+ ListIterator.getMax(homeNews)+"&minID=0&tenantid="+BaseApp.Tenantid);
					
					URL url = new URL(buf.toString());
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
						if (null != list && !"".equals(list)) {
							return list;
						}
					}
				} catch (Exception e) {
		            e.printStackTrace();
		        }
				return null;
			}
			@Override
			protected void onPostExecute(List<HashMap<String, Object>> result) {
				if (null != result && !"".equals(result)) {
					// The newer items go on top of the shown ones; an empty batch changes nothing.
					homeNews.addAll(0, result);
					newsHotAdapter.notifyDataSetChanged();
					// Scrolls back to the top, where the new rows now are.
					mListView.setSelection(0);
				}
				// Runs on every outcome so the pull-down state always ends.
				mListView.onRefreshComplete();
			}
		}.execute(null, null);
	}
    
	/**
	 * Runs the first load off the main thread; it writes homeNews directly, so the handler reads
	 * it only after the message arrives.
	 */
	class HttpClientGetData implements Runnable {

        @Override
        public void run() {
        	try {
        		String requestUrl = BaseApp.APP_SERVICE+"index.php?m=Interface&id="+categoryID+"&a=supplyList&maxID=0&minID=0&tenantid="+BaseApp.Tenantid;
        		StringBuilder buf = new StringBuilder(requestUrl);
        		HttpURLConnection conn = httpConn(buf);
        		if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
        			byte[] data = StreamTool.readInputStream(conn.getInputStream());
        			// Decoded with the platform default charset, as in the two tasks.
        			String json = new String(data);
        			JSONObject jsonobj = new JSONObject(json);
        			JSONArray array = jsonobj.getJSONArray("data");
        			// On a non-200 reply or an exception homeNews keeps its previous content,
        			// which on a first run is the empty list from field initialisation.
        			homeNews = getHttpData(array);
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
     * Created without a looper argument, so it delivers on the looper of the thread that
     * constructs the fragment; message 1 is the only code it acts on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The screen may be gone by the time the first load ends.
            if (getActivity() == null) {
            	return;
            }
            switch(msg.what){
            case 1:
            	// The adapter wraps the list reference as it stands now, so later in-place
            	// additions appear after notifyDataSetChanged, while a new assignment to homeNews
            	// would not reach it.
            	newsHotAdapter = new ChanPinListAdapter(getActivity(), homeNews);
        		NewsPicDownloader.Mode mode = NewsPicDownloader.Mode.CORRECT;
        		newsHotAdapter.getImageDownloader().setMode(mode);
        		mListView.setCacheColorHint(Color.TRANSPARENT);
        		mListView.setAdapter(newsHotAdapter);
        		mListView.setVisibility(View.VISIBLE);
        		if(null!=homeNews)
        			newsHotAdapter.notifyDataSetChanged();
        		dialog.dismiss();
        		break;
            }
        }
    };
	
}
