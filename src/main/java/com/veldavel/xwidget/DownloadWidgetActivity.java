/*
 * Shows a catalog entry from its intent's extras. Download fetches the zip at the "link" extra on
 * a worker thread, unpacks it, and hands the result back to the UI thread, where onInstalled shows
 * a toast on failure or broadcasts and closes.
 */
package com.veldavel.xwidget;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavel.xwidget.app.OnlineWidgetAdapter;
import com.veldavel.xwidget.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** A catalog entry's details; Download unpacks its zip into XWidget/Widgets/. */
public class DownloadWidgetActivity extends BaseWidgetActivity implements View.OnClickListener {
	private String folderName;
	private boolean updated;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_widget);
		Intent i = getIntent();
		((ImageView) findViewById(R.id.icon)).setImageBitmap(BitmapFactory.decodeFile(
				OnlineWidgetAdapter.imageFile(i.getStringExtra("img")).getPath()));
		((TextView) findViewById(R.id.title)).setText(i.getStringExtra("title"));
		((TextView) findViewById(R.id.info)).setText(getString(R.string.download_info,
				i.getStringExtra("author"), i.getStringExtra("category"), i.getStringExtra("updated"),
				i.getStringExtra("size"), i.getIntExtra("downloads", 0), i.getFloatExtra("rating", 0),
				i.getStringExtra("description")));
		findViewById(R.id.download).setOnClickListener(this);
	}

	public void onClick(final View button) {
		// Disabled until the result returns, so a second tap can't start another install that
		// would share folderName and updated.
		button.setEnabled(false);
		new Thread(new Runnable() {
			public void run() {
				final boolean installed = install(getIntent().getStringExtra("link"));
				runOnUiThread(new Runnable() {
					public void run() {
						onInstalled(installed);
						button.setEnabled(true);
					}
				});
			}
		}).start();
	}

	private boolean install(String link) {
		// Reset so that an empty archive returns false.
		folderName = null;
		try {
			ZipInputStream in = new ZipInputStream(new URL(link).openStream());
			try {
				for (ZipEntry e; (e = in.getNextEntry()) != null;) {
					if (folderName == null) {
						// The first entry's top folder names the widget, e.g. "Clock/widget.xwl"
						// gives "Clock"; updated records whether that folder was installed before.
						folderName = e.getName().split("/")[0];
						updated = XWLib.file("Widgets/" + folderName).exists();
					}
					// Directory entries are skipped, and file entries go under Widgets at their
					// path in the archive.
					if (!e.isDirectory())
						FileUtil.copy(in, XWLib.file("Widgets/" + e.getName()));
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		return folderName != null;
	}

	private void onInstalled(boolean installed) {
		if (!installed) {
			Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// A reinstall asks running slots to reload that folder, and the install-complete broadcast
		// lets an open chooser rescan; setPackage keeps both broadcasts inside the app.
		if (updated)
			sendBroadcast(new Intent("com.veldavel.xwidget.reloadWidget")
					.putExtra("folderName", folderName).setPackage(getPackageName()));
		sendBroadcast(new Intent("com.veldavel.xwidget.widgetInstallComplete").setPackage(getPackageName()));
		finish();
	}
}
