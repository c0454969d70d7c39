/*
 * Drives the comment screen against the test server, for a video reached through its detail page
 * and for image 33 opened directly. Rows are read through the helpers imported from MediaTest,
 * whose row index skips the list's header, so row 0 is always the newest comment and every adapter
 * count adds 2 for the header and footer. Server-side effects are checked with count, which asks
 * the server for its own total rather than trusting what the screen shows.
 */
package com.welratra.portal;

import static com.welratra.portal.MediaTest.loadMore;
import static com.welratra.portal.MediaTest.pullDown;
import static com.welratra.portal.MediaTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tordero.login.LoginActivity;
import com.welratra.portal.activity.CommentActivity;
import com.welratra.sjmeishi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends AppTestCase {

	/** A video's comments, newest first with floors; a logged-in user posts one. */
	@Test
	public void commentOnAVideo() {
		loginAs(USER);
		Activity detail = MediaTest.openFirstVideo(MediaTest.videoList());
		MediaTest.page(detail).findViewById(R.id.jiv_media_comment).performClick();
		CommentActivity comments = follow(detail, CommentActivity.class);
		ListView list = list(comments);
		// Three comments plus header and footer make 5 adapter items; floors count up from the
		// oldest, so the newest of three reads floor 3 at row 0.
		waitFor("the comments", () -> list.getAdapter().getCount() == 3 + 2);
		assertRow(list, 0, "3楼", "学会了，谢谢大厨（3）");
		assertRow(list, 2, "1楼", "学会了，谢谢大厨（1）");

		send(comments, "步骤很清楚");
		// A successful post is taken into the list at the top: 4 comments plus 2 items, numbered
		// floor 4.
		waitFor("the new comment", () -> list.getAdapter().getCount() == 4 + 2);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertRow(list, 0, "4楼", "步骤很清楚");
		assertEquals("张三", text(row(list, 0), R.id.jtv_posterName));
		assertEquals("刚刚", text(row(list, 0), R.id.jtv_postTiem));
		// The input box is emptied once the post succeeds.
		assertEquals("", text(comments.getWindow().getDecorView(), R.id.jet_commentContent));
		// The server's own total for video 13 went from 3 to 4, so the post was stored and not
		// only shown.
		assertEquals(4, count("video", 13));
	}

	@Test
	public void loadMoreAndRefresh() {
		CommentActivity comments = open(33);
		ListView list = list(comments);
		// Image 33 holds 12 comments but the first page carries 10, floors 12 down to 3, so row 9
		// is floor 3.
		waitFor("the first page", () -> list.getAdapter().getCount() == 10 + 2);
		assertRow(list, 0, "12楼", "看着就想吃（6）");
		assertRow(list, 9, "3楼", "这张图拍得真好看！（3）");

		loadMore(list);
		// Load more appends the two remaining older comments at the end: 12 plus 2 items, with
		// floor 1 at row 11.
		waitFor("the older comments", () -> list.getAdapter().getCount() == 12 + 2);
		assertRow(list, 11, "1楼", "这张图拍得真好看！（1）");
		loadMore(list);
		waitFor("the no-more toast", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));

		// Another account adds a comment on the server directly, so only a pull-down refresh can
		// bring it in; it lands at row 0 as floor 13.
		api("addComment", "tel", OTHER, "type", "images", "pid", "33", "content", "又来看了");
		pullDown(list);
		waitFor("the newer comment", () -> list.getAdapter().getCount() == 13 + 2);
		assertRow(list, 0, "13楼", "又来看了");
		pullDown(list);
		waitFor("the newest-data toast", () -> "已经是最新数据了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void postingNeedsLoginAndText() {
		CommentActivity comments = open(33);
		// Not logged in, tapping send opens the login screen instead of posting.
		waitFor("the first page", () -> list(comments).getAdapter().getCount() == 12);
		send(comments, "好看");
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		loginAs(USER);
		send(comments, "");
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// Lets queued work finish, so the unchanged server total of 12 and the still-10-row list
		// show the empty text was never sent.
		settle();
		assertEquals(12, count("images", 33));
		assertEquals(10 + 2, list(comments).getAdapter().getCount());
	}

	@Test
	public void onlyOwnCommentsCanBeDeleted() {
		loginAs(USER);
		CommentActivity comments = open(33);
		ListView list = list(comments);
		waitFor("the first page", () -> list.getAdapter().getCount() == 12);
		// The delete icon shows on row 5 but not on row 6, following whose comment each row is.
		assertEquals(View.VISIBLE, row(list, 5).findViewById(R.id.jiv_delComment).getVisibility());
		assertEquals(View.GONE, row(list, 6).findViewById(R.id.jiv_delComment).getVisibility());

		row(list, 1).findViewById(R.id.jiv_delComment).performClick();
		waitFor("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Deleting floor 11 leaves 9 loaded comments; floors are renumbered from the new total of
		// 11, so the former floor 12 now reads floor 11 and the next survivor, content 4, reads
		// floor 10, which shows content 5 was the one removed.
		assertEquals(9 + 2, list.getAdapter().getCount());
		assertRow(list, 0, "11楼", "看着就想吃（6）");
		assertRow(list, 1, "10楼", "看着就想吃（4）");
		assertEquals(11, count("images", 33));
	}

	/** A refresh adds a newer comment before the deletion's answer: the deleted comment is the one that goes. */
	@Test
	public void deletionAfterARefreshRemovesItsOwnRow() {
		loginAs(USER);
		CommentActivity comments = open(33);
		ListView list = list(comments);
		waitFor("the first page", () -> list.getAdapter().getCount() == 12);
		// The delete icon comes from a row view built before the refresh, so its click still
		// refers to the comment that was at row 1 then.
		View delete = row(list, 1).findViewById(R.id.jiv_delComment);
		api("addComment", "tel", OTHER, "type", "images", "pid", "33", "content", "又来看了");
		pullDown(list);
		delete.performClick();
		waitFor("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// 10 loaded, plus 1 refreshed, minus 1 deleted leaves 10 rows plus 2; the removed one is
		// content 5, not the comment that moved to row 1, and the new total of 12 gives the new
		// comment floor 12.
		assertEquals(10 + 2, list.getAdapter().getCount());
		assertRow(list, 0, "12楼", "又来看了");
		assertRow(list, 1, "11楼", "看着就想吃（6）");
		assertRow(list, 2, "10楼", "看着就想吃（4）");
	}

	/** The comment screen as BigPictureActivity starts it for an image. */
	private static CommentActivity open(int image) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		intent.putExtra("id", image).putExtra("type", "images");
		// setup takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	private static ListView list(CommentActivity comments) {
		return comments.findViewById(R.id.jxlv_commentList);
	}

	private static void send(CommentActivity comments, String content) {
		((EditText) comments.findViewById(R.id.jet_commentContent)).setText(content);
		comments.findViewById(R.id.jbt_send).performClick();
	}

	/**
	 * i is a data row, one past the header, so 0 is the newest comment.
	 */
	private static void assertRow(ListView list, int i, String floor, String content) {
		assertEquals(floor, text(row(list, i), R.id.jtv_floor));
		assertEquals(content, text(row(list, i), R.id.jtv_commentContent));
	}

	/** The number of comments the server holds for an item. */
	private static int count(String type, int pid) {
		// The count field is the server's total, not the page size: for image 33 it reads 12 while
		// the first page shows 10.
		return api("commentList", "type", type, "pid", "" + pid).getIntValue("count");
	}
}
