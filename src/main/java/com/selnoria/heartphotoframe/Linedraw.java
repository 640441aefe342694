/*
 * Touch-drawing view that keeps recent strokes as StrokeStyler objects and bakes older ones into a
 * bitmap. ACTION_DOWN builds a Path and a Paint from the static settings in DrawOnScreenActivity2,
 * or an eraser paint, and adds them to paths. ACTION_MOVE extends the path with smoothed curves
 * and calls redrawPaths, which draws committedBitmap and every live stroke into drawBuffer and
 * trims the oldest stroke once more than six remain. draw paints the optional background bitmap
 * and then displayBitmap. The eraser flag and both stroke lists are static, so every instance
 * shares them and each new instance resets the lists.
 */
package com.selnoria.heartphotoframe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class Linedraw extends View implements View.OnTouchListener {
  /**
   * Shared by every instance and read only on ACTION_DOWN, so switching the eraser on or off
   * affects only strokes started afterwards.
   */
  protected static boolean eraseMode;
  protected static boolean isDrawing;
  /**
   * Three screen-sized ARGB bitmaps: committedBitmap holds strokes trimmed from paths, drawBuffer
   * is redrawn on each redraw, and displayBitmap is what draw paints; after the first redraw
   * displayBitmap refers to drawBuffer itself.
   */
  Bitmap displayBitmap;
  Bitmap committedBitmap;
  Bitmap drawBuffer;
  Paint paint;
  public Path currentPath;
  private int brushMode;
  /**
   * Live strokes, oldest first; each constructor call replaces the list.
   */
  static ArrayList<StrokeStyler> paths;
  static ArrayList<StrokeStyler> pathHistory;

  Context context;

  float originX = 100;
  float originY = 100;

  private float lastX;
  private float lastY;
  public Linedraw(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initialize(context);
  }
  private void initialize(Context context) {
    this.context = context;

    paths = new ArrayList<StrokeStyler>();
    pathHistory = new ArrayList<StrokeStyler>();

    Log.d("Check", "Transparent bitmap size " + this.getWidth() + " , " + this.getHeight());

    // The context is cast to Activity, so the view must be created with an Activity context or
    // this throws ClassCastException. The bitmaps take the display size, not the view size.
    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

    displayBitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
    committedBitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
    drawBuffer = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);

    /*
     * Set an OnTouchListener on the View to listen for touch events. This
     * is how we know when the user touches the screen.
     */
    setOnTouchListener(this);
  }
  public static void enableEraser() {
    Linedraw.eraseMode = true;
  }
  public static void disableEraser() {
    Linedraw.eraseMode = false;
  }
  /**
   * Clears drawBuffer, draws committedBitmap and each live stroke onto it, then invalidates. When
   * more than six strokes are live, the oldest is drawn into committedBitmap and removed so it
   * stays visible; the first move of a seventh stroke, for example, bakes stroke one and leaves
   * six.
   */
  private void redrawPaths() {
    Canvas canvas = new Canvas(drawBuffer);
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

    // Draw the committed bitmap
    canvas.drawBitmap(committedBitmap, 0, 0, null);
    // Draw all paths stored in the ArrayList
    for (int i = 0; i < paths.size(); i++) {
      paths.get(i).draw(canvas);
    }
    // This assigns the reference, not a copy, so draw shows drawBuffer directly.
    displayBitmap = drawBuffer;
    if (paths.size() > 6) {
      paths.get(0).draw(new Canvas(committedBitmap)); // Draw the oldest path onto the committed bitmap
      paths.remove(0);
    }

    invalidate();
  }
  Bitmap backgroundBitmap=null;

  /**
   * isDrawing becomes true on every draw pass, and only clearPaths clears it.
   */
  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);

    Log.i("draw", "draw paths " + paths.size());

    if(backgroundBitmap != null){
      canvas.drawBitmap(backgroundBitmap,0,0,null);
    }
    isDrawing = true;
    canvas.drawBitmap(displayBitmap, 0, 0, null);
  }


  /**
   * Empties both stroke lists, wipes committedBitmap to transparent and redraws, which leaves an
   * empty buffer; backgroundBitmap is kept.
   */
  public final void clearPaths() {
    isDrawing = false;
    paths.clear();
    pathHistory.clear();
    Canvas canvas = new Canvas(committedBitmap);
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    redrawPaths();
  }

  /**
   * Builds a hex string from three random 0-255 components without zero padding. If the string is
   * shorter than six characters, one '0' is appended or prepended, and the else-if draws a second
   * random number to choose. For example, 255, 200, 5 gives ffc85, padded to six characters. 10,
   * 200, 5 gives ac85, which only reaches five characters, so Color.parseColor in onTouch throws
   * and that stroke falls back to red.
   */
  public String getRandomColor() {
    Random random = new Random();

    //get the range
    int minValue = 0;
    int maxValue = 256;

    //generate the first component
    int r = random.nextInt(maxValue - minValue) + minValue;
    String rx = Integer.toHexString(r);

    //generate the second component
    int g = random.nextInt(maxValue - minValue) + minValue;
    String gx = Integer.toHexString(g);

    //generate the third component
    int b = random.nextInt(maxValue - minValue) + minValue;
    String bx = Integer.toHexString(b);

    String hx = rx + gx + bx;
    String hex=hx;
    if ((rx + gx + bx).length() < 6) {

      Random rr = new Random();

      if (rr.nextInt(2) == 0) {
        hex = hx + "0";
      } else if (rr.nextInt(2) == 1) {
        hex = "0" + hx;
      }
      else {
        hex = hx + "0";
      }
    }
    return hex;
  }


  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    Log.d("check",event.getX()+" "+event.getY());
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        currentPath = new Path();
        currentPath.reset();
        currentPath.moveTo(event.getX(), event.getY());
        lastX = event.getX();
        lastY = event.getY();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(DrawOnScreenActivity2.brushSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);


        if(DrawOnScreenActivity2.randomColor){
          try{
            paint.setColor(Color.parseColor("#"+getRandomColor()));
          }
          catch (IllegalArgumentException e){
            paint.setColor(Color.RED);
          }

        } else {
          paint.setColor((DrawOnScreenActivity2.strokeColor));
          Log.i("tag",DrawOnScreenActivity2.strokeColor + " color selected");
        }
        // Eraser strokes use the CLEAR transfer mode at width 30 with brush mode 1. They punch
        // transparent pixels into drawBuffer over earlier strokes and committedBitmap, so the
        // background drawn in draw shows through.
        if (eraseMode) {
          paint.setColor(Color.TRANSPARENT);
          paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
          Log.i("tag","transparent color selected");
          brushMode = 1;
          paint.setStrokeWidth(30);
        }
        else {
          brushMode = DrawOnScreenActivity2.brushIndex;
        }

        paths.add(new StrokeStyler(currentPath, paint,brushMode));
        return true;
      case MotionEvent.ACTION_MOVE:
        // A move under 4 pixels on both axes adds nothing to the path but still redraws. Otherwise
        // a quadratic segment uses the last point as its control and ends at the midpoint; from
        // (100,100) to (110,104) it runs to (105,102).
        float dx = Math.abs(event.getX() - lastX);
        float dy = Math.abs(event.getY() - lastY);

        if (dx >= 4 || dy >= 4) {
          currentPath.quadTo(lastX, lastY, (event.getX() + lastX) / 2, (event.getY() + lastY) / 2);
          lastX = event.getX();
          lastY = event.getY();
        }

        redrawPaths();
        break;

      // Lifting only logs; the stroke stays in paths until it is trimmed or cleared.
      case MotionEvent.ACTION_UP:
        Log.i("check", "Path added " + paths.size());
        break;
    }
    return false;
  }


  /**
   * Takes a Bitmap, so it overloads View.setBackground instead of overriding it. draw paints the
   * bitmap unscaled at the top-left, and since nothing is invalidated here, it appears on the next
   * draw pass.
   */
  public void setBackground(Bitmap backgroundBitmap) {
    this.backgroundBitmap = backgroundBitmap;
  }
}
