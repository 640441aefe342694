/*
 * Keeps an unchanging copy of the loaded picture and a mutable edited copy, and all drawing
 * happens on edited in picture pixels. A matrix maps the picture to the view; it is fitted once
 * per view size and afterwards changed only by zoom. onTouchEvent sends each event to the brush
 * when it is on, to the fill on release when only tap is on, and to zoom otherwise. Each stroke or
 * fill first pushes a copy of edited through saveStep, so undo and redo swap whole bitmaps.
 */
package eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Background eraser canvas. Mode 0 erases along the finger's stroke, mode 1 paints the original
 * pixels back, mode 2 clears the connected area of the tapped colour. The stroke and the tap act
 * offset pixels above the finger. With brush and tap both off, one finger moves the picture and
 * two fingers zoom it. Erased pixels are transparent, so the screen background shows through.
 */
public class EraserView extends View {

    // ===== Public state, set and cleared by the activity =====
    public boolean autoEraseMode, manualEraseMode, zoomMode, repairMode;
    /** Pictures as they were before each finished stroke or fill, newest last. */
    public ArrayList<Bitmap> undoHistory = new ArrayList<>();
    public ArrayList<Bitmap> redoHistory = new ArrayList<>();

    /**
     * At the 11th step the oldest is dropped, so at most 10 full-size copies are kept.
     */
    private static final int MAX_HISTORY = 10;

    // ===== Pictures =====
    private final Bitmap original;
    private Bitmap edited;
    /**
     * Refers to undoHistory's newest entry rather than a copy, so that entry must stay unchanged
     * while the stroke runs.
     */
    private Bitmap strokeBase; // the picture when the current stroke began

    // ===== Settings (the activity's seek bar defaults) =====
    private int mode = 0;
    private boolean brushEnabled, tapEnabled;
    /**
     * These are sizes in view pixels. strokeWidth and smoothness are divided by the zoom when a
     * stroke begins, and offset is subtracted from the finger's y before mapping.
     */
    private float strokeWidth = 38, smoothness = 17, offset = 100;
    private int threshold = 20;

    // ===== Touch state =====
    private final Matrix matrix = new Matrix(); // picture -> view
    /**
     * False until fit runs with a non-zero width, and again after every size change, so the next
     * draw or touch refits and drops any zoom.
     */
    private boolean fitted;
    private Path strokePath;
    private Paint strokePaint;
    private final Paint copyPaint = new Paint();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean touching;
    private float fingerX, fingerY, lastX, lastY, lastSpacing;

    public EraserView(Context context, Bitmap bitmap) {
        super(context);
        // A missing picture gives a 1x1 blank one, so a failed load never crashes the screen.
        original = bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, false)
                : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // original is an immutable ARGB_8888 copy that mode 1 paints from; edited is the mutable
        // copy that every stroke and fill writes into.
        edited = original.copy(Bitmap.Config.ARGB_8888, true);
        // SRC replaces edited's pixels outright, transparent ones included, when strokeBase is
        // copied back; a blending paint would leave earlier erasing in place.
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3);
        markPaint.setColor(Color.RED);
    }

    public void setMode(int mode) { this.mode = mode; }

    public void setDrawingModes(boolean brush, boolean tap) {
        brushEnabled = brush;
        tapEnabled = tap;
    }

    public void setOffset(int offset) { this.offset = offset; }

    public void setPaintStrokeWidth(int width) { strokeWidth = width; }

    public void setSmoothness(int smoothness) { this.smoothness = smoothness; }

    public void setThreshold(int threshold) { this.threshold = threshold; }

    /** The edited picture at its own size, as a copy the caller may keep or recycle. */
    public Bitmap getBitmap() { return edited.copy(Bitmap.Config.ARGB_8888, false); }

    public void undo() { step(undoHistory, redoHistory); }

    public void redo() { step(redoHistory, undoHistory); }

    private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) return;
        // The current picture moves to the other list and the popped one becomes current, so no
        // copy is made and each bitmap sits in one place only.
        to.add(edited);
        edited = from.remove(from.size() - 1);
        invalidate();
    }

    /** Remembers the picture before a change; a new change drops the redo steps. */
    private void saveStep() {
        undoHistory.add(edited.copy(Bitmap.Config.ARGB_8888, true));
        if (undoHistory.size() > MAX_HISTORY) undoHistory.remove(0);
        redoHistory.clear();
    }

    // ================= DRAW =================

    /** Fits the picture into the view, centred, until the user zooms. */
    private void fit() {
        if (fitted || getWidth() == 0) return;
        // E.g. a 1000x500 picture in a 500x500 view gives scale 0.5, so it is drawn 500x250 and
        // moved 125 down.
        float scale = Math.min(getWidth() / (float) original.getWidth(), getHeight() / (float) original.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - original.getWidth() * scale) / 2, (getHeight() - original.getHeight() * scale) / 2);
        fitted = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitted = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fit();
        canvas.drawBitmap(edited, matrix, null);
        // The ring shows where the stroke or tap acts, above the finger.
        if (touching && (brushEnabled || tapEnabled)) {
            // The ring sits at the finger's x and offset above it: 12 px marks the tap point, and
            // otherwise it has the brush's on-screen width.
            canvas.drawCircle(fingerX, fingerY - offset, tapEnabled ? 12 : strokeWidth / 2, markPaint);
        }
    }

    // ================= TOUCH =================

    /** Maps a view point, offset above the finger, into picture coordinates. */
    private float[] toPicture(float x, float y) {
        // offset is subtracted in view pixels before inverting, so it stays the same distance on
        // screen at any zoom.
        float[] p = {x, y - offset};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(p);
        return p;
    }

    private float scale() {
        float[] v = new float[9];
        matrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fit();
        fingerX = event.getX();
        fingerY = event.getY();
        if (brushEnabled) {
            brush(event);
        } else if (tapEnabled) {
            touching = event.getActionMasked() != MotionEvent.ACTION_UP;
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                float[] p = toPicture(fingerX, fingerY);
                floodErase((int) p[0], (int) p[1]);
            }
        } else {
            zoom(event);
        }
        invalidate();
        return true;
    }

    private void brush(MotionEvent event) {
        float[] p = toPicture(fingerX, fingerY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                saveStep();
                // The copy saveStep just pushed serves both as the undo step and as the base each
                // redraw starts from.
                strokeBase = undoHistory.get(undoHistory.size() - 1);
                strokePath = new Path();
                strokePath.moveTo(p[0], p[1]);
                // The lineTo to the same point gives the path a length, so a touch without moving
                // still leaves a round dot.
                strokePath.lineTo(p[0], p[1]);
                strokePaint = makeStrokePaint();
                break;
            case MotionEvent.ACTION_MOVE:
                strokePath.lineTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                return;
        }
        // The whole stroke is drawn again over the picture it began with, so the soft edges of
        // its segments do not pile up where they overlap.
        Canvas canvas = new Canvas(edited);
        canvas.drawBitmap(strokeBase, 0, 0, copyPaint);
        canvas.drawPath(strokePath, strokePaint);
    }

    /** Width and soft edge are on-screen sizes, so they are divided by the zoom. */
    private Paint makeStrokePaint() {
        float scale = scale();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth / scale);
        // SOLID keeps the brush's core fully applied and fades only outside it.
        paint.setMaskFilter(new BlurMaskFilter(smoothness / scale, BlurMaskFilter.Blur.SOLID));
        if (mode == 1) {
            // Mode 1 fills the stroke with original's pixels from the same place, since the path
            // is in picture pixels and the shader is unscaled.
            paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(Color.BLACK);
            // DST_OUT with opaque black removes the picture's alpha under the stroke, leaving it
            // transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        return paint;
    }

    /**
     * Clears the 4-connected area around (x, y) whose every channel lies within threshold of the
     * tapped pixel. A tap outside the picture does nothing.
     */
    private void floodErase(int x, int y) {
        int w = edited.getWidth(), h = edited.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h) return;
        int[] pixels = new int[w * h];
        edited.getPixels(pixels, 0, w, 0, 0, w, h);
        int seed = pixels[y * w + x];
        boolean[] seen = new boolean[w * h];
        int[] stack = new int[w * h];
        int top = 0;
        // Uses an explicit stack instead of recursion. seen is set when a pixel is pushed, so each
        // index is pushed at most once and w*h entries always suffice.
        stack[top++] = y * w + x;
        seen[y * w + x] = true;
        while (top > 0) {
            int i = stack[--top];
            int px = i % w, py = i / w;
            // A pixel outside the threshold stays, and no neighbours are pushed from it, so the
            // area stops at colour edges.
            if (!near(pixels[i], seed)) continue;
            pixels[i] = Color.TRANSPARENT;
            // The neighbours are left, right, up and down; -1 marks a side that would leave the
            // picture or wrap onto the next row.
            int[] next = {px > 0 ? i - 1 : -1, px < w - 1 ? i + 1 : -1, py > 0 ? i - w : -1, py < h - 1 ? i + w : -1};
            for (int n : next) {
                if (n >= 0 && !seen[n]) {
                    seen[n] = true;
                    stack[top++] = n;
                }
            }
        }
        // The step is saved only here, before the pixels are written back, so undo restores the
        // picture as it was before the tap.
        saveStep();
        edited.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private boolean near(int c, int seed) {
        // E.g. with threshold 20, a seed with red 200 takes pixels with red 180 to 220. Alpha is
        // compared the same way, so transparent areas only join nearly transparent ones.
        return Math.abs(Color.alpha(c) - Color.alpha(seed)) <= threshold
                && Math.abs(Color.red(c) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(c) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(c) - Color.blue(seed)) <= threshold;
    }

    /** One finger moves the picture; two fingers zoom it around their midpoint. */
    private void zoom(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger resets the anchor to the midpoint and records the spacing, so
                // the picture does not jump when tracking changes from one point to two.
                lastX = (event.getX(0) + event.getX(1)) / 2;
                lastY = (event.getY(0) + event.getY(1)) / 2;
                lastSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX(), y = event.getY();
                if (event.getPointerCount() > 1) {
                    x = (event.getX(0) + event.getX(1)) / 2;
                    y = (event.getY(0) + event.getY(1)) / 2;
                    float spacing = spacing(event);
                    // Scales by the change in spacing around the current midpoint, then pans by
                    // the midpoint's movement; e.g. spacing going from 100 to 120 zooms 1.2 times.
                    if (lastSpacing > 0) matrix.postScale(spacing / lastSpacing, spacing / lastSpacing, x, y);
                    lastSpacing = spacing;
                }
                matrix.postTranslate(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on moving the picture from where it is.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
        }
    }

    private float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
