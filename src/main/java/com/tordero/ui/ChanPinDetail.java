/*
 * Shows one supplier's detail screen. onCreate reads the list entry passed in the launching
 * Intent, publishes the shared list to GlobalValues.supplyInfos, asks the server for the user's
 * favorite status, and starts a background request for the supplier details. When that request
 * finishes, initView fills the gallery, seller name, phone and introduction, and routes the back,
 * share, favorite and comment buttons through this class's onClick. A favorite toggle sends add or
 * del according to the stored status, then updates both the on-screen count and the favoriteNum of
 * entry articleIndex in the shared list. The isReqFinished flag allows only one toggle request in
 * flight at a time.
 */
package com.tordero.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welratra.portal.activity.CommentActivity;
import com.welratra.portal.activity.ShareActivity;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;
import com.tordero.adapter.DetaileAdapter;
import com.tordero.assist.BaseApp;
import com.tordero.assist.GarGallery;
import com.tordero.download.NewsPicDownloader;
import com.tordero.login.LoginActivity;
import com.tordero.upload.StreamTool;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ChanPinDetail extends Activity implements OnClickListener
{
	/**
	 * Holds the single map built from the detail response. It starts empty and is filled on the
	 * background thread, so it stays empty when the request fails or returns a non-200 code.
	 */
	List<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	GarGallery home_gallery;
	/**
	 * Points to the same list object as lstImageItem, because getData returns that list before the
	 * request completes. The adapter made in initView therefore sees the filled entry.
	 */
	List<HashMap<String, Object>> mData;
	String username;
	String id;
	/**
	 * These seller fields and supply_introduce are assigned from the response in getData and read
	 * by initView and the call button. They stay null if the request fails.
	 */
	String seller_name;
	String seller_phone;
	String seller_address;
	String supply_blogo;
	String supply_name;
	String supply_introduce;
	private RelativeLayout relativeRoot;
	private ProgressDialog dialog;
	
	ImageView back_btn;
	ImageView share_btn;
	ImageView collect_btn;
	ImageView comment_btn;
	
	TextView jtv_favorite_num;
	TextView jtv_share_num;
	TextView jtv_comment_num;

	// 当前分享信息列表
	private List<HashMap<String, Object>> mShareData;

	// 分享的帖子的收藏数，分享数，评论数
	String favoriteNum;
	/**
	 * These count strings come from the launching Intent and are shown as they are. The favorite
	 * count must hold an integer, because a successful toggle parses the label.
	 */
	String shareNum;
	String commentNum;

	// 收藏状态
	private int status;

	// 处理收藏请求是否结束，true 表示可再次请求，false表示不能再次请求
	private boolean isReqFinished = true;

	// 当前activity处理的是第几个帖子
	int articleIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chanpindetail);


		Bundle mBundle = getIntent().getExtras();
		id = mBundle.getString("id");
		favoriteNum = mBundle.getString("favoriteNum");
		commentNum = mBundle.getString("commentNum");
		// Selects the entry of the shared list whose favoriteNum is changed after a toggle, so it
		// must be a valid index into shareData.
		articleIndex = mBundle.getInt("articleIndex");
		shareNum = mBundle.getString("shareNum");
		mShareData = (List<HashMap<String, Object>>) mBundle.getSerializable("shareData");
		
		// An existing shared list is emptied before being replaced, so any code still holding the
		// old list object sees it empty. The new list is the one read from the Intent.
		if (GlobalValues.supplyInfos == null) {
			GlobalValues.supplyInfos = mShareData;
		} else {
			GlobalValues.supplyInfos.clear();
			GlobalValues.supplyInfos = mShareData;
		}

		
		// 获取收藏状态
		username = getSharedPreferences("config", Context.MODE_PRIVATE).getString("username", null);
		// The query only sets the status field. Until it answers, status stays 0, so an early tap
		// on the favorite button sends add.
		setFavoriteStatusIcon(username);

		relativeRoot = (RelativeLayout) findViewById(R.id.homeroot);
		TextView hometitle = (TextView) findViewById(R.id.title_text);
		// The title is centered in an area fixed at 80 pixels high.
		RelativeLayout.LayoutParams layt = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 80);
		layt.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layt.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		hometitle.setTextSize(20);
		hometitle.setLayoutParams(layt);
		hometitle.setText(R.string.title_product_detail);
		ImageView backImg = (ImageView) findViewById(R.id.homebutton);
		backImg.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{// 回到首页
				ChanPinDetail.super.onBackPressed();
				ChanPinDetail.this.finish();
			}
		});
		// getData returns at once with the still-empty list and shows a progress dialog; the views
		// are set up later from its onPostExecute.
		mData = getData();

	}

	private void initView()
	{
		home_gallery = (GarGallery) findViewById(R.id.home_gallery);
		DetaileAdapter mGalleryAdapter = new DetaileAdapter(this, mData);
		NewsPicDownloader.Mode chanpinmode = NewsPicDownloader.Mode.CORRECT;
		mGalleryAdapter.getImageDownloader().setMode(chanpinmode);
		home_gallery.setGravity(Gravity.CENTER);
		home_gallery.setSpacing(0);
		home_gallery.setAdapter(mGalleryAdapter);
		TextView name = (TextView) findViewById(R.id.merchantName);
		name.setText(seller_name);
		TextView phone = (TextView) findViewById(R.id.merchantPhone);
		phone.setText(seller_phone);
		ImageView callImg = (ImageView) findViewById(R.id.message1);
		callImg.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dials seller_phone directly; this text is null until the detail request
				// succeeds.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + seller_phone));
				startActivity(intent);
			}
		});
		
		TextView texxt = (TextView) findViewById(R.id.merchantName);
		texxt.setText(seller_name);
			
		TextView introduce = (TextView) findViewById(R.id.jiejiantext);
		introduce.setText(supply_introduce);
		
		// 设置 返回 分享 按钮等
		back_btn = (ImageView) findViewById(R.id.back_btn);
		share_btn = (ImageView) findViewById(R.id.share_btn);
		collect_btn = (ImageView) findViewById(R.id.collect_btn);
		comment_btn = (ImageView) findViewById(R.id.comment_btn);
		jtv_favorite_num = (TextView) findViewById(R.id.jtv_favorite_num);
		jtv_share_num = (TextView) findViewById(R.id.jtv_share_num);
		jtv_comment_num = (TextView) findViewById(R.id.jtv_comment_num);
		
		// These counts come from the Intent, not from the detail response.
		jtv_favorite_num.setText(favoriteNum);
		jtv_share_num.setText(shareNum);
		jtv_comment_num.setText(commentNum);
		
		back_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		collect_btn.setOnClickListener(this);
		comment_btn.setOnClickListener(this);
	}

	private List<HashMap<String, Object>> getData()
	{
		// 菜品详情
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loading_data));
		dialog.show();

		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					StringBuilder buf = new StringBuilder(String.valueOf(BaseApp.APP_SERVICE));
					// The query is built into the URL even though the method is POST. Only id is
					// URL-encoded, and a null id makes encode throw, which the catch below
					// swallows.
					buf.append("index.php?&m=Interface&a=over&");
					buf.append("tenantid=" + BaseApp.Tenantid);
					buf.append("&id=" + URLEncoder.encode(id, "UTF-8"));
					String path = buf.toString();
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Only the connect phase is limited, to 10000 ms; no read timeout is set.
					conn.setConnectTimeout(10000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						byte[] data = StreamTool.readInputStream(conn.getInputStream());
						// Expects a JSON object whose data object holds logo, introduce, name,
						// address and phone. Any missing key throws, which leaves the list empty.
						String json = new String(data);
						JSONObject jsonobj1 = new JSONObject(json);
						JSONObject jsonobj = jsonobj1.getJSONObject("data");
						String logo = jsonobj.getString("logo");
						supply_introduce = jsonobj.getString("introduce");
						seller_name = jsonobj.getString("name");
						String address = jsonobj.getString("address");
						seller_phone = jsonobj.getString("phone");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("logo", logo);
						map.put("introduce", supply_introduce);
						map.put("name", seller_name);
						map.put("address",address);
						map.put("phone", seller_phone);
						map.put("category", "3");
						lstImageItem.add(map);
					}
				} catch (Exception e)
				{
					// Any failure ends here, so onPostExecute still runs and shows the bad-network
					// toast.
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result)
			{
				// 隐身dialog
				dialog.dismiss();
				// initView runs only after the request ends, so the seller fields and the gallery
				// data are in place before the views show them. On a failed or non-200 request it
				// still runs, with those fields left null and the list empty, and a toast says so.
				initView();
				if (lstImageItem.isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.bad_network, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(new Void[] { null, null });

		// The returned list is filled later, so callers must not expect an entry yet.
		return lstImageItem;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_btn:
			super.onBackPressed();
			finish();
			break;
			
		case R.id.share_btn:
			// 微信分享 微博分享有标识时可用
			if (!StringUtils.isEmpty(GlobalValues.WX_APP_ID)
					&& !StringUtils.isEmpty(GlobalValues.WB_APP_KEY))
			{
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ShareActivity.class);
				// id must parse as an integer, or parseInt throws NumberFormatException.
				intent.putExtra("pid", Integer.parseInt(id));
				intent.putExtra("type", "supply");
				startActivity(intent);
			} else
			{
				Toast.makeText(getApplicationContext(), R.string.function_share_connot_use,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.collect_btn:
			SharedPreferences preferences = getSharedPreferences("config",
					Context.MODE_PRIVATE);
			// Read fresh here so that a login made in LoginActivity after this screen opened is
			// used.
			String username = preferences.getString("username", null);
			// 判断是否已经登录
			if (StringUtils.isEmpty(username))
			{
				Intent intent1 = new Intent();
				intent1.setClass(this, LoginActivity.class);
				startActivity(intent1);
				
			} else
			{
				// While a toggle is in flight, taps are dropped, not queued.
				if (isReqFinished)
				{
					// A status of 0 means not favorited, so add is sent; any other value sends
					// del.
					changeFavoriteStatus(username, (status == 0 ? ACTION_ADD
							: ACTION_DEL));
				}
			}
			break;

		case R.id.comment_btn:
			// 评论帖子
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), CommentActivity.class);
			// The same integer parse as in the share case applies to id here.
			intent.putExtra("id", Integer.parseInt(id));
			intent.putExtra("type", "supply");
			startActivity(intent);
		}
	}

	/**
	 * Sent as the action parameter and compared in onPostExecute to choose plus or minus one.
	 */
	private static final String ACTION_ADD = "add";
	private static final String ACTION_DEL = "del";

	private PopupWindow mPopupWindow;
	
	/**
	 * Only updates status. The status from the server is stored when error is 0; an empty or
	 * "null" reply leaves it unchanged.
	 */
	private void setFavoriteStatusIcon(String username)
	{
		new AsyncTask<String, Void, String>()
		{
			@Override
			protected String doInBackground(String... params)
			{
				Map<String, String> http_params = new HashMap<String, String>();
				http_params.put("tel", username);
				http_params.put("pid", id);
				http_params.put("type", "supply");

				// The first execute argument is the route query string. It is passed to
				// HttpClientUtil.httpClientGet together with tel, pid and type.
				return HttpClientUtil.httpClientGet(params[0],
						http_params);
			}

			@Override
			protected void onPostExecute(String result)
			{
				if (!StringUtils.isEmpty(result) && !"null".equals(result))
				{
					com.alibaba.fastjson.JSONObject mJsonObject = JSON.parseObject(result);
					int error = mJsonObject.getInteger("error");
					if (error == 0)
					{
						status = mJsonObject.getInteger("status");
					}
				}
			}
		}.execute("m=interface&a=getFavoriteStatus");
	}

	private void changeFavoriteStatus(String username, String action)
	{
		// Cleared here and set back only at the end of onPostExecute, on every result path.
		isReqFinished = false;

		new AsyncTask<String, Void, String>()
		{
			@Override
			protected String doInBackground(String... params)
			{
				Map<String, String> http_params = new HashMap<String, String>();
				http_params.put("tel", username);
				http_params.put("pid", id);
				http_params.put("type", "supply");// 帖子类型
				http_params.put("action", action);

				return HttpClientUtil.httpClientGet(params[0],
						http_params);
			}

			@Override
			protected void onPostExecute(String result)
			{
				if (!StringUtils.isEmpty(result) && !"null".equals(result))
				{
					// A non-zero error code changes nothing and shows no toast; only the flag is
					// reset.
					int errorCode = JSON.parseObject(result).getInteger("error");

					if (errorCode == 0)
					{
						// Example: a label of "5" with add gives "6" and status 1; with del it
						// gives "4" and status 0.
						int favoriteNum = Integer.parseInt(jtv_favorite_num
								.getText().toString());
						if (ACTION_ADD.equals(action))
						{
							Toast.makeText(getApplicationContext(),
									R.string.favorite_succeed, Toast.LENGTH_SHORT).show();
							// The shared entry's favoriteNum string is changed the same way, for
							// example "5" to "6", so readers of GlobalValues.supplyInfos see the
							// new count. The entry must hold a numeric string and articleIndex
							// must be in range, or this throws.
							String f_num = (String) GlobalValues.supplyInfos
									.get(articleIndex).get("favoriteNum");
							int favorite_num = Integer.parseInt(f_num);
							GlobalValues.supplyInfos.get(articleIndex).remove(
									"favoriteNum");
							GlobalValues.supplyInfos.get(articleIndex).put(
									"favoriteNum",
									String.valueOf(favorite_num + 1));
							// 让收藏数加1
							jtv_favorite_num.setText(String
									.valueOf(favoriteNum + 1));
							status = 1;

						} else
						{
							Toast.makeText(getApplicationContext(),
									R.string.cancle_favorite, Toast.LENGTH_SHORT)
									.show();
							String f_num = (String) GlobalValues.supplyInfos
									.get(articleIndex).get("favoriteNum");
							int favorite_num = Integer.parseInt(f_num);
							GlobalValues.supplyInfos.get(articleIndex).remove(
									"favoriteNum");
							GlobalValues.supplyInfos.get(articleIndex).put(
									"favoriteNum",
									String.valueOf(favorite_num - 1));
							// 让收藏数减1
							jtv_favorite_num.setText(String
									.valueOf(favoriteNum - 1));
							status = 0;
						}
					}
				} else
				{
					// An empty or "null" reply is treated as a network failure.
					Toast.makeText(getApplicationContext(),
							R.string.bad_network, Toast.LENGTH_SHORT).show();
				}

				// Reset last so that a new toggle can start even after an error reply.
				isReqFinished = true;
			}

		}.execute("m=interface&a=changeFavorite");
	}
}
