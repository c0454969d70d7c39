/*
 * Hand-run checks of HttpClientUtil: one sends a GET for the videoCate request and prints the
 * reply from both the worker and the UI callback, and the other uploads a file with two text
 * parameters. Both return before the request finishes and assert nothing.
 */
package com.welratra.portal.test;

import android.os.AsyncTask;
import android.os.Environment;
import android.test.AndroidTestCase;

import com.welratra.portal.utils.HttpClientUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HttpUtilTest extends AndroidTestCase{
	
	
	public void getTest() {
		String uri = "m=Interface&a=videoCate";
		new AsyncTask<String, Void, String>() {
			protected String doInBackground(String... params) {
				String result = HttpClientUtil.httpClientGet(params[0], null);
				System.out.println("result=" + result);
				return result;
			}
			protected void onPostExecute(String result) {
				System.out.println("result=" + result);
			}
		}.execute(uri);
		
	}
	
	public void uploadTest() {
		new Thread() {
			public void run() {
				Map<String, String> http_params = new HashMap<String, String>();
				http_params.put("hah", "hahahah");
				http_params.put("name", "testuser");
				// Reads from the same PhotoWallFalls folder that Test.getImagePath fills, so the
				// file has to be there already.
				String filePath = Environment.getExternalStorageDirectory().getPath() + "/PhotoWallFalls/03087bf40ad162d9e7ba58a010dfa9ec8a13cd31.jpg";
				File file = new File(filePath);
				
				try {
					String url = "m=Interface&a=test";
					HttpClientUtil.uploadFile(url, http_params, file);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
}
