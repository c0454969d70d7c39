/*
 * Collects a demand from six text fields and posts it as a multipart form to the addDemand
 * service, tagged with the username stored in the "config" preferences. A commit click checks that
 * all six fields are non-empty, copies their text into fields and asks for confirmation.
 * Confirming starts CommitHandler on a new thread, which sends the request, reads the JSON reply
 * and shows a toast on the UI thread chosen by its error value. The home button opens
 * SupplyActivity.
 */
package com.tordero.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welratra.sjmeishi.R;
import com.tordero.assist.BaseApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitDemandActivity extends Activity implements View.OnClickListener {
	TextView commit;
	EditText addres, price, unit, number, timer, require;
	/**
	 * Snapshot of the form taken on each commit click; the worker thread reads these, not the
	 * EditTexts, so it sends the text as it was at the latest click.
	 */
	String addres1, price1, unit1, number1, timer1, require1, telname;
	String error;
	/**
	 * Built once per instance from BaseApp values; the tel parameter is appended per request.
	 */
	String mAddDemandURL = BaseApp.APP_SERVICE
			+ "index.php?m=Interface&a=addDemand&tenantid="
			+ BaseApp.Tenantid + "";
	ImageView homebutton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commit_demand);
		SharedPreferences shared = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Null when no username is stored; string concatenation in CommitHandler then sends the
		// text null as tel.
		telname = shared.getString("username", null);

		initUi();
	}

	private void initUi() {
		commit = (TextView) findViewById(R.id.commit);
		addres = (EditText) findViewById(R.id.addres);
		price = (EditText) findViewById(R.id.price);
		unit = (EditText) findViewById(R.id.unit11);
		number = (EditText) findViewById(R.id.number);
		timer = (EditText) findViewById(R.id.timer);
		require = (EditText) findViewById(R.id.require);
		homebutton = (ImageView) findViewById(R.id.homebutton);
		homebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(CommitDemandActivity.this, SupplyActivity.class);
				// This activity is not finished, so it stays on the back stack under
				// SupplyActivity.
				startActivity(intent);

			}
		});

		commit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			addres1 = addres.getText().toString();
			price1 = price.getText().toString();
			unit1 = unit.getText().toString();
			number1 = number.getText().toString();
			timer1 = timer.getText().toString();
			require1 = require.getText().toString();
			// Only exact empty strings are rejected; a field holding only spaces passes.
			if (!"".equals(addres1) && !"".equals(price1) && !"".equals(unit1)
					&& !"".equals(number1) && !"".equals(timer1)
					&& !"".equals(require1)) {
				commitDialog();
			} else {
				Toast.makeText(getApplicationContext(), R.string.perfect_your_info, Toast.LENGTH_LONG)
						.show();

			}
			break;

		default:
			break;
		}

	}

	private void commitDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提交")
				.setMessage("您确定要提交吗")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// The request runs off the main thread; each confirmation starts its own
						// thread, so confirming twice sends two requests.
						Thread registerThread = new Thread(new CommitHandler());

						registerThread.start();

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();

	}

	/**
	 * Reads one byte at a time until read() returns -1, then decodes the collected bytes with the
	 * platform default charset.
	 */
	public static String inputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i = -1;
		while ((i = is.read()) != -1) {
			baos.write(i);
		}
		return baos.toString();
	}

	class CommitHandler implements Runnable {
		public void run() {
			HttpClient httpClient = new DefaultHttpClient();
			// The username goes in the query string; the form values go in the multipart body.
			HttpPost httpPost = new HttpPost(mAddDemandURL + "&tel=" + telname);
			// hold a mime multi part Entity
			MultipartEntity reqEntity = new MultipartEntity();
			try {
				StringBody addres = new StringBody(addres1,
						Charset.forName("UTF-8"));
				StringBody price = new StringBody(price1,
						Charset.forName("UTF-8"));
				StringBody unit = new StringBody(unit1, Charset.forName("UTF-8"));
				StringBody number = new StringBody(number1,
						Charset.forName("UTF-8"));
				StringBody timer = new StringBody(timer1,
						Charset.forName("UTF-8"));
				StringBody require = new StringBody(require1,
						Charset.forName("UTF-8"));

				// Part names differ from the field names: the address field is sent as name, timer
				// as deadline and require as demand.
				reqEntity.addPart("name", addres);
				reqEntity.addPart("price", price);
				reqEntity.addPart("unit", unit);
				reqEntity.addPart("number", number);
				reqEntity.addPart("deadline", timer);
				reqEntity.addPart("demand", require);
				httpPost.setEntity(reqEntity);
				HttpResponse response = httpClient.execute(httpPost);
				System.out.println("executing: " + httpPost.getRequestLine());
				HttpEntity responseEntity = response.getEntity();
				System.out.println(response.getStatusLine());

				String content = inputStream2String(responseEntity.getContent());
				if (responseEntity != null) {
					System.out.println("Response content: " + content);
				}
				try {
					JSONObject jsonobj = new JSONObject(content);
					error = jsonobj.getString("error");

					// The service reports success with error equal to "0"; any other value gives
					// the complete-your-info toast, and a reply without an error key throws
					// JSONException and shows no toast.
					if ("0".equals(error)) {
						// Toasts go through runOnUiThread because this code runs on the worker
						// thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "已提交", Toast.LENGTH_LONG)
										.show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),
										"请您完善信息", Toast.LENGTH_LONG)
										.show();
							}
						});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				httpClient.getConnectionManager().shutdown();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
}
