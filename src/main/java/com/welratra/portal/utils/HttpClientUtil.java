/*
 * Builds interface URLs from the static BaseApp.APP_SERVICE, so BaseApp.onCreate must run first.
 * Each call creates its own DefaultHttpClient and shuts its connection manager down before
 * returning.
 */
package com.welratra.portal.utils;

import com.tordero.assist.BaseApp;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 访问服务端接口的工具类，地址为 BaseApp.APP_SERVICE + "index.php?" + query
 */
public class HttpClientUtil {

	/**
	 * 以GET方式请求接口
	 * @param query 接口参数，如 "m=interface&a=menu"
	 * @param params 其余参数，值经过URL编码后拼在query后面；值为null时发送空值；params可为null
	 * @return 服务端返回的内容，网络出错或状态码不是200时返回null
	 */
	public static String httpClientGet(String query, Map<String, String> params) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// APP_SERVICE ends with "/", so the result looks like base +
			// "index.php?m=interface&a=login".
			StringBuilder url = new StringBuilder(BaseApp.APP_SERVICE).append("index.php?").append(query);
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					String value = entry.getValue() == null ? "" : entry.getValue();
					// Only values are encoded; keys go in as written. For example, tel "138 0"
					// becomes "&tel=138+0". HashMap entries arrive in no fixed order.
					url.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			HttpGet httpGet = new HttpGet(url.toString());
			HttpParams httpParameters = new BasicHttpParams();
			// The connect timeout is 5 s and the socket read timeout is 10 s; a timeout ends in
			// the catch and returns null.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			httpGet.setParams(httpParameters);
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including after the body string has been read.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * 以multipart方式上传参数和文件，文件的表单名为"file"
	 * @return 服务端返回的内容
	 */
	public static String uploadFile(String query, Map<String, String> params, File file) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Unlike the GET helper, no timeouts are set, the status code is not checked, and
			// IOExceptions propagate to the caller.
			HttpPost httpPost = new HttpPost(BaseApp.APP_SERVICE + "index.php?" + query);
			MultipartEntity reqEntity = new MultipartEntity();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					String value = entry.getValue() == null ? "" : entry.getValue();
					reqEntity.addPart(entry.getKey(), new StringBody(value, Charset.forName("UTF-8")));
				}
			}
			// The file part is added after all the string parts.
			reqEntity.addPart("file", new FileBody(file));
			httpPost.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(httpPost);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
