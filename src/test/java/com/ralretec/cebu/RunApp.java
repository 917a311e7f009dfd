/*
 * Renders the home screen into a 480 by 800 bitmap, saves it as a PNG and prints where it went.
 */
package com.ralretec.cebu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The run command of the README: starts the stand-in servers, launches the launcher activity
 * from the manifest's MAIN/LAUNCHER intent and writes a screenshot of the home screen to
 * target/home.png (or the file given as -Dscreenshot=...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		Activity home = AppTestSupport.launchMain();
		View root = home.getWindow().getDecorView();
		// Under Robolectric the window gets no real layout pass, so the decor view is measured and
		// laid out by hand at the bitmap's exact size before drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File(System.getProperty("screenshot", "target/home.png"));
		// Parent folders are made first, so a fresh path such as target/home.png can be written.
		out.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Home screen: " + out.getAbsolutePath());
	}
}
