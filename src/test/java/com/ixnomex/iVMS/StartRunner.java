package com.ixnomex.iVMS;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a test: it asserts nothing and is left out of the normal run).
 * Starts an activity in Robolectric, the host, follows the activities it starts while its
 * start-up work runs (main looper and background threads, up to a time cap), prints the
 * screen it arrived at and saves a PNG of it under target/.
 *   mvn -B test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false [-Dactivity=CLASS] [-Dseconds=N]
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

	@Test
	public void start() throws Exception {
		// The activity property picks the class. Without it, LoadingActivity starts.
		String name = System.getProperty("activity", "com.ixnomex.iVMS.login.LoadingActivity");
		Activity current = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		// Long.getLong falls back to 8 when the property is missing or not a number: 8000 ms.
		current = Host.run(current, 1000L * Long.getLong("seconds", 8));
		View root = current.getWindow().getDecorView().getRootView();
		// createBitmap throws on a zero width or height, which a view that was never laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The name comes from the simple class name, so each run overwrites the last file for that
		// activity. target/ must exist.
		File png = new File("target/start-" + current.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// "(finishing)" shows the activity it arrived at has already called finish.
		System.out.println("Arrived at: " + current.getClass().getName() + (current.isFinishing() ? " (finishing)" : ""));
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
