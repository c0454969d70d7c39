/*
 * Robolectric tests of the two share screens: ShareActivity shares an item given by pid and type,
 * and ShareActivity_1 shares whatever the user types. Every share goes through pick, which opens
 * the title bar's share dialog, taps one mode (0 SMS, 1 WeChat, 2 Moments, 3 Weibo) and returns
 * the intent that tap started, or null when the screen refused. install makes WeChat or Weibo
 * present, so the same screen is checked with each app first missing and then installed, and
 * handed reduces the resulting intent to its package, scene and text. The first test also checks
 * the server, reading a video's share count before and after a share.
 */
package com.welratra.portal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.tordero.login.LoginActivity;
import com.tordero.ui.AdminCenterActivity;
import com.welratra.portal.activity.MediaDetailActivity;
import com.welratra.portal.activity.ShareActivity;
import com.welratra.portal.activity.ShareActivity_1;
import com.welratra.portal.view.XListView;
import com.welratra.sjmeishi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing an item (ShareActivity) and free text (ShareActivity_1). */
public class ShareTest extends AppTestCase {

	/**
	 * The editor's text for the video with pid 13, reached both from the video detail screen and
	 * by building the share screen with pid 13 directly.
	 */
	private static final String TEXT = "我发现了一条好内容：“厨艺教学 第13集”，快来看看吧！";

	/** Video detail -> share: the server's text, WeChat hand-over, the count after a round trip. */
	@Test
	public void videoSharedToWeChatCountsOnServer() {
		loginAs(USER);
		XListView list = videos();
		assertEquals("2分享", shareNum(list));
		row(list).performClick();
		MediaDetailActivity detail = follow((Activity) list.getContext(), MediaDetailActivity.class);
		detail.findViewById(R.id.jiv_media_share).performClick();
		ShareActivity share = follow(detail, ShareActivity.class);
		waitFor("the share text", () -> share.findViewById(R.id.jet_shareInfo) != null);
		assertEquals(TEXT, text(share));
		// WeChat must be installed before the pick, otherwise mode 1 only shows a toast, as the
		// next test shows.
		install("com.tencent.mm");
		assertEquals("com.tencent.mm 0 " + TEXT, handed(pick(share, 1)));
		// Opening the category again rebuilds the row from a new server answer, so the higher
		// count proves that the server counted the share and not only the screen.
		XListView again = videos();
		waitFor("the new count", () -> "3分享".equals(shareNum(again)));
	}

	/** ShareActivity's rules: login first, empty text, SMS, WeChat/Moments/Weibo absent and present, Weibo's answers. */
	@Test
	public void shareModesAndWeiboResponse() {
		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
				new Intent().putExtra("pid", 13).putExtra("type", "video")).setup();
		ShareActivity share = controller.get();
		waitFor("the share text", () -> share.findViewById(R.id.jet_shareInfo) != null);
		// Before login, tapping mode 0 starts the login screen instead of sharing.
		assertEquals(LoginActivity.class.getName(), pick(share, 0).getComponent().getClassName());
		loginAs(USER);
		// The same screen, still open, shares once logged in: mode 0 is an ACTION_SENDTO to
		// "smsto:" carrying the text as sms_body.
		Intent sms = pick(share, 0);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(TEXT, sms.getStringExtra("sms_body"));
		// Modes 1 and 2 both need WeChat, so while it is missing each one only shows a toast and
		// starts nothing.
		for (int mode = 1; mode <= 2; mode++) {
			pick(share, mode);
			assertEquals("您还没有安装微信客户端", ShadowToast.getTextOfLatestToast());
		}
		pick(share, 3);
		assertEquals("微博客户端未安装", ShadowToast.getTextOfLatestToast());
		install("com.tencent.mm");
		// With WeChat installed, mode 2 uses scene 1, where mode 1 used scene 0.
		assertEquals("com.tencent.mm 1 " + TEXT, handed(pick(share, 2)));
		install("com.sina.weibo");
		// Weibo's intent carries no scene extra, so handed shows its -1 default.
		assertEquals("com.sina.weibo -1 " + TEXT, handed(pick(share, 3)));
		String[] answers = { "分享成功", "已取消分享", "分享失败Error Message: 网络异常" };
		// controller.newIntent delivers each errCode to the open screen's onNewIntent: 0 is
		// success, 1 is cancel, and 2 is failure with errMsg appended.
		for (int code = 0; code < 3; code++) {
			controller.newIntent(new Intent().putExtra("errCode", code).putExtra("errMsg", "网络异常"));
			assertEquals(answers[code], ShadowToast.getTextOfLatestToast());
		}
		((EditText) share.findViewById(R.id.jet_shareInfo)).setText("");
		// With the editor emptied, mode 0 starts nothing and a toast asks for text.
		assertEquals(null, pick(share, 0));
		assertEquals("请输入要分享的内容", ShadowToast.getTextOfLatestToast());
	}

	/** An item the server does not know still opens the editor; a picture that can't be read goes to WeChat as text. */
	@Test
	public void unknownItemAndUnreadablePicture() {
		loginAs(USER);
		// The server does not know pid 999, and the image path names no file.
		Intent intent = new Intent().putExtra("pid", 999).putExtra("type", "video").putExtra("imagePath", "/sdcard/none.png");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		waitFor("the editor", () -> share.findViewById(R.id.jet_shareInfo) != null);
		((EditText) share.findViewById(R.id.jet_shareInfo)).setText("好吃");
		install("com.tencent.mm");
		// The unreadable picture is dropped, and WeChat gets only the typed text with scene 0.
		assertEquals("com.tencent.mm 0 好吃", handed(pick(share, 1)));
	}

	/** The user center's share entry opens the free-text share; empty text is refused. */
	@Test
	public void freeTextShareFromUserCenter() {
		loginAs(USER);
		Activity home = startHome();
		home.findViewById(R.id.jtv_userCenter).performClick();
		AdminCenterActivity center = follow(home, AdminCenterActivity.class);
		center.findViewById(R.id.sharelayout).performClick();
		ShareActivity_1 share = follow(center, ShareActivity_1.class);
		// The free-text screen opens with a default prompt rather than an item's text.
		assertEquals("你想分享神马捏。。。", text(share));
		((EditText) share.findViewById(R.id.jet_shareInfo)).setText("");
		// Weibo is not installed yet, so this toast shows that the empty-text check runs before
		// the app check.
		assertEquals(null, pick(share, 3));
		assertEquals("请输入您要分享的内容!", ShadowToast.getTextOfLatestToast());
		((EditText) share.findViewById(R.id.jet_shareInfo)).setText("好吃");
		install("com.sina.weibo");
		assertEquals("com.sina.weibo -1 好吃", handed(pick(share, 3)));
	}

	/** the list of the first video category (13 videos: 10 rows, the cover, header and footer) */
	private static XListView videos() {
		ViewGroup pager = openCategory(31).findViewById(R.id.pager);
		XListView[] list = new XListView[1];
		// The pager may hold several category pages, and the page whose list reaches 13 rows is
		// the video list; waitFor polls until its data has loaded, and the one-element array lets
		// the lambda store the list it found.
		waitFor("the videos", () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				XListView l = pager.getChildAt(i).findViewById(R.id.jxlv_mediaList);
				list[0] = l.getAdapter().getCount() == 13 ? l : list[0];
			}
			return list[0] != null;
		});
		return list[0];
	}

	/** the first video's row (row 0 is the cover) */
	private static View row(XListView list) {
		// Asking the wrapped adapter skips the XListView's header; position 0 there is the cover,
		// so position 1 is the first video.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, null, list);
	}

	private static String shareNum(XListView list) {
		return ((TextView) row(list).findViewById(R.id.jtv_mediaShareNum)).getText().toString();
	}

	private static String text(Activity share) {
		return ((EditText) share.findViewById(R.id.jet_shareInfo)).getText().toString();
	}

	/** what the stand-ins hand over: the app, the WeChat scene (-1: none) and the text */
	private static String handed(Intent i) {
		return i.getPackage() + " " + i.getIntExtra("scene", -1) + " " + i.getStringExtra(Intent.EXTRA_TEXT);
	}

	private static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// Robolectric's package manager then lists the package, so package manager queries made by
		// the share screen find it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Taps the title bar's share button, picks a mode and returns the screen it started, if any. */
	private static Intent pick(Activity share, int mode) {
		share.findViewById(R.id.jvt_title_right).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
		// getNextStartedActivity removes the intent it returns and gives null when nothing was
		// started, so a pick never sees an intent that an earlier pick already took.
		return shadowOf(share).getNextStartedActivity();
	}
}
