/*
 * Checks the start-up path from splash to home screen and the home screen's navigation. With the
 * server up the splash hands over to a home screen built from the server's menus and saves the key
 * it received; with the server stopped it stays put behind a network alert. The other tests walk
 * category 40's two tabs and the Back key sequence, whose three presses must happen in order on
 * one activity.
 */
package com.welratra.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordero.ui.SupplyFragment;
import com.welratra.portal.activity.PagerActivity;
import com.welratra.portal.activity.WelcomeActivty;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The start and the home screen with its sliding menu, tabs and Back. */
public class HomeTest extends AppTestCase {

	@Test
	public void splashOpensHomeWithTheServersMenus() {
		PagerActivity home = startHome();
		// The first menu's title, its three tabs and the eleven navigation entries all come from
		// the server's answer.
		assertEquals("美食资讯", ((TextView) home.findViewById(R.id.title_bar_text)).getText().toString());
		LinearLayout tabs = home.findViewById(R.id.jll_linearLayoutMenu);
		assertEquals(3, tabs.getChildCount());
		assertEquals("美食攻略", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals(11, ((ListView) home.findViewById(R.id.jlv_navigationMenu)).getAdapter().getCount());
		// The splash saves the server's key in the private config preferences and the global key
		// matches it; the next line rules out both being empty.
		assertEquals(home.getSharedPreferences("config", Context.MODE_PRIVATE).getString("weixin_app_key", null), GlobalValues.WX_APP_ID);
		assertTrue(GlobalValues.WX_APP_ID.length() > 0);
	}

	@Test
	public void splashWithoutServerStaysAndSaysSo() {
		server.stop();
		Activity welcome = Robolectric.buildActivity(WelcomeActivty.class).setup().get();
		// The alert arrives asynchronously after the failed request, so the test waits before
		// reading its message.
		waitFor("the network alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		settle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(welcome.getString(R.string.bad_network), shadowOf(alert).getMessage().toString());
		// No activity was started, so the user stays on the splash.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void menuSwitchTabsAndSwipes() {
		PagerActivity home = openCategory(40);
		assertEquals("供应信息", ((TextView) home.findViewById(R.id.title_bar_text)).getText().toString());
		// Picking a category from the menu closes the sliding menu.
		assertFalse(home.findViewById(R.id.jlv_navigationMenu).isShown());
		ViewPager pager = home.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof SupplyFragment);
		assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof SupplyFragment);

		LinearLayout tabs = home.findViewById(R.id.jll_linearLayoutMenu);
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		// The selected tab's text turns white; swiping the pager back to page 0 moves the white to
		// tab 0 and turns tab 1 black, so tabs and pager follow each other both ways.
		assertEquals(Color.WHITE, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
		pager.setCurrentItem(0);
		assertEquals(Color.WHITE, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
	}

	@Test
	public void backOpensMenuThenTwiceExits() {
		PagerActivity home = startHome();
		settle();
		assertFalse(home.findViewById(R.id.jlv_navigationMenu).isShown());
		// The first Back opens the sliding menu rather than leaving.
		home.onBackPressed();
		assertTrue(home.findViewById(R.id.jlv_navigationMenu).isShown());
		// The second Back only shows the warning toast and the process lives on; only the third
		// press kills it.
		home.onBackPressed();
		assertEquals(home.getString(R.string.click_agin_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		home.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
