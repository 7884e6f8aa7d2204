/*
 * Fills one text view from an element's tag, absolute position and frame size, e.g. "image (10,20)
 * 64x32"; a null element clears it.
 */
package com.veldavel.xwidget.editor;

import android.widget.TextView;

import com.veldavel.xwidget.element.WidgetElement;

/** Shows the selected element's kind, position and size. */
public class Inspector {
   private final TextView text;

   Inspector(TextView text) {
      this.text = text;
   }

   public void showObject(WidgetElement e) {
      if (e == null) {
         text.setText("");
      } else {
         int[] p = e.getPosition();
         text.setText(e.kind + " (" + p[0] + "," + p[1] + ") " + e.getWidth() + "x" + e.getHeight());
      }
   }
}
