/*
 * An IntentService whose worker ignores every intent it receives; creating it only logs one line
 * under the xwidget tag.
 */
package com.veldavel.xwidget;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class XWeatherDataService extends IntentService {

	public XWeatherDataService() {
		this("XWeatherDataService");
	}

	public XWeatherDataService(String name) {
		super(name);
		Log.i("xwidget", "...XWeatherDataService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

}
