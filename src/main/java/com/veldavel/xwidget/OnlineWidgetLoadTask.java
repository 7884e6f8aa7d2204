/*
 * Runs with one Boolean, the refresh flag. Off the UI thread it reads or downloads the catalog
 * XML, parses it, fetches missing images and sorts; on the UI thread it binds the result and
 * resets the footer.
 */
package com.veldavel.xwidget;

import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.veldavel.xwidget.app.OnlineWidgetAdapter;
import com.veldavel.xwidget.util.FileUtil;
import com.veldavel.xwidget.util.OnlineWidgetInfo;
import com.veldavel.xwidget.util.OnlineWidgetList;

import java.io.File;
import java.io.IOException;

/**
 * Loads the catalog: page 1 from XWidget/Cache/widgets.xml, fetched from the store when refresh
 * is set or the file is absent; with a list shown and pages left, the next page is appended.
 */
public class OnlineWidgetLoadTask extends AsyncTask<Boolean, Void, OnlineWidgetList> {
	private final XWSelectWidgetActivity activity;
	private final OnlineWidgetList shown;
	private final String url;

	public OnlineWidgetLoadTask(XWSelectWidgetActivity activity) {
		this.activity = activity;
		// Captured on the UI thread, before the background work starts.
		shown = activity.onlineAdapter.getWidgetList();
		url = PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("storeUrl", activity.getString(R.string.store_url));
	}

	@Override
	protected void onPreExecute() {
		activity.isLoading = true;
	}

	@Override
	protected OnlineWidgetList doInBackground(Boolean... refresh) {
		OnlineWidgetList list;
		try {
			// E.g. if shown holds pages 1 to 2 of 5, page 3 is fetched into the app's cache dir
			// and parsed, and shown's entries are put before it.
			if (!refresh[0] && shown.size() > 0 && shown.getCurrentPage() < shown.getPageCount()) {
				File next = new File(activity.getCacheDir(), "page.xml");
				FileUtil.download(url + "?page=" + (shown.getCurrentPage() + 1), next);
				list = XWSelectWidgetActivity.parseWidgetList(next);
				if (list != null)
					list.addAll(0, shown);
			} else {
				File cache = XWLib.file("Cache/widgets.xml");
				if (refresh[0] || !cache.isFile())
					FileUtil.download(url + "?page=1", cache);
				list = XWSelectWidgetActivity.parseWidgetList(cache);
			}
		} catch (IOException e) {
			return null;
		}
		if (list != null) {
			// A failed image download is ignored so the list still loads, and an entry with an
			// empty image URL is skipped.
			for (OnlineWidgetInfo w : list) {
				File img = OnlineWidgetAdapter.imageFile(w.getImg());
				try {
					if (w.getImg().length() > 0 && !img.exists())
						FileUtil.download(w.getImg(), img);
				} catch (IOException e) {
				}
			}
			// Sorting the merged list mixes an appended page in with the earlier ones.
			list.sortBy(XWLib.onlineSortType);
		}
		return list;
	}

	@Override
	protected void onPostExecute(OnlineWidgetList list) {
		activity.isLoading = false;
		// On failure the toast shows, and bindWidgetInfo still receives null.
		if (list == null)
			Toast.makeText(activity, R.string.load_failed, Toast.LENGTH_SHORT).show();
		activity.bindWidgetInfo(list);
		activity.hideHeader();
		activity.footerView.findViewById(R.id.progressbar).setVisibility(View.GONE);
		activity.footerText.setText(R.string.more);
	}
}
