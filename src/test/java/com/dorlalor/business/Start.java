package com.dorlalor.business;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlalor.business.activitys.HomeActivity;
import com.dorlalor.business.activitys.IndexActivity;
import com.dorlalor.business.activitys.IndexActivityTest;
import com.dorlalor.business.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import server.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"): starts the server replacement, opens the app at
 * HomeActivity, gives it the location fix that IndexActivity itself falls back on
 * (41.794230,123.396634), lets the home screen load from the server, prints the texts the first
 * screen shows and saves a picture of it as target/home.png. Not a test (its name doesn't end in
 * Test): run it with mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		ShopServer server = Host.startServer();
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			IndexActivity index = (IndexActivity) home.getCurrentActivity();
			IndexActivityTest.locate(index, 0, 41.794230, 123.396634);
			IndexActivityTest.waitForHomePage(index);
			// the images come after the page
			for (int i = 0; i < 40; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}

			View screen = home.getWindow().getDecorView();
			System.out.println("=== first screen (" + server.base() + ") ===");
			printTexts(screen);

			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/home.png");
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("=== screen saved as " + png.getAbsolutePath() + " ===");
		} finally {
			server.stop();
		}
	}

	/** Prints the text of every shown TextView, in view-tree order. */
	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			String text = ((TextView) v).getText().toString().trim();
			if (!text.isEmpty()) {
				System.out.println(text);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}
}
