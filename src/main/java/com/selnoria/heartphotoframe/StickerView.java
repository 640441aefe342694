/*
 * Shows one bitmap as an editable sticker: it is drawn through a Matrix that can be moved, rotated
 * and scaled, with a frame and tappable handle icons around it. setBitmap loads the image and
 * places it, and it also derives the scale limits and loads the handle icons. onDraw maps the
 * bitmap's corners through that matrix and places the handle hit rectangles on them. On
 * ACTION_DOWN, onTouchEvent tests the touch against those rectangles and sets one gesture flag,
 * and each ACTION_MOVE then applies that gesture to the matrix or to the bitmap. The
 * OperationListener hears about deletes, color taps and every handled event.
 */
package com.selnoria.heartphotoframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.MotionEventCompat;

/**
 * Draws its own bitmap in onDraw without calling super.onDraw, so the ImageView's drawable is
 * never painted; setImageResource is rerouted into setBitmap for the same reason.
 */
public class StickerView extends AppCompatImageView {

    // ===== Constants =====
    private static final float MIN_TOUCH_DISTANCE = 70f;

    /**
     * onDeleteClick and onColorClick fire only on ACTION_DOWN in edit mode; onImageUpdated fires
     * after every event that onTouchEvent reports as handled.
     */
    public interface OperationListener {
        void onDeleteClick();
        void onColorClick();
        void onImageUpdated(StickerView view);
    }

    // ===== Core State =====
    private Bitmap bitmap;
    /**
     * Unstretched pixels that each stretch step resamples from, so repeated drags don't resample
     * an already-resampled bitmap; updateBitmap, setBitmap and a flip replace it.
     */
    private Bitmap originalBitmap;

    /**
     * Maps bitmap pixel coordinates to view coordinates; drawing, handle placement, hit testing,
     * angles and the pivot are all derived from its current values.
     */
    private Matrix transform = new Matrix();
    boolean unusedFlag = false;

    // ===== Touch State =====
    private boolean translating;
    /**
     * Set by the zoom handle; a single MOVE branch both rotates and scales while it is true.
     */
    private boolean rotating;
    private boolean pinching = false;
    private boolean stretchingHorizontally;
    private boolean stretchingVertically;

    /**
     * Previous pointer position; translate and stretch apply the difference from it, then
     * overwrite it.
     */
    private float lastTouchX;
    private float lastTouchY;
    private float startPinchSpacing;

    float downX;
    float downY;
    float startScale;

    /**
     * Holds the angle from the last MOVE rather than from the gesture's start, so each MOVE
     * rotates only by its own step.
     */
    private float rotationStartAngle;
    /**
     * Pointer-to-pivot distance at the last accepted scale step; the next step's scale factor is
     * the new distance divided by this.
     */
    private float lastDiagonalLength;
    /**
     * Half the bitmap's diagonal at setBitmap time; distance/halfDiagonal is the scale measure
     * checked against minScale and maxScale.
     */
    private double halfDiagonal;

    /**
     * Centre for rotation and scaling, set on zoom, stretch and two-finger down by
     * setPivotToTouch.
     */
    private PointF pivot = new PointF();

    // ===== Paint & Metrics =====
    Paint logoPaint = new Paint();
    private Paint borderPaint;

    private DisplayMetrics displayMetrics;
    private int screenWidth;
    private int screenHeight;
    private float displayWidth = 0;

    private final float handleRadius = 20f;
    private final float shadowRatio = 0.09f;

    private final long creationTime;

    // ===== Bitmap Dimensions =====
    int bitmapWidth;
    int bitmapHeight;
    int scaledBitmapWidth;
    int scaledBitmapHeight;

    // ===== Tool Bitmaps =====
    private Bitmap cancelBitmap;
    private Bitmap flipBitmap;
    private Bitmap zoomBitmap;
    private Bitmap dragUpDownBitmap;
    private Bitmap dragLeftRightBitmap;
    private Bitmap colorBitmap;
    private Bitmap flipLeftBitmap;
    private Bitmap flipRightBitmap;

    // ===== Tool Hit Rectangles =====
    private Rect cancelRect;
    private Rect zoomRect;
    private Rect flipRect;
    private Rect dragUpDownRect;
    private Rect dragLeftRightRect;
    private Rect colorRect;

    // ===== Tool Rect Sizes =====
    private int cancelStickerWidth;
    private int cancelStickerHeight;
    private int zoomStickerWidth;
    private int zoomStickerHeight;
    private int flipStickerWidth;
    private int flipStickerHeight;
    private int dragUpDownWidth;
    private int dragUpDownHeight;
    private int dragLeftRightWidth;
    private int dragLeftRightHeight;
    private int colorStickerWidth;
    private int colorStickerHeight;

    private OperationListener operationListener;

    // ===== Feature Flags =====
    boolean lockFlag = false;
    boolean colorEnabled;
    boolean stretchEnabled;
    boolean valueEnabled;
    boolean flipped;

    private boolean inEdit = true; // edit mode: frame and handles are shown and active

    // ===== Scale Bounds =====
    private float minScale = 0.9f;
    /**
     * These defaults are overwritten by loadStickerBitmaps on each setBitmap call.
     */
    private float maxScale = 2.0f;

    // ===== Brightness / Contrast =====
    int brightnessVal = 25;
    int contrastVal = 50;
    int saturationVal = 256;

    // ===== Logo Config =====
    int flipVerticalMode = 1;
    /**
     * flipBitmap compares its axis argument against these two values; any other value makes it
     * return null.
     */
    int flipHorizontalMode = 2;

    int logoAlpha = 255;
    int logoBorder = 0;
    int logoSize = 80;

    int logoBrightness = 50;
    int logoContrast = 50;

    int logoShadowRadius = 1;
    int logoShadowX = 0;
    int logoShadowY = 0;

    boolean shadowEnabled = false;
    float blendRatio = 0.5f;

    // ===== Saved States =====
    Bitmap savedBitmap;
    /**
     * Read only by getBitmapHeight.
     */
    int savedBitHeight;


    // ================= INIT =================

    private void initPaintAndMetrics() {
        // Allocates the hit rectangles before any draw or touch can read them.
        selectionRectsInit();

        // A 2-pixel white stroke for the four frame lines drawn in edit mode.
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        logoPaint.setAlpha(logoAlpha);

        // Only the width in pixels is used later, both for scale limits and for the initial
        // placement.
        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    private void selectionRectsInit() {
        cancelRect = new Rect();
        zoomRect = new Rect();
        flipRect = new Rect();
        dragUpDownRect = new Rect();
        dragLeftRightRect = new Rect();
        colorRect = new Rect();
    }

    // Derives the scale bounds from the bitmap size and loads the handle icons
    private void loadStickerBitmaps() {
        // Limits are based on the longer side. Example: a 600x400 bitmap on a 1080-pixel-wide
        // screen gives minSide 135, minScale 135/600 = 0.225 and maxScale 1080/600 = 1.8.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            // screenWidth / 8 is integer division before the float assignment, so 1085 gives 135,
            // not 135.625.
            float minSide = screenWidth / 8;
            if (bitmap.getWidth() < minSide) {
                minScale = 1.0f;
            } else {
                minScale = minSide * 1.0f / bitmap.getWidth();
            }

            // maxScale lets the longer side grow to the screen width; a side already wider than
            // the screen is capped at its own size.
            if (bitmap.getWidth() <= screenWidth) {
                maxScale = screenWidth * 1.0f / bitmap.getWidth();
            } else {
                maxScale = 1.0f;
            }
        } else {
            float minSide = screenWidth / 8;
            if (bitmap.getHeight() < minSide) {
                minScale = 1.0f;
            } else {
                minScale = minSide * 1.0f / bitmap.getHeight();
            }

            // Portrait bitmaps are also measured against the screen width, not the height.
            if (bitmap.getHeight() <= screenWidth) {
                maxScale = screenWidth * 1.0f / bitmap.getHeight();
            } else {
                maxScale = 1.0f;
            }
        }

        // Icons are decoded again on every setBitmap call; flipBitmap starts as flip_r and onDraw
        // swaps it between the left and right icons.
        flipLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flip_l);
        flipRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flip_r);
        cancelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cancel_sticker);
        flipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flip_r);
        zoomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_sticker);
        dragUpDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drag_updown);
        dragLeftRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.grag_letfright);
        colorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_sticker);

        // Handles are drawn at 16% of the icon's pixel size, truncated. Example: a 200x200 icon
        // becomes a 32x32 handle.
        cancelStickerWidth = (int) (cancelBitmap.getWidth() * 0.16f);
        cancelStickerHeight = (int) (cancelBitmap.getHeight() * 0.16f);
        zoomStickerWidth = (int) (zoomBitmap.getWidth() * 0.16f);
        zoomStickerHeight = (int) (zoomBitmap.getHeight() * 0.16f);
        flipStickerWidth = (int) (flipBitmap.getWidth() * 0.16f);
        flipStickerHeight = (int) (flipBitmap.getHeight() * 0.16f);
        dragUpDownWidth = (int) (dragUpDownBitmap.getWidth() * 0.16f);
        dragUpDownHeight = (int) (dragUpDownBitmap.getHeight() * 0.16f);
        dragLeftRightWidth = (int) (dragLeftRightBitmap.getWidth() * 0.16f);
        dragLeftRightHeight = (int) (dragLeftRightBitmap.getHeight() * 0.16f);
        colorStickerWidth = (int) (colorBitmap.getWidth() * 0.16f);
        colorStickerHeight = (int) (colorBitmap.getHeight() * 0.16f);
    }


    // ================= HELPERS =================

    private float distanceFromPivot(MotionEvent event) {
        // Only the first pointer is measured.
        float dx = event.getX(0) - pivot.x;
        float dy = event.getY(0) - pivot.y;
        float length = (float) Math.hypot(dx, dy);

        // Clamps short distances up to 70 so a touch very near the pivot cannot produce a huge
        // scale ratio.
        return length < MIN_TOUCH_DISTANCE ? MIN_TOUCH_DISTANCE : length;
    }


    // ================= IMAGE STATE =================

    public StickerView(Context context) {
        super(context);
        // Java needs the final field set; no other code here reads it.
        creationTime = 0;
        // Prepares paints, rects and screen width; the bitmap stays null, and onDraw draws
        // nothing, until setBitmap or updateBitmap supplies one.
        initPaintAndMetrics();
    }

    /**
     * Swaps the pixels but keeps the current transform, scale limits and halfDiagonal; the handle
     * icons drawn by onDraw come from setBitmap, so that must have run first.
     */
    public void updateBitmap(Bitmap bmap) {
        bitmap = bmap;
        originalBitmap = bmap;

        invalidate();
    }

    /**
     * Returns a new mirrored bitmap, or null for an unknown axis or when memory runs out; callers
     * must check for null.
     */
    public Bitmap flipBitmap(Bitmap bitmap, int flipAxis) {
        Matrix matrix = new Matrix();

        if (flipAxis == flipVerticalMode) {
            // preScale(1, -1) mirrors top to bottom; createBitmap applies it to the whole bitmap,
            // and the filter flag is on.
            matrix.preScale(1, -1);
        } else if (flipAxis == flipHorizontalMode) {
            matrix.preScale(-1, 1);
        } else {
            return null;
        }

        try {
            return Bitmap.createBitmap(
                    bitmap, 0, 0,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    matrix, true
            );
        } catch (OutOfMemoryError e) {
            return null;
        }
    }


    public Bitmap getBitmap() { return bitmap; }

    public boolean getColorVal() { return colorEnabled; }

    public boolean getFlipVal() { return flipped; }

    public boolean getInEdit() { return inEdit; }

    public boolean getLockVar() { return lockFlag; }

    /**
     * Reads the paint rather than logoAlpha, so a value from setAlphaForLogo shows here only after
     * the next onDraw copies it into the paint.
     */
    public int getLogoAlpha() { return logoPaint.getAlpha(); }

    public boolean getStretchEnableVal() { return stretchEnabled; }

    public boolean getValue() { return valueEnabled; }


    // ================= DRAW =================

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing, not even the handle rects, is updated until a bitmap exists.
        if (bitmap == null) return;

        // Each corner (x, y) maps to (v0*x + v1*y + v2, v3*x + v4*y + v5); the perspective row is
        // ignored, which holds because only rotate, scale and translate are applied to transform.
        float[] matrixVals = new float[9];
        transform.getValues(matrixVals);

        // top-left
        float imgLeftX =
                matrixVals[0] * 0 + matrixVals[1] * 0 + matrixVals[2];
        float imgLeftY =
                matrixVals[3] * 0 + matrixVals[4] * 0 + matrixVals[5];

        // top-right
        float imgRightX =
                matrixVals[0] * bitmap.getWidth()
                        + matrixVals[1] * 0
                        + matrixVals[2];
        float imgRightY =
                matrixVals[3] * bitmap.getWidth()
                        + matrixVals[4] * 0
                        + matrixVals[5];

        // bottom-left
        float imgBottomLeftX =
                matrixVals[0] * 0
                        + matrixVals[1] * bitmap.getHeight()
                        + matrixVals[2];
        float imgBottomLeftY =
                matrixVals[3] * 0
                        + matrixVals[4] * bitmap.getHeight()
                        + matrixVals[5];

        // bottom-right
        float imgBottomRightX =
                matrixVals[0] * bitmap.getWidth()
                        + matrixVals[1] * bitmap.getHeight()
                        + matrixVals[2];
        float imgBottomRightY =
                matrixVals[3] * bitmap.getWidth()
                        + matrixVals[4] * bitmap.getHeight()
                        + matrixVals[5];

        canvas.save();

        // Reapplied every frame so setAlphaForLogo takes effect on the next draw.
        logoPaint.setAlpha(logoAlpha);
        canvas.drawBitmap(bitmap, transform, logoPaint);

        // Each handle rect is centred on a mapped corner: delete at top-right, zoom at
        // bottom-right, flip at bottom-left, color at top-left. Halves use integer division, so a
        // 31-pixel handle extends 15 pixels each way.
        cancelRect.left = (int)(imgRightX - cancelStickerWidth / 2);
        cancelRect.right = (int)(imgRightX + cancelStickerWidth / 2);
        cancelRect.top = (int)(imgRightY - cancelStickerHeight / 2);
        cancelRect.bottom = (int)(imgRightY + cancelStickerHeight / 2);

        zoomRect.left = (int)(imgBottomRightX - zoomStickerWidth / 2);
        zoomRect.right = (int)(imgBottomRightX + zoomStickerWidth / 2);
        zoomRect.top = (int)(imgBottomRightY - zoomStickerHeight / 2);
        zoomRect.bottom = (int)(imgBottomRightY + zoomStickerHeight / 2);

        flipRect.left = (int)(imgBottomLeftX - flipStickerWidth / 2);
        flipRect.right = (int)(imgBottomLeftX + flipStickerWidth / 2);
        flipRect.top = (int)(imgBottomLeftY - flipStickerHeight / 2);
        flipRect.bottom = (int)(imgBottomLeftY + flipStickerHeight / 2);

        // The up-down stretch handle sits at the midpoint of the bottom edge.
        dragUpDownRect.left =
                (int)((imgBottomLeftX + imgBottomRightX) / 2
                        - dragUpDownWidth / 2);
        dragUpDownRect.right =
                (int)((imgBottomLeftX + imgBottomRightX) / 2
                        + dragUpDownWidth / 2);
        dragUpDownRect.top =
                (int)((imgBottomLeftY + imgBottomRightY) / 2
                        - dragUpDownHeight / 2);
        dragUpDownRect.bottom =
                (int)((imgBottomLeftY + imgBottomRightY) / 2
                        + dragUpDownHeight / 2);

        // The left-right stretch handle sits at the midpoint of the right edge.
        dragLeftRightRect.left =
                (int)((imgRightX + imgBottomRightX) / 2
                        - dragLeftRightWidth / 2);
        dragLeftRightRect.right =
                (int)((imgRightX + imgBottomRightX) / 2
                        + dragLeftRightWidth / 2);
        dragLeftRightRect.top =
                (int)((imgRightY + imgBottomRightY) / 2
                        - dragLeftRightHeight / 2);
        dragLeftRightRect.bottom =
                (int)((imgRightY + imgBottomRightY) / 2
                        + dragLeftRightHeight / 2);

        colorRect.left =
                (int)(imgLeftX - colorStickerWidth / 2);
        colorRect.right =
                (int)(imgLeftX + colorStickerWidth / 2);
        colorRect.top =
                (int)(imgLeftY - colorStickerHeight / 2);
        colorRect.bottom =
                (int)(imgLeftY + colorStickerHeight / 2);

        // The rects above are refreshed even outside edit mode, so onTouchEvent still hit-tests
        // them; each MOVE branch returns early when inEdit is false.
        if (inEdit) {
            canvas.drawLine(
                    imgLeftX, imgLeftY,
                    imgRightX, imgRightY,
                    borderPaint
            );

            canvas.drawLine(
                    imgRightX, imgRightY,
                    imgBottomRightX, imgBottomRightY,
                    borderPaint
            );

            canvas.drawLine(
                    imgBottomLeftX, imgBottomLeftY,
                    imgBottomRightX, imgBottomRightY,
                    borderPaint
            );

            canvas.drawLine(
                    imgBottomLeftX, imgBottomLeftY,
                    imgLeftX, imgLeftY,
                    borderPaint
            );

            canvas.drawBitmap(
                    cancelBitmap, null, cancelRect, null
            );

            canvas.drawBitmap(
                    zoomBitmap, null, zoomRect, null
            );

            // The flip icon follows the flipped flag, which the flip handle toggles.
            if (getFlipVal()) {
                flipBitmap = flipLeftBitmap;
            } else {
                flipBitmap = flipRightBitmap;
            }

            canvas.drawBitmap(
                    flipBitmap, null, flipRect, null
            );

            // Stretch handles are drawn only when enabled, matching the stretchEnabled check that
            // ACTION_DOWN makes before testing them.
            if (getStretchEnableVal()) {
                canvas.drawBitmap(
                        dragUpDownBitmap,
                        null, dragUpDownRect, null
                );

                canvas.drawBitmap(
                        dragLeftRightBitmap,
                        null, dragLeftRightRect, null
                );
            }

            if (getColorVal()) {
                canvas.drawBitmap(
                        colorBitmap, null, colorRect, null
                );
            }
        }

        canvas.restore();
    }


    // ================= TOUCH EVENT =================

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        // The masked action drops the pointer index bits, so a second finger arrives as
        // ACTION_POINTER_DOWN.
        int action = MotionEventCompat.getActionMasked(event);

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // Handles are tried in this order, so where rects overlap the earlier one wins. The
                // stretch and color handles count only while shown. A touch on the image body
                // translates only if no handle matched.
                if (isInsideRect(event, cancelRect)) {
                    // The touch is consumed even outside edit mode or without a listener; nothing
                    // is deleted here, only reported.
                    if (inEdit && operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                } else if (isInsideZoomHandle(event)) {
                    // The angle and the pivot are both taken from the current transform, and the
                    // pivot must be set before distanceFromPivot measures against it.
                    rotating = true;
                    rotationStartAngle = angleToTouch(event);
                    setPivotToTouch(event);
                    lastDiagonalLength = distanceFromPivot(event);
                } else if (isInsideRect(event, flipRect)) {
                    if (inEdit) {
                        PointF imageCenter = new PointF();
                        computeImageCenter(imageCenter);

                        // Always mirrors left to right from the current bitmap, so any stretch
                        // already applied is kept in the flipped pixels.
                        Bitmap flippedBitmap =
                                flipBitmap(
                                        bitmap,
                                        flipHorizontalMode
                                );

                        // Returning here skips onImageUpdated and leaves bitmap and flipped
                        // unchanged.
                        if (flippedBitmap == null) {
                            Toast toast =
                                    Toast.makeText(
                                            getContext(),
                                            "Not able to flip!",
                                            Toast.LENGTH_SHORT
                                    );
                            toast.show();
                            return true;
                        }

                        // Both references take the flipped pixels so later stretches resample from
                        // them.
                        bitmap = flippedBitmap;
                        originalBitmap = bitmap;

                        // Toggles flipped, which selects the flip icon for the next draw.
                        if (getFlipVal()) {
                            flipBitmap = flipRightBitmap;
                            setFlipVal(false);
                        } else {
                            flipBitmap = flipLeftBitmap;
                            setFlipVal(true);
                        }
                    }

                    invalidate();
                } else if (getStretchEnableVal() && isInsideDragUpDownHandle(event)) {

                    // The pivot and distance are recorded, but the stretch MOVE branch reads only
                    // lastTouchX and lastTouchY.
                    stretchingVertically = true;

                    lastTouchX = event.getX(0);
                    lastTouchY = event.getY(0);

                    setPivotToTouch(event);
                    lastDiagonalLength =
                            distanceFromPivot(event);

                    System.out.println("@@@@@@@@@@@@@@@ bot resize");
                } else if (getStretchEnableVal() && isInsideDragLeftRightHandle(event)) {

                    stretchingHorizontally = true;

                    lastTouchX = event.getX(0);
                    lastTouchY = event.getY(0);

                    setPivotToTouch(event);
                    lastDiagonalLength =
                            distanceFromPivot(event);

                    System.out.println("@@@@@@@@@@@@@@@ bot resize");
                } else if (getColorVal() && isInsideRect(event, colorRect)) {
                    if (inEdit && operationListener != null) {
                        operationListener.onColorClick();
                    }
                } else if (isInsideImage(event)) {
                    // Reached only when no handle matched; the hit test uses the exact mapped
                    // rectangle.
                    translating = true;
                    lastTouchX = event.getX(0);
                    lastTouchY = event.getY(0);
                } else {
                    // Returning false on ACTION_DOWN tells Android not to send this view the rest
                    // of the gesture.
                    handled = false;
                }

                break;

            case MotionEvent.ACTION_MOVE:

                // ACTION_DOWN sets at most one flag, and the branches are tried in this order:
                // vertical stretch, horizontal stretch, rotate, translate.
                if (stretchingVertically) {
                    // Outside edit mode the move is consumed but nothing changes and the listener
                    // is not told.
                    if (!inEdit) {
                        return true;
                    }

                    float currentX = event.getX(0);
                    float currentY = event.getY(0);

                    int previousHeight =
                            bitmap.getHeight();

                    System.out.println("@@@@@@@@@@@@@@@@@@@@ bit_height " + scaledBitmapHeight);

                    // The height follows the finger's vertical movement. Example: at height 400 a
                    // 12-pixel move down gives 412.
                    scaledBitmapHeight =
                            (int) (previousHeight +
                                    (currentY - lastTouchY));

                    System.out.println(
                            "@@@@@@@@@@@@@@@@@@@@ (y-lastY) " +
                                    (currentY - lastTouchY)
                    );

                    System.out.println(
                            "@@@@@@@@@@@@@@@@@@@@ bitmap_width " +
                                    previousHeight
                    );

                    // The new height must stay above half the delete handle's height.
                    if (scaledBitmapHeight >
                            (cancelRect.height() / 2)) {

                        // Resamples the original pixels at the current width, so a width set by a
                        // horizontal stretch is kept.
                        try {
                            bitmap = Bitmap.createScaledBitmap(
                                    originalBitmap,
                                    bitmap.getWidth(),
                                    scaledBitmapHeight,
                                    true
                            );
                        } catch (OutOfMemoryError e) {
                            Toast toast =
                                    Toast.makeText(
                                            getContext(),
                                            "Not able to resize!",
                                            Toast.LENGTH_SHORT
                                    );
                            toast.show();
                            // lastTouchY is not updated on failure, so the next move's delta also
                            // includes this one.
                            return true;
                        }
                    }

                    // Updated even when the guard rejects the size, so a rejected step is dropped,
                    // not accumulated.
                    lastTouchX = currentX;
                    lastTouchY = currentY;
                    invalidate();
                } else if (stretchingHorizontally) {
                    if (!inEdit) {
                        return true;
                    }

                    float currentX = event.getX(0);
                    float currentY = event.getY(0);

                    int bitmapWidth =
                            bitmap.getWidth();

                    System.out.println("@@@@@@@@@@@@@@@@@@@@ bit_width " + scaledBitmapWidth);

                    // Same as the vertical case along x: width 600 plus an 8-pixel move right
                    // gives 608.
                    scaledBitmapWidth =
                            (int) (bitmapWidth +
                                    (currentX - lastTouchX));

                    System.out.println(
                            "@@@@@@@@@@@@@@@@@@@@ (x-lastX) " +
                                    (currentX - lastTouchX)
                    );

                    // The new width must stay above half the delete handle's width.
                    if (scaledBitmapWidth >
                            (cancelRect.width() / 2)) {

                        try {
                            bitmap = Bitmap.createScaledBitmap(
                                    originalBitmap,
                                    scaledBitmapWidth,
                                    bitmap.getHeight(),
                                    true
                            );
                        } catch (OutOfMemoryError e) {
                            Toast toast =
                                    Toast.makeText(
                                            getContext(),
                                            "Not able to resize!",
                                            Toast.LENGTH_SHORT
                                    );
                            toast.show();
                            return true;
                        }
                    }

                    lastTouchX = currentX;
                    lastTouchY = currentY;
                    invalidate();
                } else if (rotating) {
                    if (!inEdit) {
                        return true;
                    }

                    System.out.println
                            ("##################### rotation to start " +
                                    angleToTouch(event));

                    // Rotates about the pivot by twice the angle change, measured from the image's
                    // top-left corner. A jump across ±180, say 179 to -179, gives -358, and
                    // doubled that is -716, which equals -720 + 4, so the wrap turns out the same
                    // as a 4-degree step.
                    transform.postRotate(
                            (angleToTouch(event) - rotationStartAngle) *
                                    2,
                            pivot.x,
                            pivot.y
                    );

                    // Measured after the rotation, so the next delta starts from the moved corner.
                    rotationStartAngle =
                            angleToTouch(event);

                    // Example: lastDiagonalLength 300 and a new distance of 330 give a factor of
                    // 1.1.
                    float scaleFactor =
                            distanceFromPivot(event)
                                    / lastDiagonalLength;

                    System.out.println("############# diagonal length " + distanceFromPivot(event));
                    System.out.println("############# scale " + scaleFactor);

                    // && binds tighter than ||: the step is refused when it would shrink at or
                    // below minScale, or grow at or beyond maxScale. Example: halfDiagonal 360 and
                    // distance 60 floored to 70 give 0.19, below a minScale of 0.225, so shrinking
                    // stops.
                    if ((distanceFromPivot(event)
                            / halfDiagonal <= minScale)
                            && scaleFactor < 1.0f
                            || (distanceFromPivot(event)
                            / halfDiagonal >= maxScale)
                            && scaleFactor > 1.0f) {
                        // At a limit, a finger that has left the enlarged zoom area ends the
                        // gesture until the next ACTION_DOWN.
                        if (!isInsideZoomHandle(event)) {
                            rotating = false;
                        }

                        scaleFactor = 1.0f;
                    } else {
                        // Only accepted steps move the baseline, so a refused step doesn't
                        // compound on the next move.
                        lastDiagonalLength =
                                distanceFromPivot(event);

                        System.out.println("##################### lastlength else " + lastDiagonalLength);
                    }

                    System.out.println("############ scale " + scaleFactor);

                    // A factor of 1 is a no-op, but the rotation above has already been applied.
                    transform.postScale(
                            scaleFactor,
                            scaleFactor,
                            pivot.x,
                            pivot.y
                    );

                    invalidate();
                } else if (translating) {
                    if (!inEdit) {
                        return true;
                    }

                    float currentX = event.getX(0);
                    float currentY = event.getY(0);

                    System.out.println("##################### x " + currentX);
                    System.out.println("##################### y " + currentY);
                    System.out.println("##################### lastxb " + lastTouchX);
                    System.out.println("##################### lastyb " + lastTouchY);

                    // Moves in view coordinates by the finger's delta since the last move.
                    transform.postTranslate(
                            currentX - lastTouchX,
                            currentY - lastTouchY
                    );

                    lastTouchX = currentX;
                    lastTouchY = currentY;

                    System.out.println("##################### lastx " + lastTouchX);
                    System.out.println("##################### lasty " + lastTouchY);

                    invalidate();
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Clears every gesture flag, so a later MOVE without a new DOWN does nothing.
                rotating = false;
                translating = false;
                pinching = false;
                stretchingVertically = false;
                stretchingHorizontally = false;

                downX = event.getX(0);
                downY = event.getY(0);
                lastTouchX = downX;
                lastTouchY = downY;
                // Float division: if no gesture ever set lastDiagonalLength, it is 0 and this
                // gives infinity rather than throwing.
                startScale = distanceFromPivot(event) / lastDiagonalLength;

                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                float spacing =
                        pointerSpacing(event);

                // Spacing is 0 unless exactly two pointers are down; above 20 pixels it records
                // the start spacing and moves the pivot.
                if (spacing > 20f) {
                    startPinchSpacing =
                            pointerSpacing(event);

                    pinching = true;
                    setPivotToTouch(event);
                } else {
                    pinching = false;
                }

                // Any second finger ends every single-finger gesture, so later moves fall through
                // all the MOVE branches.
                translating = false;
                rotating = false;
                stretchingVertically = false;
                stretchingHorizontally = false;

                break;
        }

        // Also fires for moves with no active gesture and for up and cancel, because handled
        // becomes false only on an ACTION_DOWN miss.
        if (handled && operationListener != null) {
            operationListener.onImageUpdated(this);
        }

        return handled;
    }

    /* ================= Getters ================= */

    public int getBitmapHeight() {
        // Returns savedBitHeight, not the current bitmap's height.
        return savedBitHeight;
    }

    public int getLogoBorder() {
        return logoBorder;
    }

    /* ================= Setters ================= */

    public void setAlphaForLogo(int value) {
        logoAlpha = value;
        invalidate();
    }

    public void setBitmap(Bitmap bmp) {
        // Clears any earlier move, rotation or scale before the new bitmap is placed.
        transform.reset();

        bitmap = bmp;
        originalBitmap = bmp;

        // Starting values only; a stretch overwrites them with full new sizes.
        scaledBitmapWidth = bmp.getWidth() / 2;
        scaledBitmapHeight = originalBitmap.getHeight() / 2;

        savedBitmap = bitmap;

        // halfDiagonal comes from the new bitmap's size here; later stretches don't change it.
        computeDiagonalRadius();
        // Must follow the bitmap assignment because it reads the bitmap's size; it also sets
        // minScale and maxScale for the scale below.
        loadStickerBitmaps();

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        displayWidth = bitmapWidth;

        // Example: 600x400 on a 1080-pixel screen gives (0.225 + 1.8) / 3 = 0.675.
        float scale = (minScale + maxScale) / 3;
        System.out.println("@@@@@@@@@@@@@ scale " + scale);

        startScale = scale;

        // Scaling about the bitmap centre (300, 200) leaves that centre fixed.
        transform.postScale(
                scale,
                scale,
                bitmapWidth / 2,
                bitmapHeight / 2
        );

        // Both offsets use screenWidth; for 600x400 on 1080 they are 240 and 340.
        downX = screenWidth / 2 - bitmapWidth / 2;
        downY = screenWidth / 2 - bitmapHeight / 2;

        lastTouchX = screenWidth / 2 - bitmapWidth / 2;
        lastTouchY = screenWidth / 2 - bitmapHeight / 2;

        System.out.println
                ("@@@@@@@@@@@@@@ posx first " +
                        (screenWidth / 2 - bitmapWidth / 2));

        System.out.println(
                "@@@@@@@@@@@@@@ posy " +
                        (screenWidth / 2 - bitmapHeight / 2)
        );

        // Moves the fixed centre to (540, 540): 300 + 240 and 200 + 340, which puts the image at
        // (screenWidth/2, screenWidth/2).
        transform.postTranslate(
                screenWidth / 2 - bitmapWidth / 2,
                screenWidth / 2 - bitmapHeight / 2
        );

        invalidate();
    }

    public void setBrightness_val(int value) {
        brightnessVal = value;
    }

    public void setColorVal(boolean enabled) {
        colorEnabled = enabled;
    }

    public void setBit(Bitmap bmp) {
        savedBitmap = bmp;
    }

    public void setContrast_val(int value) {
        contrastVal = value;
    }

    public void setFlipVal(boolean value) {
        flipped = value;
    }

    @Override
    public void setImageResource(int resId) {
        // Resource images go through the same scaling, placement and icon loading as setBitmap.
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setInEdit(boolean value) {
        // Redraws so the frame and handles appear or disappear at once.
        inEdit = value;
        invalidate();
    }

    public void setLockVar(boolean value) {
        lockFlag = value;
    }

    public void setLogoShadowradiusVal(int value) {
        logoShadowRadius = value;
    }

    public void setLogoshadowxVal(int value) {
        logoShadowX = value;
    }

    public void setLogoshadowyVal(int value) {
        logoShadowY = value;
    }

    public void setOperationListener(
            OperationListener listener
    ) {
        // May be null; every call site checks it first.
        operationListener = listener;
    }

    public void setSaturation_val(int value) {
        saturationVal = value;
    }

    public void setStretchEnableVal(boolean value) {
        stretchEnabled = value;
    }

    public void setValue(boolean value) {
        valueEnabled = value;
    }

    /* ================= Hit Testing ================= */

    // The point lies inside the quad when the four triangle areas (Heron) add up to the quad area
    private boolean isPointInQuad(
            float[] x,
            float[] y,
            float tx,
            float ty
    ) {

        // Corners must be in perimeter order (0 top-left, 1 top-right, 2 bottom-right, 3
        // bottom-left); a, b, c and d are the four side lengths.
        double a =
                Math.hypot(
                        x[0] - x[1],
                        y[0] - y[1]
                );

        double b =
                Math.hypot(
                        x[1] - x[2],
                        y[1] - y[2]
                );

        double c =
                Math.hypot(
                        x[3] - x[2],
                        y[3] - y[2]
                );

        double d =
                Math.hypot(
                        x[0] - x[3],
                        y[0] - y[3]
                );

        // Side times adjacent side gives the area, which holds because the mapped image stays a
        // rectangle under rotate, uniform scale and translate.
        double total =
                a * b;

        // e to h are the distances from the touch to each corner, shared by the two triangles on
        // either side of that corner.
        double e =
                Math.hypot(tx - x[0], ty - y[0]);

        double f =
                Math.hypot(tx - x[1], ty - y[1]);

        double g =
                Math.hypot(tx - x[2], ty - y[2]);

        double h =
                Math.hypot(tx - x[3], ty - y[3]);

        // Semi-perimeters for Heron's formula, one for each triangle formed by a side and the
        // touch point.
        double m1 =
                (a + e + f) / 2;

        double m2 =
                (b + f + g) / 2;

        double m3 =
                (c + g + h) / 2;

        double m4 =
                (d + h + e) / 2;

        // Heron: area = sqrt(m(m-a)(m-e)(m-f)).
        double s1 =
                Math.sqrt(
                        (m1 - a) * m1 *
                                (m1 - e) *
                                (m1 - f)
                );

        double s2 =
                Math.sqrt(
                        (m2 - b) * m2 *
                                (m2 - f) *
                                (m2 - g)
                );

        double s3 =
                Math.sqrt(
                        (m3 - c) * m3 *
                                (m3 - g) *
                                (m3 - h)
                );

        double s4 =
                Math.sqrt(
                        (m4 - d) * m4 *
                                (m4 - h) *
                                (m4 - e)
                );

        double sumParts =
                s1 + s2 + s3 + s4;

        // Inside, the four triangles tile the rectangle exactly; outside, they overlap and add up
        // to more, so a 0.5 square-pixel tolerance separates the two.
        return Math.abs(total - sumParts) < 0.5d;
    }

    /**
     * Angle in degrees from the image's current top-left corner to the first pointer, in the range
     * (-180, 180].
     */
    private float angleToTouch(MotionEvent event) {
        float[] matrixVals = new float[9];
        transform.getValues(matrixVals);

        float leftX =
                matrixVals[0] * 0
                        + matrixVals[1] * 0
                        + matrixVals[2];

        float leftY =
                matrixVals[3] * 0
                        + matrixVals[4] * 0
                        + matrixVals[5];

        return (float) Math.toDegrees(
                Math.atan2(
                        event.getY(0) - leftY,
                        event.getX(0) - leftX
                )
        );
    }

    private void computeDiagonalRadius() {
        // Example: 600x400 gives hypot 721.1, so halfDiagonal is about 360.6.
        halfDiagonal =
                Math.hypot(
                        bitmap.getWidth(),
                        bitmap.getHeight()
                ) / 2;
    }

    private void computeImageCenter(PointF center) {
        float[] matrixVals = new float[9];
        transform.getValues(matrixVals);

        float x1 =
                matrixVals[0] * 0
                        + matrixVals[1] * 0
                        + matrixVals[2];

        float y1 =
                matrixVals[3] * 0
                        + matrixVals[4] * 0
                        + matrixVals[5];

        float x2 =
                matrixVals[0] * bitmap.getWidth()
                        + matrixVals[1] * bitmap.getHeight()
                        + matrixVals[2];

        float y2 =
                matrixVals[3] * bitmap.getWidth()
                        + matrixVals[4] * bitmap.getHeight()
                        + matrixVals[5];

        // The midpoint of the top-left to bottom-right diagonal is the centre of any
        // parallelogram, so it holds under rotation.
        center.set(
                (x1 + x2) / 2,
                (y1 + y2) / 2
        );
    }

    private boolean isInsideImage(MotionEvent event) {

        float[] matrixVals = new float[9];
        transform.getValues(matrixVals);

        if (bitmap == null) {
            // With no bitmap, every touch counts as inside.
            return true;
        }

        float[] imageX = new float[4];
        float[] imageY = new float[4];

        imageX[0] =
                matrixVals[0] * 0
                        + matrixVals[1] * 0
                        + matrixVals[2];

        imageY[0] =
                matrixVals[3] * 0
                        + matrixVals[4] * 0
                        + matrixVals[5];

        imageX[1] =
                matrixVals[0] * bitmap.getWidth()
                        + matrixVals[1] * 0
                        + matrixVals[2];

        imageY[1] =
                matrixVals[3] * bitmap.getWidth()
                        + matrixVals[4] * 0
                        + matrixVals[5];

        imageX[3] =
                matrixVals[0] * 0
                        + matrixVals[1] * bitmap.getHeight()
                        + matrixVals[2];

        imageY[3] =
                matrixVals[3] * 0
                        + matrixVals[4] * bitmap.getHeight()
                        + matrixVals[5];

        // Index 2 is bottom-right so the four corners run around the perimeter as isPointInQuad
        // requires.
        imageX[2] =
                matrixVals[0] * bitmap.getWidth()
                        + matrixVals[1] * bitmap.getHeight()
                        + matrixVals[2];

        imageY[2] =
                matrixVals[3] * bitmap.getWidth()
                        + matrixVals[4] * bitmap.getHeight()
                        + matrixVals[5];

        return isPointInQuad(
                imageX,
                imageY,
                event.getX(0),
                event.getY(0)
        );
    }

    private boolean isInsideRect(MotionEvent event, Rect rect) {
        // Edges are inclusive; the rect is whatever the most recent onDraw placed.
        return event.getX(0) >= rect.left
                && event.getX(0) <= rect.right
                && event.getY(0) >= rect.top
                && event.getY(0) <= rect.bottom;
    }

    private boolean isInsideZoomHandle(MotionEvent event) {
        // Widens the zoom target by 20 pixels on each side, so touches near the corner handle
        // still start a rotate or scale.
        int left = zoomRect.left - 20;
        int top = zoomRect.top - 20;
        int right = zoomRect.right + 20;
        int bottom = zoomRect.bottom + 20;


        return event.getX(0) >= left
                && event.getX(0) <= right
                && event.getY(0) >= top
                && event.getY(0) <= bottom;
    }

    private boolean isInsideDragUpDownHandle(MotionEvent event) {
        // The same 20-pixel margin makes the thin stretch handles easier to hit.
        int left = dragUpDownRect.left - 20;
        int top = dragUpDownRect.top - 20;
        int right = dragUpDownRect.right + 20;
        int bottom = dragUpDownRect.bottom + 20;

        return event.getX(0) >= left
                && event.getX(0) <= right
                && event.getY(0) >= top
                && event.getY(0) <= bottom;
    }

    private boolean isInsideDragLeftRightHandle(MotionEvent event) {
        int left = dragLeftRightRect.left - 20;
        int top = dragLeftRightRect.top - 20;
        int right = dragLeftRightRect.right + 20;
        int bottom = dragLeftRightRect.bottom + 20;

        return event.getX(0) >= left
                && event.getX(0) <= right
                && event.getY(0) >= top
                && event.getY(0) <= bottom;
    }

    // Pivot is the midpoint between the image's top-left corner and the touch point
    private void setPivotToTouch(MotionEvent event) {
        float[] matrixVals = new float[9];
        transform.getValues(matrixVals);

        float screenX1 =
                matrixVals[0] * 0
                        + matrixVals[1] * 0
                        + matrixVals[2];

        float screeny1 =
                matrixVals[3] * 0
                        + matrixVals[4] * 0
                        + matrixVals[5];

        float screenX2 =
                screenX1 + event.getX(0);

        float screeny2 =
                screeny1 + event.getY(0);


        // Example: top-left corner at (100, 200) and a touch at (500, 600) give a pivot of (300,
        // 400).
        pivot.set(
                screenX2 / 2,
                screeny2 / 2
        );
    }

    private float pointerSpacing(MotionEvent event) {
        // Three or more pointers also return 0, which ACTION_POINTER_DOWN treats as too close to
        // pinch.
        if (event.getPointerCount() == 2) {
            float x =
                    event.getX(0) - event.getX(1);

            float y =
                    event.getY(0) - event.getY(1);

            return (float) Math.sqrt(
                    x * x + y * y
            );
        }

        return 0f;
    }
}
