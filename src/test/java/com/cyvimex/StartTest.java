/*
 * Resolves the package's launch intent and checks that it names LoginActivity. It then runs that
 * activity through Robolectric's lifecycle and checks the application-wide state and two login
 * views. Last, it draws the window's decor view into a bitmap and writes it as a PNG. NATIVE
 * graphics mode makes the drawing produce real pixels.
 */
package com.cyvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.cyvimex.activity.LoginActivity;
import com.cyvimex.common.base.BaseApplication;
import com.cyvimex.common.crash.CrashHandler;
import com.cyvimex.server.TestServer;
import com.cyvimex.simple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the manifest's MAIN/LAUNCHER activity, through BaseApplication, with the
 * server stand-in up; saves a screenshot of the first screen to target/start-screen.png.
 * Run on its own with: mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherOpensLoginForm() throws Exception {
		// Started before the activity is built, because building the activity below runs its
		// startup at once.
		TestServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails with ClassCastException if the launcher class is not an Activity; a package with
		// no launcher gives a null intent and fails here as well.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		assertEquals(LoginActivity.class, type);
		// setup() takes the activity from create through resume, and visible() attaches its window
		// so the decor view has a size to draw.
		Activity activity = Robolectric.buildActivity(type, launch).setup().visible().get();

		assertEquals(1, BaseApplication.edition);
		// Startup must have installed CrashHandler as the default handler for uncaught exceptions.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_username_edit).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_ok_btn).getVisibility());

		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, so this
		// line also fails if the window was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path is resolved against the working directory, which under Maven is the
		// project root.
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Only checks that the file is not empty; the picture itself is not compared with
		// anything.
		assertTrue(file.length() > 0);
	}
}
