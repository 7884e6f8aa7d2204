/*
 * Robolectric tests of the widget chooser: picking, deleting and sorting installed widgets, the
 * online catalog from a cached page and a local HttpServer, installing a downloaded zip, and the
 * about screen. Each test drives the activity through its fields and callbacks, then idles the
 * main looper or polls with waitFor, since loading, drawing and dialogs finish only once queued
 * work runs.
 */
package com.veldavel.xwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.veldavel.xwidget.util.OnlineWidgetList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChooserTest extends XWTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Attribute values go in unescaped, so they must hold no quotes or angle brackets; width 20 is
	 * what the drawn slot's width is later checked against.
	 */
	private static String xwl(String title, String author, String porter, String info) {
		return "<widget title=\"" + title + "\" author=\"" + author + "\" porter=\"" + porter + "\" info=\""
				+ info + "\" width=\"20\" height=\"10\"><image src=\"icon.png\"/></widget>";
	}

	private static String catalog(int page, int pages, String... widgets) {
		return "<widgets page=\"" + page + "\" pages=\"" + pages + "\">" + String.join("", widgets) + "</widgets>";
	}

	/**
	 * rating and downloads must be numeric or the whole page fails to parse; link becomes L plus
	 * the title, which the item-click check relies on.
	 */
	private static String entry(String title, String updated, int downloads, float rating, String img) {
		return "<widget title=\"" + title + "\" author=\"A\" category=\"c\" updated=\"" + updated + "\" rating=\""
				+ rating + "\" size=\"9\" downloads=\"" + downloads + "\" link=\"L" + title + "\" img=\"" + img
				+ "\">about " + title + "</widget>";
	}

	/**
	 * Waits until the list has no header view, which these tests take as the local scan having
	 * finished.
	 */
	private XWSelectWidgetActivity start(int id) throws Exception {
		XWSelectWidgetActivity a = Robolectric.buildActivity(XWSelectWidgetActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		waitFor(() -> a.localListView.getHeaderViewsCount() == 0);
		return a;
	}

	private static String title(XWSelectWidgetActivity a, int i) {
		return (String) a.localAdapter.getItems().get(i).get("title");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withoutWidgetIdFinishes() {
		assertTrue(Robolectric.buildActivity(XWSelectWidgetActivity.class).setup().get().isFinishing());
	}

	@Test
	public void listsLocalWidgetsAndPickDrawsTheSlot() throws Exception {
		// Plain's folder and icon are both newer than Clock's, so the default sort lists Plain
		// first whichever timestamp it reads.
		widget("Clock", xwl("Clock", "A", "B", "x")).setLastModified(1000);
		new File(widget("Plain", xwl("", "", "", "")), "icon.png").setLastModified(5000000);
		new File(XWLib.file("Widgets/Clock"), "icon.png").setLastModified(1000000);
		int id = 42;
		// The shadow manager needs an installed provider and a bound id before getViewFor can
		// return what the chooser draws into slot 42.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, XWidgetProvider.class);
		shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
		shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, info.provider);
		XWSelectWidgetActivity a = start(id);
		assertEquals("Plain", title(a, 0));
		// An empty author shows as by unknown; with author A, porter B and info x the text is by A
		// (port by B), a newline, then x.
		assertEquals("by unknown", a.localAdapter.getItems().get(0).get("info"));
		assertEquals("by A (port by B)\nx", a.localAdapter.getItems().get(1).get("info"));
		// Position 1 is Clock; picking it stores the folder under the widget42 preferences and
		// finishes with RESULT_OK.
		a.localListView.performItemClick(null, 1, 1);
		assertEquals("Clock", app.getSharedPreferences("widget" + id, 0).getString("folderName", null));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		idle();
		ImageView slot = (ImageView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		assertEquals(20, ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void deleteAsksAndCancelKeeps() throws Exception {
		File dir = widget("Clock", xwl("Clock", "A", "", ""));
		XWSelectWidgetActivity a = start(1);
		// Item 1 brings the header view back until the list is rebuilt; selecting it twice still
		// leaves one header, and a long click meanwhile returns false.
		a.onContextItemSelected(new RoboMenuItem(1));
		a.onContextItemSelected(new RoboMenuItem(1));
		assertEquals(1, a.localListView.getHeaderViewsCount());
		assertFalse(a.onItemLongClick(a.localListView, null, 0, 0));
		waitFor(() -> a.localListView.getHeaderViewsCount() == 0 && a.localAdapter.getCount() == 1);
		a.onItemLongClick(a.localListView, null, 0, 0);
		// Cancel leaves the folder; confirm deletes it from storage and drops it from the adapter.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(dir.exists());
		a.onItemLongClick(a.localListView, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dir.exists());
		assertEquals(0, a.localAdapter.getCount());
	}

	@Test
	public void sortIsSavedAndReadBack() throws Exception {
		// b's icon is newer, so the default sort shows b first; item 8 sets local sort 1, which
		// puts A first, and item 11 sets online sort 2.
		new File(widget("b", xwl("b", "", "", "")), "icon.png").setLastModified(5000000);
		new File(widget("A", xwl("A", "", "", "")), "icon.png").setLastModified(1000000);
		XWSelectWidgetActivity a = start(1);
		assertEquals("b", title(a, 0));
		a.onContextItemSelected(new RoboMenuItem(8));
		assertEquals("A", title(a, 0));
		a.onContextItemSelected(new RoboMenuItem(11));
		// Zeroing the statics before restarting shows both values are read back from saved
		// preferences, not kept in memory.
		XWLib.localSortType = XWLib.onlineSortType = 0;
		a = start(1);
		assertEquals(1, XWLib.localSortType);
		assertEquals(2, XWLib.onlineSortType);
		assertEquals("A", title(a, 0));
	}

	@Test
	public void onlineListFromCacheThenNextPageFromTheStore() throws Exception {
		// The cached page says 1 of 2, so the footer asks the store for page 2; every other path,
		// the image URL included, gets a one-byte body that is still saved under Cache/imgs.
		Files.write(XWLib.file("Cache/widgets.xml").toPath(), catalog(1, 2,
				entry("Old", "2026-01-01", 5, 4, ""), entry("New", "2026-02-01", 1, 2, "")).getBytes());
		// Port 0 lets the system pick a free port, read back to build the store URL.
		HttpServer store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String url = "http://127.0.0.1:" + store.getAddress().getPort();
		byte[] page2 = catalog(2, 2, entry("Mid", "2026-01-15", 9, 1, url + "/mid.png")).getBytes();
		store.createContext("/", ex -> {
			byte[] body = ex.getRequestURI().toString().equals("/widgets?page=2") ? page2 : new byte[] { 1 };
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		store.start();
		// The store address comes from the default preferences key storeUrl, and the next page is
		// requested as storeUrl?page=2.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("storeUrl", url + "/widgets").commit();
		try {
			XWSelectWidgetActivity a = start(1);
			a.viewPager.setCurrentItem(1);
			waitFor(() -> a.onlineAdapter.getCount() == 2);
			// New's date is later than Old's, so the default online sort puts it first.
			assertEquals("New", a.onlineAdapter.getWidget(0).getTitle());
			a.footerView.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			waitFor(() -> a.onlineAdapter.getCount() == 3);
			// Mid's date falls between New's and Old's and it lands at index 1, so merged pages
			// are re-sorted rather than appended; with page 2 of 2 loaded the footer hides.
			assertEquals("Mid", a.onlineAdapter.getWidget(1).getTitle());
			assertTrue(XWLib.file("Cache/imgs/mid.png").exists());
			assertEquals(android.view.View.GONE, a.footerView.getVisibility());
			// Position 2 gives Mid, the adapter's index 1, so list positions run one ahead of
			// adapter indexes here.
			a.onOnlineItemClick(a.getOnlineListView(), null, 2, 2);
			Intent shown = shadowOf(a).getNextStartedActivity();
			assertEquals(DownloadWidgetActivity.class.getName(), shown.getComponent().getClassName());
			assertEquals("LMid", shown.getStringExtra("link"));
			assertEquals(9, shown.getIntExtra("downloads", 0));
		} finally {
			store.stop(0);
		}
	}

	@Test
	public void catalogSortsByEachType() throws Exception {
		File f = XWLib.file("Cache/widgets.xml");
		Files.write(f.toPath(), catalog(1, 1, entry("b", "2026-01-01", 5, 1, ""),
				entry("C", "2026-03-01", 1, 2, ""), entry("a", "2026-02-01", 3, 3, "")).getBytes());
		OnlineWidgetList list = XWSelectWidgetActivity.parseWidgetList(f);
		// Traced: newest first gives C, a, b; titles ignoring case a, b, C; downloads 5, 3, 1 give
		// b, a, C; ratings 3, 2, 1 give a, C, b.
		String[] expected = { "Cab", "abC", "baC", "aCb" };
		for (int type = 0; type < 4; type++) {
			list.sortBy(type);
			assertEquals(expected[type], list.get(0).getTitle() + list.get(1).getTitle() + list.get(2).getTitle());
		}
		Files.write(f.toPath(), "<widgets page=".getBytes());
		assertNull(XWSelectWidgetActivity.parseWidgetList(f));
	}

	@Test
	public void clearCacheEmptiesAndAFailedFetchTellsTheUser() throws Exception {
		Files.write(XWLib.file("Cache/widgets.xml").toPath(), catalog(1, 1, entry("Old", "2026", 5, 4, "")).getBytes());
		Files.write(XWLib.file("Cache/imgs/old.png").toPath(), new byte[] { 1 });
		// Nothing is expected to listen on port 1, so the fetch made after clearing fails.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("storeUrl", "http://127.0.0.1:1/w").commit();
		XWSelectWidgetActivity a = start(1);
		a.viewPager.setCurrentItem(1);
		waitFor(() -> a.onlineAdapter.getCount() == 1);
		// Item 2 deletes widgets.xml and the imgs folder, empties the list and fetches again; the
		// failure ends loading with the load_failed toast.
		a.onContextItemSelected(new RoboMenuItem(2));
		waitFor(() -> !a.isLoading && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, a.onlineAdapter.getCount());
		assertFalse(XWLib.file("Cache/widgets.xml").exists());
		assertFalse(XWLib.file("Cache/imgs").exists());
	}

	@Test
	public void downloadInstallsAndTheChooserRescans() throws Exception {
		widget("Clock", xwl("Old", "A", "", ""));
		XWSelectWidgetActivity chooser = start(1);
		// The zip holds Clock/widget.xwl, so installing it overwrites the existing Clock folder's
		// file, and the file: URI link needs no server.
		File zip = new File(app.getCacheDir(), "clock.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("Clock/widget.xwl"));
		out.write(xwl("New", "A", "", "").getBytes());
		out.close();
		DownloadWidgetActivity d = Robolectric.buildActivity(DownloadWidgetActivity.class, new Intent()
				.putExtra("title", "New").putExtra("img", "").putExtra("link", zip.toURI().toString())).setup().get();
		assertEquals("New", ((TextView) d.findViewById(R.id.title)).getText().toString());
		d.findViewById(R.id.download).performClick();
		// The chooser already running rescans on its own and shows Clock under its new title.
		waitFor(() -> d.isFinishing() && chooser.localAdapter.getCount() == 1 && "New".equals(title(chooser, 0)));
		assertEquals("Widget \"Clock\" had updated", ShadowToast.getTextOfLatestToast());
		DownloadWidgetActivity bad = Robolectric.buildActivity(DownloadWidgetActivity.class,
				new Intent().putExtra("img", "").putExtra("link", "file:/none.zip")).setup().get();
		bad.findViewById(R.id.download).performClick();
		waitFor(() -> app.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bad.isFinishing());
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		XWSelectWidgetActivity a = start(1);
		a.onContextItemSelected(new RoboMenuItem(3));
		Intent about = shadowOf(a).getNextStartedActivity();
		XWAboutActivity shown = Robolectric.buildActivity(XWAboutActivity.class, about).setup().get();
		TextView text = (TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("XWidget 1.0", text.getText().toString());
	}
}
