/*
 * Sends a file as the single multipart part "file" in a POST to a full URL, and returns the
 * response body read as UTF-8.
 */
package com.tordero.upload;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 以 multipart 方式上传文件，返回服务器的应答。
 */
public class PostFile {

	public static String uploadFile(File file, String url) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity reqEntity = new MultipartEntity();
		reqEntity.addPart("file", new FileBody(file));
		httpPost.setEntity(reqEntity);
		// The status code is not checked, so an error page comes back as text; IOExceptions reach
		// the caller.
		HttpResponse response = httpClient.execute(httpPost);
		String result = EntityUtils.toString(response.getEntity(), "UTF-8");
		// Shutdown happens only after the entity has been fully read into the string.
		httpClient.getConnectionManager().shutdown();
		return result;
	}
}
