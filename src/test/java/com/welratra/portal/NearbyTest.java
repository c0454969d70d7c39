/*
 * Robolectric tests that drive the nearby-search screens by tapping views, then read texts,
 * toasts, dialogs and started intents. Each test reaches its screen through inherited helpers
 * (openCategory, follow, waitFor) and checks values that follow from MKSearch's rules: pages of
 * ten, results sorted by distance, and bus plans kept only when they beat walking. MKSearch posts
 * its answers to the main thread, so after every search the test first waits for the view state
 * that the answer produces. The private helpers at the end turn a row or a route summary into one
 * string, so that a single assertEquals covers several views.
 */
package com.welratra.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welratra.portal.activity.MapActivity;
import com.welratra.portal.activity.PagerActivity;
import com.welratra.portal.activity.RouteInfoListActivity;
import com.welratra.portal.activity.SearchResultActivity;
import com.welratra.portal.activity.TransPortModeActivity;
import com.welratra.portal.activity.TransitPlanItemProgressActivity;
import com.welratra.portal.domain.RouteInfo;
import com.welratra.portal.domain.TransitPlanInfo;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Nearby search (LBSFragment, style 60), its result pages and the routes to a place. */
public class NearbyTest extends AppTestCase {

	/** A category -> two pages of places, call, map. */
	@Test
	public void categoryResultsPageCallAndMap() {
		PagerActivity home = openCategory(60);
		GridView menu = home.findViewById(R.id.jgv_menuItem);
		// getView with a null convertView builds a new row view, so the tap reaches the listener
		// the adapter sets on the icon even though the view is not on screen.
		menu.getAdapter().getView(0, null, menu).findViewById(R.id.jiv_lbsMenuIcon).performClick();
		SearchResultActivity result = follow(home, SearchResultActivity.class);
		ListView list = result.findViewById(R.id.jlv_searchResultList);
		// Results arrive asynchronously, and 10 rows is MKSearch's page size, so this waits for a
		// full first page.
		waitFor("the first page", () -> list.getAdapter().getCount() == 10);
		assertEquals("美食", text(result, R.id.title_bar_text));
		assertEquals("粤香阁茶餐厅 649米", row(list, 0));
		result.findViewById(R.id.jiv_nextPage).performClick();
		// Two rows on page 2 mean the category matched 12 places in all (10 + 2).
		waitFor("the second page", () -> list.getAdapter().getCount() == 2);
		assertEquals("第2页", text(result, R.id.jtv_pageNum));
		assertEquals("素心斋素食馆 4.4公里", row(list, 1));
		assertEquals(View.VISIBLE, result.findViewById(R.id.jiv_prePage).getVisibility());
		result.findViewById(R.id.jiv_nextPage).performClick();
		// Page 3 would start at index 20, past the 12 places found, so goToPoiPage answers a null
		// result with error 100 and the app only shows this toast, leaving the page number and
		// rows as they were.
		waitFor("no third page", () -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("第2页", text(result, R.id.jtv_pageNum));
		assertEquals("素心斋素食馆 4.4公里", row(list, 1)); // the second page's rows stay
		result.findViewById(R.id.jiv_prePage).performClick();
		waitFor("the first page again", () -> list.getAdapter().getCount() == 10);
		assertEquals("第1页", text(result, R.id.jtv_pageNum));
		// On page 1 the previous-page button is hidden but still takes its space (INVISIBLE),
		// while page 2 showed it.
		assertEquals(View.INVISIBLE, result.findViewById(R.id.jiv_prePage).getVisibility());
		list.getAdapter().getView(0, null, list).findViewById(R.id.jtv_tel).performClick();
		Intent dial = shadowOf(result).getNextStartedActivity();
		// The phone field starts a dial intent with the place's number instead of placing the
		// call.
		assertEquals(Intent.ACTION_DIAL + " tel:0755-83001000", dial.getAction() + " " + dial.getDataString());
		result.findViewById(R.id.jll_gotoMap).performClick();
		follow(result, MapActivity.class);
		assertEquals(10, GlobalValues.mMkpoiInfos.size()); // the list the map screen shows: the page's places
		// Index 9 is the last place of page 1, the page on screen when the map button was tapped,
		// not of page 2.
		assertEquals("樱花日本料理", GlobalValues.mMkpoiInfos.get(9).name);
	}

	/** Go there -> transit plans -> a plan on the map -> its steps; driving and walking routes. */
	@Test
	public void routesToAPlace() {
		// MKSearch sorts matches nearest first, so row 1 is the second-nearest match, and its name
		// becomes the end address.
		TransPortModeActivity modes = goThere("美食", 1);
		assertEquals("川味小厨", text(modes, R.id.jet_endAddress));
		// No mode is tapped before this search, and its answer fills the transit plan list.
		modes.findViewById(R.id.jll_search).performClick();
		ListView plans = modes.findViewById(R.id.jlv_transPlanList);
		waitFor("the transit plans", () -> plans.getAdapter().getCount() > 0);
		View plan = plans.getAdapter().getView(0, null, plans);
		assertEquals("市民中心东→26路→福中路", text(plan, R.id.jtv_planDetail));
		// The 345 m on foot is the plan's two walks, 66 m to the boarding stop and 279 m from the
		// alighting stop, as the step rows below show.
		assertEquals("约7分钟 步行345米", text(plan, R.id.jtv_planTime) + " " + text(plan, R.id.jtv_walkDistance));
		plan.performClick();
		MapActivity map = follow(modes, MapActivity.class);
		// The map screen fills the plan type label asynchronously, so the test waits for it before
		// reading the summary.
		waitFor("the transit plan", () -> "换乘方案".equals(text(map, R.id.jtv_planType)));
		assertEquals("7分钟 1.0公里", times(map));
		map.findViewById(R.id.jll_goDetail).performClick();
		TransitPlanItemProgressActivity steps = follow(map, TransitPlanItemProgressActivity.class);
		assertEquals("我的位置→川味小厨", text(steps, R.id.jtv_startToEnd));
		ListView stepList = steps.findViewById(R.id.jlv_routeinfolist);
		assertEquals(5, stepList.getAdapter().getCount());
		assertEquals("步行66米,到达市民中心东|乘坐公交26路,经过1站到福中路下车|步行279米,到达终点",
				row(stepList, 1) + "|" + row(stepList, 2) + "|" + row(stepList, 3));
		// Driving 899 m at MKSearch's 8 m/s rounds to 112 s, shown as 2 minutes; the first step is
		// the text MKSearch.straight builds with the driving verb.
		route(modes, R.id.jiv_byCar, "驾车方案", "2分钟 899米", "从起点向北出发，行驶899米");
		// Walking the same 899 m at 1.2 m/s takes 749 s, shown as 12 minutes; both calls reuse the
		// mode screen left open after the transit search.
		route(modes, R.id.jiv_byFoot, "步行方案", "12分钟 899米", "从起点向北出发，步行899米");
	}

	/** Typed keywords: empty, nothing found (and the retry), a place too near for a bus. */
	@Test
	public void keywordsNoResultAndTooNear() {
		PagerActivity home = openCategory(60);
		home.findViewById(R.id.jvt_title_right).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.jll_searchLayout).getVisibility());
		// With the key box still empty, the search is refused with a toast before any results
		// screen opens.
		home.findViewById(R.id.jiv_search).performClick();
		assertEquals("请输入要搜索的关键字", ShadowToast.getTextOfLatestToast());
		// No place matches this keyword, so MKSearch's found list is empty and goToPoiPage(0)
		// answers a null result with error 100.
		SearchResultActivity result = search(home, "火星");
		View retry = result.findViewById(R.id.jtv_hasNoResult);
		waitFor("the no-result view", () -> retry.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, result.findViewById(R.id.jll_resultLayout).getVisibility());
		// The retry shows a dialog while it searches and closes it when the answer comes; the
		// answer is empty again, so the no-result view stays.
		retry.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor("the retry's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, retry.getVisibility());
		TransPortModeActivity modes = goThere("便利店", 0);
		modes.findViewById(R.id.jll_search).performClick();
		// The place is near enough that no bus plan built by MKSearch.transitSearch is faster than
		// walking all the way, so it answers null with error 100, which the app reports with this
		// toast.
		waitFor("too near", () -> "距离太近，未找到换乘方案".equals(ShadowToast.getTextOfLatestToast()));
		// another menu takes the nearby search button away
		pick(home, 11);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.jvt_title_right).getVisibility());
	}

	/** On a dense screen (2 px a dp) the steps' text is 13 / 11 dp at the ends and 9 dp between, in pixels. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void stepTextSizesOnADenseScreen() {
		// A plan with a single description is enough, because only the text sizes of rows 0 and 1
		// are read.
		TransitPlanInfo plan = new TransitPlanInfo();
		plan.getTransitPlanDescriptions().add("步行66米,到达市民中心东");
		Activity steps = Robolectric.buildActivity(TransitPlanItemProgressActivity.class,
				new Intent().putExtra("transitPlanInfo", plan)).setup().get();
		// At 2 px a dp, 13 dp is 26 px for row 0 and 9 dp is 18 px for row 1.
		assertEquals("26.0 18.0", size(steps, 0) + " " + size(steps, 1));
		RouteInfo route = new RouteInfo();
		route.getKeyPointInfos().add("从起点向北出发，步行899米");
		Activity info = Robolectric.buildActivity(RouteInfoListActivity.class, new Intent().putExtra("routeInfo", route)).setup().get();
		// The route list's first row is 11 dp (22 px), and its second row matches the 18 px of the
		// steps screen.
		assertEquals("22.0 18.0", size(info, 0) + " " + size(info, 1));
	}

	/**
	 * TextView.getTextSize gives pixels, so the xhdpi qualifier of the calling test is part of the
	 * value.
	 */
	private static float size(Activity screen, int row) {
		ListView list = screen.findViewById(R.id.jlv_routeinfolist);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.jtv_routeInfoItemMsg)).getTextSize();
	}

	/** Picks the mode, searches and checks the map's summary and the route's first step. */
	private static void route(TransPortModeActivity modes, int mode, String type, String times, String step) {
		// Picks driving or walking, then searches from the same mode screen; the map screen that
		// this search starts is the one that gets followed.
		modes.findViewById(mode).performClick();
		modes.findViewById(R.id.jll_search).performClick();
		MapActivity map = follow(modes, MapActivity.class);
		waitFor(type, () -> type.equals(text(map, R.id.jtv_planType)));
		assertEquals(times, times(map));
		map.findViewById(R.id.jll_goDetail).performClick();
		RouteInfoListActivity info = follow(map, RouteInfoListActivity.class);
		assertEquals("我的位置→川味小厨", text(info, R.id.jtv_startToEnd));
		ListView list = info.findViewById(R.id.jlv_routeinfolist);
		// A walking or driving MKRoute from MKSearch.straight has two steps and shows as four
		// rows; row 1 is the first step's text.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(step, row(list, 1));
	}

	/**
	 * Joins the route's time and distance into one string such as "7分钟 1.0公里", the form the tests
	 * compare.
	 */
	private static String times(MapActivity map) {
		return text(map, R.id.jtv_routeTime) + " " + text(map, R.id.jtv_routeDistance);
	}

	/** Types the keyword in the search box of the nearby page and searches. */
	private static SearchResultActivity search(PagerActivity home, String key) {
		((EditText) home.findViewById(R.id.jet_searchKey)).setText(key);
		home.findViewById(R.id.jiv_search).performClick();
		return follow(home, SearchResultActivity.class);
	}

	/** Searches the keyword and taps "go there" on the given row. */
	private static TransPortModeActivity goThere(String key, int row) {
		// Each call opens the nearby category afresh, so it does not depend on the screen state an
		// earlier step left.
		SearchResultActivity result = search(openCategory(60), key);
		ListView list = result.findViewById(R.id.jlv_searchResultList);
		// Waits for more than row rows, so that getView(row) has a place to build.
		waitFor("the places", () -> list.getAdapter().getCount() > row);
		list.getAdapter().getView(row, null, list).findViewById(R.id.jtv_goThere).performClick();
		return follow(result, TransPortModeActivity.class);
	}

	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		TextView name = v.findViewById(R.id.jtv_resultName);
		// Search result rows have a name view and a distance view, while step rows have no name
		// view, so a missing name view switches to the step message and one helper reads both
		// kinds of list.
		return name != null ? name.getText() + " " + text(v, R.id.jtv_distance) : text(v, R.id.jtv_routeInfoItemMsg);
	}

}
