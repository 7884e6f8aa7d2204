/*
 * Robolectric tests of the editor's preview: each opens EditorHost on a 100x50 widget holding the
 * red icon at (10, 10) and feeds PreviewView synthetic touches, checking selection and the
 * inspector text, dragging and panning, pinch zoom and the hold-still back object.
 */
package com.veldavel.xwidget.editor;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.TextView;

import com.veldavel.xwidget.R;
import com.veldavel.xwidget.XWTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorTest extends XWTestBase {
   private EditorHost host;
   private PreviewView view;

   @Before
   public void openEditor() throws Exception {
      widget("Clock", "<widget width=\"100\" height=\"50\"><image x=\"10\" y=\"10\" src=\"icon.png\"/></widget>");
      host = Robolectric.buildActivity(EditorHost.class, new Intent().putExtra("folderName", "Clock")).setup().get();
      view = (PreviewView) host.findViewById(R.id.preview);
   }

   /**
    * One pointer per x, y pair, with ids from 0, so two pairs make a two-finger event.
    */
   private void touch(int action, float... xy) {
      MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
      MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
      for (int i = 0; i < props.length; i++) {
         props[i] = new MotionEvent.PointerProperties();
         props[i].id = i;
         coords[i] = new MotionEvent.PointerCoords();
         coords[i].x = xy[2 * i];
         coords[i].y = xy[2 * i + 1];
      }
      view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
   }

   /**
    * Draws one frame into an offscreen 100x50 bitmap so its pixels can be sampled.
    */
   private int framePixel(int x, int y) {
      Bitmap frame = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
      view.drawFrame(new Canvas(frame));
      return frame.getPixel(x, y);
   }

   @Test
   public void touchSelectsAndInspects() {
      touch(MotionEvent.ACTION_DOWN, 12, 12);
      touch(MotionEvent.ACTION_UP, 12, 12);
      assertEquals("image", view.getSelectedObject().kind);
      assertEquals("image (10,10) 10x10", ((TextView) host.findViewById(R.id.inspector)).getText().toString());
      // (80, 40) lies outside the icon's 10 to 20 square, so the press clears the selection and
      // the inspector.
      touch(MotionEvent.ACTION_DOWN, 80, 40);
      assertNull(view.getSelectedObject());
      assertEquals("", ((TextView) host.findViewById(R.id.inspector)).getText().toString());
   }

   @Test
   public void dragMovesTheElementElsePans() {
      // (11, 17) starts inside the red icon, green 0; the move by (5, 3) shifts it to (15, 13),
      // leaving that pixel uncovered.
      assertEquals(0, Color.green(framePixel(11, 17)));
      touch(MotionEvent.ACTION_DOWN, 12, 12);
      touch(MotionEvent.ACTION_MOVE, 17, 15);
      assertEquals(15, view.getSelectedObject().getPosition()[0]);
      assertEquals(13, view.getSelectedObject().getPosition()[1]);
      assertNotEquals(0, Color.green(framePixel(11, 17)));
      touch(MotionEvent.ACTION_UP, 17, 15);
      // A drag from empty space pans instead, moving offset by the finger's delta of (-10, 5).
      touch(MotionEvent.ACTION_DOWN, 80, 40);
      touch(MotionEvent.ACTION_MOVE, 70, 45);
      assertEquals(-10, view.offset.x, 0);
      assertEquals(5, view.offset.y, 0);
   }

   @Test
   public void pinchZooms() {
      touch(MotionEvent.ACTION_DOWN, 60, 10);
      // The second finger goes down at index 1; the gap grows from 20 to 40, so zoom doubles.
      touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 10, 80, 10);
      touch(MotionEvent.ACTION_MOVE, 60, 10, 100, 10);
      assertEquals(2, view.zoom, 0.001);
   }

   @Test
   public void holdingStillMarksTheBackObject() throws Exception {
      touch(MotionEvent.ACTION_DOWN, 12, 12);
      // Holding one finger still marks the selected element as backObject once waitFor sees it,
      // and holding is false afterwards.
      waitFor(() -> view.backObject != null);
      assertSame(view.getSelectedObject(), view.backObject);
      assertFalse(view.holding);
   }
}
