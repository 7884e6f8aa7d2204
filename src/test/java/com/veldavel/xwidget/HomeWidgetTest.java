/*
 * Robolectric tests of the home-screen side: the provider drawing a slot from its widget folder,
 * the service's handling of tick, battery, power and screen broadcasts, reloading a folder by
 * broadcast, and hit-testing a Widget's elements. A slot is created through the shadow
 * AppWidgetManager and tied to its folder by the folderName key of the widget<id> preferences.
 */
package com.veldavel.xwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;

import com.veldavel.xwidget.app.Widget;
import com.veldavel.xwidget.core.BatteryState;
import com.veldavel.xwidget.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetTest extends XWTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager slots = shadowOf(AppWidgetManager.getInstance(app));

	/**
	 * Width varies so each reread of widget.xwl shows in the drawn bitmap's width.
	 */
	private static String xwl(int width) {
		return "<widget width=\"" + width + "\" height=\"10\"><text text=\"%time%\"/>"
				+ "<layer x=\"5\"><image src=\"icon.png\"/></layer></widget>";
	}

	private int slot(String folder) {
		int id = slots.createWidget(XWidgetProvider.class, R.layout.widget_slot);
		PreferenceUtil.save("widget" + id, app, "folderName", folder);
		return id;
	}

	private Bitmap shown(int id) {
		return ((BitmapDrawable) ((ImageView) slots.getViewFor(id)).getDrawable()).getBitmap();
	}

	/**
	 * Idles right after broadcasting so receivers have run before the next assertion.
	 */
	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void providerDrawsSlotAndTickRedraws() throws Exception {
		widget("Clock", xwl(20));
		int id = slot("Clock");
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(app, XWidgetProvider.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap b = shown(id);
		assertEquals(20, b.getWidth());
		// The red 10x10 icon inside the layer at x 5 covers columns 5 to 14, so (14, 9) is its
		// bottom-right pixel.
		assertEquals(Color.RED, b.getPixel(14, 9));
		assertEquals(XWidgetService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Once the service exists, a time tick replaces the slot's bitmap with a new one.
		Robolectric.buildService(XWidgetService.class).create();
		send(Intent.ACTION_TIME_TICK);
		assertNotSame(b, shown(id));
	}

	@Test
	public void batteryAndPowerThroughTheService() {
		int[] told = { 0 };
		BatteryState.listeners.add(() -> told[0]++);
		ServiceController<XWidgetService> service = Robolectric.buildService(XWidgetService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50)
				.putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, BatteryState.level);
		assertTrue(BatteryState.charging);
		// The second broadcast moves the level to 40 but leaves charging true, so after the first
		// one charging follows the power broadcasts instead of the status extra.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40)
				.putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40, BatteryState.level);
		assertTrue(BatteryState.charging);
		send(Intent.ACTION_POWER_DISCONNECTED);
		assertFalse(BatteryState.charging);
		// Three listener calls: the two battery broadcasts and the disconnect.
		assertEquals(3, told[0]);
		// With the screen off, power connected still sets charging but notifies no listener.
		send(Intent.ACTION_SCREEN_OFF);
		send(Intent.ACTION_POWER_CONNECTED);
		assertTrue(BatteryState.charging);
		assertEquals(3, told[0]);
		// After destroy the screen-on is not handled, so screenOff stays true from before.
		service.destroy();
		send(Intent.ACTION_SCREEN_ON);
		assertTrue(XWLib.screenOff);
	}

	@Test
	public void reloadAndLockedTickReadTheFolderAgain() throws Exception {
		File dir = widget("Clock", xwl(20));
		int id = slot("Clock");
		Robolectric.buildService(XWidgetService.class).create();
		send(Intent.ACTION_SCREEN_ON);
		assertEquals(20, shown(id).getWidth());
		Files.write(new File(dir, "widget.xwl").toPath(), xwl(30).getBytes());
		// The reload broadcast rereads the named folder, redraws at width 30 and toasts.
		app.sendBroadcast(new Intent("com.veldavel.xwidget.reloadWidget").putExtra("folderName", "Clock"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Widget \"Clock\" had updated", ShadowToast.getTextOfLatestToast());
		assertEquals(30, shown(id).getWidth());
		Files.write(new File(dir, "widget.xwl").toPath(), xwl(40).getBytes());
		// No reload broadcast this time: after a tick during screen-off and the screen coming
		// back, the slot shows width 40.
		send(Intent.ACTION_SCREEN_OFF);
		send(Intent.ACTION_TIME_TICK);
		send(Intent.ACTION_SCREEN_ON);
		assertEquals(40, shown(id).getWidth());
	}

	@Test
	public void userPresentStartsTheService() {
		send(Intent.ACTION_USER_PRESENT);
		assertEquals(XWidgetService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The weather service is only checked to be created without an exception.
		Robolectric.buildService(XWeatherDataService.class).create();
	}

	@Test
	public void findElementAtPrefersChildAndMissesOutside() throws Exception {
		widget("Clock", "<widget width=\"200\" height=\"100\"><layer x=\"0\" y=\"60\" width=\"200\" height=\"40\">"
				+ "<image x=\"10\" y=\"0\" src=\"icon.png\"/></layer></widget>");
		Widget w = new Widget("Clock");
		// (12, 62) lies in both the layer (y 60 to 100) and the image (x 10 to 20, y 60 to 70),
		// and the image wins; (50, 62) hits only the layer; (50, 10) lies above it.
		assertEquals("image", w.findElementAt(12, 62).kind);
		assertEquals(10, w.findElementAt(12, 62).getPosition()[0]);
		assertEquals("layer", w.findElementAt(50, 62).kind);
		assertNull(w.findElementAt(50, 10));
	}
}
