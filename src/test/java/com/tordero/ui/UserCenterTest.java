/*
 * Checks login through the sliding menu's user entry, the user center, and the screens it opens.
 * These are about, comment, share, favourites, merchant management, profile editing with avatar
 * upload, and demand publishing. openEntry taps the user entry, which starts LoginActivity while
 * no username is stored and AdminCenterActivity once one is; loginAs stores it directly to skip
 * the login screen. Gallery picks are imitated by a RoboCursor and an input stream registered for
 * a content URI, then answered as the picker's result. read fetches files back from the stub
 * server, so the checks compare what was uploaded.
 */
package com.tordero.ui;

import static com.tordero.ui.MarketTest.row;
import static com.tordero.ui.MarketTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tordero.assist.BaseApp;
import com.tordero.login.LoginActivity;
import com.welratra.portal.AppTestCase;
import com.welratra.portal.activity.CommentActivity;
import com.welratra.portal.activity.PagerActivity;
import com.welratra.portal.activity.ShareActivity_1;
import com.welratra.sjmeishi.R;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login through the sliding menu's user entry, and the user center's screens. */
public class UserCenterTest extends AppTestCase {

	@Test
	public void loginOpensTheCenterAndLogoutEndsIt() {
		PagerActivity home = startHome();
		// Nothing is stored yet, so the user entry starts the login screen.
		LoginActivity login = openEntry(home, LoginActivity.class);
		login.findViewById(R.id.login_btn).performClick();
		// Empty fields are answered with a toast before anything is sent.
		assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_phone, USER);
		type(login, R.id.login_password, "000000");
		login.findViewById(R.id.login_btn).performClick();
		// The server refuses the wrong password, so its toast is waited for.
		waitFor("the refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.login_password, USER_PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		// A successful login finishes the login screen.
		waitFor("the login", login::isFinishing);
		assertEquals(USER, home.getSharedPreferences("config", Context.MODE_PRIVATE).getString("username", null));

		// With the phone stored, the same entry now starts the center.
		AdminCenterActivity center = openEntry(home, AdminCenterActivity.class);
		assertEquals(USER, text(center, R.id.textView1));
		assertEquals("男", text(center, R.id.textView4));
		center.findViewById(R.id.right_btn).performClick();
		// The logout asks for confirmation first.
		confirm();
		waitFor("the logout", () -> shadowOf(center).peekNextStartedActivity() != null);
		follow(center, LoginActivity.class);
		// Logout removes the stored username.
		assertNull(home.getSharedPreferences("config", Context.MODE_PRIVATE).getString("username", null));
		openEntry(home, LoginActivity.class);
	}

	@Test
	public void centerEntries() {
		AdminCenterActivity center = center();
		center.findViewById(R.id.about_btn).performClick();
		assertEquals(center.getString(R.string.app_name), text(follow(center, AboutActivity.class), R.id.about_name));
		started(center, R.id.pinglunlayout, CommentActivity.class);
		started(center, R.id.sharelayout, ShareActivity_1.class);

		center.findViewById(R.id.shoucanglayout).performClick();
		ListView favourites = follow(center, CollectActivity.class).findViewById(R.id.collect_list);
		// The list holds exactly the two seeded favourites, with no header or footer.
		waitFor("the favourites", () -> favourites.getAdapter().getCount() == 2);
		assertEquals("新鲜蔬菜批发 13号", row(favourites, 0, R.id.name));
		assertEquals("厨艺教学 第13集", row(favourites, 1, R.id.name));

		// the merchant comes on a thread of its own (the center's supply list came before the favourites)
		waitFor("the merchant", () -> center.merchantError != null);
		// merchantWaitsForItsData shows this tap starts nothing while the merchant data is still
		// missing, hence the wait above.
		center.findViewById(R.id.suppuly_btn).performClick();
		MerchantManageActivity merchant = follow(center, MerchantManageActivity.class);
		assertEquals("张记海鲜批发行", text(merchant, R.id.merchant_name));
		ListView supplies = merchant.findViewById(R.id.merchant_supply_list);
		// The supply list has no header: its three items start at position 0.
		assertEquals(3, supplies.getAdapter().getCount());
		assertEquals("张记海鲜 3号", row(supplies, 0, R.id.name));
	}

	@Test
	public void profileAndAvatarReachTheServer() throws Exception {
		AdminCenterActivity center = center();
		center.findViewById(R.id.imageView).performClick();
		AdminInformationActivity info = follow(center, AdminInformationActivity.class);
		info.findViewById(R.id.right_btn).performClick();
		// Sending with the nickname empty is refused with the fill-in prompt.
		assertEquals(info.getString(R.string.perfect_your_info), ShadowToast.getTextOfLatestToast());
		type(info, R.id.nickname, "王五");
		info.findViewById(R.id.radioButton2).performClick();
		info.findViewById(R.id.right_btn).performClick();
		confirm();
		waitFor("the profile sent", () -> "已提交".equals(ShadowToast.getTextOfLatestToast()));
		// The login answer's data is used to read back what the server stored.
		JSONObject profile = api("login", "tel", USER, "password", USER_PASSWORD).getJSONObject("data");
		assertEquals("王五", profile.getString("nickname"));
		assertEquals("女", profile.getString("sex"));

		// the gallery hands back a real small picture: its copy is uploaded, the picture stays as it was
		byte[] original = read("upload/any.png");
		File picture = picture(info, original);
		pick(info, picture.getPath());
		// The upload completes before the toast is read, with no wait.
		assertEquals(info.getString(R.string.upload_complete), ShadowToast.getTextOfLatestToast());
		// The upload button's text is back to the gallery prompt.
		assertEquals("从相册选择", text(info, R.id.upload));
		assertArrayEquals(original, Files.readAllBytes(picture.toPath()));
		// The server's copy under the user's phone equals the app's cache copy, upload.jpg.
		assertArrayEquals(Files.readAllBytes(new File(info.getCacheDir(), "upload.jpg").toPath()), read("upload/face/" + USER + ".png"));
	}

	@Test
	public void avatarCameraAndFailures() throws Exception {
		loginAs(USER);
		// Built directly with the username extra, without going through the center.
		AdminInformationActivity info = Robolectric.buildActivity(AdminInformationActivity.class,
				new Intent().putExtra("username", USER)).setup().get();
		// Mounted external storage lets the photo button start the camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		info.findViewById(R.id.takephoto).performClick();
		// A cancelled camera result comes first; the screen stays in use afterwards.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// the camera hands back a thumbnail only
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		info.findViewById(R.id.takephoto).performClick();
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The thumbnail in the "data" extra is shown as is, the same Bitmap object.
		assertSame(photo, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.admin_portrait)).getDrawable()).getBitmap());

		// The cursor row holds a null path and no stream is registered.
		pick(info, null); // a picture without a file
		assertEquals(info.getString(R.string.pic_invalied), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		File picture = picture(info, read("upload/any.png"));
		// With the server stopped, the upload fails and shows a toast.
		server.stop();
		pick(info, picture.getPath());
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
	}

	private static File picture(Activity activity, byte[] bytes) throws Exception {
		// Every call overwrites the same face.png in the activity's cache directory.
		File picture = new File(activity.getCacheDir(), "face.png");
		Files.write(picture.toPath(), bytes);
		return picture;
	}

	/** Picks a picture of the given file path from the gallery. */
	private static void pick(Activity info, String path) throws Exception {
		Uri uri = Uri.parse("content://gallery/face");
		RoboCursor cursor = new RoboCursor();
		// A single DATA column answers the app's query for the picked URI with the file path.
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { path } });
		shadowOf(info.getContentResolver()).setCursor(uri, cursor);
		// A stream is registered only when there is a file to open.
		if (path != null) {
			shadowOf(info.getContentResolver()).registerInputStream(uri, new FileInputStream(path));
		}
		info.findViewById(R.id.upload).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		// The picker intent the upload tap started is answered with the URI, as a gallery would.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void merchantWaitsForItsData() {
		loginAs(USER);
		PagerActivity home = startHome();
		AdminCenterActivity center;
		// Inside the block, the supply tap must start nothing and the center must stay open.
		synchronized (server) { // the server answers nothing meanwhile
			center = openEntry(home, AdminCenterActivity.class);
			center.findViewById(R.id.suppuly_btn).performClick();
			assertNull(shadowOf(center).getNextStartedActivity());
			assertFalse(center.isFinishing());
		}
		waitFor("the merchant and its supplies", () -> {
			// Tapped again on every poll, since a tap made before the data is in starts nothing.
			center.findViewById(R.id.suppuly_btn).performClick();
			return shadowOf(center).peekNextStartedActivity() != null;
		});
		assertEquals("张记海鲜批发行", text(follow(center, MerchantManageActivity.class), R.id.merchant_name));
	}

	@Test
	public void publishedDemandShowsInTheDemandList() {
		AdminCenterActivity center = center();
		center.findViewById(R.id.supplylayout).performClick();
		SupplyActivity publish = follow(center, SupplyActivity.class);
		publish.findViewById(R.id.supply_demand_btn).performClick();
		CommitDemandActivity commit = follow(publish, CommitDemandActivity.class);
		int[] fields = { R.id.addres, R.id.price, R.id.unit11, R.id.number, R.id.timer, R.id.require };
		String[] values = { "求购鲜虾 50斤", "60元/斤", "斤", "50", "2024-09-01", "活虾，每天早上送到店" };
		// Only the first five fields are filled, so the empty requirement triggers the prompt.
		for (int i = 0; i < 5; i++) {
			type(commit, fields[i], values[i]);
		}
		commit.findViewById(R.id.commit).performClick(); // the last field is empty
		assertEquals(commit.getString(R.string.perfect_your_info), ShadowToast.getTextOfLatestToast());
		type(commit, fields[5], values[5]);
		commit.findViewById(R.id.commit).performClick();
		confirm();
		waitFor("the demand sent", () -> "已提交".equals(ShadowToast.getTextOfLatestToast()));
		// The home button leads back to SupplyActivity.
		started(commit, R.id.homebutton, SupplyActivity.class);

		ListView demands = MarketTest.list(openCategory(50));
		// The new demand is on top at position 1, under the header.
		assertEquals("求购鲜虾 50斤", row(demands, 1, R.id.name));
		// The row shows the requirement text in its addres view.
		assertEquals("活虾，每天早上送到店", row(demands, 1, R.id.addres));
	}

	private static AdminCenterActivity center() {
		loginAs(USER);
		return openEntry(startHome(), AdminCenterActivity.class);
	}

	/** Taps the user entry of the sliding menu and starts the screen it asks for. */
	private static <T extends Activity> T openEntry(PagerActivity home, Class<T> type) {
		// The title's left button opens the sliding menu; it is tapped only when the user entry is
		// not already shown.
		if (!home.findViewById(R.id.jtv_userCenter).isShown()) {
			home.findViewById(R.id.jbt_title_left).performClick();
		}
		home.findViewById(R.id.jtv_userCenter).performClick();
		return follow(home, type);
	}

	private static void confirm() {
		// Taps the positive button of the latest alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static byte[] read(String path) throws Exception {
		// Fetches a file under the app's service base from the stub server, both seeded files and
		// uploaded ones.
		return new URL(BaseApp.APP_SERVICE + path).openStream().readAllBytes();
	}
}
