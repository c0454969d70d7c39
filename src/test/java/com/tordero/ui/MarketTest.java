/*
 * Checks the supply list (style 40) and the demand list (style 50) and their detail screens
 * against the stub server. Both lists count a header and a footer in the adapter: a first page of
 * ten rows gives 12 and the three-row second page drops the footer, giving 14. A refresh with
 * nothing newer shows the footer again, giving 15. pageRefreshOpen runs that sequence and opens
 * row 1, item 13. checkFavouriteCommentShare then needs item 13 to be the logged-in user's
 * favourite: seeded for supply, added through the server API for demand. pull imitates a finger
 * drag, and list, row and started are shared with UserCenterTest.
 */
package com.tordero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tordero.login.LoginActivity;
import com.welratra.portal.AppTestCase;
import com.welratra.portal.activity.CommentActivity;
import com.welratra.portal.activity.PagerActivity;
import com.welratra.portal.activity.ShareActivity;
import com.welratra.sjmeishi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The supply list (style 40) -> ChanPinDetail and the demand list (style 50) -> AskBuyDetail. */
public class MarketTest extends AppTestCase {

	@Test
	public void supplyListToDetail() {
		loginAs(USER); // USER's favourite of supply 13 is seeded
		ChanPinDetail detail = pageRefreshOpen(40, "新鲜蔬菜批发 1号", ChanPinDetail.class);
		// The detail fills its fields from the server after setup, so the name is waited for.
		waitFor("the supply detail", () -> "新鲜蔬菜批发 13号".equals(text(detail, R.id.merchantName)));
		assertEquals("0755-88880013", text(detail, R.id.merchantPhone));
		assertEquals("产地直供，每日清晨采摘，量大从优（13号档）。", text(detail, R.id.jiejiantext));
		detail.findViewById(R.id.message1).performClick();
		// The phone tap starts an intent whose data is the shown number as a tel: URI.
		assertEquals("tel:0755-88880013", shadowOf(detail).getNextStartedActivity().getDataString());
		checkFavouriteCommentShare(detail, "supply");
	}

	@Test
	public void demandListToDetail() {
		loginAs(USER);
		// Demand has no seeded favourite, so one is added through the server so that the detail
		// opens with a count of 1.
		api("changeFavorite", "tel", USER, "pid", "13", "type", "demand", "action", "add");
		AskBuyDetail detail = pageRefreshOpen(50, "求购大米 1吨", AskBuyDetail.class);
		waitFor("the demand detail", () -> "求购大米 13吨".equals(text(detail, R.id.productname)));
		assertEquals("4000元/吨", text(detail, R.id.productsprice));
		assertEquals("0755-66660013", text(detail, R.id.callPhones));
		checkFavouriteCommentShare(detail, "demand");
	}

	/** Next page (it continues: 3 more rows, the footer dropped), a pull refresh (nothing newer: the 13 rows kept, the footer again), then row 1's detail. */
	private static <T extends Activity> T pageRefreshOpen(int style, String lastRow, Class<T> detailType) {
		PagerActivity home = openCategory(style);
		ListView list = list(home);
		assertEquals(12, list.getCount()); // header, 10 rows, footer
		list.getAdapter().getView(11, null, list).performClick(); // the footer
		waitFor("the next page", () -> list.getCount() == 14);
		// The header is at 0 and rows at 1 to 13, so 13 is the last row.
		assertEquals(lastRow, row(list, 13, R.id.name));
		pull(list);
		// 15 is the header, the 13 rows and the footer, now shown again.
		waitFor("the refresh", () -> list.getCount() == 15);
		// Position 1 is the first row, item 13.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		return follow(home, detailType);
	}

	/** A refresh puts what is new on the server on top of the rows shown. */
	@Test
	public void refreshAddsNewerRowsOnTop() {
		PagerActivity home = openCategory(40);
		ListView supplies = list(home);
		server.add("supply", new JSONObject().fluentPut("cate", 401).fluentPut("name", "有机青菜批发").fluentPut("introduce", "今晨到货。")
				.fluentPut("phone", "0755-88889999").fluentPut("address", "深圳市龙岗区"));
		pull(supplies);
		waitFor("the refresh", () -> supplies.getCount() == 13); // header, 11 rows, footer
		assertEquals("有机青菜批发", row(supplies, 1, R.id.name));
		// The row that was on top moves to position 2.
		assertEquals("新鲜蔬菜批发 13号", row(supplies, 2, R.id.name));

		// Picking style 50 on the same home screen swaps the first tab's list, so list is read
		// again.
		pick(home, 50);
		ListView demands = list(home);
		// The demand is added through the server API, with no screen involved.
		api("addDemand", "tel", USER, "name", "求购面粉 5吨", "price", "3000元/吨", "unit", "吨", "number", "5", "deadline", "2024-09-01",
				"demand", "需要高筋面粉5吨。");
		pull(demands);
		waitFor("the refresh", () -> demands.getCount() == 13);
		assertEquals("求购面粉 5吨", row(demands, 1, R.id.name));
		assertEquals("求购大米 13吨", row(demands, 2, R.id.name));
	}

	/** The first load fails (server down): the dialog closes and a pull refresh loads the list. */
	@Test
	public void failedFirstLoadThenRefresh() {
		PagerActivity home = startHome();
		settle();
		for (int style : new int[] { 40, 50 }) {
			server.stop();
			pick(home, style);
			ViewPager pager = home.findViewById(R.id.pager);
			// Read directly, because list would wait for more than two items and time out on a
			// list that failed to load.
			ListView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.ListView1);
			assertEquals(2, list.getCount()); // header and footer
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			startServer();
			pull(list);
			// 12 is the header, ten rows and the footer.
			waitFor("the refresh", () -> list.getCount() == 12);
		}
	}

	/** Item 13 is the user's favourite: a tap removes it; comment and share get the int id; logged out, a tap asks for login. */
	private void checkFavouriteCommentShare(Activity detail, String type) {
		assertEquals("1", text(detail, R.id.jtv_favorite_num));
		detail.findViewById(R.id.collect_btn).performClick();
		// The seeded favourite is removed, so the count goes from 1 to 0.
		waitFor("the favourite removed", () -> "0".equals(text(detail, R.id.jtv_favorite_num)));
		assertEquals(detail.getString(R.string.cancle_favorite), ShadowToast.getTextOfLatestToast());
		// The server's status of 0 shows the removal reached the server, not only the screen.
		assertEquals(0, api("getFavoriteStatus", "tel", USER, "pid", "13", "type", type).get("status"));

		Intent comment = started(detail, R.id.comment_btn, CommentActivity.class);
		assertEquals(13, comment.getIntExtra("id", 0));
		assertEquals(type, comment.getStringExtra("type"));
		Intent share = started(detail, R.id.share_btn, ShareActivity.class);
		// Share gets the id under "pid", and the type as well.
		assertEquals(13, share.getIntExtra("pid", 0));
		assertEquals(type, share.getStringExtra("type"));
		loginAs("");
		// With the stored username emptied, the favourite tap starts LoginActivity instead.
		started(detail, R.id.collect_btn, LoginActivity.class);
	}

	/** Taps the view and returns the intent of the screen it started. */
	static Intent started(Activity activity, int id, Class<?> type) {
		activity.findViewById(id).performClick();
		// The intent is taken off the queue; if the tap started nothing it is null and the next
		// line throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The list of the first tab, once its first page is shown. */
	static ListView list(PagerActivity home) {
		ViewPager pager = home.findViewById(R.id.pager);
		// instantiateItem gives the fragment the pager holds for page 0.
		ListView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.ListView1);
		// More than two items means at least one row beside the header and footer.
		waitFor("the list rows", () -> list.getCount() > 2);
		return list;
	}

	static String row(ListView list, int position, int id) {
		// position is an adapter position, so 0 is the header.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** Drags the list down past its top until the refresh header shows, and lets go. */
	private static void pull(ListView list) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The y position grows in steps of 100 up to 4900, and the release is at 5000.
		for (int y = 100; y < 5000; y += 100) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 5000, 0));
	}

}
