/*
 * Receives system and app broadcasts and sends each action to one handler. Screen on and off
 * toggle XWLib.screenOff, which gates every later notification. Battery and power events update
 * the shared BatteryState and notify only while the screen is on. App-specific actions restart the
 * process, reload one widget or refresh the list, and time events either update widget clocks or
 * release memory while locked.
 */
package com.veldavel.xwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.util.Log;
import android.widget.Toast;

import com.veldavel.xwidget.app.WidgetController;
import com.veldavel.xwidget.core.BatteryState;

public class XWidgetReceiver extends BroadcastReceiver {

	/**
	 * Both fields are set at the start of each onReceive and read by the private handlers, so
	 * those handlers work only inside that call.
	 */
	private Context appContext;
	private Intent currentIntent;

	private void onScreenOn() {
		XWLib.screenOff = false;
		Log.i("xwidget", "XWidgetReceiver SCREEN_ON");
		WidgetController controller = WidgetController.getInstance(appContext.getApplicationContext());
		controller.resumeWidgets(appContext);

	}

	private void onScreenOff() {
		XWLib.screenOff = true;
		XWLib.screenOffTime = System.currentTimeMillis();
		Log.i("xwidget", "XWidgetReceiver SCREEN_OFF");
	}

	String action = "";
	
	/**
	 * A missing level extra defaults to the stored level, which counts as no change. Charging is
	 * derived from the status only on the first update (charging or full counts as charging);
	 * later, only the level is compared, and charging follows power connect and disconnect. E.g.
	 * stored 50, received 49: level becomes 49 and listeners are notified if the screen is on.
	 */
	private void onBatteryChanged() {
		boolean charging;

		int level = currentIntent.getIntExtra("level",
				BatteryState.level);
		
		if(BatteryState.firstUpdate) {
			BatteryState.firstUpdate = false;
		
			int status = currentIntent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
	
			if(status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)
				charging=true;
			else
				charging=false;
			
			if(BatteryState.level != level || BatteryState.charging != charging) {
				BatteryState.level = level;
				BatteryState.charging = charging;
				
				if (!XWLib.screenOff) {
					BatteryState.notifyChanged();
				}
				
			}
			
		}
		else
		{
			if(BatteryState.level != level)
			{
				BatteryState.level = level;
				
				if (!XWLib.screenOff) {
					BatteryState.notifyChanged();
				}
				
			}
				
		}
		
	}
	
	/**
	 * Uses the action field set in onReceive: connected gives true and disconnected gives false;
	 * listeners are notified only on a change while the screen is on.
	 */
	private void onPowerChanged() {
		
		boolean charging = Intent.ACTION_POWER_CONNECTED.equals(action);
		
		if(BatteryState.charging != charging)
		{
			BatteryState.charging = charging;
			
			if (!XWLib.screenOff) {
				BatteryState.notifyChanged();
			}
			
		}
		
	}

	/**
	 * An absent or empty folder name does nothing; otherwise a toast names the folder and the
	 * controller reloads that widget.
	 */
	private void onWidgetUpdated() {
		String folderName = currentIntent
				.getStringExtra("folderName");
		if (folderName != null && !"".equals(folderName)) {
			Toast.makeText(
					appContext,
					appContext.getString(R.string.Widget) + " \""
							+ folderName + "\" "
							+ appContext.getString(R.string.hadupdated),
					Toast.LENGTH_SHORT).show();
			WidgetController
					.getInstance(appContext.getApplicationContext())
					.reloadWidget(folderName);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		appContext = context.getApplicationContext();

		currentIntent = intent;
		if (intent != null) {

			action = intent.getAction();

			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				onScreenOn();
				return;
			}

			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				onScreenOff();
				return;
			}

			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				onBatteryChanged();
				return;
			}

			if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
				onPowerChanged();
				return;
			}
			
			if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
				onPowerChanged();
				return;
			}

			if ("com.veldavel.xwidget.restartapp".equals(action)) {
				// Ends the whole process, including every other component running in it.
				System.exit(0);
				return;
			}

			if ("com.veldavel.xwidget.delay_check_restartapp"
					.equals(action)) {
				return;
			}

			// Custom actions are compared ignoring case, unlike the system actions above.
			if ("com.veldavel.xwidget.reloadWidget"
					.equalsIgnoreCase(action)) {
				onWidgetUpdated();
				return;
			}

			if ("com.veldavel.xwidget.refreshwidgetlist"
					.equalsIgnoreCase(action)) {
				XWLib.refreshWidgetList();
				return;
			}

			// While locked with no foreground activity and the release option on, a tick frees
			// memory and returns; otherwise it falls through to the time update below.
			if (Intent.ACTION_TIME_TICK.equalsIgnoreCase(action)) {
				if (XWLib.screenOff && XWLib.foregroundActivity == null
						&& XWLib.releaseMemoryWhenLocked) {
					Log.i("test1","Release memory after lock screen----------------------------");
					XWLib.releaseMemory(0);
					return;
				}

			}

			// Every remaining action is ignored while the screen is off; the connectivity and SMS
			// branches do nothing even when it is on.
			if (!XWLib.screenOff) {
				if (Intent.ACTION_TIME_TICK.equals(action)
						|| Intent.ACTION_TIME_CHANGED.equals(action)
						|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)
						|| Intent.ACTION_DATE_CHANGED.equals(action)) {

					WidgetController controller = WidgetController
							.getInstance(context.getApplicationContext());
					controller.updateTime(context);

				} else if (ConnectivityManager.CONNECTIVITY_ACTION
						.equals(action)
						|| WifiManager.WIFI_STATE_CHANGED_ACTION
								.equals(action)) {

				} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
					// Unlocking starts XWidgetService.
					context.startService(new Intent(context, XWidgetService.class));

				} else if ("android.provider.Telephony.SMS_RECEIVED"
						.equals(action)) {

				}
			}
		}

	}

}
