/*
 * Reads the chooser's footerVisible and isLoading flags; OnlineWidgetLoadTask sets isLoading
 * before a load and clears it after, so a tap during a load does nothing.
 */
package com.veldavel.xwidget;

import android.view.View;

/** The footer loads the next page while pages remain and nothing loads. */
public class FooterClickListener implements View.OnClickListener {
	private final XWSelectWidgetActivity activity;

	public FooterClickListener(XWSelectWidgetActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (!activity.footerVisible && !activity.isLoading)
			activity.showLoadingFooter();
	}
}
