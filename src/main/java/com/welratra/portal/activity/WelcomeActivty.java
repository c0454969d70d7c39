/*
 * Splash screen that fades its layout in over three seconds while two background GET requests
 * fetch the menu list and the share settings. Each of the three events sets its own flag and then
 * checks the other two. Because the animation callback and both onPostExecute calls run on the
 * main thread, only the last of them sees all three flags true and calls goToHomePage. That method
 * hands the menus to PagerActivity and closes the splash. On any error a dialog is shown, that
 * flag stays false, and the screen never advances.
 */
package com.welratra.portal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welratra.portal.domain.ShareData;
import com.welratra.portal.domain.TitleBean;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.portal.utils.LogUtil;
import com.welratra.portal.utils.PromptManager;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class WelcomeActivty extends Activity {
	private ArrayList<TitleBean> menus;
	private SharedPreferences sp;
	/**
	 * These are the three completion flags. goToHomePage runs only once all of them are true.
	 */
	private boolean aniCompleted=false,dataCompleted=false,shareDataCompleted=false;
	private Animation.AnimationListener listener=new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			aniCompleted=true;
			if (shareDataCompleted&&dataCompleted) {
				goToHomePage();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		this.initData();
		View view = this.findViewById(R.id.welcome_layout);
		AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
		anim.setDuration(3000);
		view.startAnimation(anim);
		anim.setAnimationListener(this.listener);
	}
	private void initData() {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				// The query string given to execute is passed to HttpClientUtil as it stands, with
				// null as the second argument.
				return HttpClientUtil.httpClientGet(params[0], null);
			}

			@Override
			protected void onPostExecute(String result) {
				// An empty body, or the literal text "null", is treated as a network failure.
				// Otherwise the "error" field selects the outcome: 0 is success, 1 and 2 map to
				// specific messages, and any other value maps to the unknown-error message.
				if ((!StringUtils.isEmpty(result)) && !"null".equals(result)) {
					JSONObject jsonObject = JSON.parseObject(result);
					int errorCode = jsonObject.getInteger("error");
					if (errorCode == 0) {
						String data = jsonObject.getString("data");
						 LogUtil.info(WelcomeActivty.class,"data="+data);
						// An empty data field shows no dialog and leaves dataCompleted false, so
						// the splash stays open.
						if (!StringUtils.isEmpty(data)) {
							 // The list is stored as an ArrayList because goToHomePage passes it
							 // as a Serializable intent extra.
							 menus = (ArrayList<TitleBean>) JSON.parseArray(data, TitleBean.class);
							 dataCompleted=true;
							 if(aniCompleted&&shareDataCompleted){
								 goToHomePage();
							 }
						}
					} else if (errorCode == 1) {
						PromptManager.showAlertDialog(WelcomeActivty.this,getResources().getString(R.string.params_error));
					} else if (errorCode == 2) {
						PromptManager.showAlertDialog(WelcomeActivty.this,getResources().getString(R.string.server_error));
					} else {
						PromptManager.showAlertDialog(WelcomeActivty.this,getResources().getString(R.string.unknown_error));
					}
				} else {
					PromptManager.showAlertDialog(WelcomeActivty.this,getString(R.string.bad_network));
				}
			}
		}.execute("m=interface&a=menu");

		 // This is assigned before the share task starts. That task's onPostExecute writes the
		 // settings through sp.
		 sp=getSharedPreferences("config", Context.MODE_PRIVATE);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				return HttpClientUtil.httpClientGet(params[0], null);
			}

			@Override
			protected void onPostExecute(String result) {
				if ((!StringUtils.isEmpty(result)) && !"null".equals(result)) {
					JSONObject jsonObject = JSON.parseObject(result);
					int errorCode = jsonObject.getInteger("error");
					if (errorCode == 0) {
						String data = jsonObject.getString("data");
						 LogUtil.info(WelcomeActivty.class,"share settings received");
						if (!StringUtils.isEmpty(data)) {
							ShareData shareData = JSON.parseObject(data,ShareData.class);
							// The four values are saved to the "config" preferences and also
							// copied into GlobalValues' static fields. Code that reads either
							// place sees them once this handler has run.
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("weixin_app_key", shareData.getWxkey());
							editor.putString("weibo_app_key", shareData.getXlkey());
							editor.putString("redirect_url", shareData.getXlurl());
							editor.putString("wb_secret", shareData.getXlsecret());
							editor.commit();
							GlobalValues.WX_APP_ID=shareData.getWxkey();
							GlobalValues.WB_APP_KEY=shareData.getXlkey();
							GlobalValues.WB_SECRET=shareData.getXlsecret();
							GlobalValues.REDIRECT_URL=shareData.getXlurl();
						}
						// Unlike the menu handler, this flag is set even when data is empty, so
						// missing share settings do not block the splash.
						shareDataCompleted=true;
						 if(aniCompleted&&dataCompleted){
							 goToHomePage();
						 }
					} else if (errorCode == 1) {
						PromptManager.showAlertDialog(WelcomeActivty.this,getString(R.string.params_error));
					} else if (errorCode == 2) {
						PromptManager.showAlertDialog(WelcomeActivty.this,getString(R.string.server_error));
					} else {
						PromptManager.showAlertDialog(WelcomeActivty.this,getString(R.string.unknown_error));
					}
				} else {
					PromptManager.showAlertDialog(WelcomeActivty.this,getString(R.string.bad_network));
				}
			}
		}.execute("m=interface&a=getShareSet");
	}

	/**
	 * This is reached only after dataCompleted is set, so menus is non-null here. finish removes
	 * the splash, so pressing back in PagerActivity does not return to it.
	 */
	private void goToHomePage() {
		 Intent intent=new Intent();
		 intent.setClass(this, PagerActivity.class);
		intent.putExtra("menus", menus);
		 startActivity(intent);
		 finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
