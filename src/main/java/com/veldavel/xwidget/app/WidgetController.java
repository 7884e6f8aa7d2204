/*
 * A single instance, created on first use with the application context, maps slot ids to loaded
 * Widgets. updateWidget finds the folder saved for a slot, loads or reuses its Widget, renders it
 * and pushes the bitmap to the launcher; run does this for every slot.
 */
package com.veldavel.xwidget.app;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;

import com.veldavel.xwidget.R;
import com.veldavel.xwidget.XWidgetProvider;
import com.veldavel.xwidget.core.BatteryState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Draws each home-screen slot's widget, kept loaded per slot id. */
public class WidgetController implements Runnable {
	private static WidgetController instance;
	private final Context context;
	/**
	 * Only a cache: releaseMemory and reloadWidget clear entries, and updateWidget rebuilds them
	 * from files on the next draw.
	 */
	final Map<Integer, Widget> widgets = new HashMap<Integer, Widget>();

	private WidgetController(Context context) {
		this.context = context;
		// Added once, since the constructor runs once; each battery change then redraws every
		// slot.
		BatteryState.listeners.add(this);
	}

	public static synchronized WidgetController getInstance(Context context) {
		if (instance == null)
			instance = new WidgetController(context.getApplicationContext());
		return instance;
	}

	public static void releaseMemory() {
		if (instance != null)
			instance.widgets.clear();
	}

	public void removeWidget(int appWidgetId) {
		widgets.remove(appWidgetId);
	}

	public void reloadWidget(String folderName) {
		for (Iterator<Widget> i = widgets.values().iterator(); i.hasNext();)
			if (i.next().folderName.equals(folderName))
				i.remove();
		// Dropping the folder's Widgets before run makes every slot showing that folder parse the
		// updated files.
		run();
	}

	public void updateTime(Context context) {
		run();
	}

	public void resumeWidgets(Context context) {
		run();
	}

	/** Redraws every slot, as the battery listener too. */
	public void run() {
		for (int id : AppWidgetManager.getInstance(context)
				.getAppWidgetIds(new ComponentName(context, XWidgetProvider.class)))
			updateWidget(id);
	}

	/** Draws the folder saved for the slot; a slot with none keeps its initial layout. */
	public void updateWidget(int appWidgetId) {
		String folderName = context.getSharedPreferences("widget" + appWidgetId, Context.MODE_PRIVATE)
				.getString("folderName", null);
		if (folderName == null)
			return;
		Widget widget = widgets.get(appWidgetId);
		try {
			// A slot switched to another folder gets a new Widget, not the cached one.
			if (widget == null || !widget.folderName.equals(folderName))
				widgets.put(appWidgetId, widget = new Widget(folderName));
		} catch (Exception e) {
			Log.w("xwidget", "widget " + folderName + " can't be loaded", e);
			return;
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_slot);
		views.setImageViewBitmap(R.id.image, widget.render());
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
	}
}
