/*
 * Checked on the Timer's thread; the long press is posted through PreviewView.handler.
 */
package com.veldavel.xwidget.editor;

import java.util.TimerTask;

/** Once a hold has been still for half a second, the view's long press runs on the UI thread. */
public class HoldTimerTask extends TimerTask {
   private final PreviewView view;

   public HoldTimerTask(PreviewView view) {
      this.view = view;
   }

   @Override
   public void run() {
      // E.g. with the last activity at 1000 ms, a tick at 1499 waits and a tick at 1500 fires.
      if (view.holding && System.currentTimeMillis() - view.lastActivityTime >= 500) {
         view.stopHold();
         PreviewView.handler.post(new Runnable() {
            public void run() {
               view.onLongPress();
            }
         });
      }
   }
}
