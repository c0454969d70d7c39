/*
 * Shows one demand (purchase request) entry, fetched by the "id" extra, and handles its share,
 * comment and favorite buttons. The caller passes the list data and this item's index. That list
 * is put into GlobalValues.demandInfos, so a favorite toggle here also updates the count stored in
 * the shared list entry. On start, setFavoriteStatusIcon asks the server whether the user has
 * favorited the item and getDemandData loads the details. Only when the details request ends does
 * initView fill the fields and attach the button listeners. changeFavoriteStatus uses
 * isReqFinished to allow one toggle request at a time.
 */
package com.tordero.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welratra.portal.activity.ShareActivity;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;
import com.tordero.assist.BaseApp;
import com.tordero.login.LoginActivity;
import com.tordero.upload.StreamTool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 求购详情
 */

public class AskBuyDetail extends Activity implements View.OnClickListener {

	/**
	 * The list the caller passed as the serializable "shareData" extra; it becomes
	 * GlobalValues.demandInfos.
	 */
	private List<HashMap<String, Object>> mShareData;
	private static final String ACTION_ADD = "add";
	private static final String ACTION_DEL = "del";
	ImageView back_btn;
	ImageView share_btn;
	ImageView collect_btn;
	ImageView comment_btn;
	TextView jtv_favorite_num, jtv_share_num, jtv_comment_num;
	String id, favoriteNum, shareNum, commentNum, username, demand_name, demand_unit, demand_price, demand_require, s_id, sname;
	String address, logo, seller_phone;
	/**
	 * Index of this item in GlobalValues.demandInfos, used to update its "favoriteNum" after a
	 * toggle.
	 */
	int articleIndex;

	// 0 表示不收藏，1 表示收藏
	private int status;
	/**
	 * Cleared when a toggle request starts and set again in its onPostExecute, so taps made in
	 * between are ignored.
	 */
	private boolean isReqFinished = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.askbuyactivity);
		Bundle mBundle = getIntent().getExtras();
		id = mBundle.getString("id");
		favoriteNum = mBundle.getString("favoriteNum");
		commentNum = mBundle.getString("commentNum");
		articleIndex = mBundle.getInt("articleIndex");
		shareNum = mBundle.getString("shareNum");
		mShareData = (List<HashMap<String, Object>>) mBundle.getSerializable("shareData");
		if (GlobalValues.demandInfos == null) {
			GlobalValues.demandInfos = mShareData;
		} else {
			// The previous shared list is emptied in place before the field is pointed at the new
			// one.
			GlobalValues.demandInfos.clear();
			GlobalValues.demandInfos = mShareData;
		}
		username = getSharedPreferences("config", Context.MODE_PRIVATE).getString("username", null);
		// Runs before the details load; until its answer arrives, status stays 0, so an early tap
		// sends "add".
		setFavoriteStatusIcon(username);
		TextView titleTxt = (TextView) this.findViewById(R.id.title_text);
		titleTxt.setText(R.string.title_demand_detail);
		ImageView backImg = (ImageView) findViewById(R.id.homebutton);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AskBuyDetail.super.onBackPressed();
				AskBuyDetail.this.finish();
			}
		});
		// Buttons get their listeners in initView, so they do nothing until this request finishes.
		getDemandData();

	}

	private void initView() {
		// 各个按钮的监听事件
		TextView productname = (TextView) this.findViewById(R.id.productname);
		productname.setText(demand_name);
		TextView merchantName = (TextView) this.findViewById(R.id.merchantName);
		merchantName.setText(demand_unit);
		TextView productsprice = (TextView) this.findViewById(R.id.productsprice);
		productsprice.setText(demand_price);

		TextView productsdemand = (TextView) this.findViewById(R.id.productsdemand);
		productsdemand.setText(demand_require);

		TextView callPhones = (TextView) this.findViewById(R.id.callPhones);
		callPhones.setText(seller_phone);
		back_btn = (ImageView) this.findViewById(R.id.back_btn);
		share_btn = (ImageView) this.findViewById(R.id.share_btn);
		collect_btn = (ImageView) this.findViewById(R.id.collect_btn);
		comment_btn = (ImageView) this.findViewById(R.id.comment_btn);
		jtv_favorite_num = (TextView) this.findViewById(R.id.jtv_favorite_num);
		jtv_share_num = (TextView) this.findViewById(R.id.jtv_share_num);
		jtv_comment_num = (TextView) this.findViewById(R.id.jtv_comment_num);
		jtv_favorite_num.setText(favoriteNum);
		jtv_share_num.setText(shareNum);
		jtv_comment_num.setText(commentNum);
		back_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		collect_btn.setOnClickListener(this);
		comment_btn.setOnClickListener(this);
	}

	private void getDemandData() {
		// 先执行一个异步线程

		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// 根据id初始化一个url
					String detailURL = BaseApp.APP_SERVICE
							+ "index.php?m=Interface&a=doList&tenantid=" + BaseApp.Tenantid;
					detailURL += "&id=" + URLEncoder.encode(id, "UTF-8");
					URL url = new URL(detailURL);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Connect timeout of 10 seconds; a non-200 response leaves every detail field
					// null.
					conn.setConnectTimeout(10 * 1000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						byte[] data = StreamTool.readInputStream(in);
						// The body is decoded with the platform default charset.
						String json = new String(data);
						JSONObject jsonobj1 = new JSONObject(json);
						JSONObject jsonobj = jsonobj1.getJSONObject("data");
						// Fields are taken from the nested "data" object in order. getString
						// throws on a missing key, which leaves that field and all later ones
						// unset, and the catch below only logs it. The server's id also replaces
						// the extra.
						id = jsonobj.getString("id");
						demand_name = jsonobj.getString("name");
						demand_unit = jsonobj.getString("unit");
						demand_price = jsonobj.getString("price");
						demand_require = jsonobj.getString("demand");
						s_id = jsonobj.getString("sid");
						sname = jsonobj.getString("sname");
						address = jsonobj.getString("address");
						logo = jsonobj.getString("logo");
						seller_phone = jsonobj.getString("phone");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// initView runs even on failure. A null demand_name is the failure signal,
				// covering a non-200 reply, a parse error or a missing "name".
				initView();
				if (demand_name == null) { // 请求失败或数据不全
					Toast.makeText(getApplicationContext(), R.string.bad_network, Toast.LENGTH_SHORT).show();
				}
			}

		};
		mTask.execute(new Void[] { null, null });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				super.onBackPressed();
				this.finish();
				break;
			case R.id.share_btn:
				// Sharing requires both the WeChat app id and the Weibo app key in GlobalValues.
				if (StringUtils.isEmpty(GlobalValues.WX_APP_ID) || StringUtils.isEmpty(GlobalValues.WB_APP_KEY)) {
					Toast.makeText(getApplicationContext(), R.string.function_share_connot_use, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), ShareActivity.class);
					// Both ShareActivity and CommentActivity receive id as an int, so
					// Integer.parseInt requires a numeric id.
					intent.putExtra("pid", Integer.parseInt(id));
					intent.putExtra("type", "demand");
					startActivity(intent);
				}

				break;
			case R.id.collect_btn:
				// username is re-read at tap time, so a login made after the screen opened still
				// counts.
				String username = this.getSharedPreferences("config", Context.MODE_PRIVATE).getString("username", null);
				if (StringUtils.isEmpty(username)) {
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					this.startActivity(intent);
				} else if (isReqFinished) {
					// status 0 sends "add" and anything else sends "del"; a tap made while a
					// toggle is pending is dropped.
					changeFavoriteStatus(username, status == 0 ? ACTION_ADD : ACTION_DEL);
				}

				break;

			case R.id.comment_btn:
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), com.welratra.portal.activity.CommentActivity.class);
				intent.putExtra("id", Integer.parseInt(id));
				intent.putExtra("type", "demand");
				this.startActivity(intent);
				break;
			default:
				break;
		}
	}

	// 设置收藏按钮
	private void setFavoriteStatusIcon(final String username) {

		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> http_params = new HashMap<String, String>();
				http_params.put("tel", username);
				http_params.put("pid", id);
				http_params.put("type", "demand");
				// params[0] is the query string given to execute(), sent with tel, pid and type
				// through HttpClientUtil.httpClientGet.
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}

			@Override
			protected void onPostExecute(String result) {
				// An empty or literal "null" reply leaves status unchanged, as does a nonzero
				// "error".
				if (!StringUtils.isEmpty(result) && !"null".equals(result)) {
					com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
					if (jsonObject.getInteger("error").intValue() == 0) {
						status = jsonObject.getInteger("status");
					}
				}
			}

		}.execute("m=interface&a=getFavoriteStatus");
	}
	
	// 改变收藏的状态
	private void changeFavoriteStatus(final String username, final String action) {
		isReqFinished = false;
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> http_params = new HashMap<String, String>();
				http_params.put("tel", username);
				http_params.put("pid", id);
				http_params.put("type", "demand");
				http_params.put("action", action);
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}

			@Override
			protected void onPostExecute(String result) {
				if (StringUtils.isEmpty(result) || "null".equals(result)) {
					Toast.makeText(getApplicationContext(), R.string.bad_network, Toast.LENGTH_SHORT).show();
				} else {
					// Counts change only when "error" is 0; a network failure shows a toast and
					// changes nothing.
					int errorCode = JSON.parseObject(result).getInteger("error");
					if (errorCode == 0) {
						// The label and the shared list entry are updated separately. For example,
						// label "5" and entry "5" both become "6" on add and "4" on delete, and
						// the entry is stored back as a String.
						int favoriteNum = Integer
								.parseInt(jtv_favorite_num.getText().toString());
						if (ACTION_ADD.equals(action)) {
							Toast.makeText(getApplicationContext(), R.string.favorite_succeed, Toast.LENGTH_SHORT)
									.show();

							String f_num = (String) GlobalValues.demandInfos.get(articleIndex).get("favoriteNum");
							int favorite_num = Integer.parseInt(f_num);
							GlobalValues.demandInfos.get(articleIndex).remove("favoriteNum");
							GlobalValues.demandInfos.get(articleIndex).put("favoriteNum",
									(favorite_num + 1) + "");
							jtv_favorite_num.setText((favoriteNum + 1) + "");
							status = 1;
						} else {
							Toast.makeText(getApplicationContext(), R.string.cancle_favorite, Toast.LENGTH_SHORT)
									.show();

							String f_num = (String) GlobalValues.demandInfos.get(articleIndex).get("favoriteNum");
							int favorite_num = Integer.parseInt(f_num);
							GlobalValues.demandInfos.get(articleIndex).remove("favoriteNum");
							GlobalValues.demandInfos.get(articleIndex).put("favoriteNum", (favorite_num - 1) + "");
							jtv_favorite_num.setText((favoriteNum - 1) + "");
							status = 0;
						}
					}
				}
				// Reset after every outcome so the next tap can send a request.
				isReqFinished = true;
			}

		}.execute("m=interface&a=changeFavorite");
	}
}
