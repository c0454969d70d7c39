/*
 * Checks that both trimmed fields are filled, then sends them in a background GET to the login
 * interface. If the response has "error" equal to 0, it stores the phone number as username, plus
 * nickname and sex when a "data" object is present, in the private "config" preferences, and then
 * closes. Any other response shows an error toast.
 */
package com.tordero.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.sjmeishi.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 登录：手机号和密码，成功后把手机号存为 config 中的 username。
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	EditText phone, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		phone = (EditText) findViewById(R.id.login_phone);
		password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.market_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			String tel = phone.getText().toString().trim();
			String pwd = password.getText().toString().trim();
			if ("".equals(tel) || "".equals(pwd)) {
				Toast.makeText(getApplicationContext(), "请输入手机号和密码", Toast.LENGTH_SHORT).show();
			} else {
				login(tel, pwd);
			}
			break;
		// The back button, and any other view given this listener, falls to this case and closes
		// the screen.
		default:
			finish();
			break;
		}
	}

	private void login(final String tel, final String pwd) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				Map<String, String> http_params = new HashMap<String, String>();
				http_params.put("tel", tel);
				http_params.put("password", pwd);
				// The query string arrives through execute as params[0]; the credentials come from
				// the captured final arguments.
				return HttpClientUtil.httpClientGet(params[0], http_params);
			}

			@Override
			protected void onPostExecute(String result) {
				// An empty body or the literal text "null" is treated as a network failure, since
				// httpClientGet returns null on errors.
				if (StringUtils.isEmpty(result) || "null".equals(result)) {
					Toast.makeText(getApplicationContext(), R.string.bad_network, Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject jsonObject = JSON.parseObject(result);
				if (jsonObject.getIntValue("error") == 0) {
					SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
					editor.putString("username", tel);
					JSONObject data = jsonObject.getJSONObject("data");
					if (data != null) {
						editor.putString("nickname", data.getString("nickname"));
						editor.putString("usersex", data.getString("sex"));
					}
					// commit writes synchronously, so the username is stored before finish runs.
					editor.commit();
					Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "手机号或密码错误", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("m=interface&a=login");
	}
}
