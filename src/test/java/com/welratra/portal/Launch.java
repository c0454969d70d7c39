/*
 * Runs the real start-up, splash to home screen, against the test server and writes both screens
 * as PNG images under target/. Native graphics mode makes the drawing below produce real pixels.
 */
package com.welratra.portal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welratra.portal.activity.PagerActivity;
import com.welratra.portal.activity.WelcomeActivty;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start run (`mvn test -Dtest=Launch`, kept out of the default run): starts the stub server,
 * launches the splash with the real BaseApp, waits for the home screen and saves both as PNG
 * under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestCase {

	@Test
	public void launch() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivty.class).setup().get();
		// The splash hands over by starting an activity; peek leaves that intent in place for
		// follow to take.
		waitFor("the splash to open the home screen", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		save(welcome, "target/welcome.png");
		PagerActivity home = follow(welcome, PagerActivity.class);
		settle();
		save(home, "target/home.png");
	}

	private static void save(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap has the decor view's laid-out size, so the activity must already have been
		// set up and measured.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(path))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A non-empty file shows the image was actually written.
		assertTrue(new File(path).length() > 0);
	}
}
