/*
 * Turns touches on the preview into changes to the PreviewView's fields (zoom, offset, selection
 * and hold timer), and marks the view dirty after every event.
 */
package com.veldavel.xwidget.editor;

import android.view.MotionEvent;
import android.view.View;

/** One finger selects, then drags the selection or pans; two fingers zoom. */
public class PreviewTouchListener implements View.OnTouchListener {
   private final PreviewView view;
   private float startDistance;

   public PreviewTouchListener(PreviewView view) {
      this.view = view;
   }

   private static float distance(MotionEvent e) {
      return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
   }

   public boolean onTouch(View v, MotionEvent e) {
      switch (e.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
         view.touchDownPoint.set(e.getX(), e.getY());
         view.downPoint.set(e.getX(), e.getY());
         view.selectAtTouch(e);
         view.startHoldTimer();
         break;
      case MotionEvent.ACTION_POINTER_DOWN:
         view.stopHold();
         startDistance = distance(e);
         view.initialZoom = view.zoom;
         break;
      case MotionEvent.ACTION_MOVE:
         view.keepAlive();
         if (e.getPointerCount() > 1) {
            // E.g. fingers 200 pixels apart at the start and 300 now, from zoom 1.0, give 1.0 ×
            // 300 / 200 = 1.5.
            view.zoom = view.initialZoom * distance(e) / startDistance;
            break;
         }
         // Each delta runs from the last move, because downPoint is reset below, so each move adds
         // only its own step.
         float dx = e.getX() - view.downPoint.x, dy = e.getY() - view.downPoint.y;
         if (view.touchState == PreviewView.TOUCH_SELECTION && view.selectedObject != null
               && view.containsTouch(view.selectedObject, e)) {
            // Screen pixels become widget units, so at zoom 2 a 10-pixel drag moves 5; the whole
            // widget is then re-rendered.
            view.selectedObject.x += dx / view.zoom;
            view.selectedObject.y += dy / view.zoom;
            view.setBitmap(view.getWidget().render());
         } else {
            // Otherwise the drag pans the view by screen pixels.
            view.offset.offset(dx, dy);
         }
         view.downPoint.set(e.getX(), e.getY());
         break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
         view.stopHold();
         break;
      }
      view.dirty = true;
      return true;
   }
}
