/*
 * Shows the signed-in user's account screen and fetches two things from the server in the
 * background: the merchant record, via FirstHandler on a plain thread, and the supply list, via
 * getSupplyList's AsyncTask. The username saved under "config" is the tel parameter of both
 * requests. FirstHandler writes the merchant fields and then merchantError. The AsyncTask fills
 * showList and then publishes it as mData. The supply button goes on only when both merchantError
 * and mData are non-null, and then passes them to MerchantManageActivity. The other buttons open
 * screens, and the right button logs out by clearing the saved login.
 */
package com.tordero.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welratra.portal.activity.CommentActivity;
import com.welratra.sjmeishi.R;
import com.tordero.assist.BaseApp;
import com.tordero.login.LoginActivity;
import com.tordero.upload.StreamTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminCenterActivity extends Activity implements View.OnClickListener {

	LinearLayout fabiaolayout, pinglunlayout, shoucanglayout, sharelayout;
	TextView suppuly_btn, about_btn;
	private TextView textView1;

	// 头像图片，点击进入个人信息
	ImageView admin_Information;
	// 本地显示头像
	ImageView admin_portrait;

	String telname;

	String phone;
	/**
	 * Written by FirstHandler off the UI thread and read by onClick. merchantError is volatile and
	 * written after these fields, so once onClick sees it non-null it also sees the values written
	 * before it.
	 */
	String name, area, url, id, logo, address, themp_logo, introduce,
			aptitude, aptitude_logo, themp_aptitude, cate, recommend,
			tenantid, sort, status, uid;

	/**
	 * Built when the activity object is constructed, so BaseApp must already have set APP_SERVICE. The
	 * tel value is appended per request.
	 */
	String mFirstURL = BaseApp.APP_SERVICE
			+ "/index.php?m=interface&a=getInfo&tenantid=" + BaseApp.Tenantid
			+ "&tel=";

	// 商家信息取到后才有值，在商家字段之后写入
	volatile String merchantError;

	/**
	 * Set to true when the getInfo response has a "data" object and false when it does not. It is
	 * sent as an extra, so the next screen knows whether a merchant record already exists.
	 */
	boolean addOrChange;

	// 资源列表
	private List<HashMap<String, Object>> showList = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_center);

		// 获得本地登录信息
		SharedPreferences settings = getSharedPreferences("config", Context.MODE_PRIVATE);
		// This is null when no login is saved. Both requests append it as tel, and getSupplyList
		// passes it to URLEncoder.encode, which throws NullPointerException on null; that leaves
		// mData null.
		telname = settings.getString("username", null);

		// FirstHandler runs on its own thread and fills the merchant fields read by the supply
		// button, so until it finishes those values are still null and the button waits.
		Thread t = new Thread(new FirstHandler());
		t.start();

		// initView starts getSupplyList, so the merchant request and the list request run at the
		// same time and may finish in either order.
		initView();
	}

	private void initView() {
		getSupplyList();
		admin_Information = (ImageView) findViewById(R.id.imageView);
		// 头像的显示
		admin_portrait = (ImageView) findViewById(R.id.admin_portrait);
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		TextView nameText = (TextView) findViewById(R.id.textView1);
		TextView right_btn = (TextView) findViewById(R.id.right_btn);
		TextView sexText = (TextView) findViewById(R.id.textView4);
		// 显示本地保存的用户名和性别
		SharedPreferences settings2 = getSharedPreferences("config", Context.MODE_PRIVATE);
		String telname = settings2.getString("username", null);
		String usersex = settings2.getString("usersex", null);
		nameText.setText(telname);
		sexText.setText(usersex);

		fabiaolayout = (LinearLayout) findViewById(R.id.supplylayout);
		pinglunlayout = (LinearLayout) findViewById(R.id.pinglunlayout);
		shoucanglayout = (LinearLayout) findViewById(R.id.shoucanglayout);
		sharelayout = (LinearLayout) findViewById(R.id.sharelayout);
		suppuly_btn = (TextView) findViewById(R.id.suppuly_btn);
		about_btn = (TextView) findViewById(R.id.about_btn);

		admin_Information.setOnClickListener(this);
		fabiaolayout.setOnClickListener(this);
		pinglunlayout.setOnClickListener(this);
		shoucanglayout.setOnClickListener(this);
		sharelayout.setOnClickListener(this);
		suppuly_btn.setOnClickListener(this);
		about_btn.setOnClickListener(this);

		right_btn.setOnClickListener(AdminCenterActivity.this);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The default branch handles about_btn and any other view given this listener.
		switch (v.getId()) {
		// 左上方<，返回
		case R.id.back_btn:
			super.onBackPressed();
			finish();
			break;
		case R.id.imageView:
			Intent informationIntent = new Intent();
			SharedPreferences settings1 = getSharedPreferences("config",
					Context.MODE_APPEND);
			// With "" as the default, the extra is an empty string rather than null when no login
			// is saved.
			String telname = settings1.getString("username", "");
			Bundle mBundle = new Bundle();
			mBundle.putString("username", telname);
			informationIntent.putExtras(mBundle);
			informationIntent.setClass(getApplicationContext(),
					AdminInformationActivity.class);
			startActivity(informationIntent);
			break;

		// 发表按钮
		case R.id.supplylayout:
			Intent fabiaoIntent = new Intent();
			fabiaoIntent.setClass(getApplicationContext(), SupplyActivity.class);
			startActivity(fabiaoIntent);
			break;

		case R.id.pinglunlayout:
			Intent pinglunIntent = new Intent();
			pinglunIntent.setClass(getApplicationContext(),
					CommentActivity.class);
			startActivity(pinglunIntent);
			break;

		case R.id.shoucanglayout:
			Intent shoucangIntent = new Intent();
			shoucangIntent.setClass(getApplicationContext(),
					CollectActivity.class);
			startActivity(shoucangIntent);
			break;

		case R.id.sharelayout:
			Intent shareIntent = new Intent();
			// 跳转到分享界面（activity）
			shareIntent.setClass(getApplicationContext(),
					com.welratra.portal.activity.ShareActivity_1.class);
			startActivity(shareIntent);
			break;

		// 供应界面（activity）
		case R.id.suppuly_btn:
			// merchantError is set only if the info JSON parsed and had an "error" key. mData is
			// set only if the list request returned 200 and parsed fully. If either failed, this
			// button keeps showing the toast.
			if (merchantError == null || mData == null) { // 商家信息或供应列表尚未取到
				Toast.makeText(getApplicationContext(), "商家信息尚未取到，请稍候", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent suppulyIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("phone", phone);
			bundle.putString("url", url);
			bundle.putString("area", area);
			bundle.putString("address", address);
			bundle.putString("logo", logo);
			bundle.putString("introduce", introduce);
			bundle.putString("aptitude", aptitude);
			bundle.putString("aptitude_logo", aptitude_logo);
			bundle.putBoolean("addOrChange", addOrChange);
			// ArrayList of HashMap is Serializable.
			bundle.putSerializable("mDatasss", (Serializable) mData);

			suppulyIntent.putExtras(bundle);
			// 跳转到商家管理界面
			suppulyIntent.setClass(getApplicationContext(),MerchantManageActivity.class);
			startActivity(suppulyIntent);
			// Finishing here means that backing out of the merchant screen does not return to this
			// activity.
			finish();
			break;

		case R.id.right_btn:
			commitDialog();
			break;

		// 关于界面（activity）
		default:
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(getApplicationContext(), AboutActivity.class);
			startActivity(aboutIntent);
			break;
		}
	}

	/**
	 * Copies the stream one byte at a time until read returns -1 and decodes the bytes with the
	 * platform default charset. An empty stream gives "". The stream is left open.
	 */
	public static String inputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i = -1;
		while ((i = is.read()) != -1) {
			baos.write(i);
		}
		return baos.toString();
	}

	/**
	 * 注销提示
	 */
	private void commitDialog() {
		new AlertDialog.Builder(this).setTitle("注销").setMessage("您确定要注销此账号吗")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// 清除本地登录记录
						SharedPreferences deleteShare = 
								getSharedPreferences("config", Context.MODE_APPEND);
						// Removes every key in "config", including username and usersex, so the
						// next launch of this screen reads null for both.
						deleteShare.edit().clear().commit();
						// 退出账号
						Toast.makeText(getApplicationContext(), "已注销", Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.setClass(AdminCenterActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).show();
	}

	class FirstHandler implements Runnable {

		@Override
		public void run() {
			Looper.prepare();
			// telname is appended without URL encoding, unlike in getSupplyList. A null username
			// becomes the text "null".
			String uriString = mFirstURL + telname;
			// HttpPost连接对象
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(uriString);
			try {
				// A POST with no body; all parameters travel in the query string built from
				// mFirstURL.
				HttpResponse response = httpClient.execute(httpPost);
				System.out.println("executing: "
						+ httpPost.getRequestLine());
				HttpEntity entity = response.getEntity();
				System.out.println(response.getStatusLine());

				InputStream content = entity.getContent();

				// The whole body is read into a string before parsing, and it is parsed only as
				// one JSON object.
				String result = inputStream2String(content);

				if (entity != null) {
					System.out.println("Response content: " + result);
				}

				JSONObject jsonobj;
				try {
					// 将JSON格式数据解析成jsonobject对象
					jsonobj = new JSONObject(result);

					// 读取data对应的对象
					JSONObject obj = jsonobj.optJSONObject("data");
					// optJSONObject returns null when "data" is missing, is JSON null or is not an
					// object. In that case addOrChange becomes false and the merchant fields stay
					// null.
					if (obj == null || "null".equals(obj)) {
						addOrChange = false;
					} else {
						addOrChange = true;

						// Each getString throws JSONException if its key is missing. That jumps to
						// the catch below with the fields only partly set and merchantError still
						// unset, so the supply button stays blocked.
						id = obj.getString("id");
						name = obj.getString("name");
						phone = obj.getString("phone");
						url = obj.getString("url");
						area = obj.getString("area");
						address = obj.getString("address");
						logo = obj.getString("logo");
						themp_logo = obj.getString("themp_logo");
						introduce = obj.getString("introduce");
						aptitude = obj.getString("aptitude");
						aptitude_logo = obj.getString("aptitude_logo");
						themp_aptitude = obj.getString("themp_aptitude");
						cate = obj.getString("cate");
						recommend = obj.getString("recommend");
						tenantid = obj.getString("tenantid");
						sort = obj.getString("sort");
						status = obj.getString("status");
						uid = obj.getString("uid");
					}
					// 读取键值
					merchantError = jsonobj.getString("error");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 关闭链接
				httpClient.getConnectionManager().shutdown();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	Bitmap bitmap;
	Bitmap bitmap2;

	/**
	 * Fills showList in the background. mData is set only when the response is 200 and parsing
	 * gets past the loop, so on failure it stays null and a toast says so.
	 */
	private void getSupplyList() {
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				try {
					// Same host and tenant as mFirstURL, but the a=individual action returns the
					// user's supply list.
					StringBuilder buf = new StringBuilder(BaseApp.APP_SERVICE
							+ "/index.php?m=Interface&a=individual&tenantid="
							+ BaseApp.Tenantid);
					// Encodes as UTF-8 form data, so for example a username "138 00" is sent as
					// "138+00".
					buf.append("&tel="
							+ URLEncoder.encode(telname, "UTF-8"));
					URL url = new URL(buf.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(10000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);

					// Any status other than 200 skips parsing and leaves mData null, which
					// triggers the toast in onPostExecute.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						byte[] data = StreamTool.readInputStream(conn
								.getInputStream());
						// Decoded with the platform default charset.
						String json = new String(data);
						JSONObject jsonobj = new JSONObject(json);
						// getJSONArray throws if "data" is missing or not an array. The outer
						// catch takes it, and mData stays null.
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

							// 每一个卖主的项，用键值对的方式存放
							HashMap<String, Object> map = new HashMap<String, Object>();

							map.put("id", id);
							map.put("name", supply_name);
							map.put("comment", comment);
							map.put("favorites", favorites);
							map.put("share", share);
							map.put("introduce", introduce);
							map.put("logo", logo);
							map.put("seller_phone", seller_phone);
							// Every item is given category "1", whatever the server sent.
							map.put("category", "1");
							// Items go into showList as they are parsed, so a failure on item 3
							// leaves items 0–2 in showList, but mData is never set.
							showList.add(map);
						}
						// An empty "data" array still sets mData to an empty, non-null list, which
						// unblocks the supply button.
						mData=showList;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			// Runs on the UI thread after doInBackground, so the toast can be shown here. It only
			// checks mData and does not touch the views.
			protected void onPostExecute(Void result) {
				if (mData == null) { // 网络错误或数据有误
					Toast.makeText(getApplicationContext(), R.string.bad_network, Toast.LENGTH_SHORT).show();
				}
			}

		}.execute(new Void[] { null, null });
	}

	// 用于存放卖家集合的数据
	private volatile List<HashMap<String, Object>> mData;
}
