/*
 * Tests the video menu: the list of category 31 with a cover row above the videos, the detail
 * pager with play, comment, share and favourite, and list refresh and paging. Its static helpers
 * are shared with CommentTest: videoList opens the list and waits for rows, openFirstVideo taps
 * the first video and follows to the detail, page finds the page on screen, and row, loadMore and
 * pullDown work on an XListView whose header is adapter item 0.
 */
package com.welratra.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tordero.login.LoginActivity;
import com.welratra.portal.activity.CommentActivity;
import com.welratra.portal.activity.MediaDetailActivity;
import com.welratra.portal.activity.PagerActivity;
import com.welratra.portal.activity.ShareActivity;
import com.welratra.sjmeishi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MediaTest extends AppTestCase {

	/** Cover and video rows; a row opens the detail with description, play, comment and share. */
	@Test
	public void videoListOpensDetail() {
		ListView list = videoList();
		// The header, one cover row, ten videos and the footer.
		assertEquals(1 + 10 + 2, list.getAdapter().getCount());
		View cover = row(list, 0);
		// The cover image's path is kept in its view tag.
		assertTrue(String.valueOf(cover.findViewById(R.id.jiv_cover).getTag()).endsWith("/upload/cover/c311.png"));
		View first = row(list, 1);
		assertEquals("厨艺教学 第13集", text(first, R.id.jtv_mediaTitle));
		// The first video row is episode 13, newest first, with its counts as text.
		assertEquals("3评论", text(first, R.id.jtv_mediaCommentNum));
		assertEquals("1收藏", text(first, R.id.jtv_mediaFavoriteNum));
		assertEquals("2分享", text(first, R.id.jtv_mediaShareNum));

		MediaDetailActivity detail = openFirstVideo(list);
		assertEquals("厨艺教学 第13集", text(detail.getWindow().getDecorView(), R.id.title_bar_text));
		View page = page(detail);
		waitFor("the description", () -> text(page, R.id.jtv_media_desc).startsWith("第13集：大厨手把手"));
		assertEquals("3", text(page, R.id.jtv_media_commentNum));

		page.findViewById(R.id.jiv_media_image).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// Play hands the video address to another app through an ACTION_VIEW intent.
		assertTrue(play.getDataString().endsWith("/upload/video/v13.mp4"));

		page.findViewById(R.id.jiv_media_comment).performClick();
		Intent comment = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(13, comment.getIntExtra("id", 0));
		assertEquals("video", comment.getStringExtra("type"));

		page.findViewById(R.id.jiv_media_share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(13, share.getIntExtra("pid", 0));
		assertEquals("video", share.getStringExtra("type"));
	}

	@Test
	public void videoListRefreshAndLoadMore() {
		ListView list = videoList();
		pullDown(list);
		waitFor("the newest-data toast", () -> "已经是最新数据了".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing newer arrived, so the 13 items stay.
		assertEquals(13, list.getAdapter().getCount());

		loadMore(list);
		// Load more adds the remaining three videos: header, cover, 13 videos and footer make 16,
		// so data row 13 is episode 1.
		waitFor("the next page", () -> list.getAdapter().getCount() == 1 + 13 + 2);
		assertEquals("厨艺教学 第1集", text(row(list, 13), R.id.jtv_mediaTitle));
		loadMore(list);
		waitFor("the no-more toast", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(16, list.getAdapter().getCount());
	}

	@Test
	public void favouriteAsksLoginThenTogglesOnServer() {
		ListView list = videoList();
		MediaDetailActivity detail = openFirstVideo(list);
		page(detail).findViewById(R.id.jiv_media_favorite).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		loginAs(USER);
		// A new detail is opened after login so the favourite status is fetched for the logged-in
		// user.
		detail = openFirstVideo(list);
		View page = page(detail);
		View favorite = page.findViewById(R.id.jiv_media_favorite);
		waitFor("the favourited mark", () -> shadowOf(favorite.getBackground()).getCreatedFromResId() == R.drawable.bg_favorited);
		assertEquals("1", text(page, R.id.jtv_media_favoriteNum));

		favorite.performClick();
		waitFor("the removal", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", text(page, R.id.jtv_media_favoriteNum));
		// The server's status for video 13 is checked as well as the screen.
		assertEquals(0, api("getFavoriteStatus", "tel", USER, "pid", "13", "type", "video").getIntValue("status"));

		favorite.performClick();
		waitFor("the addition", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(page, R.id.jtv_media_favoriteNum));
		assertEquals(1, api("getFavoriteStatus", "tel", USER, "pid", "13", "type", "video").getIntValue("status"));
	}

	/** A refresh still runs when the user picks another menu; its late answer, good or failed, is dropped. */
	@Test
	public void answerAfterLeavingIsDropped() {
		// Background parts of tasks run at once, and their answers wait on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (boolean up : new boolean[] { true, false }) {
			ListView list = videoList();
			if (!up) {
				server.stop();
			}
			pullDown(list);
			// Picking menu 21 leaves the list while the refresh answer is pending; the first round
			// has the server up, the second has it down.
			pick((PagerActivity) list.getContext(), 21);
		}
	}

	/** The neighbour page, made ahead, shows its own video's favourite, and a tap there toggles that video. */
	@Test
	public void eachPageKeepsItsOwnFavourite() {
		loginAs(USER);
		MediaDetailActivity detail = openFirstVideo(videoList());
		ViewPager pager = detail.findViewById(R.id.jmvp_media_detail_pager);
		// The pager's child order need not follow page order, so the neighbour is whichever of the
		// two children is not on screen.
		View shown = page(detail), next = pager.getChildAt(pager.getChildAt(0) == shown ? 1 : 0);
		assertEquals(R.drawable.bg_favorited, shadowOf(shown.findViewById(R.id.jiv_media_favorite).getBackground()).getCreatedFromResId());
		// Video 13 is favoured and video 12 is not.
		assertEquals(R.drawable.selector_media_favorite, shadowOf(next.findViewById(R.id.jiv_media_favorite).getBackground()).getCreatedFromResId());
		pager.setCurrentItem(1);
		next.findViewById(R.id.jiv_media_favorite).performClick();
		waitFor("the addition", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The tap toggled video 12, and video 13 keeps its favourite.
		assertEquals(1, api("getFavoriteStatus", "tel", USER, "pid", "12", "type", "video").getIntValue("status"));
		assertEquals(1, api("getFavoriteStatus", "tel", USER, "pid", "13", "type", "video").getIntValue("status"));
	}

	/** The first category's video list of the video menu, once its rows arrived. */
	static ListView videoList() {
		ViewPager pager = openCategory(31).findViewById(R.id.pager);
		ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView()
				.findViewById(R.id.jxlv_mediaList);
		// More than 2 items means rows arrived beyond the header and footer.
		waitFor("the video rows", () -> list.getAdapter().getCount() > 2);
		return list;
	}

	static MediaDetailActivity openFirstVideo(ListView list) {
		// Settling first lets the rows be laid out as children; child 2 is the first video, after
		// the header and the cover row.
		settle();
		list.getChildAt(2).performClick();
		MediaDetailActivity detail = follow((Activity) list.getContext(), MediaDetailActivity.class);
		settle();
		return detail;
	}

	/** The page of the detail pager that is on screen. */
	static View page(Activity detail) {
		ViewPager pager = detail.findViewById(R.id.jmvp_media_detail_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page whose left edge equals the pager's scroll offset is the one on screen.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page on screen");
	}

	/** Row i of an XListView's data (its header is item 0). */
	static View row(ListView list, int i) {
		// Adapter position i + 1 skips the header, so row 0 is the first data item.
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** Taps the XListView's "more" footer. */
	static void loadMore(ListView list) {
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
	}

	/** Pulls the XListView's top down and lets go. */
	static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Starts near the top at x 50, moves down to y 400 and lifts there, each event 50 ms after
		// the last.
		int[] ys = { 10, 40, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
		}
	}

}
