/*
 * Base of the app's Robolectric tests: a new StubServer is started before each test and stopped
 * after it, and tests may stop and restart it midway. waitFor and settle run the main looper in
 * 100 ms slices with short real sleeps, so the app's background threads can post their results.
 * startHome runs the splash and follows it to PagerActivity; openCategory and pick then tap the
 * sliding menu. follow builds whatever screen the last tap started from its recorded intent, and
 * api queries the server through the app's own HttpClientUtil.
 */
package com.welratra.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welratra.portal.activity.PagerActivity;
import com.welratra.portal.activity.WelcomeActivty;
import com.welratra.portal.domain.TitleBean;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.sjmeishi.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh stub server on the port of the app's base-URL setting for each
 * test, and the ways the program itself moves from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** Seeded users: USER owns a merchant, OTHER has none. */
	protected static final String USER = "13800000001", USER_PASSWORD = "123456", OTHER = "13800000002";

	/**
	 * Replaced on every startServer call, including restarts inside a test, so stopServer stops
	 * the latest one.
	 */
	protected StubServer server;

	@Before
	public void startServer() {
		// The port comes from the app's base-URL resource, so the app's requests reach this
		// server.
		Uri base = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.app_service));
		server = StubServer.start(base.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper and the app's background threads run until the condition holds. */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		// A condition gets 15 seconds of real time.
		long end = System.currentTimeMillis() + 15000;
		try {
			// Boolean.TRUE.equals treats a null result as false.
			while (!Boolean.TRUE.equals(condition.call())) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// Wraps only exceptions from the condition or an interrupted sleep; the AssertionError
			// from fail is an Error and passes through unchanged.
			throw new AssertionError(what, e);
		}
	}

	/** Lets pending work run for a while, for checks that something does not happen. */
	protected static void settle() {
		// 30 rounds of 100 ms move the looper's clock by 3 seconds, with at least 300 ms of real
		// sleep for the background threads.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The splash fetches menus and share keys, fades in and opens the home screen. */
	protected static PagerActivity startHome() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivty.class).setup().get();
		// The splash starts the home screen only after its requests and fade, so it is waited for.
		waitFor("the splash to open the home screen", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		return follow(welcome, PagerActivity.class);
	}

	/** Picks the first menu of the given list style in the sliding menu, as a user would. */
	protected static PagerActivity openCategory(int style) {
		PagerActivity home = startHome();
		settle();
		return pick(home, style);
	}

	/** Picks the first menu of the given list style in the home screen's sliding menu. */
	protected static PagerActivity pick(PagerActivity home, int style) {
		@SuppressWarnings("unchecked")
		List<TitleBean> menus = (List<TitleBean>) home.getIntent().getSerializableExtra("menus");
		for (int i = 0; i < menus.size(); i++) {
			// The first menu with the style is taken, and its index doubles as the adapter
			// position of the tap.
			if (menus.get(i).getListShowStyle() == style) {
				ListView menu = home.findViewById(R.id.jlv_navigationMenu);
				// Opens the sliding menu before the menu item is tapped.
				home.findViewById(R.id.jbt_title_left).performClick();
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				// Lets the picked list start loading before the caller looks at it.
				settle();
				return home;
			}
		}
		throw new AssertionError("no menu of style " + style);
	}

	/** Stores the login the way LoginActivity does (config "username" is the phone). */
	protected static void loginAs(String tel) {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
				.edit().putString("username", tel).commit();
	}

	/** The text of a TextView found under the given view. */
	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		// Searches the whole window, dialogs aside.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** What the server answers to an action with the given parameters. */
	protected static JSONObject api(String action, String... kv) {
		Map<String, String> params = new HashMap<String, String>();
		// Arguments are name and value pairs; an odd count throws on the last name.
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		// Sent as "m=interface&a=" plus the action, with the pairs as parameters, and the answer
		// parsed as JSON.
		return JSON.parseObject(HttpClientUtil.httpClientGet("m=interface&a=" + action, params));
	}

	/** Starts the screen that the given one asked for, as the system would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		// The intent is taken off the queue; if nothing was started it is null and the next line
		// throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the recorded intent, so its extras reach the new screen.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
