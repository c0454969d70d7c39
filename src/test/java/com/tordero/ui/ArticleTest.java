/*
 * Drives the article-list menu styles 11 to 15 through the home screen's sliding menu against the
 * stub server, checking rows, headers, the carousel, paging, pull-to-refresh and the detail
 * screen's favourite, comment and share buttons. Each style test hands the opened home screen to
 * browse, which waits for ten rows and opens rows by adapter position. It follows the started
 * InformationDetailActivity, taps the footer for the next page and refreshes twice. rows subtracts
 * headers and footers from the adapter count, so every position passed to open or row counts the
 * headers too. Server state carries over between steps, so the favourite counts depend on who is
 * logged in and on earlier taps.
 */
package com.tordero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tordero.assist.BaseApp;
import com.tordero.assist.OrientListView;
import com.tordero.login.LoginActivity;
import com.welratra.portal.AppTestCase;
import com.welratra.portal.activity.CommentActivity;
import com.welratra.portal.activity.PagerActivity;
import com.welratra.portal.activity.ShareActivity;
import com.welratra.sjmeishi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The article lists of styles 11-15 and InformationDetailActivity. */
public class ArticleTest extends AppTestCase {

	@Test
	public void image2LeftWithCarousel() {
		// 111 is the cate that browse gives the article it adds, so the new article lands in this
		// list.
		browse(openCategory(11), 111, R.id.ListView1, "本地美食新闻第%d期", true);
	}

	@Test
	public void imageToRightWithCarousel() {
		browse(openCategory(12), 121, R.id.ListView1, "人气餐厅推荐 %d", true);
	}

	@Test
	public void txtStyleWithAndWithoutCarousel() {
		PagerActivity home = openCategory(13);
		// The first tab of style 13 has no carousel, so only the refresh header precedes the rows.
		browse(home, 131, R.id.ListView1, "美食快讯 %d", false);
		// the second tab has pictured articles: a carousel header shifts the rows by one more, and
		// the carousel holds only the pictured ones, so its items open their own articles
		OrientListView list = list(home, 1, R.id.ListView1);
		// The second tab loads on its own, so its five rows are waited for separately.
		waitFor("the second tab", () -> rows(list) == 5);
		assertEquals(2, list.getHeaderViewsCount());
		// With two headers, adapter position 3 is the second row.
		assertEquals("公告快讯 1", title(open(home, list, 3)));
		// Position 0 is the refresh header and position 1 the carousel; getView builds that header
		// view from the adapter, and the gallery inside it is clicked through its own adapter.
		AdapterView<?> gallery = list.getAdapter().getView(1, null, list).findViewById(R.id.home_gallery);
		// Carousel item 0 opens its own article, not the list's first row.
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		assertEquals("平台公告 3", title(follow(home, InformationDetailActivity.class)));
	}

	@Test
	public void ficheStyle() {
		// Style 14 keeps its rows in R.id.ListView, unlike the other styles' R.id.ListView1.
		browse(openCategory(14), 141, R.id.ListView, "福田美食地图 %d", false);
	}

	@Test
	public void colorfullStyle() {
		browse(openCategory(15), 151, R.id.ListView1, "热点话题 %d", false);
	}

	@Test
	public void detailPageFavouriteCommentShare() {
		openCategory(14); // its list is the shared article list, not this one
		PagerActivity home = openCategory(11);
		OrientListView list = list(home, 0, R.id.ListView1);
		waitFor("the list", () -> rows(list) == 10);
		// Style 11 has a carousel, so position 2 is the first row: article 13, the newest of the
		// seeded ones.
		InformationDetailActivity detail = open(home, list, 2);
		assertEquals("本地美食新闻第13期", title(detail));
		assertEquals("美食日报", text(detail, R.id.source_text));
		assertEquals("1 2 1", text(detail, R.id.jtv_favorite_num) + " " + text(detail, R.id.jtv_comment_num) + " "
				+ text(detail, R.id.jtv_share_num));
		// The body is loaded from the article's HTML page under the app's service base, with id 13
		// in the path.
		assertEquals(BaseApp.APP_SERVICE + "article/13.html", shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
		// without login the favourite button asks for it
		Intent started = click(detail, R.id.collect_btn);
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		started = click(detail, R.id.comment_btn);
		assertEquals(CommentActivity.class.getName(), started.getComponent().getClassName());
		// Comment gets the article id under "id" and the type "article", while share takes the
		// same id under "pid".
		assertEquals(13, started.getIntExtra("id", 0));
		assertEquals("article", started.getStringExtra("type"));
		started = click(detail, R.id.share_btn);
		assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(13, started.getIntExtra("pid", 0));

		// USER adds it: the detail counts it, the list row when the menu loads the list again (a
		// refresh brings only newer articles)
		loginAs(USER);
		// USER's tap raises the count from 1 to 2.
		favourite(open(home, list, 2), "收藏成功", "2");
		OrientListView again = reload(home);
		// Position 2 is the first row under the two headers; row reads its favourite text.
		assertEquals("收藏：2", row(again, 2));
		// OTHER had it already: the tap removes it, and the server holds USER's favourite only
		loginAs(OTHER);
		// OTHER's favourite was seeded, so the tap removes it and the count goes from 2 to 1.
		favourite(open(home, again, 2), "已取消收藏", "1");
		assertEquals("收藏：1", row(reload(home), 2));

		// Fiche shares its own list: the count goes there, so the article opens with it again
		PagerActivity fiche = openCategory(14);
		OrientListView shared = list(fiche, 0, R.id.ListView);
		waitFor("the shared list", () -> rows(shared) == 10);
		// Position 1 is the first row under Fiche's single header; its count goes to 1, and
		// reopening it from the same list shows 1, so the count was written into that list's item.
		favourite(open(fiche, shared, 1), "收藏成功", "1");
		assertEquals("1", text(open(fiche, shared, 1), R.id.jtv_favorite_num));
	}

	/** The first load fails (server down): the dialog closes and a refresh loads the list. */
	@Test
	public void failedFirstLoadThenRefresh() {
		PagerActivity home = startHome();
		settle();
		for (int style : new int[] { 11, 12, 13 }) {
			// Stopping the server before the style is picked makes its first load fail.
			server.stop();
			pick(home, style);
			// The loading dialog must be dismissed after the failure too.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			OrientListView list = list(home, 0, R.id.ListView1);
			assertEquals(0, rows(list));
			// startServer is the @Before method: it starts a new server on the same port and
			// replaces the server field.
			startServer();
			refresh(list);
			// refresh waits for the header to finish, so the ten rows of the first page are
			// already in.
			assertEquals(10, rows(list));
		}
	}

	/**
	 * One article page (category cate): rows shown, a row tap opens its article (the row shift
	 * depends on the carousel), the carousel's items open theirs, a short next page drops the
	 * footer, a refresh with nothing newer keeps the rows, and one after an article came in puts it
	 * on top of them.
	 */
	private void browse(PagerActivity home, int cate, int id, String title, boolean carousel) {
		// Page 0 is the first tab of the picked style.
		OrientListView list = list(home, 0, id);
		waitFor("the first page", () -> rows(list) == 10);
		// Position 0 is always the refresh header and, with a carousel, position 1 too; with a
		// carousel first is 2, so article 13 sits at 2 and article 12 at 3.
		int first = carousel ? 2 : 1;
		assertEquals(first, list.getHeaderViewsCount());
		assertEquals(String.format(title, 12), title(open(home, list, first + 1)));
		if (carousel) {
			AdapterView<?> gallery = list.getAdapter().getView(1, null, list).findViewById(R.id.home_gallery);
			assertEquals(5, gallery.getCount());
			// The third carousel item, at index 2, opens article 11.
			gallery.performItemClick(gallery.getAdapter().getView(2, null, gallery), 2, 2);
			assertEquals(String.format(title, 11), title(follow(home, InformationDetailActivity.class)));
		}
		// The footer is the last adapter item; tapping it asks for the next page.
		footer(list).performClick();
		// Thirteen articles are seeded: ten on the first page, three on the second, and a short
		// page removes the footer.
		waitFor("the next page", () -> rows(list) == 13);
		assertEquals(0, list.getFooterViewsCount());
		// first + 12 is the thirteenth row, article 1.
		assertEquals(String.format(title, 1), title(open(home, list, first + 12)));
		refresh(list);
		// A refresh with nothing newer leaves the thirteen rows as they are.
		assertEquals(13, rows(list));
		server.add("article", new JSONObject().fluentPut("cate", cate).fluentPut("title", "新到的文章").fluentPut("source", "快讯")
				.fluentPut("content", "刚刚发布。").fluentPut("date", "2024-07-01"));
		refresh(list);
		// The new article goes on top at position first, so every older row moves down one and
		// article 1 is now at first + 13.
		assertEquals(14, rows(list));
		assertEquals("新到的文章", title(open(home, list, first)));
		assertEquals(String.format(title, 1), title(open(home, list, first + 13)));
	}

	/** Picks style 11 in the menu again, which loads its list anew. */
	private static OrientListView reload(PagerActivity home) {
		// A fresh pick loads only the first page, so ten rows are awaited rather than thirteen.
		pick(home, 11);
		OrientListView list = list(home, 0, R.id.ListView1);
		waitFor("the list", () -> rows(list) == 10);
		return list;
	}

	private static OrientListView list(PagerActivity home, int page, int id) {
		ViewPager pager = home.findViewById(R.id.pager);
		// The fragment's view must already exist, or getView is null and the lookup throws, so
		// callers open the category first.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(id);
	}

	private static int rows(OrientListView list) {
		ListAdapter adapter = list.getAdapter();
		// -1 while no adapter is set keeps waitFor conditions such as == 10 false instead of
		// throwing; with a carousel and a footer, an adapter count of 13 gives 10 rows.
		return adapter == null ? -1 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View footer(OrientListView list) {
		// Only valid while a footer is shown, since it takes the adapter's last item.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static String headerText(OrientListView list) {
		// The refresh header's first child is its status text, used to follow the refresh.
		return ((TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getText().toString();
	}

	private static String row(OrientListView list, int position) {
		// position is an adapter position, headers included.
		return text(list.getAdapter().getView(position, null, list), R.id.collect_2left);
	}

	/** Scrolls to the top, pulls the header down and lets go, as a user refreshes, and waits for the answer. */
	private static void refresh(OrientListView list) {
		list.setSelection(0); // the first row: the hidden header can't be selected, a scroll shows it
		settle();
		// Scrolling up by a whole list height brings the header into view before the drag.
		list.scrollListBy(-list.getHeight());
		long t = SystemClock.uptimeMillis();
		// The drag runs 390 pixels down; it has to be far enough for the header to switch to its
		// refreshing text, which the assertion below checks.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		assertEquals("正在刷新...", headerText(list));
		// The status text returns to the pull prompt once the answer has been shown, which marks
		// the end of the refresh.
		waitFor("the refresh", () -> "下拉刷新".equals(headerText(list)));
	}

	private static InformationDetailActivity open(PagerActivity home, OrientListView list, int position) {
		// Position and id are passed alike; the tap must start the detail screen, which follow
		// then builds.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return follow(home, InformationDetailActivity.class);
	}

	private static void favourite(InformationDetailActivity detail, String toast, String count) {
		settle(); // the screen asks the server whether the user has it already
		detail.findViewById(R.id.collect_btn).performClick();
		// The toast text tells an add from a removal, and the count is read only after it.
		waitFor("the favourite change", () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(count, text(detail, R.id.jtv_favorite_num));
	}

	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// getNextStartedActivity takes the intent off the queue, so each call sees only what this
		// tap started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String title(Activity detail) {
		return text(detail, R.id.title_text);
	}


}
