/*
 * Runs when a delete is confirmed: it removes XWidget/Widgets/<folderName> through
 * FileUtil.deleteDir, then drops the row from the local adapter's list and redraws the list.
 */
package com.veldavel.xwidget;

import android.content.DialogInterface;

import com.veldavel.xwidget.util.FileUtil;

/** Confirms a delete: the widget's folder and its row go. */
public class DeleteWidgetClickListener implements DialogInterface.OnClickListener {
	private final XWSelectWidgetActivity activity;
	private final String folderName;
	private final int position;

	public DeleteWidgetClickListener(XWSelectWidgetActivity activity, String folderName, int position) {
		this.activity = activity;
		this.folderName = folderName;
		this.position = position;
	}

	public void onClick(DialogInterface dialog, int which) {
		FileUtil.deleteDir(XWLib.file("Widgets/" + folderName));
		// position must still index the same item in localAdapter's list as it did when the dialog
		// was built.
		activity.localAdapter.getItems().remove(position);
		activity.localAdapter.notifyDataSetChanged();
	}
}
