/*
 * Shows a live preview of a widget on a SurfaceView and draws it on a background thread. It draws
 * rulers, a checkerboard, the widget bitmap, the selected element with corner handles and a
 * back-object outline, or a stack trace when an error is set. Setters ask for frames through the
 * volatile dirty flag or the redrawCount counter, and the loop started in surfaceCreated checks
 * both every 50 ms. A view point maps to widget coordinates by subtracting offset and dividing by
 * zoom, the inverse of the canvas transform in drawFrame. The draw methods share paint, tempRect
 * and canvasRect, so the order drawFrame calls them in matters.
 */
package com.veldavel.xwidget.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.veldavel.xwidget.app.Widget;
import com.veldavel.xwidget.element.WidgetElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewView extends SurfaceView implements
      SurfaceHolder.Callback, Runnable {


   private Bitmap bitmap;
   private Timer timer;
   private float viewHeight;
   private float viewWidth;
   Widget widget;
   private Exception error;
   /**
    * Counts pending frames. Each drawn frame takes one off, clamped at zero, so addRedraw(5) keeps
    * drawing for at least five frames of about 50 ms each.
    */
   private volatile int redrawCount;
   private String positionText;
   Point point = new Point();
   /**
    * The selected element is drawn translucent in blue with handles, and the back object gets a
    * blurred yellow outline.
    */
   WidgetElement selectedObject, backObject;
   private List debugLines = new ArrayList();
   /**
    * Set by setters to request one frame and cleared after a frame is drawn.
    */
   volatile boolean dirty;
   private TimerTask holdTask;
   boolean holding = false;
   /**
    * View-pixel position of the widget origin, used together with zoom (view pixels per widget
    * unit).
    */
   PointF offset = new PointF();
   PointF downPoint = new PointF();
   PointF touchDownPoint = new PointF();
   private PointF lastPoint = new PointF();
   private Thread renderThread;
   Rect handleTopLeft = new Rect();
   Rect handleTopRight = new Rect();
   Rect handleBottomLeft = new Rect();
   Rect handleBottomRight = new Rect();
   Paint paint = new Paint();
   private Rect tempRect = new Rect();
   float initialZoom = 1.0f, zoom = 1.0f;
   private volatile boolean running;
   private RectF canvasRect = new RectF();
   BlurMaskFilter blurFilter = new BlurMaskFilter(4, BlurMaskFilter.Blur.OUTER);
   int frameCounter = 0;
   private EditorHost host;
   /**
    * Both drawSelection and drawBackSelection overwrite this, so it holds whichever was drawn
    * last.
    */
   int[] selectionOrigin = null;
   private Vibrator vibrator;
   int touchState;
   static final int TOUCH_NONE = 0, TOUCH_SELECTION = 2;
   private Rect highlightRect = new Rect();
   static Handler handler = new Handler();

   /**
    * The context must be an EditorHost, or the cast throws.
    */
   public PreviewView(Context context, AttributeSet attrs) {
      super(context, attrs);
      host = (EditorHost) context;
      this.setOnTouchListener(new PreviewTouchListener(this));
      getHolder().addCallback(this);
      vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
   }

   /**
    * The object becomes the back object only when it is not the selected element's parent, and
    * then five frames are requested. A non-null obj needs selectedObject to be non-null, because
    * getParent is called on it.
    */
   private void setBackObject(WidgetElement obj) {
      if (obj != null) {
         if (selectedObject.getParent() != obj) {
            backObject = obj;
            addRedraw(5);
         } else {
            backObject = null;
         }
      } else {
         backObject = null;
      }
      Log.i("PreviewView", "back object:" + obj);
   }

   public PreviewView(Context context) {
      super(context);
      this.setOnTouchListener(new PreviewTouchListener(this));
   }

   /**
    * Timer cannot be rescheduled after cancel, so it is dropped and startHoldTimer makes a new
    * one.
    */
   final void stopHold() {
      lastActivityTime = System.currentTimeMillis();
      holding = false;
      if (timer != null) {
         timer.cancel();
         timer = null;
      }

   }

   /**
    * Vibrates for 50 ms and marks the element under the original touch-down point as the back
    * object.
    */
   final void onLongPress() {
      vibrator.vibrate(50);
      setBackObject(findObjectAt(touchDownPoint.x, touchDownPoint.y));
   }

   private void startHold() {
      lastActivityTime = System.currentTimeMillis();
      holding = true;
   }

   long lastActivityTime = System.currentTimeMillis();

   final void keepAlive() {
      if (holding) {
         lastActivityTime = System.currentTimeMillis();
      }
   }

   /**
    * Any earlier timer is cancelled first so only one HoldTimerTask runs; the task fires at once
    * and then every 100 ms.
    */
   final void startHoldTimer() {
      startHold();
      if (timer != null) {
         timer.cancel();
         timer = null;
      }
      timer = new Timer();
      holdTask = new HoldTimerTask(this);
      timer.schedule(holdTask, 0, 100);
   }

   /**
    * Holds the widget size, e.g. a 200 by 100 widget gives "(200,100)".
    */
   final void updatePositionText() {
      positionText = "(" + widget.getWidth() + ","
            + widget.getHeight() + ")";
   }

   /**
    * Fills a 32 by 32 magenta square just outside the widget's bottom-right corner.
    */
   private void drawHighlight(Canvas canvas) {
      highlightRect.set(widget.getWidth(), widget.getHeight(),
            widget.getWidth() + 32, widget.getHeight() + 32);
      paint.setColor(Color.MAGENTA);
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      canvas.drawRect(highlightRect, paint);
   }

   /**
    * With offset (40,60), zoom 2 and a touch at (140,160), the widget point is (50,50). It is kept
    * in lastPoint, which drawFrame marks with a red dot.
    */
   public WidgetElement findObjectAt(float x, float y) {
      float x2 = x - offset.x;
      float y2 = y - offset.y;
      x2 /= zoom;
      y2 /= zoom;
      lastPoint.set(x2, y2);
      return widget.findElementAt((int) x2, (int) y2);
   }

   public void addRedraw(int value) {
      redrawCount += value;
   }

   private int gridSize = 10;

   /**
    * Runs in widget coordinates and needs canvasRect already set to the widget bounds by
    * drawWidget, since the blurred dark shadow is drawn around it.
    */
   public void drawBackground(Canvas canvas) {
      drawRuler(canvas);

      paint.reset();
      paint.setARGB(200, 0, 0, 0);
      paint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER));
      canvas.drawRect(canvasRect, paint);
      paint.reset();
      float width = widget.getWidth();
      float height = widget.getHeight();

      // checkerboard behind the widget
      for (int x = 0; x < width; x += gridSize) {
         for (int y = 0; y < height; y += gridSize) {
            paint.setColor((x + y) % (gridSize * 2) == 0 ? Color.WHITE
                  : Color.GRAY);
            canvas.drawRect(x, y, x + Math.min(gridSize, width - x), y
                  + Math.min(gridSize, height - y), paint);
         }

      }

      paint.reset();
      // A faint black layer dims the whole checkerboard.
      paint.setARGB(30, 0, 0, 0);
      canvas.drawRect(0, 0, width, height, paint);
   }

   /**
    * touchState is TOUCH_SELECTION whenever an element is hit. The inspector is always told the
    * result, and receives null when nothing is hit.
    */
   public boolean selectAtTouch(MotionEvent e) {
      WidgetElement match = findObjectAt(e.getX(), e.getY());
      touchState = match != null ? TOUCH_SELECTION : TOUCH_NONE;
      if (selectedObject != match) {
         selectedObject = match;
      } else if (match != null) {
         touchState = TOUCH_SELECTION;
      }
      host.inspector.showObject(selectedObject);

      return selectedObject != null;
   }

   /**
    * Uses the same view-to-widget mapping as findObjectAt, but leaves lastPoint unchanged.
    */
   public boolean containsTouch(WidgetElement obj, MotionEvent e) {
      float touchX = e.getX();
      float touchY = e.getY();
      touchX -= offset.x;
      touchY -= offset.y;
      return obj.contains((int) (touchX / zoom),
            (int) (touchY / zoom));
   }

   /**
    * The axes run to the visible right and bottom edges, (viewWidth - offset.x) / zoom in widget
    * units. There is a tick every 5 units, 10 long. Every multiple of 20 above zero gets a 20-long
    * tick and a label, e.g. at 20 the tick spans -10 to 10 and the label is rotated 300 degrees
    * about (20,-10).
    */
   public void drawRuler(Canvas c) {
      paint.reset();
      paint.setARGB(255, 0, 0, 0);
      paint.setTextSize(12);
      int s = gridSize;
      float maxX = (viewWidth - offset.x) / zoom;
      float maxY = (viewHeight - offset.y) / zoom;
      c.drawLine(0, 0, maxX, 0, paint);
      int step = 5;
      for (int i = 0; i < maxX; i += step) {
         s = gridSize;
         if (i % (s << 1) == 0 && i > 0) {
            s = gridSize << 1;
            c.save();
            c.rotate(300, i, -(s >> 1));
            c.drawText("" + i, i, -(s >> 1) - paint.getTextSize() / 2, paint);
            c.restore();
         }
         c.drawLine(i, -(s >> 1), i, (s >> 1), paint);
      }
      s = gridSize;
      // Right alignment makes the vertical labels end just left of the axis.
      paint.setTextAlign(Paint.Align.RIGHT);
      c.drawLine(0, 0, 0, maxY, paint);
      for (int i = 0; i < maxY; i += step) {
         s = gridSize;
         if (i % (s << 1) == 0 && i > 0) {
            s = gridSize << 1;
            c.drawText("" + i, -(s >> 1), i + paint.getTextSize() / 2, paint);
         }
         c.drawLine(-(s >> 1), i, (s >> 1), i, paint);
      }
      s = gridSize;
      paint.setTypeface(Typeface.create("", Typeface.BOLD_ITALIC));
      // Zero gets no numeric label, so an "O" is drawn left of and above the origin.
      c.drawText("O", -s, paint.getTextSize() / 2 - (s >> 1), paint);
   }

   /**
    * Called inside the transformed canvas, so the white, shadowed trace lines are placed in widget
    * coordinates.
    */
   public void drawErrorTrace(Canvas c) {
      int index = 0;
      StackTraceElement[] elements = error.getStackTrace();
      String text = null;
      Rect textRect = new Rect();
      paint.reset();
      paint.setShadowLayer(2, 1, 1, Color.BLACK);
      paint.setColor(Color.WHITE);
      for (int i = 0; i < elements.length; i++) {
         text = elements[i].toString();
         paint.getTextBounds(text, 0, text.length(), textRect);
         // Each line is moved down by its own measured height times its index counted from one,
         // so the first line stays below the top.
         float textOffset = textRect.height() * ++index;
         c.drawText(text, 0, textOffset, paint);
      }
      paint.reset();
   }

   /**
    * The translations add up, so each line sits its own height plus 2 below the previous one; save
    * and restore undo the total shift.
    */
   public void drawDebugLines(Canvas c) {
      String line;
      Rect r = new Rect();

      paint.reset();
      c.save();
      for (int i = 0; i < debugLines.size(); i++) {
         line = debugLines.get(i).toString();
         paint.getTextBounds(line, 0, line.length(), r);
         c.translate(0, r.height() + 2);
         paint.setColor(Color.BLUE);
         paint.setTextSize(24f);
         c.drawText(line, 0, 0, paint);
      }
      c.restore();
      paint.reset();
   }

   /**
    * Nothing is drawn until a bitmap or an error exists. Scaling and then translating by
    * offset/zoom maps widget point p to p*zoom + offset, e.g. (50,50) with zoom 2 and offset
    * (40,60) lands on (140,160), matching findObjectAt.
    */
   protected void drawFrame(Canvas c) {

      if (widget == null) {
         return;
      }

      if (bitmap != null || error != null) {
         paint.reset();
         paint.setColor(getContext().getResources().getColor(
               android.R.color.darker_gray));
         c.drawRect(0, 0, viewWidth, viewHeight, paint);
         paint.reset();

         // Drawn before the transform, so the debug text stays at view scale.
         drawDebugLines(c);
         c.save();
         c.scale(zoom, zoom, 0, 0);
         c.translate(offset.x / zoom, offset.y / zoom);
         if (bitmap != null) {
            drawWidget(c);
            drawSelection(c);
            // Drawn after the selection so the back outline sits on top.
            drawBackSelection(c);
         }
         if (error != null) {

            drawErrorTrace(c);
         }

         paint.setColor(Color.RED);
         c.drawCircle(lastPoint.x, lastPoint.y, 5, paint);

         c.restore();
      }

   }

   /**
    * Copies the top-left widget-sized area of the bitmap at one to one into the widget bounds.
    * tempRect and canvasRect are set first because drawBackground reads canvasRect.
    */
   public void drawWidget(Canvas c) {
      Rect source = tempRect;
      source.left = source.top = 0;
      source.right = widget.getWidth();
      source.bottom = widget.getHeight();
      canvasRect.set(source);
      drawBackground(c);
      paint.reset();
      c.drawBitmap(bitmap, source, canvasRect, paint);
      drawHighlight(c);
      paint.reset();
      paint.setTextSize(14);
      // The size label sits 7 units below the widget's bottom-right corner.
      c.drawText(positionText, source.right, source.bottom + 7, paint);
   }

   /**
    * Draws the element bitmap at alpha 105 under its scale and its rotation about pivot times
    * frame size plus offset. Handles are 32 by 32 squares just outside each corner, e.g. origin
    * (10,20) and size 30 by 40 give a bottom-right handle of (40,60) to (72,92).
    */
   public void drawSelection(Canvas c) {
      if (selectedObject != null) {
         selectionOrigin = selectedObject.getPosition();
         paint.setStyle(Paint.Style.STROKE);
         paint.setStrokeWidth(2);
         paint.setColor(Color.BLUE);
         canvasRect.set(selectionOrigin[0], selectionOrigin[1],
               selectionOrigin[0] + selectedObject.getWidth(),
               selectionOrigin[1] + selectedObject.getHeight());

         paint.setAlpha(105);
         tempRect.set(0, 0, selectedObject.getBitmap().getWidth(),
               selectedObject.getBitmap().getHeight());

         c.save();
         c.scale(selectedObject.scale, selectedObject.scale);
         if (selectedObject.rotation != 0) {
            c.rotate(selectedObject.rotation, selectedObject.pivotX
                  * selectedObject.frameWidth + selectedObject.getOffsetX(),
                  selectedObject.pivotY * selectedObject.frameHeight
                        + selectedObject.getOffsetY());
         }
         c.drawBitmap(selectedObject.getBitmap(), tempRect, canvasRect,
               paint);

         // The style is still STROKE, so this draws the outline grown by one unit on each side.
         paint.setAlpha(255);
         canvasRect.left -= 1;
         canvasRect.top -= 1;
         canvasRect.right += 1;
         canvasRect.bottom += 1;
         c.drawRect(canvasRect, paint);

         handleTopLeft.left = selectionOrigin[0] - 32;
         handleTopLeft.top = selectionOrigin[1] - 32;
         handleTopLeft.right = handleTopLeft.left + 32;
         handleTopLeft.bottom = handleTopLeft.top + 32;

         handleBottomLeft.left = selectionOrigin[0] - 32;
         handleBottomLeft.top = selectedObject.getHeight()
               + selectionOrigin[1];
         handleBottomLeft.right = handleBottomLeft.left
               + 32;
         handleBottomLeft.bottom = handleBottomLeft.top
               + 32;

         handleTopRight.left = selectedObject.getWidth()
               + selectionOrigin[0];
         handleTopRight.top = selectionOrigin[1] - 32;
         handleTopRight.right = handleTopRight.left + 32;
         handleTopRight.bottom = handleTopRight.top + 32;

         handleBottomRight.left = selectedObject.getWidth()
               + selectionOrigin[0];
         handleBottomRight.top = selectedObject.getHeight()
               + selectionOrigin[1];
         handleBottomRight.right = handleBottomRight.left
               + 32;
         handleBottomRight.bottom = handleBottomRight.top
               + 32;

         paint.setStyle(Paint.Style.FILL);
         paint.setColor(Color.argb(245, 34, 128, 255));
         c.drawRect(handleBottomLeft, paint);
         c.drawRect(handleTopLeft, paint);
         c.drawRect(handleBottomRight, paint);
         c.drawRect(handleTopRight, paint);

         // The guide lines after this are drawn without the element's scale or rotation.
         // -offset/zoom is the view's left or top edge in widget units, so they start at the
         // screen edge.
         c.restore();

         paint.reset();
         paint.setColor(Color.GREEN);
         c.drawLine(-offset.x / zoom, selectionOrigin[1],
               handleBottomRight.left, selectionOrigin[1], paint);
         c.drawLine(selectionOrigin[0], -offset.y / zoom,
               selectionOrigin[0], handleBottomRight.top, paint);

         c.drawLine(-offset.x / zoom, handleBottomRight.top,
               handleBottomRight.left, handleBottomRight.top, paint);
         c.drawLine(handleBottomRight.left, -offset.y / zoom,
               handleBottomRight.left, handleBottomRight.top, paint);

         paint.reset();
         paint.setTextSize(14);
         paint.setTextAlign(Paint.Align.RIGHT);
         // Right alignment ends the coordinate text at the outline's top-left corner.
         c.drawText(selectedObject.x + "," + selectedObject.y, canvasRect.left, canvasRect.top, paint);

      }
   }

   public WidgetElement getSelectedObject() {
      return selectedObject;
   }

   public Widget getWidget() {
      return widget;
   }

   /**
    * The blur mask filter stays on paint until the next reset.
    */
   public void drawBackSelection(Canvas c) {
      if (backObject != null) {
         selectionOrigin = backObject.getPosition();
         paint.setStyle(Paint.Style.STROKE);
         paint.setStrokeWidth(2);
         paint.setColor(Color.YELLOW);
         paint.setMaskFilter(blurFilter);
         canvasRect.set(selectionOrigin[0], selectionOrigin[1],
               selectionOrigin[0] + backObject.getWidth(),
               selectionOrigin[1] + backObject.getHeight());
         c.drawRect(canvasRect, paint);
      }

   }

   /**
    * Locks the canvas only when work is pending, then takes one from redrawCount (clamped at
    * zero), draws and clears dirty. Any exception, including the interrupt sent by
    * surfaceDestroyed during sleep, is swallowed and the running flag is checked again. The canvas
    * is posted only if it was locked.
    */
   @Override
   public void run() {
      Canvas c = null;
      while (running) {
         if (dirty || redrawCount != 0) {
            try {
               c = getHolder().lockCanvas();
               redrawCount--;
               if (redrawCount < 0) {
                  redrawCount = 0;
               }
               drawFrame(c);
               dirty = false;
               Thread.sleep(50);
            } catch (Exception e) {

            } finally {
               if (c != null) {
                  getHolder().unlockCanvasAndPost(c);
               }
            }
         } else {
            // no redraw to do
            try {
               Thread.sleep(50);
            } catch (InterruptedException ex) {
            }
         }
      }
   }

   /**
    * A null bitmap is ignored. A new bitmap clears any error, so the trace stops showing.
    */
   public void setBitmap(Bitmap b) {
      if (b != null) {
         bitmap = b;
         tempRect.right = bitmap.getWidth();
         tempRect.bottom = bitmap.getHeight();
         updatePositionText();
         dirty = true;
         setError(null);
      }
   }

   public void setError(Exception e) {
      this.error = e;
   }

   public void setSelectedObject(WidgetElement object) {
      selectedObject = object;
      dirty = true;
   }

   /**
    * The old selections belong to the previous widget, so they are cleared, but no frame is
    * requested.
    */
   public void setWidget(Widget w) {
      this.widget = w;
      this.selectedObject = null;
      this.backObject = null;
   }

   /**
    * The new size bounds the background fill and the ruler length.
    */
   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width,
         int height) {
      viewHeight = height;
      viewWidth = width;
      dirty = true;
   }

   /**
    * running is set before the thread starts so its loop does not exit at once. An existing thread
    * is reused.
    */
   @Override
   public void surfaceCreated(SurfaceHolder holder) {
      running = true;
      if (renderThread == null) {
         renderThread = new Thread(this);
         renderThread.start();
      }
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      running = false;
      renderThread.interrupt();
      renderThread = null;
   }
}
