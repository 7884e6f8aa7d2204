/*
 * Gives each Robolectric test mounted external storage, the app's folders and freshly reset static
 * state, since statics otherwise carry over between tests in the same JVM; widget writes a widget
 * folder and waitFor polls for work finished off the main thread.
 */
package com.veldavel.xwidget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.veldavel.xwidget.app.WidgetController;
import com.veldavel.xwidget.core.BatteryState;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Mounted storage and fresh static state for each test, with small helpers. */
public class XWTestBase {
	@Before
	public void resetState() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		XWLib.initFolders();
		// The WidgetController singleton is cleared through reflection, so no controller from an
		// earlier test is reused.
		Field f = WidgetController.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		BatteryState.listeners.clear();
		BatteryState.firstUpdate = true;
		BatteryState.level = 0;
		BatteryState.charging = false;
		XWLib.screenOff = false;
		XWLib.foregroundActivity = null;
		XWLib.localSortType = XWLib.onlineSortType = 0;
	}

	/** XWidget/Widgets/<folder>/widget.xwl holding xml, beside a red 10x10 icon.png. */
	public static File widget(String folder, String xml) throws Exception {
		File dir = XWLib.file("Widgets/" + folder);
		dir.mkdirs();
		Files.write(new File(dir, "widget.xwl").toPath(), xml.getBytes("UTF-8"));
		Bitmap icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(new File(dir, "icon.png"));
		icon.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return dir;
	}

	/** Runs the main looper until done holds, for up to five seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 50 ms; idling each round runs what background threads posted to the
		// main looper, and the final assert fails the test on timeout.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
