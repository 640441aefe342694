/*
 * Stores the crop window in bitmap pixels and maps it to the screen on every draw and touch
 * through fit, which recomputes the scale and offsets from the current view size. Changing the
 * photo, the ratio or the fixed flag recentres the window with resetWindow. On down, a touch picks
 * a corner or the interior; on each move, resize or move then updates the window until up or
 * cancel. Drawing dims the photo outside the rectangle or heart outline.
 */
package com.selnoria.heartphotoframe.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a photo, fitted and centred, with a crop window over it. Dragging inside the window moves
 * it, dragging a corner resizes it, and it never leaves the photo. The window is kept in the
 * photo's own pixels, so getCroppedImage cuts at the photo's resolution.
 */
public class CropImageView extends View {

    public enum CropShape { HEART }

    public enum Guidelines { OFF }

    private Bitmap bitmap;
    private final RectF window = new RectF(); // in photo pixels
    private int aspectX = 1, aspectY = 1;
    private boolean fixedAspectRatio;
    private CropShape cropShape;   // null draws a rectangle
    private Guidelines guidelines; // null draws rule-of-thirds lines

    // ===== Photo -> view fit =====
    private float scale = 1, left, top;

    // ===== Touch state =====
    private int corner = -1; // 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, 4 move
    /**
     * The previous touch point in photo pixels, stored after every event, so each move uses the
     * change since the event before.
     */
    private float lastX, lastY;

    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(0xAA000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetWindow();
        requestLayout();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetWindow();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetWindow();
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Turns the photo the given degrees further; the window starts again in the middle. */
    public void rotateImage(int degrees) {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The new bitmap can have other dimensions (e.g. 90 degrees turns 400x300 into 300x400),
        // and the old window is in the old bitmap's pixels, so the window is reset.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        resetWindow();
    }

    /** The photo's pixels under the window, at the photo's own resolution. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        // The window corners are rounded to whole pixels, and the width and height are cut to what
        // remains of the bitmap from (x, y), so rounding up cannot pass the edge. E.g. left 99.6
        // and width 400.5 on a 500 px wide photo give x 100 and w = min(401, 400) = 400.
        int x = Math.round(window.left), y = Math.round(window.top);
        int w = Math.min(Math.round(window.width()), bitmap.getWidth() - x);
        int h = Math.min(Math.round(window.height()), bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /** The largest window of the chosen ratio (or the whole photo), centred on the photo. */
    private void resetWindow() {
        if (bitmap == null) return;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (fixedAspectRatio) {
            float ratio = aspectX / (float) aspectY;
            // E.g. a 400x300 photo with ratio 1:1 has w/h 1.33 > 1, so w becomes 300, and the
            // window is 300x300 and starts at x 50.
            if (w / h > ratio) w = h * ratio; else h = w / ratio;
        }
        window.set((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2,
                (bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
        invalidate();
    }

    private void fit() {
        // Fits the whole photo with one scale and centres it. E.g. a 1000x500 view and a 500x500
        // photo give scale 1, left 250 and top 0.
        scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        left = (getWidth() - bitmap.getWidth() * scale) / 2;
        top = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    // ================= DRAW =================

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        fit();
        RectF photo = new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        RectF view = new RectF(left + window.left * scale, top + window.top * scale,
                left + window.right * scale, top + window.bottom * scale);
        canvas.drawBitmap(bitmap, null, photo, null);

        Path outline = new Path();
        if (cropShape == CropShape.HEART) {
            heart(outline, view);
        } else {
            outline.addRect(view, Path.Direction.CW);
        }
        // Dims the photo outside the window's outline.
        canvas.save();
        canvas.clipPath(outline, Region.Op.DIFFERENCE);
        canvas.drawRect(photo, dimPaint);
        canvas.restore();
        canvas.drawPath(outline, linePaint);

        // Null counts as on; i = 1 and 2 give the lines at one third and two thirds of the window.
        if (guidelines != Guidelines.OFF) {
            for (int i = 1; i < 3; i++) {
                float x = view.left + view.width() * i / 3, y = view.top + view.height() * i / 3;
                canvas.drawLine(x, view.top, x, view.bottom, linePaint);
                canvas.drawLine(view.left, y, view.right, y, linePaint);
            }
        }
        // Corner marks show where the window can be resized.
        float r = 4 * density;
        canvas.drawRect(view.left - r, view.top - r, view.left + r, view.top + r, linePaint);
        canvas.drawRect(view.right - r, view.top - r, view.right + r, view.top + r, linePaint);
        canvas.drawRect(view.right - r, view.bottom - r, view.right + r, view.bottom + r, linePaint);
        canvas.drawRect(view.left - r, view.bottom - r, view.left + r, view.bottom + r, linePaint);
    }

    /** A heart filling the rectangle: two lobes at the top, the point at the bottom centre. */
    private static void heart(Path path, RectF r) {
        // The outline starts at a notch a quarter of the way down the centre line and runs over
        // the left lobe to the left side. It then goes down to the bottom point, up to the right
        // side and over the right lobe back to the notch.
        float cx = r.centerX(), w = r.width(), h = r.height();
        path.moveTo(cx, r.top + h / 4);
        path.cubicTo(cx, r.top, r.left, r.top, r.left, r.top + h / 4);
        path.cubicTo(r.left, r.top + h / 2, cx, r.top + h * 3 / 4, cx, r.bottom);
        path.cubicTo(cx, r.top + h * 3 / 4, r.right, r.top + h / 2, r.right, r.top + h / 4);
        path.cubicTo(r.right, r.top, cx, r.top, cx, r.top + h / 4);
        path.close();
    }

    // ================= TOUCH =================

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        fit();
        // The touch point in photo pixels.
        float x = (event.getX() - left) / scale, y = (event.getY() - top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The 24dp hit radius is divided by scale to put it in photo pixels; e.g. at
                // density 2 and scale 0.5 it is 96. Corners win over the interior, and a miss
                // leaves corner at -1.
                corner = hitCorner(x, y, 24 * density / scale);
                if (corner < 0 && window.contains(x, y)) corner = 4;
                break;
            case MotionEvent.ACTION_MOVE:
                if (corner == 4) {
                    move(x - lastX, y - lastY);
                } else if (corner >= 0) {
                    resize(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                corner = -1;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        // Returns true only while a corner or the interior is held, so a down that misses the
        // window is not consumed and the rest of that gesture goes elsewhere.
        return corner >= 0;
    }

    private int hitCorner(float x, float y, float radius) {
        float[][] corners = {{window.left, window.top}, {window.right, window.top},
                {window.right, window.bottom}, {window.left, window.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= radius) return i;
        }
        return -1;
    }

    /** Moves the window, stopping it at the photo's edges. */
    private void move(float dx, float dy) {
        // Clamps the step so the window stays inside the photo; e.g. with left at 10, a dx of -30
        // moves it only 10 to the left.
        dx = Math.max(-window.left, Math.min(dx, bitmap.getWidth() - window.right));
        dy = Math.max(-window.top, Math.min(dy, bitmap.getHeight() - window.bottom));
        window.offset(dx, dy);
    }

    /**
     * Moves the dragged corner to (x, y) while the opposite corner stays put. The size is kept
     * between a minimum of 40dp on screen and the room the photo leaves, and in ratio when fixed.
     */
    private void resize(float x, float y) {
        boolean right = corner == 1 || corner == 2, bottom = corner == 2 || corner == 3;
        float fixedX = right ? window.left : window.right, fixedY = bottom ? window.top : window.bottom;
        float roomX = right ? bitmap.getWidth() - fixedX : fixedX;
        float roomY = bottom ? bitmap.getHeight() - fixedY : fixedY;
        // roomX and roomY are the distances from the fixed corner to the photo edges on the
        // dragged side. When less than 40dp fits, the minimum drops to that room, so the window
        // never crosses the edge.
        float min = Math.min(40 * density / scale, Math.min(roomX, roomY));
        float w = Math.max(min, Math.min(Math.abs(x - fixedX), roomX));
        float h = Math.max(min, Math.min(Math.abs(y - fixedY), roomY));
        if (fixedAspectRatio) {
            float ratio = aspectX / (float) aspectY;
            // The width is raised to match the height in ratio, then capped so both sides fit.
            // E.g. ratio 1, w 100, h 150 and room 300 by 200 give w = min(150, 200) = 150 and h =
            // 150.
            w = Math.min(Math.max(w, h * ratio), Math.min(roomX, roomY * ratio));
            h = w / ratio;
        }
        float newX = right ? fixedX + w : fixedX - w, newY = bottom ? fixedY + h : fixedY - h;
        window.set(Math.min(fixedX, newX), Math.min(fixedY, newY), Math.max(fixedX, newX), Math.max(fixedY, newY));
    }
}
