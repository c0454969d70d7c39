/*
 * Exercises the picture screens against the test server: the two- and three-column walls and the
 * grid of category 211 hosted bare in a FragmentActivity, the single-column list of category 23
 * with refresh and paging, and the big picture viewer for picture 33 with its counters, favourite,
 * comment and share actions. A picture counts as loaded when its drawable was not built from a
 * resource id, because placeholders come from resources and downloaded bitmaps do not. Touches are
 * synthesised by drag, and shown picks the view on the page actually on screen, since neighbour
 * pages are built ahead and hold views of the same type. Some tests stop the server or take its
 * port to make requests fail.
 */
package com.welratra.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordero.assist.BaseApp;
import com.tordero.login.LoginActivity;
import com.welratra.portal.activity.BigPictureActivity;
import com.welratra.portal.activity.CommentActivity;
import com.welratra.portal.activity.PagerActivity;
import com.welratra.portal.activity.ShareActivity;
import com.welratra.portal.adapter.PagerImageLoader;
import com.welratra.portal.fragments.PictureAlignFragment;
import com.welratra.portal.fragments.SingleColFragment;
import com.welratra.portal.fragments.ThreeColWaterWallFragment;
import com.welratra.portal.fragments.TwoColWaterWallFragment;
import com.welratra.portal.utils.ImageLoader;
import com.welratra.portal.utils.LoadImageTask;
import com.welratra.portal.view.TwoColScrollView;
import com.welratra.portal.view.XListView;
import com.welratra.portal.view.ZoomImageView;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Image walls, the grid, the single-column list and the big picture viewer. */
public class ImageTest extends AppTestCase {

	/** Style 21 spreads the category's 14 pictures over both columns. */
	@Test
	public void twoColumnWallShowsPictures() {
		PagerActivity home = openCategory(21);
		ViewGroup wall = shown(home, TwoColScrollView.class);
		ViewGroup first = wall.findViewById(R.id.jll_firstColumn);
		ViewGroup second = wall.findViewById(R.id.jll_secondColumn);
		waitFor("14 pictures on the wall", () -> first.getChildCount() + second.getChildCount() == 14);
		assertTrue(first.getChildCount() > 0 && second.getChildCount() > 0);
		ImageView picture = (ImageView) second.getChildAt(1);
		// Robolectric reports -1 for a drawable not made from a resource, so this second-column
		// picture is a downloaded bitmap rather than a placeholder.
		assertEquals(-1, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	/** No screen reaches the three-column wall and the grid yet; hosted, they show category 211. */
	@Test
	public void threeColumnWallAndGridShowPictures() {
		View wall = host(new ThreeColWaterWallFragment()).getWindow().getDecorView();
		int[] columns = { R.id.jll_firstColumn, R.id.jll_secondColumn, R.id.jll_thirdColumn };
		waitFor("14 pictures in three columns", () -> {
			int n = 0;
			for (int c : columns) {
				View column = wall.findViewById(c);
				// A column may not exist yet while the fragment is still building, so it counts as
				// 0 instead of failing the wait.
				n += column == null ? 0 : ((ViewGroup) column).getChildCount();
			}
			return n == 14;
		});
		for (int c : columns) {
			assertTrue(((ViewGroup) wall.findViewById(c)).getChildCount() > 0);
		}

		GridView grid = host(new PictureAlignFragment()).findViewById(R.id.jgv_gridview);
		waitFor("pictures in the grid's cells", () -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				// Any cell still holding a resource drawable has not got its picture yet; an empty
				// grid also keeps the wait going.
				if (shadowOf(((ImageView) grid.getChildAt(i)).getDrawable()).getCreatedFromResId() != -1) {
					return false;
				}
			}
			return grid.getChildCount() > 0;
		});
	}

	/** Style 23 lists the newest 10; refresh finds nothing newer, load more appends, then ends. */
	@Test
	public void singleColumnListRefreshAndLoadMore() {
		ListView list = shown(openCategory(23), XListView.class);
		// 10 rows plus header and footer; this file's row takes raw adapter positions, so position
		// 1 is the first data row.
		waitFor("the newest 10", () -> list.getAdapter().getCount() == 12);
		assertEquals("招牌菜 13", title(list, 1));
		assertEquals("12", ((TextView) row(list, 1).findViewById(R.id.jiv_theme_commentNum)).getText());

		pullDown(list);
		// The pull finds nothing newer, so the list keeps its 12 items and its first title.
		waitFor("the newest-data toast", () -> "已经是最新数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("招牌菜 13", title(list, 1));

		// Clears the last toast so the toast waited for below can only come from the load-more
		// taps.
		ShadowToast.reset();
		loadMore(list);
		// 13 rows plus 2: load more appended the three oldest, so position 13 holds the oldest
		// picture.
		waitFor("3 older rows", () -> list.getAdapter().getCount() == 15);
		assertEquals("招牌菜 1", title(list, 13));
		loadMore(list);
		waitFor("the no-more-data toast", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(15, list.getAdapter().getCount());

		server.stop();
		// With the server gone a refresh shows the network alert and keeps the 15 items already
		// loaded.
		pullDown(list);
		waitFor("the network alert", () -> "网络不给力，请检查网络连接".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(15, list.getAdapter().getCount());
	}

	/** A row opens the big picture: swipe, favourite (logged out / in), comment and share. */
	@Test
	public void bigPictureCountsFavouriteCommentShare() {
		PagerActivity home = openCategory(23);
		ListView list = shown(home, XListView.class);
		waitFor("the list", () -> list.getAdapter().getCount() == 12);
		// the viewer fetches what the list has not saved on the device
		for (File saved : new File(Environment.getExternalStorageDirectory(), "PhotoWallFalls").listFiles()) {
			saved.delete();
		}
		row(list, 1).performClick();
		Activity big = follow(home, BigPictureActivity.class);
		// Picture 33 has 12 comments, 1 favourite and 3 shares.
		assertCounts(big, "12", "1", "3");
		// A horizontal drag from x 300 to 20 pages to the next picture, whose counters are all 0.
		drag(big.findViewById(R.id.jvp_bigPicPager), 300, 20, false);
		assertCounts(big, "0", "0", "0");
		Activity viewer = big;
		// The lambda needs an effectively final reference, and big is reassigned below.
		waitFor("a picture from the server", () -> views(viewer.getWindow().getDecorView(), ZoomImageView.class).stream()
				.anyMatch(page -> shadowOf(page.getDrawable()).getCreatedFromResId() == -1));
		// Dragging back restores picture 33's counters, so they follow the page shown.
		drag(big.findViewById(R.id.jvp_bigPicPager), 20, 300, false);
		assertCounts(big, "12", "1", "3");

		big.findViewById(R.id.jiv_bigPic_favorite).performClick();
		// Logged out, the favourite tap opens login instead of changing anything.
		assertEquals(LoginActivity.class.getName(), shadowOf(big).getNextStartedActivity().getComponent().getClassName());

		loginAs(USER);
		big.findViewById(R.id.jiv_bigPic_favorite).performClick();
		waitFor("the favourite toast", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The favourite count goes from 1 to 2 once the server confirms.
		assertCounts(big, "12", "2", "3");
		// A fresh viewer must show the favoured icon from the server, not from the closed viewer's
		// state.
		big = reopen(big, R.drawable.bg_favorited);
		big.findViewById(R.id.jiv_bigPic_favorite).performClick();
		waitFor("the removal toast", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertCounts(big, "12", "1", "3");
		big = reopen(big, R.drawable.selector_favorite);

		big.findViewById(R.id.jiv_bigPic_comment).performClick();
		Intent comment = shadowOf(big).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		// Both the comment icon and the comment link open comments for picture 33 of type images.
		assertEquals(33, comment.getIntExtra("id", 0));
		assertEquals("images", comment.getStringExtra("type"));
		big.findViewById(R.id.jiv_bigPic_toComment).performClick();
		assertEquals(33, shadowOf(big).getNextStartedActivity().getIntExtra("id", 0));

		big.findViewById(R.id.jiv_bigPic_share).performClick();
		Intent share = shadowOf(big).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(33, share.getIntExtra("pid", 0));
		assertEquals("images", share.getStringExtra("type"));
		// The share carries the PhotoWallFalls path where picture 33 is kept on the device.
		assertTrue(share.getStringExtra("imagePath").endsWith("/PhotoWallFalls/img33.png"));
		String wxKey = GlobalValues.WX_APP_ID;
		// With WX_APP_ID null the share tap only shows a toast; the key is put back before the
		// assertion so a failing check cannot leave it null for later tests.
		GlobalValues.WX_APP_ID = null;
		big.findViewById(R.id.jiv_bigPic_share).performClick();
		GlobalValues.WX_APP_ID = wxKey;
		assertEquals("分享功能暂不可用", ShadowToast.getTextOfLatestToast());

		View picture = shown(big, ZoomImageView.class);
		// Equal start and end points make a tap; tapping the picture closes the viewer, seen as
		// isFinishing once the queue is settled.
		drag(picture, 100, 100, false);
		settle();
		assertTrue(big.isFinishing());
	}

	/** The user leaves before the server answers; the late answer, good or failed, is dropped. */
	@Test
	public void answersAfterLeavingAreDropped() {
		// With this executor a task's background part runs at once on the calling thread, while
		// its answer is still posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (boolean up : new boolean[] { true, false }) {
			// The second round repeats with the server stopped, so failed answers also arrive
			// after leaving.
			if (!up) {
				server.stop();
			}
			for (Fragment screen : new Fragment[] { new TwoColWaterWallFragment(), new ThreeColWaterWallFragment(),
					new PictureAlignFragment(), new SingleColFragment() }) {
				FragmentActivity host = host(screen);
				// The fragment is removed before the main looper runs, so every queued answer
				// reaches a fragment already gone; the test passes when none of them throws.
				host.getSupportFragmentManager().beginTransaction().remove(screen).commit();
				host.getSupportFragmentManager().executePendingTransactions();
				ShadowLooper.idleMainLooper();
			}
		}
	}

	/** A picture download cut off midway leaves no file that later loads take as the picture. */
	@Test
	public void cutDownloadLeavesNoFile() throws Exception {
		server.stop();
		// Taking the app's service port after stopping the server makes this socket the only
		// answer to picture requests.
		try (ServerSocket cut = new ServerSocket(Uri.parse(BaseApp.APP_SERVICE).getPort())) {
			new Thread(() -> {
				while (true) {
					try (Socket s = cut.accept()) {
						s.getInputStream().read(new byte[8192]);
						// Announces 1000 bytes but sends 10 and closes the socket, so every
						// download is cut short.
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes());
					} catch (IOException e) {
						// accept fails once the try block closes the server socket, which ends
						// this thread.
						return;
					}
				}
			}).start();
			ImageView view = new ImageView(Robolectric.buildActivity(Activity.class).get());
			// get blocks until the task ends, so the file check sees its final state.
			new LoadImageTask(view, new HashSet<LoadImageTask>()).execute(BaseApp.APP_SERVICE + "PhotoWallFalls/cut1.png").get();
			assertFalse(new File(ImageLoader.getImagePath("/cut1.png")).exists());
			PagerImageLoader.getInstance().loadImage("/cut2.png", view, R.drawable.image_break, false);
			// The loader keeps its task keyed by the image path; waiting on it lets the check
			// below run after the download ended.
			PagerImageLoader.getInstance().getTasks().get("/cut2.png").get();
			assertNull(PagerImageLoader.getInstance().getImageFile("/cut2.png"));
		}
	}

	/** A favourite goes to the picture tapped, even after a swipe; a tap waits for the picture's own status. */
	@Test
	public void favouriteStaysWithItsPicture() {
		loginAs(USER);
		PagerActivity home = openCategory(23);
		ListView list = shown(home, XListView.class);
		waitFor("the list", () -> list.getAdapter().getCount() == 12);
		row(list, 1).performClick();
		Activity big = follow(home, BigPictureActivity.class);
		settle();
		// Tapping favourite and swiping away at once makes the answer arrive while another picture
		// is shown.
		big.findViewById(R.id.jiv_bigPic_favorite).performClick();
		drag(big.findViewById(R.id.jvp_bigPicPager), 300, 20, false);
		waitFor("the favourite toast", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new page keeps its own zero counters, and the server holds the favourite for picture
		// 33, not for the neighbour.
		assertCounts(big, "0", "0", "0");
		assertEquals(1, api("getFavoriteStatus", "tel", USER, "pid", "33", "type", "images").getIntValue("status"));
		drag(big.findViewById(R.id.jvp_bigPicPager), 20, 300, false);
		big.findViewById(R.id.jiv_bigPic_favorite).performClick(); // before the status arrives
		settle();
		// The early tap did not toggle: the counts still show 2 favourites, matching the server's
		// status for picture 33.
		assertCounts(big, "12", "2", "3");
		big.findViewById(R.id.jiv_bigPic_favorite).performClick();
		waitFor("the removal toast", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertCounts(big, "12", "1", "3");
	}

	private static void assertCounts(Activity big, String comments, String favourites, String shares) {
		assertEquals(comments, ((TextView) big.findViewById(R.id.jtv_comment_num)).getText().toString());
		assertEquals(favourites, ((TextView) big.findViewById(R.id.jtv_favorite_num)).getText().toString());
		assertEquals(shares, ((TextView) big.findViewById(R.id.jtv_share_num)).getText().toString());
	}

	/** Closes the viewer and opens it again on the same picture; the icon shows the server's status. */
	private static Activity reopen(Activity big, int icon) {
		// The old viewer is finished first; the new one gets the same intent and so the same
		// picture.
		big.finish();
		Activity again = Robolectric.buildActivity(BigPictureActivity.class, big.getIntent()).setup().get();
		settle();
		// The icon is judged by the resource its background was made from.
		waitFor("the favourite icon", () -> icon == shadowOf(again.findViewById(R.id.jiv_bigPic_favorite).getBackground()).getCreatedFromResId());
		return again;
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view at the raw adapter position, header included, regardless of
		// which rows are laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String title(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.jtv_themeTitle)).getText().toString();
	}

	/** Drags the list down from its top and lets go. */
	private static void pullDown(ListView list) {
		// From y 20 to 300 at x 100.
		drag(list, 20, 300, true);
	}

	/** A finger goes down at one point, moves in steps to the other and lets go (a tap when both are the same). */
	private static void drag(View view, int from, int to, boolean vertical) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Points are spread evenly: from 300 to 20 gives 300, 244, 188, 132, 76, 20, each 20
			// ms after the last, while the other axis stays at 100.
			float p = from + (to - from) * i / 5f;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, vertical ? 100 : p, vertical ? p : 100, 0));
		}
	}

	/** Taps the footer ("查看更多"). */
	private static void loadMore(ListView list) {
		((ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0).performClick();
	}

	private static FragmentActivity host(Fragment fragment) {
		Bundle args = new Bundle();
		// Every hosted screen reads category 211 from this argument.
		args.putInt("categoryID", 211);
		fragment.setArguments(args);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the add at once so the fragment's view exists when host returns.
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	/** The view of that type on the page the pager shows. */
	private static <T extends View> T shown(Activity activity, Class<T> type) {
		for (T view : views(activity.getWindow().getDecorView(), type)) {
			// Off-screen pages have no visible rectangle, so the first match with one is on the
			// page shown; views lists the root first, then children depth-first.
			if (view.getGlobalVisibleRect(new Rect())) {
				return view;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add((T) root);
		}
		// Only ViewGroups are descended into; any other view ends the walk at itself.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}
}
