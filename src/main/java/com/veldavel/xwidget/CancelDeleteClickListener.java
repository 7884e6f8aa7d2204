/*
 * The delete dialog's cancel button only dismisses the dialog, leaving the folder and its row
 * untouched.
 */
package com.veldavel.xwidget;

import android.content.DialogInterface;

public class CancelDeleteClickListener implements DialogInterface.OnClickListener {
	public CancelDeleteClickListener(XWSelectWidgetActivity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
