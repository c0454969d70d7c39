/*
 * Shows an editable text box and, when the title bar's right button is tapped, a dialog offering
 * four share targets: SMS, WeChat chat, WeChat timeline and Sina Weibo. The dialog index picked
 * sends the box's current text to gotoSmsShare, to sendMSGToWx with flag 0 or 1, or to
 * shareToSinaWB. shareToSinaWB chooses a multi-message or single-message Weibo request from the
 * client's reported support level. The WeChat handle lives in the shared GlobalValues.wxApi and is
 * registered in onCreate before the view is built. The Weibo handle is created anew on each Weibo
 * share, and onNewIntent passes Weibo's reply to handleWeiboResponse so onResponse can toast the
 * outcome.
 */
package com.welratra.portal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;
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
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.apache.commons.lang3.StringUtils;

public class ShareActivity_1 extends Activity implements View.OnClickListener, IWeiboHandler.Response {

	/**
	 * Stays null until the first Weibo share creates it in shareToSinaWB.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Order matters: indexes 0 to 3 are matched by the switch in showShareDialog, so reordering
	 * these labels changes which handler each one runs.
	 */
	private String[] shareModes = {"短信分享","微信分享","朋友圈","新浪微博"};
	private EditText jet_shareInfo;
	/**
	 * Default text for the input box; init sets it before calling initView, which copies it into
	 * the box.
	 */
	private String shareInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with WeChat before the view is built, so GlobalValues.wxApi is non-null by the
		// time any dialog item can reach sendMSGToWx.
		reqToWx();
		init();
	}

	private void reqToWx(){
		GlobalValues.wxApi = WXAPIFactory.createWXAPI(this, GlobalValues.WX_APP_ID, true);
		GlobalValues.wxApi.registerApp(GlobalValues.WX_APP_ID);
	}
	
	/**
	 * Sends content as a WeChat text message; flag 1 selects the timeline scene, and any other
	 * flag leaves the request's scene unset.
	 */
	private void sendMSGToWx(String content,int flag){
		
		// A false result from openWXApp is treated as WeChat being absent, so nothing is sent.
		if(!GlobalValues.wxApi.openWXApp()){
			Toast.makeText(getApplicationContext(), "您的设备上还没有安装微信!", Toast.LENGTH_SHORT).show();
		}else{
			WXTextObject textObject = new WXTextObject();
			textObject.text = content;
			
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObject;
			msg.description = content;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is the current time in milliseconds, written as a decimal string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			
			if(flag == 1){
				 // 支持朋友圈
		        req.scene = SendMessageToWX.Req.WXSceneTimeline;
		        // The timeline needs a client reporting at least 0x21020001; a lower value shows a
		        // toast and returns before sendReq, so no request goes out.
		        if (GlobalValues.wxApi.getWXAppSupportAPI() < 0x21020001){
		            Toast.makeText(getApplicationContext(), "您当前微信版本过低,不支持分享到朋友圈", Toast.LENGTH_SHORT).show();
		            return;
		        }
			}
				
			GlobalValues.wxApi.sendReq(req);
			
		}
		
	}
	
	private void init() {
		shareInfo = "你想分享神马捏。。。";
		
		initView();
	}

	/**
	 * Inflates the layout and wires both title buttons to this activity's onClick: the left one
	 * goes back, the right one opens the share dialog.
	 */
	private void initView() {
		setContentView(R.layout.activity_share);
		
		Button jbt_title_left = (Button) findViewById(R.id.jbt_title_left);
		jbt_title_left.setVisibility(View.VISIBLE);
		jbt_title_left.setBackgroundResource(R.drawable.selector_big_pic_back);
		jbt_title_left.setOnClickListener(this);
		
		TextView title_text = (TextView) findViewById(R.id.title_bar_text);
		title_text.setText("分享");
		
		Button jvt_title_right = (Button) findViewById(R.id.jvt_title_right);
		jvt_title_right.setVisibility(View.VISIBLE);
		jvt_title_right.setBackgroundResource(R.drawable.selector_share);
		jvt_title_right.setOnClickListener(this);
		
		jet_shareInfo = (EditText) findViewById(R.id.jet_shareInfo);
		jet_shareInfo.setText(shareInfo);
	}

	/**
	 * Builds a list dialog from strs; the click handler reads the box's text when an item is
	 * tapped, not when the dialog opens.
	 */
	private void showShareDialog(String[] strs){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setIcon(R.drawable.ic_launcher);
		
		builder.setItems(strs, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String content = jet_shareInfo.getText().toString();
				
				// Empty text blocks every target, but whitespace-only text passes because isEmpty
				// does not trim.
				if(StringUtils.isEmpty(content)){
					Toast.makeText(getApplicationContext(), "请输入您要分享的内容!", Toast.LENGTH_SHORT).show();
				}else{
					switch (which) {
					case 0:
						Toast.makeText(getApplicationContext(), "短信分享", Toast.LENGTH_SHORT).show();
						gotoSmsShare();
						break;
					case 1:
						Toast.makeText(getApplicationContext(), "微信分享", Toast.LENGTH_SHORT).show();
						sendMSGToWx(content, 0);
						break;
					case 2:
						Toast.makeText(getApplicationContext(), "朋友圈", Toast.LENGTH_SHORT).show();
						sendMSGToWx(content, 1);
						break;
					case 3:
						Toast.makeText(getApplicationContext(), "新浪微博", Toast.LENGTH_SHORT).show();
						// A null drawable means text only, so sendMultiMessage and
						// sendSingleMessage skip the image object.
						shareToSinaWB(content, null);
						break;
	
					default:
						break;
					}
				}
			}
		});
		
		builder.show();
	}

	/**
	 * Creates a new Weibo API object on every call. If checkEnvironment(true) returns false,
	 * nothing is sent; if it throws WeiboShareException, the stack trace is printed and the
	 * exception message is shown as a long toast.
	 */
	private void shareToSinaWB(String content,Drawable drawable) {
		
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, GlobalValues.WB_APP_KEY);
		
		try {
			if (mWeiboShareAPI.checkEnvironment(true)) {
				mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
				sendMessage(content,drawable);
			}
		} catch (WeiboShareException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The client's support level decides the request form: 10351 or above gets a multi-message
	 * request, anything below gets a single-message one, so a reported 10350 goes to
	 * sendSingleMessage.
	 */
	private void sendMessage(String content,Drawable drawable) {
		if (mWeiboShareAPI.isWeiboAppSupportAPI() ) {
			// 获取微博客户端支持 SDK 的版本
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			
			if (supportApi >= 10351) {
				sendMultiMessage(content,drawable);
			} else {
				sendSingleMessage(content,drawable);
			}
		} else {
			Toast.makeText(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Text and image sit in separate slots here, so both can be sent together; empty content
	 * leaves textObject unset.
	 */
	private void sendMultiMessage(String content,Drawable drawable) {
		
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (!StringUtils.isEmpty(content)) {
			weiboMessage.textObject = getTextObj(content);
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
		mWeiboShareAPI.sendRequest(request);
	}
	
	/**
	 * The single message holds one mediaObject, so when a drawable is given the image overwrites
	 * the text and only the image is sent.
	 */
	private void sendSingleMessage(String content,Drawable drawable) {
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		if (!StringUtils.isEmpty(content)) {
			weiboMessage.mediaObject = getTextObj(content);
		}
		
		if (drawable != null) {
			weiboMessage.mediaObject = getImageObj(drawable);
		}
		
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}
	
	private TextObject getTextObj(String content) {
        // 用于向微博定义的发送文字信息的封装类中添加字符串
        TextObject text = new TextObject();
        text.text = content;
        return text;
    }
	
	/**
	 * The cast requires a BitmapDrawable; any other Drawable subclass throws ClassCastException.
	 */
	private ImageObject getImageObj(Drawable drawable) {
        ImageObject imageObject = new ImageObject();
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        imageObject.setImageObject(bitmapDrawable.getBitmap());
        return imageObject;
    }
	
	/**
	 * Opens the SMS composer with no recipient and the text preset through the sms_body extra; it
	 * re-reads and re-checks the box itself instead of taking the dialog's content.
	 */
	private void gotoSmsShare() {
		String content = jet_shareInfo.getText().toString();
		
		if(StringUtils.isEmpty(content)){
			Toast.makeText(getApplicationContext(), "请输入您要您要分享的内容!", Toast.LENGTH_SHORT).show();
		}else{
			Uri uri = Uri.parse("smsto:");        
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);       
			intent.putExtra("sms_body", content); 
			startActivity(intent);        
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jbt_title_left:
			onBackPressed();
			break;
		case R.id.jvt_title_right:
			// 分享弹出窗口，选择分享方式
			showShareDialog(shareModes);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Hands Weibo's callback intent to the SDK with this activity as the
		// IWeiboHandler.Response, which is how onResponse receives the result.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0: 成功, 1: 取消, 2: 失败
		switch (baseResp.errCode) {
        case 0:
        	Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
            break;
        case 1:
        	Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
            break;
        // The failure toast appends errMsg; codes other than 0, 1 and 2 match no case and show
        // nothing.
        case 2:
        	Toast.makeText(this, "分享失败"+ "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
            break;
		}
	}
	
	
	
}
