/*
 * Collects a nickname, sex and portrait for the user passed in as "username", and sends them to
 * the server in two independent flows. The commit button checks that the nickname is not blank and
 * asks for confirmation. It then runs CommitHandler1 on a new thread, which saves the fields to
 * the "config" preferences, posts them as a multipart form and reports the server's "error" code
 * through a toast on the UI thread. The two photo buttons start the camera or the content picker,
 * and onActivityResult tells the results apart by request code. A picked jpg/png is shown,
 * downsampled into a cache copy by saveBefore/saveJPGE_After, and handed to PostFile.uploadFile
 * together with the tel read from preferences.
 */
package com.tordero.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welratra.sjmeishi.R;
import com.tordero.assist.BaseApp;
import com.tordero.upload.PostFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

public class AdminInformationActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "uploadImage";
	/**
	 * The tel query parameter is left off here and appended per upload in onActivityResult.
	 */
	private static String requestURL = BaseApp.APP_SERVICE
			+ "index.php?m=interface&a=uploadFace&tenantid=" + BaseApp.Tenantid;// 上传服务器的路径

	RadioGroup radioGroup;
	RadioButton rb1, rb2;
	EditText nickname;
	Button takephoto, upload;
	/**
	 * telname comes from the "username" extra; it is stored under "username" in preferences and
	 * sent as the "tel" form part.
	 */
	String telname, sex;
	Uri uri;
	ImageView image;
	private String picPath = null;
	String mProfileURL = BaseApp.APP_SERVICE + "index.php?m=Interface&a=perfect&tenantid="
			+ BaseApp.Tenantid;
	/**
	 * Written by CommitHandler1 on its background thread with the last "error" value it parsed.
	 */
	String error;// 服务器返回的json中的error状态码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_information);
		Bundle bundle = getIntent().getExtras();
		// getExtras() and the "username" extra are required; without extras bundle is null and
		// onCreate throws.
		telname = bundle.getString("username");
		initView();

	}

	private void initView() {

		Button takephoto = (Button) this.findViewById(R.id.takephoto);
		Button upload = (Button) this.findViewById(R.id.upload);
		TextView right_btn = (TextView) findViewById(R.id.right_btn);
		right_btn.setText(R.string.commit);
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nick = nickname.getText().toString().trim();
				if ("".equals(nick)) {
					Toast.makeText(getApplicationContext(),
							R.string.perfect_your_info, Toast.LENGTH_LONG)
							.show();
				} else {
					// 设置修改信息的对话框
					commitDialog();
				}
			}
		});
		image = (ImageView) this.findViewById(R.id.admin_portrait);

		nickname = (EditText) this.findViewById(R.id.nickname);
		radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
		rb1 = (RadioButton) this.findViewById(R.id.radioButton1);
		// rb1 is checked before the change listener is attached, so the listener does not fire
		// here, and the next line has to seed sex explicitly.
		rb1.setChecked(true);
		sex = rb1.getText()
				.toString();// 默认的性别。
		rb2 = (RadioButton) this.findViewById(R.id.radioButton2);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// sex stores the radio button's displayed label rather than its id, so the
						// label text is what gets saved and posted.
						switch (checkedId) {
						case R.id.radioButton1:
							sex = rb1.getText().toString();
							break;
						case R.id.radioButton2:
							sex = rb2.getText().toString();
							break;
						}
					}
				});

		takephoto.setOnClickListener(this);
		upload.setOnClickListener(this);
	}

	/**
	 * Reads one byte at a time until -1 and decodes the whole buffer with the platform default
	 * charset; an empty stream yields "".
	 */
	public static String inputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i = -1;
		while ((i = is.read()) != -1) {
			baos.write(i);
		}
		return baos.toString();
	}

	@Override
	public void onClick(View v) {
		// The picker branch fills in this bare Intent, while the camera branch replaces it with a
		// capture intent.
		Intent upload_intent = new Intent();
		switch (v.getId()) {
		case R.id.takephoto:
			// Recycles the previous camera thumbnail before a new capture, so only one such bitmap
			// is held at a time.
			destoryBimap();
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
				upload_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(upload_intent, cameraCode);
			} else {
				Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.upload:
			upload_intent.setType("image/*");
			upload_intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(upload_intent, selectCode);
			break;
		}

	}

	private void commitDialog() {
		// 对话框
		new AlertDialog.Builder(this).setTitle("提交").setMessage("您确定要提交吗")
				.setPositiveButton("确定",// 设置“确定”按钮
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The HTTP post runs on its own thread; CommitHandler1 returns its
								// results to the UI with runOnUiThread because toasts must be
								// shown there.
								Thread registerThread = new Thread(
										new CommitHandler1());
								registerThread.start();

							}
						})
				// 设置“取消”按钮
				.setNegativeButton("取消",// 添加取消
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	// 提交用户信息1
	class CommitHandler1 implements Runnable {
		@Override
		public void run() {
			try {
				String nick = nickname.getText().toString();
				// 先存储在sp中，
				SharedPreferences settings = getSharedPreferences("config", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("username", telname);
				editor.putString("nickname", nick);
				editor.putString("usersex", sex);
				editor.commit();

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(mProfileURL);
				MultipartEntity reqEntity = new MultipartEntity();

				StringBody nicknameBody = new StringBody(nick,
						Charset.forName("UTF-8"));

				StringBody sexBody = new StringBody(sex,
						Charset.forName("UTF-8"));
				StringBody telBody = new StringBody(telname,
						Charset.forName("UTF-8"));
				// Form part names are tel, nickname and sex, each encoded as a UTF-8 string body.
				reqEntity.addPart("tel", telBody);
				reqEntity.addPart("nickname", nicknameBody);
				reqEntity.addPart("sex", sexBody);

				httpPost.setEntity(reqEntity);

				HttpResponse response = httpClient.execute(httpPost);

				System.out.println("executing: "
						+ httpPost.getRequestLine().toString());
				HttpEntity responseEntity = response.getEntity();
				System.out.println(response.getStatusLine());
				// 得到服务器的json对象里面的状态码，sucess
				String content = inputStream2String(responseEntity.getContent());
				try {
					JSONObject jsonobj = new JSONObject(content);
					// Android's getString also turns a numeric 0 into "0", so either form counts
					// as success; a missing "error" key throws JSONException, which is only
					// logged, and no toast appears.
					error = jsonobj.getString("error");
					if ("0".equals(error)) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "已提交",
										Toast.LENGTH_LONG).show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "请您完善信息",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The connection manager is shut down only after the response body has been read
				// into content.
				httpClient.getConnectionManager().shutdown();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	// -------------------------------------------------------------------------------
	private int cameraCode = 2;
	/**
	 * Request codes set by onClick and matched in onActivityResult: picker 1, camera 2. They must
	 * stay distinct, or the results would take the wrong branch.
	 */
	private int selectCode = 1;// 图片选择时传递的结果

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 选择图片之后调用的方法
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker returns early, so a null data intent is never dereferenced
		// below.
		if (resultCode != RESULT_OK) { // 取消拍照或选图时没有结果
			return;
		}

		if (selectCode == requestCode) {
			try {
				uri = data.getData(); // 获得图片的uri
			} catch (Exception e) {
			}

			Log.i(TAG, "uri = " + uri);

			try {

				String[] projection = { MediaStore.Images.Media.DATA };
				// Querying the DATA column turns the content uri into a filesystem path. A null
				// cursor means the provider gave no answer, and the user sees the invalid-picture
				// alert.
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				if (cursor != null) { // 如果手机上可以找到这个图片
					ContentResolver cr = this.getContentResolver();
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index); // 获得用户选择的图片的路径

					// The suffix test is case-sensitive: "a.png" passes, but "a.JPG" falls to
					// alert().
					if (path != null && (path.endsWith("jpg") || path.endsWith("png"))) {
						picPath = path;
						Bitmap bitmap = BitmapFactory.decodeStream(cr
								.openInputStream(uri));
						image.setImageBitmap(bitmap); // 设置到imageview上
						// 如果不采用相机拍照，则需要先将图片转化成切割图片，把切割之后的图片上传
						File file = new File(saveBefore(picPath));
						if (file != null) {
							// 获取经过压缩剪切的上传图片，并获取上传路径的url地址，
							SharedPreferences settings = getSharedPreferences(
									"config", MODE_MULTI_PROCESS);
							// If preferences hold no "username", string concatenation appends
							// "&tel=null" to the upload URL.
							String telname = settings
									.getString("username", null);
							Toast.makeText(getApplicationContext(), R.string.begin_upload,
									Toast.LENGTH_LONG).show();
							String request = PostFile.uploadFile(file,
									requestURL + "&tel=" + telname);
							Toast.makeText(getApplicationContext(), R.string.upload_complete,
									Toast.LENGTH_LONG).show();

							upload.setText(request);
						}
					} else {
						alert();
					}
				} else {
					alert();
				}
			} catch (IOException e) { // 读图或上传失败
				// Only IOException gets a failure toast; any other exception below is swallowed
				// silently.
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_LONG).show();
			} catch (Exception e) {

			}
			super.onActivityResult(requestCode, resultCode, data);
		}

		else if (cameraCode == requestCode) {
			// Without an output uri, the capture result delivers a small thumbnail bitmap in the
			// "data" extra, and it is kept in photo so destoryBimap can recycle it.
			Bundle b = data.getExtras();
			photo = (Bitmap) b.get("data");
			image.setImageBitmap(photo); // 设置到imageview上

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			Uri uri = data.getData();
			Log.i(TAG, "uri = " + uri);

			try {

				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				if (cursor != null) { // 如果手机上可以找到这个图片
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index); // 获得用户选择的图片的路径

					// The camera branch only records picPath when the result uri resolves to a
					// path; nothing is uploaded on this path.
					if (path != null) {
						picPath = path;
					}
				}

			} catch (Exception e) {

			}
		}

	}

	private void alert() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.warning).setMessage(R.string.pic_invalied)
				.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the warning clears picPath, dropping any previously accepted
						// path.
						picPath = null;
					}
				}).create();
		dialog.show();

	}

	Bitmap photo;

	/**
	 * 销毁掉之前的对象
	 */
	private void destoryBimap() {
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			// Nulled after recycle so a recycled bitmap is never checked or reused.
			photo = null;
		}
	}

	// 对图片进行压缩，压缩后的副本存到缓存目录，原图不动。
	public String saveBefore(String croppedPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth/outHeight without allocating pixels; the flag is
		// reset so the second decode returns a real bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(croppedPath, options);
		options.inJustDecodeBounds = false;
		int be = (int) (options.outHeight / (float) 200);
		// A sample size of 4 divides each side by 4: for example, 3264x2448 decodes to 816x612,
		// one sixteenth of the pixels.
		options.inSampleSize = 4;// 修改处理大小。
		Bitmap bitmap2 = BitmapFactory.decodeFile(croppedPath, options);
		// Every call overwrites the same cache file, upload.jpg.
		return saveJPGE_After(bitmap2, new File(getCacheDir(), "upload.jpg").getPath());// 压缩后的副本
	}

	/**
	 * Writes bitmap as a quality-100 JPEG to imagePath and returns that path whether or not the
	 * write succeeded, because exceptions are only logged.
	 */
	public String saveJPGE_After(Bitmap bitmap, String imagePath) {
		File imgFile = new File(imagePath);
		try {
			FileOutputStream out = new FileOutputStream(imgFile);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imagePath;
	}
}
