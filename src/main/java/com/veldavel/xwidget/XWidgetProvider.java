/*
 * Receives home-screen widget broadcasts. The app's own XWAction redraws one slot when asked, and
 * all other broadcasts go to AppWidgetProvider, which calls onUpdate and onDeleted; all drawing
 * goes through the WidgetController singleton.
 */
package com.veldavel.xwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.veldavel.xwidget.app.WidgetController;

/** The home-screen widget: each slot shows the widget chosen for it. */
public class XWidgetProvider extends AppWidgetProvider {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.veldavel.xwidget.XWAction".equals(intent.getAction())) {
			if (intent.getBooleanExtra("com.veldavel.xwidget.NEED_UPDATE_WIDGET", false))
				WidgetController.getInstance(context).updateWidget(
						intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID));
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		for (int id : appWidgetIds)
			WidgetController.getInstance(context).updateWidget(id);
		// Each update also starts XWidgetService; a repeated start reuses the running service, so
		// its receiver is registered once.
		context.startService(new Intent(context, XWidgetService.class));
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int id : appWidgetIds)
			WidgetController.getInstance(context).removeWidget(id);
	}
}
