/*
 * Fetches a share text for the item given by the intent's "pid" and "type" extras, shows it in an
 * editable box, and lets the user send it by SMS, WeChat chat, WeChat timeline or Weibo from a
 * dialog opened by the title-bar button. The layout is only set once the fetch returns, so the
 * views exist only after init's background request completes. When WeChat or Weibo accepts a
 * request, or when the newest sent SMS matches the shared text, sendShareResult reports the share
 * to the server. The fields share_content, username, pid, type and isValidPrompt carry state
 * between the dialog, the SMS observer and that report.
 */
package com.welratra.portal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welratra.portal.utils.CompressImgUtil;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.portal.utils.LogUtil;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;
import com.tordero.login.LoginActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 分享界面
 * 当前支持 ：短信/微信/朋友圈/新浪微博 分享
 *             分享微信需要安装微信客户端，分享朋友圈需要安装支持朋友圈的微信客户端版本
 */

public class ShareActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response {
	/**
	 * Set from the edit box when a share option is picked; SmsObserver later compares the newest
	 * sent SMS body against it.
	 */
	private String share_content;// 分享内容
	/**
	 * Read from the "config" preferences at pick time and sent as "tel" in the share report; when
	 * empty, the login screen opens instead of sharing.
	 */
	private String username;// 登陆用户的手机号
	private EditText jet_shareInfo;
	private String type;// 当前的分享的图集或套图或专题
	/**
	 * Taken from the intent with default 0 and sent both to fetch the content and in the share
	 * report.
	 */
	private int pid;// 当前分享图集或套图ID

	/*************************************** 微信相关设置参数 开始 *************************************/
	private static final int THUMB_SIZE = 150;// 缩略图大小
	/*************************************** 微信相关设置参数 结束 *************************************/
	
	/*************************************** 新浪参数变量 begin *************************************/
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**************************************** 新浪相关变量 end **************************************/

	private SmsObserver smsObserver;
	/**
	 * Set true only after the SMS composer is launched; the observer reports once while it is true
	 * and then clears it, so one SMS launch yields at most one report.
	 */
	private boolean isValidPrompt = false;
	private String shareInfo;//分享的内容

	/**
	 * Order matters: the dialog index 0..3 maps to SMS, WeChat chat, WeChat timeline and Weibo in
	 * showShareDialog's switch.
	 */
	private String[] shareModes;// 分享方式数组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initShareModes();

		/******************** 初始化微信api *********************/
		reqToWx();

		/******************* smsObserver监听短信发送 *******************/
		smsObserver = new SmsObserver(new Handler());
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
		
		// Starts the asynchronous fetch; no content view is set and jet_shareInfo stays null until
		// the response arrives.
		init();
	}

	private void initShareModes() {
		shareModes = new String[] { getResources().getString(R.string.sms_share), getResources().getString(R.string.weixin_share),
				getResources().getString(R.string.pengyouquan_share), getResources().getString(R.string.xinlang_share) };
	}

	@Override
	protected void onDestroy() {
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
		super.onDestroy();
	}

	/**
	 * 向微信注册app
	 */
	private void reqToWx() {
		// The API object is kept in a static field of GlobalValues and recreated on every
		// onCreate.
		GlobalValues.wxApi = WXAPIFactory.createWXAPI(this, GlobalValues.WX_APP_ID, true);
		GlobalValues.wxApi.registerApp(GlobalValues.WX_APP_ID);
	}

	/**
	 * 发送消息到微信
	 * @param shareInfo 文字或图片分享内容
	 * @param imagePath 图片路径
	 * @param flag      0：聊天界面  1：朋友圈
	 */
	private void sendMSGToWx(String shareInfo, String imagePath, int flag) {
		/**********************判断微信客户端是否安装********************/
		if (!GlobalValues.wxApi.openWXApp()) {
			// Only a toast is shown here; nothing is sent or reported.
			Toast.makeText(getApplicationContext(), R.string.no_wx_app, Toast.LENGTH_SHORT).show();
		} else {
			WXMediaMessage msg = new WXMediaMessage();

			// An empty path skips decoding, and decodeFile returns null for a missing or
			// undecodable file, so both cases fall back to sharing text.
			Bitmap bmp = StringUtils.isEmpty(imagePath) ? null : BitmapFactory.decodeFile(imagePath);
			// 如果图片为空或图片的路径为空 则分享文字
			if (bmp == null) {
				WXTextObject textObject = new WXTextObject();
				textObject.text = shareInfo;
				msg.mediaObject = textObject;
				msg.description = shareInfo;
			}
			// 否则分享图片
			else {
				// 初始化 WXImageObject 和 WXMediaMessage 对象
				WXImageObject imageObject = new WXImageObject(bmp);
				// 设置缩略图
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				// The thumbnail is always 150x150, so a 600x300 image is stretched to a square
				// thumbnail rather than keeping its aspect ratio.
				bmp.recycle();
				msg.thumbData = CompressImgUtil.bmpToByteArray(thumbBmp, true);
				msg.mediaObject = imageObject;
				msg.description = shareInfo;
			}

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id of the request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;

			// 分享朋友圈
			if (flag == 1) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;

				// 判断是否为朋友圈支持的版本
				int wxSdkVersion = GlobalValues.wxApi.getWXAppSupportAPI();
				// Below this supported-API threshold the timeline share is refused with a toast
				// and the method returns before sendReq, so no report is sent.
				if (wxSdkVersion < 0x21020001) {
					Toast.makeText(getApplicationContext(), R.string.wx_version_too_low, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Success here only means WeChat accepted the request, so the share is reported before
			// the user confirms it in WeChat.
			boolean result = GlobalValues.wxApi.sendReq(req);
			if (result) {
				 sendShareResult();
			}
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		Intent intent = getIntent();
		pid = intent.getIntExtra("pid",0);
		type = intent.getStringExtra("type");

		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				Map<String,String> http_params = new HashMap<String,String>();
				http_params.put("pid", pid+"");
				http_params.put("type", type);	
				 
			    // params[0] is the query string passed to execute, sent together with pid and
			    // type.
			    return HttpClientUtil.httpClientGet(params[0],http_params);
			}

			@Override
			protected void onPostExecute(String result) {
				// A null or empty response is treated like an error without attempting to parse
				// it.
				JSONObject jsonObject = StringUtils.isEmpty(result) ? null : JSON.parseObject(result);

				//如果有分享的内容
				if(jsonObject != null && Integer.valueOf(0).equals(jsonObject.getInteger("error"))){
					// Success requires "error" to be the integer 0; Integer.valueOf(0).equals
					// returns false instead of throwing when getInteger yields null for a missing
					// key.
					shareInfo = jsonObject.getString("content");
					// initView must run after shareInfo is set because it copies shareInfo into
					// the edit box.
					initView();
				}else{
					// No answer or an error: the user writes the text.
					shareInfo = "";
					initView();
					// The hint can only be set after initView, since jet_shareInfo is looked up
					// there.
					jet_shareInfo.setHint(getResources().getString(R.string.say_something));
				}
			}
		}.execute("m=interface&a=getShareContent");
	
	}
	
	private void initView() {
		// Called from the fetch callback rather than onCreate, so the screen has no layout until
		// the request finishes.
		setContentView(R.layout.activity_share);

		Button jbt_title_left = (Button) findViewById(R.id.jbt_title_left);
		jbt_title_left.setVisibility(View.VISIBLE);
		jbt_title_left.setBackgroundResource(R.drawable.selector_big_pic_back);
		jbt_title_left.setOnClickListener(this);
		TextView title_bar_text = (TextView) findViewById(R.id.title_bar_text);
		title_bar_text.setText(R.string.title_share);// 设置标题
		Button jvt_title_right = (Button) findViewById(R.id.jvt_title_right);
		jvt_title_right.setVisibility(View.VISIBLE);
		jvt_title_right.setBackgroundResource(R.drawable.selector_share);
		// Both title buttons are handled by onClick, which dispatches on the view id.
		jvt_title_right.setOnClickListener(this);

		jet_shareInfo = (EditText) findViewById(R.id.jet_shareInfo);
		jet_shareInfo.setText(shareInfo);
	}

	/**
	 * 分享对话框
	 */
	private void showShareDialog(final String[] strs) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setItems(strs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The image path is read from the intent each time an option is picked.
				String imagePath = getIntent().getStringExtra("imagePath");
				
				share_content = jet_shareInfo.getText().toString();

				// Read on every pick, so logging in and then choosing an option again continues
				// the share.
				username = getSharedPreferences("config", Context.MODE_PRIVATE).getString("username", null);

				// Without a stored username the login screen opens and nothing is shared for this
				// pick.
				if (StringUtils.isEmpty(username)) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				} else if (StringUtils.isEmpty(share_content)) {
					Toast.makeText(getApplicationContext(), R.string.input_share_content ,Toast.LENGTH_SHORT).show();
				} else {
					// The file object only serves the existence check in the Weibo branch; the
					// WeChat branches rely on decodeFile returning null instead.
					File imageFile = null;
					if(!StringUtils.isEmpty(imagePath)){
						imageFile = new File(imagePath);
					}
				
					// which is the index into shareModes, for example 2 is the timeline entry and
					// calls sendMSGToWx with flag 1.
					switch (which) {
					case 0:
						Toast.makeText(getApplicationContext(), R.string.sms_share ,Toast.LENGTH_SHORT).show();
						gotoSmsShare();
						break;
					case 1:
						Toast.makeText(getApplicationContext(), R.string.weixin_share ,Toast.LENGTH_SHORT).show();
						sendMSGToWx(share_content, imagePath, 0);
						break;
					case 2:
						Toast.makeText(getApplicationContext(), R.string.pengyouquan_share ,Toast.LENGTH_SHORT).show();
						sendMSGToWx(share_content, imagePath, 1);
						break;
					case 3:
						Toast.makeText(getApplicationContext(), R.string.xinlang_share ,Toast.LENGTH_SHORT).show();
					    if(imageFile!=null  && imageFile.exists()){
					    	Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
							BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
							// The bitmap is wrapped in a BitmapDrawable because getImageObj casts
							// it back to get the Bitmap.
							shareToSinaWB(share_content, drawable);
					    }else{
					    	shareToSinaWB(share_content, null);
					    }
						
						break;
					}
				}
			}
		});

		builder.show();
	}

	/**
	 * 分享到新浪微博
	 */
	private void shareToSinaWB(String share_content,Drawable drawable) {
		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, GlobalValues.WB_APP_KEY);
		// A new API instance is created for each share and kept in mWeiboShareAPI so that
		// onNewIntent can handle the response.
		try {
			// When checkEnvironment returns false nothing further happens; a thrown
			// WeiboShareException is caught below and its message shown in a toast.
			if (mWeiboShareAPI.checkEnvironment(true)) {
				LogUtil.info(ShareActivity.class, "已经安装微博客户端");

				// 注册新浪微博应用
				boolean registerResult = mWeiboShareAPI.registerApp();
				LogUtil.info(ShareActivity.class, "应用注册到微博成功了吗？" + "=" + registerResult);
				// The register result is only logged; sending proceeds whether or not it
				// succeeded.
				sendMessage(share_content, drawable);
			}
		} catch (WeiboShareException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 微博分享
	 * @param sina_share_content 分享内容
	 * @param drawable 图片
	 */
	private void sendMessage(String sina_share_content, Drawable drawable) {
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();

			// Clients at 10351 or above receive a multi message that can carry both text and
			// image; older clients get a single message that holds one object.
			if (supportApi >= 10351) {
				LogUtil.info(ShareActivity.class, "微博客户端版本大于10351");
				sendMultiMessage(sina_share_content, drawable);
			} else {
				LogUtil.info(ShareActivity.class, "微博客户端版本小于10351");
				sendSingleMessage(sina_share_content, drawable);
			}
		} else {
			Toast.makeText(this, R.string.not_xl_app ,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 第三方应用发送请求消息至微博，唤起微博分享界面。
	 * 
	 * @param share_content
	 *            分享内容
	 * @param drawable
	 *            图片
	 */
	private void sendMultiMessage(String share_content, Drawable drawable) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Empty content leaves textObject unset, so only the image, if any, is sent.
		if (!StringUtils.isEmpty(share_content)) {
			LogUtil.info(ShareActivity.class, "content=" + share_content + ";getTextObj(content)=" + getTextObj(share_content));
			weiboMessage.textObject = getTextObj(share_content);
		}
		if (drawable != null) {
			weiboMessage.imageObject = getImageObj(drawable);
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		LogUtil.info(ShareActivity.class, "Multi要唤起微博界面了request=" + request);
		// As with WeChat, the share is reported as soon as the request is accepted.
		boolean sendSuccess = mWeiboShareAPI.sendRequest(request);
		LogUtil.info(ShareActivity.class, "发送成功了吗？" + "=" + sendSuccess);
		if (sendSuccess) {
			 sendShareResult();
		}
	}

	/**
	 * 第三方应用发送请求消息至微博，唤起微博分享界面。
	 * @param content 分享内容
	 * @param drawable 图片
	 */
	private void sendSingleMessage(String content, Drawable drawable) {
		// 1. 初始化微博的分享消息
		// 用户可以分享文本、图片、网页、音乐、视频中的一种
		WeiboMessage weiboMessage = new WeiboMessage();
		
		if(!StringUtils.isEmpty(content)){
			weiboMessage.mediaObject = getTextObj(content);
		}
		
		if(drawable!=null){
			// Only one media object fits, so an image replaces the text: with text "hi" and an
			// image, only the image is sent.
			weiboMessage.mediaObject = getImageObj(drawable);
		}
		
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		LogUtil.info(ShareActivity.class, "single要唤起微博界面了request=" + request);
		boolean sendSuccess = mWeiboShareAPI.sendRequest(request);
		if (sendSuccess) {
			 sendShareResult();
		}
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj(String content) {
		TextObject textObject = new TextObject();
		textObject.text = content;
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj(Drawable drawable) {
		ImageObject imageObject = new ImageObject();
		// The cast requires a BitmapDrawable; the only caller path builds one in showShareDialog.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		imageObject.setImageObject(bitmapDrawable.getBitmap());
		return imageObject;
	}

	/**
	 * 分享到短信
	 */
	private void gotoSmsShare() {
		// Re-reads the edit box, which holds the same text that showShareDialog just stored in
		// share_content.
		String content = jet_shareInfo.getText().toString();
		if (StringUtils.isEmpty(content)) {
			Toast.makeText(getApplicationContext(), R.string.input_share_content ,Toast.LENGTH_SHORT).show();
		} else {
			// No recipient is given, so the user chooses one in the SMS app.
			Uri smsToUri = Uri.parse("smsto:");
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			sendIntent.putExtra("sms_body", content);
			startActivity(sendIntent);
			// Set after launching the composer so that SmsObserver can match the sent message and
			// report it.
			isValidPrompt = true;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.jbt_title_left:
			onBackPressed();
			break;
		case R.id.jvt_title_right:
			showShareDialog(shareModes);
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// handleWeiboResponse passes the returned result to onResponse through this activity.
		LogUtil.info(ShareActivity.class, "onNewIntent执行了");
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0：成功  1：取消  2：失败
		switch (baseResp.errCode) {
		// Codes follow the comment above; any other code shows nothing.
		case 0:
			Toast.makeText(this, R.string.share_succeed, Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, R.string.cancle_share, Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, getResources().getString(R.string.share_failure) + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * 发送分享结果
	 */
	private void sendShareResult() {
		// The report runs in the background and its response is ignored.
		new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... params) {
				Map<String,String> http_params = new HashMap<String,String>();
				// Every call path passes through the dialog's non-empty username check before
				// reaching here.
				http_params.put("tel", username);
				http_params.put("pid", pid+"");
				http_params.put("type", type);
				HttpClientUtil.httpClientGet(params[0],http_params);

				return null;
			}

		}.execute("m=interface&a=addShareNum");
	}

	class SmsObserver extends ContentObserver {
		/**
		 * Reassigned on each onChange and closed after use.
		 */
		private Cursor cursor = null;

		public SmsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Sorted by date descending, so moveToFirst lands on the latest sent message, and
			// column 2 is body per the projection.
			cursor = getContentResolver().query(Uri.parse("content://sms/sent"), new String[] { "_id", "address", "body" }, null, null, "date desc");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String body = cursor.getString(2);
					// Requires an exact match with the shared text; if the user edits the message
					// in the SMS app, no report is sent.
					if (isValidPrompt && share_content.equals(body)) {
						sendShareResult();
						isValidPrompt = false;
					}

				}
				// Closed whether or not a row matched.
				cursor.close();
			}
		}
	}
}
