/*
 * Downloads one remote image to external storage as a hand-run test. downloadImage resolves the
 * URL, sends a GET with connect and read timeouts, and on status 200 copies the body in 1024-byte
 * chunks to the path from getImagePath. Any exception fails the test after the streams are closed.
 */
package com.welratra.portal.test;

import android.os.Environment;
import android.test.AndroidTestCase;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Test extends AndroidTestCase {

	public void test() {
		// The URL contains "http:", so it is used as given, and the saved file is named after the
		// text after its last slash.
		downloadImage("http://g1.ykimg.com/1100641F4652F85130F68E08BD8A988E63DF01-E88C-5466-16F0-478060795C8E");
		
	}
	
	private void downloadImage(String imageUrl) {
		
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		File file = null;

		try {
			// The storage check only logs; the download goes ahead either way.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {// 判断SDcard是够存在
				Log.d("TAG", "monted sdcard");
			} else {
				Log.d("TAG", "has no sdcard");
			}

			// 相对地址时补全为完整的url
			String urlStr;
			// contains() passes any string with "http:" or "https:" anywhere in it; anything else,
			// such as "/a.jpg", is appended after the PhotoWallFalls base path.
			if (imageUrl.contains("http:") || imageUrl.contains("https:")) {
				urlStr = imageUrl;
			} else {
				urlStr = "http://images.portal.example/PhotoWallFalls" + imageUrl;
			}
			
			HttpClient httpClient = new DefaultHttpClient();// HttpGet连接对象
			HttpGet httpRequest = new HttpGet(urlStr);
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
        	int timeoutConnection = 5000;
        	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        	// Set the default socket timeout (SO_TIMEOUT) 
        	// in milliseconds which is the timeout for waiting for data.
        	int timeoutSocket = 3000;
        	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        	httpRequest.setParams(httpParameters);
			// The connect wait is 5 s and each read waits 3 s. A timeout throws, is caught below
			// and fails the test.
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int code = httpResponse.getStatusLine().getStatusCode();
			// Any other status writes nothing, leaves file null and still lets the test pass.
			if (code == HttpStatus.SC_OK) {
				InputStream inputStream = httpResponse.getEntity().getContent();
				bis = new BufferedInputStream(inputStream);
				file = new File(getImagePath(imageUrl));
				bos = new BufferedOutputStream(new FileOutputStream(file));
				byte[] b = new byte[1024];
				int len;
				while ((len = bis.read(b)) != -1) {
					bos.write(b, 0, len);
					bos.flush();
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("errormsg");
			// fail() throws from inside the catch, so the finally block still closes both streams
			// before the failure leaves the method.
			fail("errormsg: " + e);
		}finally {
			// Each close has its own try, so one failing close does not skip the other.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// A copy that stopped partway failed the test above, so a printed path is a whole file.
		if (file != null) {
			System.out.println("imageFile=" + file.getPath());
		}

	}
	
  /**
   * Example: ".../pics/a.jpg" gives "a.jpg" inside external storage's PhotoWallFalls folder; a URL
   * with no slash gives lastIndexOf -1, so the whole string becomes the name. The folder is
   * created here if it is missing.
   */
  private String getImagePath(String imageUrl) {
		
		int lastSlashIndex = imageUrl.lastIndexOf("/");
		String imageName = imageUrl.substring(lastSlashIndex + 1);
		String imageDir = Environment.getExternalStorageDirectory().getPath()
				+ "/PhotoWallFalls/";
		File file = new File(imageDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		String imagePath = imageDir + imageName;
		return imagePath;
	}
  
}
