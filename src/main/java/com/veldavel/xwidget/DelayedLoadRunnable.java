/*
 * When run, it calls the chooser's reloadOnlineWidgets on whatever thread or handler it is posted
 * to.
 */
package com.veldavel.xwidget;

public class DelayedLoadRunnable implements Runnable {
	private final XWSelectWidgetActivity activity;

	public DelayedLoadRunnable(XWSelectWidgetActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.reloadOnlineWidgets();
	}
}
