/*
 * Opens the widget named by the folderName extra, gives it and its first render to the
 * PreviewView, and keeps an Inspector over the inspector text view.
 */
package com.veldavel.xwidget.editor;

import android.os.Bundle;
import android.widget.TextView;

import com.veldavel.xwidget.BaseWidgetActivity;
import com.veldavel.xwidget.R;
import com.veldavel.xwidget.app.Widget;

/** The editor: previews the widget of the extra folderName; the inspector shows the selection. */
public class EditorHost extends BaseWidgetActivity {
   Inspector inspector;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.editor);
      inspector = new Inspector((TextView) findViewById(R.id.inspector));
      PreviewView preview = (PreviewView) findViewById(R.id.preview);
      try {
         Widget widget = new Widget(getIntent().getStringExtra("folderName"));
         preview.setWidget(widget);
         preview.setBitmap(widget.render());
      } catch (Exception e) {
         // Any load failure, such as a missing widget.xwl or a bad size, goes to the preview as an
         // error instead of closing the screen.
         preview.setError(e);
      }
   }
}
