/*
 * A started-only service, since onBind returns null. onCreate registers its XWidgetReceiver for
 * screen, battery, power and time broadcasts, and onDestroy unregisters the same instance.
 */
package com.veldavel.xwidget;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/** Keeps an XWidgetReceiver registered for the broadcasts that only a running receiver gets. */
public class XWidgetService extends Service {
	/**
	 * One receiver per service instance, so the object registered in onCreate is the one
	 * unregistered in onDestroy.
	 */
	private final XWidgetReceiver receiver = new XWidgetReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF,
				Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_POWER_CONNECTED,
				Intent.ACTION_POWER_DISCONNECTED, Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
				Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_DATE_CHANGED })
			filter.addAction(action);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
