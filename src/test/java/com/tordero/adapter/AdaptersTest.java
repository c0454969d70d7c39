/*
 * Robolectric tests that attach list and grid adapters to real views in a started activity. They
 * check what each row shows, that a passed convertView is reused, and that reuse rebinds every
 * field. Rows are HashMaps built from key and value pairs, using the keys each adapter reads. Two
 * further tests check a fragment's text argument and a multipart upload whose response echoes what
 * was sent.
 */
package com.tordero.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welratra.portal.AppTestCase;
import com.welratra.portal.fragments.TestFragment;
import com.welratra.portal.utils.HttpClientUtil;
import com.welratra.sjmeishi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The row adapters no screen uses yet, TestFragment and HttpClientUtil.uploadFile. */
public class AdaptersTest extends AppTestCase {

	/**
	 * Arguments alternate key, then value; an odd count throws ArrayIndexOutOfBoundsException, and
	 * a key that is not a String fails the cast.
	 */
	private static HashMap<String, Object> row(Object... kv) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Puts the list into the activity's window, as a screen's layout would. */
	private static <T extends AbsListView> T host(Activity a, T list) {
		((ViewGroup) a.findViewById(android.R.id.content)).addView(list);
		return list;
	}

	@Test
	public void shopRowsShowNameAddressAndPlaceholder() {
		// setup() runs the activity through create, start and resume, so its content view exists
		// for host.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<HashMap<String, Object>> shops = new ArrayList<HashMap<String, Object>>(Arrays.asList(
				row("ItemTitle", "张记海鲜批发行", "ItemText", "深圳市福田区农林路88号"),
				row("ItemTitle", "绿源蔬菜配送", "ItemText", "深圳市南山区南头街12号")));
		ListView list = host(a, new ListView(a));
		list.setAdapter(new ColorfullStyleAdapter(a, shops));
		assertEquals(2, list.getCount());
		// A null convertView makes the adapter inflate a new row.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("张记海鲜批发行", text(first, R.id.name));
		assertEquals(View.VISIBLE, first.findViewById(R.id.imageChanpin).getVisibility());
		assertNotNull(first.findViewById(R.id.imageChanpin).getBackground());
		// Passing the first row back as convertView checks that the adapter reuses it and rebinds
		// it with the second shop's address.
		View second = list.getAdapter().getView(1, first, list);
		assertSame(first, second);
		assertEquals("深圳市南山区南头街12号", text(second, R.id.addres));

		// GridViewAdapter: one header row per group, whose nested grid lists the group's shops (Image3LeftAdapter)
		ArrayList<ArrayList<HashMap<String, Object>>> groups = new ArrayList<ArrayList<HashMap<String, Object>>>();
		groups.add(shops);
		// The second group holds only the second shop, so reusing the group row later must shrink
		// its grid from 2 cells to 1.
		groups.add(new ArrayList<HashMap<String, Object>>(shops.subList(1, 2)));
		ListView outer = host(a, new ListView(a));
		outer.setAdapter(new GridViewAdapter(a, groups));
		assertEquals(2, outer.getCount());
		View group = outer.getAdapter().getView(0, null, outer);
		// The expected header text is a fixed string that appears in none of the rows.
		assertEquals("sjfnak", text(group, R.id.textView1));
		// In the group layout, the nested grid has the id R.id.name.
		GridView grid = group.findViewById(R.id.name);
		assertEquals(2, grid.getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("绿源蔬菜配送", text(cell, R.id.name));
		assertEquals("深圳市南山区南头街12号", text(cell, R.id.addres));
		// Reusing the cell for position 0 must overwrite the second shop's name with the first
		// shop's name.
		assertSame(cell, grid.getAdapter().getView(0, cell, grid));
		assertEquals("张记海鲜批发行", text(cell, R.id.name));
		// Reusing the group row for group 1 must give its grid the shorter list; the count check
		// after it shows the grid was rebound.
		assertSame(group, outer.getAdapter().getView(1, group, outer));
		assertEquals(1, grid.getCount());
	}

	@Test
	public void marketRowRecycledFromADemandShowsItsLogo() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = host(a, new ListView(a));
		list.setAdapter(new ChanPinListAdapter(a, new ArrayList<HashMap<String, Object>>(Arrays.asList(
				row("category", "0", "name", "求购大米 1吨", "demand", "需要东北优质大米1吨。"),
				row("category", "1", "name", "新鲜蔬菜批发 1号", "introduce", "产地直供。", "logo", "upload/supply/s1.png")))));
		// Row 0 is category "0" with no logo key, so the picture is expected to be hidden.
		View v = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, v.findViewById(R.id.imageChanpin).getVisibility());
		// Reusing that row for an entry with a logo must make the picture visible again rather
		// than leave it GONE.
		assertSame(v, list.getAdapter().getView(1, v, list));
		assertEquals(View.VISIBLE, v.findViewById(R.id.imageChanpin).getVisibility());
	}

	@Test
	public void countRowsShowTitleAndCounts() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>(Arrays.asList(
				row("title", "厨艺教学 第1集", "content", "大厨手把手教你做家常菜", "favoriteNum", 3, "commentNum", 1),
				row("title", "厨艺教学 第2集", "content", "材料简单，步骤清晰", "favoriteNum", 0, "commentNum", 5)));
		ListView videos = host(a, new ListView(a));
		videos.setAdapter(new VedioAdapter(a, rows));
		assertEquals(2, videos.getCount());
		View v = videos.getAdapter().getView(0, null, videos);
		assertEquals("厨艺教学 第1集", text(v, R.id.title_2left));
		// The label format differs between adapters: this one has no space after the colon, while
		// HelperShowAdapter1 has one.
		assertEquals("收藏：3", text(v, R.id.collect_2left));
		assertEquals("评论：1", text(v, R.id.comment_2left));
		assertNotNull(v.findViewById(R.id.imageChanpin).getBackground());
		assertSame(v, videos.getAdapter().getView(1, v, videos));
		assertEquals("评论：5", text(v, R.id.comment_2left));

		ListView articles = host(a, new ListView(a));
		articles.setAdapter(new HelperShowAdapter1(a, rows));
		assertEquals(2, articles.getCount());
		View r = articles.getAdapter().getView(0, null, articles);
		assertEquals("大厨手把手教你做家常菜", text(r, R.id.context_2right));
		assertEquals("收藏： 3", text(r, R.id.collect_2right));
		// These rows have no picture key, and the article adapter is expected to hide imageView1
		// for them.
		assertEquals(View.GONE, r.findViewById(R.id.imageView1).getVisibility());
		assertSame(r, articles.getAdapter().getView(1, r, articles));
		assertEquals("厨艺教学 第2集", text(r, R.id.title_2right));
		assertEquals("评论： 5", text(r, R.id.comment_2right));
	}

	@Test
	public void menuGridShowsTheServersPicture() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = host(a, new GridView(a));
		grid.setAdapter(new MenuGridAdapter(a, new ArrayList<HashMap<String, Object>>(Arrays.asList(
				row("imgUrl", "upload/merchant/m1.png"), row("imgUrl", "upload/supply/s2.png")))));
		assertEquals(2, grid.getCount());
		final ImageView pic = grid.getAdapter().getView(1, null, grid).findViewById(R.id.ItemImage);
		// The picture arrives asynchronously, so the test waits for a BitmapDrawable before
		// checking that it has real pixels.
		waitFor("the menu picture", () -> pic.getDrawable() instanceof BitmapDrawable);
		assertTrue(((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() > 0);
	}

	@Test
	public void testFragmentShowsItsText() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// newInstance passes the text as an argument, while the no-argument constructor is
		// expected to show the fragment's default text.
		TestFragment given = TestFragment.newInstance("你好"), plain = new TestFragment();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, given)
				.add(android.R.id.content, plain).commit();
		// Runs the commit now so both fragment views exist before the asserts.
		a.getSupportFragmentManager().executePendingTransactions();
		assertEquals("你好", text(given.getView(), R.id.text));
		assertEquals("default value", text(plain.getView(), R.id.text));
	}

	@Test
	public void uploadFileSendsParamsAndFile() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// Writes 1234 zero bytes; only the length is checked.
		out.write(new byte[1234]);
		out.close();
		Map<String, String> params = new HashMap<String, String>();
		params.put("hah", "hahahah");
		params.put("name", "张三");
		// The response's data object is expected to echo each parameter, including the non-ASCII
		// one, and to give the file's size in bytes.
		JSONObject data = JSON.parseObject(HttpClientUtil.uploadFile("m=Interface&a=test", params, file)).getJSONObject("data");
		assertEquals("hahahah", data.getString("hah"));
		assertEquals("张三", data.getString("name"));
		assertEquals(1234, data.getIntValue("file"));
	}
}
