/*
 * Robolectric tests of the doodle flow. A greeting's paint button starts the drawing screen for a
 * result, finger strokes are fed to its canvas, Done saves a PNG cropped to the drawn ink, and the
 * result becomes a StickerView on the greeting. The fields carry state from openPaint() and
 * doodle() into the assertions, so those two must run first. Pixel helpers render views to bitmaps
 * and measure ink boxes and counts; emptiest() reads the shot that box() saved, so box() must run
 * before it.
 */
package com.selnoria.heartphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Drawing a doodle, the doodle sticker, and cropping a doodle to its ink. */
public class DoodleTest extends AppTest {

    /**
     * Child indices in the picker dialog's grid, used by pick().
     */
    private static final int BLUE = 8, GREEN = 4; // swatches of the 12-colour picker
    private GreetingsActivity greetings;
    private ShadowActivity.IntentForResult paint;
    private DrawOnScreenActivity2 draw;
    private View canvas;
    /**
     * Ink box and pixel count on the canvas just before Done, which assertCroppedToInk compares
     * with the saved file.
     */
    private Rect drawn;
    private int drawnInk;
    /**
     * Full-screen render from the last box() call; emptiest() reads its quarters.
     */
    private Bitmap shot;

    /** Opens a greeting as the greeting grid does, taps the paint button and opens the drawing screen. */
    private void openPaint() {
        // setup() runs the greeting through resume and makes it visible, so its views are laid out
        // before the paint button is clicked.
        greetings = Robolectric.buildActivity(GreetingsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GreetingsActivity.class).putExtra("value", 0).putExtra("category", "images").putExtra("name", "greet"))
                .setup().get();
        greetings.findViewById(R.id.paintBtn).performClick();
        // The paint button starts the drawing screen for a result; the recorded intent and request
        // code are kept to check them and to replay the result later.
        paint = shadowOf(greetings).getNextStartedActivityForResult();
        // Built from the recorded intent, so it gets exactly the extras the greeting passed.
        draw = Robolectric.buildActivity(DrawOnScreenActivity2.class, paint.intent).setup().get();
        canvas = draw.findViewById(R.id.animview2);
        // Selecting brush 1 makes every test start from the plain brush.
        draw.findViewById(R.id.line1btn).performClick();
    }

    /** Draws the strokes with the plain brush, notes the ink on the canvas, taps Done and returns the saved doodle. */
    private Bitmap doodle(float[]... strokes) {
        openPaint();
        for (float[] s : strokes) stroke(canvas, s);
        int[] n = {0};
        // Measured on the canvas before Done, so the saved crop can be checked against what was
        // actually drawn.
        drawn = ink(render(canvas, canvas.getWidth(), canvas.getHeight()), n);
        drawnInk = n[0];
        draw.findViewById(R.id.donebutton).performClick();
        // Gives the save work time to post the result before it is read.
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        // The result extra is a folder path; the doodle is read from temp_img.png inside it.
        return BitmapFactory.decodeFile(new File(shadowOf(draw).getResultIntent()
                .getStringExtra("image_UriDraw"), "temp_img.png").getPath());
    }

    /** The saved doodle is exactly the box around the canvas ink, with every ink pixel in it. */
    private void assertCroppedToInk(Bitmap saved) {
        assertEquals(drawn.width(), saved.getWidth());
        assertEquals(drawn.height(), saved.getHeight());
        // The same size plus the same ink count means no ink was cut off and no margin was added.
        assertEquals(drawnInk, inkCount(saved));
    }

    /** A finger stroke through the points, fed to the view in short moves. */
    private static void stroke(View v, float... p) {
        touch(v, MotionEvent.ACTION_DOWN, p[0], p[1]);
        for (int i = 2; i < p.length; i += 2) {
            // Each segment is split into ceil(length / 30) moves, so no move exceeds 30 px; from
            // (80,120) to (240,150) the length is about 162.8, which gives 6 moves of about 27 px.
            int n = (int) Math.ceil(Math.hypot(p[i] - p[i - 2], p[i + 1] - p[i - 1]) / 30);
            for (int k = 1; k <= n; k++)
                touch(v, MotionEvent.ACTION_MOVE, p[i - 2] + (p[i] - p[i - 2]) * k / n, p[i - 1] + (p[i + 1] - p[i - 1]) * k / n);
        }
        touch(v, MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1]);
    }

    /** Down at the first point, one move to each later point, up at the last. */
    private static void gesture(View v, float... p) {
        touch(v, MotionEvent.ACTION_DOWN, p[0], p[1]);
        // Unlike stroke(), each point is a single move, so handle drags jump straight to their
        // target; with only one point, DOWN and UP fall on it and make a tap.
        for (int i = 2; i < p.length; i += 2) touch(v, MotionEvent.ACTION_MOVE, p[i], p[i + 1]);
        touch(v, MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1]);
        // Runs what the gesture posted, such as a dialog or a started screen, before the caller
        // checks.
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static Bitmap render(View v, int w, int h) {
        // The new bitmap starts fully transparent, so ink() sees only what the view drew; anything
        // beyond w by h is cut off.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** The box around the pixels that are not transparent, and their count in {@code count[0]}. */
    private static Rect ink(Bitmap b, int... count) {
        int w = b.getWidth();
        int[] px = new int[w * b.getHeight()];
        // Reads all pixels at once; index i maps to x = i % w and y = i / w.
        b.getPixels(px, 0, w, 0, 0, w, b.getHeight());
        Rect r = new Rect();
        for (int i = 0; i < px.length; i++)
            if (Color.alpha(px[i]) > 0) {
                // Each inked pixel adds its 1x1 cell, e.g. (3,5) adds (3,5,4,6); an empty Rect
                // takes the first cell as it is, so a bitmap without ink gives an empty Rect.
                r.union(i % w, i / w, i % w + 1, i / w + 1);
                // The count is optional; callers that only want the box pass nothing.
                if (count.length > 0) count[0]++;
            }
        return r;
    }

    private static int inkCount(Bitmap b) {
        int[] n = {0};
        ink(b, n);
        return n[0];
    }

    /** Picks a swatch in the colour picker dialog shown last and presses its OK button. */
    private static void pick(int swatch) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Swatches are reached by child index in the first GridLayout found in the dialog's view
        // tree.
        grid(d.getWindow().getDecorView()).getChildAt(swatch).performClick();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static GridLayout grid(View v) {
        if (v instanceof GridLayout) return (GridLayout) v;
        // Depth-first search that returns null when no GridLayout exists, which makes pick()
        // throw.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridLayout g = grid(((ViewGroup) v).getChildAt(i));
            if (g != null) return g;
        }
        return null;
    }

    private Set<StickerView> stickers() {
        Set<StickerView> s = new HashSet<>();
        // Stickers are direct children of the greeting's rel container; other children are
        // ignored.
        ViewGroup rel = greetings.findViewById(R.id.rel);
        for (int i = 0; i < rel.getChildCount(); i++)
            if (rel.getChildAt(i) instanceof StickerView) s.add((StickerView) rel.getChildAt(i));
        return s;
    }

    @Test
    public void paintButtonDrawsDoodleCroppedToItsInkAndAddsItAsSticker() {
        Bitmap saved = doodle(new float[]{80, 120, 240, 150, 120, 260, 130, 270});
        assertEquals(3333, paint.requestCode);
        assertEquals(DrawOnScreenActivity2.class.getName(), paint.intent.getComponent().getClassName());
        assertTrue(draw.isFinishing());
        // The ink box must be strictly smaller than the canvas, or the crop check would pass
        // without any cropping.
        assertTrue(drawn.width() < canvas.getWidth() && drawn.height() < canvas.getHeight());
        assertCroppedToInk(saved);

        Intent result = shadowOf(draw).getResultIntent();
        // Replays the drawing screen's result into the greeting as if that screen had just
        // finished.
        shadowOf(greetings).receiveResult(paint.intent, Activity.RESULT_OK, result);
        assertEquals(1, stickers().size());
        Bitmap sticker = stickers().iterator().next().getBitmap();
        int screen = greetings.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screen, Math.max(sticker.getWidth(), sticker.getHeight())); // fitted into a screen-wide square
        // Scaling keeps the aspect ratio to within 0.02.
        assertEquals(saved.getWidth() / (float) saved.getHeight(), sticker.getWidth() / (float) sticker.getHeight(), 0.02f);
        // At most eight doodle stickers.
        for (int i = 0; i < 8; i++) shadowOf(greetings).receiveResult(paint.intent, Activity.RESULT_OK, result);
        // The first result plus eight more makes nine tries: the count stops at 8, and the ninth
        // try shows the toast.
        assertEquals(8, stickers().size());
        assertEquals("Maximum stickers added. Delete old sticker to add new one", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawingToolsBrushesSizeColourEraserAndClear() {
        openPaint();
        int w = canvas.getWidth(), h = canvas.getHeight();
        // Brush buttons and their tick marks pair up by index.
        int[] brushes = {R.id.line1btn, R.id.line2btn, R.id.line3btn, R.id.line4btn, R.id.line5btn, R.id.line6btn, R.id.line7btn};
        int[] ticks = {R.id.line1btndone, R.id.line2btndone, R.id.line3btndone, R.id.line4btndone, R.id.line5btndone,
                R.id.line6btndone, R.id.line7btndone};
        Set<String> looks = new HashSet<>();
        for (int i = 0; i < 7; i++) {
            draw.findViewById(brushes[i]).performClick();
            // Only the selected brush's tick is visible.
            for (int j = 0; j < 7; j++) assertEquals(i == j, draw.findViewById(ticks[j]).getVisibility() == View.VISIBLE);
            // Each brush draws its own horizontal line at y = 40*i + 30; brush 3 (i = 2), for
            // example, draws at y = 110.
            stroke(canvas, 40, 40 * i + 30, 280, 40 * i + 30, 290, 40 * i + 30);
            Bitmap band = Bitmap.createBitmap(render(canvas, w, h), 0, 40 * i + 12, w, 36);
            int[] alpha = new int[w * 36];
            band.getPixels(alpha, 0, w, 0, 0, w, 36);
            // Only alpha is compared, so brushes count as different by shape and softness, not by
            // colour.
            for (int k = 0; k < alpha.length; k++) alpha[k] = Color.alpha(alpha[k]);
            assertTrue("brush " + (i + 1) + " draws", inkCount(band) > 0);
            looks.add(Arrays.toString(alpha));
        }
        assertEquals("seven different brush styles", 7, looks.size());
        clear(true);

        // Size slider, then a colour from the picker: a plain stroke 20 px thick in the picked blue.
        draw.findViewById(R.id.line1btn).performClick();
        draw.findViewById(R.id.linesizebutton).performClick();
        SeekBar size = draw.findViewById(R.id.seek);
        assertEquals(View.VISIBLE, size.getVisibility());
        // Progress 20 is checked below as a stroke 20 px thick, give or take 1.
        size.setProgress(20);
        draw.findViewById(R.id.colorchangerbutton).performClick();
        pick(BLUE);
        stroke(canvas, 20, 100, 300, 100, 310, 100);
        Bitmap pic = render(canvas, w, h);
        assertEquals(Color.BLUE, pic.getPixel(160, 100));
        // A one-pixel column at x = 160 cuts across the stroke, so the height of its ink box is
        // the stroke's thickness.
        assertEquals(20, ink(Bitmap.createBitmap(pic, 160, 0, 1, h)).height(), 1);
        // Random colour again: the next stroke is not the picked blue.
        draw.findViewById(R.id.colorswitchrandom).performClick();
        stroke(canvas, 20, 200, 300, 200, 310, 200);
        assertNotEquals(Color.BLUE, render(canvas, w, h).getPixel(160, 200));
        // Eraser: a stroke across the blue line wipes it there.
        draw.findViewById(R.id.errasebutton).performClick();
        // A vertical eraser stroke at x = 160 crosses the blue line at y = 100.
        stroke(canvas, 160, 60, 160, 140, 160, 150);
        pic = render(canvas, w, h);
        assertEquals(Color.TRANSPARENT, pic.getPixel(160, 100));
        // Away from the eraser's path, at x = 60, the line stays blue.
        assertEquals(Color.BLUE, pic.getPixel(60, 100));
        // A colour picked while erasing, with random colour already off, draws in that colour again.
        draw.findViewById(R.id.colorswitchrandom).performClick();
        draw.findViewById(R.id.errasebutton).performClick();
        draw.findViewById(R.id.colorchangerbutton).performClick();
        pick(BLUE);
        stroke(canvas, 240, 60, 240, 140, 240, 150);
        assertEquals(Color.BLUE, render(canvas, w, h).getPixel(240, 80));

        // Clear asks first: No keeps the drawing, Yes empties it; Done on an empty canvas only tells the user.
        clear(false);
        assertTrue(inkCount(render(canvas, w, h)) > 0);
        clear(true);
        assertEquals(0, inkCount(render(canvas, w, h)));
        draw.findViewById(R.id.donebutton).performClick();
        settle();
        assertEquals("Please draw something to save a doodle.", ShadowToast.getTextOfLatestToast());
        assertFalse(draw.isFinishing());
    }

    @Test
    public void doodleStickerMovesZoomsFlipsStretchesRecoloursRotatesAndDeletes() {
        // A right triangle with its right angle top-left: the bottom-right quarter is the empty one.
        doodle(new float[]{160, 60, 260, 60, 60, 260, 60, 60, 160, 60});
        shadowOf(greetings).receiveResult(paint.intent, Activity.RESULT_OK, shadowOf(draw).getResultIntent());
        StickerView s = stickers().iterator().next();
        Rect b = box(s);
        // Quarter 3 (bottom-right) has the least ink, matching the triangle's missing corner.
        assertEquals(3, emptiest(b));

        gesture(s, b.centerX(), b.centerY(), b.centerX() + 40, b.centerY() + 30); // drag the body
        Rect m = box(s);
        // The box moves by the drag, to within 2 px.
        near(m, b.left + 40, b.top + 30, b.right + 40, b.bottom + 30);

        // The corner handle pulled outward along the diagonal, half as far again from the centre: 1.5 times larger.
        gesture(s, m.right, m.bottom, m.right + m.width() / 4f, m.bottom + m.height() / 4f);
        Rect z = box(s);
        // The expected box keeps the centre and reaches 0.75 of the old size on each side; a
        // 200-px box, for example, becomes 300 px.
        near(z, m.exactCenterX() - m.width() * .75f, m.exactCenterY() - m.height() * .75f,
                m.exactCenterX() + m.width() * .75f, m.exactCenterY() + m.height() * .75f);

        Bitmap old = s.getBitmap();
        // A one-point gesture is a tap on the bottom-left corner.
        gesture(s, z.left, z.bottom); // flip handle
        Bitmap now = s.getBitmap();
        // Every third pixel is checked: column x of the new bitmap must equal the mirrored column
        // of the old one.
        for (int x = 0; x < old.getWidth(); x += 3)
            for (int y = 0; y < old.getHeight(); y += 3)
                assertEquals(old.getPixel(old.getWidth() - 1 - x, y), now.getPixel(x, y));
        // After a horizontal flip, the empty quarter moves from bottom-right (3) to bottom-left
        // (2).
        assertEquals(2, emptiest(box(s)));

        int w = now.getWidth(), h = now.getHeight();
        gesture(s, z.right, z.centerY(), z.right + 40, z.centerY()); // right edge handle
        // The edge handle stretches only the bitmap's width, by the length of the drag.
        assertEquals(w + 40, s.getBitmap().getWidth());
        assertEquals(h, s.getBitmap().getHeight());
        Rect t = box(s);
        gesture(s, t.centerX(), t.bottom, t.centerX(), t.bottom + 30); // bottom edge handle
        assertEquals(w + 40, s.getBitmap().getWidth());
        assertEquals(h + 30, s.getBitmap().getHeight());
        // Moved low on the screen, it still shrinks from its bottom edge handle.
        t = box(s);
        // Drags the body 400 px down.
        gesture(s, t.centerX(), t.centerY(), t.centerX(), t.centerY() + 400);
        render(s, 1, 1); // places the handles where it is now drawn
        // Pulling the bottom handle 20 px up from its new place gives a height of h + 30 - 20 = h
        // + 10.
        gesture(s, t.centerX(), t.bottom + 400, t.centerX(), t.bottom + 380);
        assertEquals(h + 10, s.getBitmap().getHeight());
        // Drags the sticker back, so later boxes are taken where it was before.
        gesture(s, t.centerX(), t.centerY() + 400, t.centerX(), t.centerY());

        // Colour handle: the picked green fills the ink, transparent stays transparent.
        t = box(s);
        old = s.getBitmap();
        // A tap on the top-left corner opens the colour handle's picker.
        gesture(s, t.left, t.top);
        pick(GREEN);
        now = s.getBitmap();
        for (int x = 0; x < old.getWidth(); x++)
            for (int y = 0; y < old.getHeight(); y++) {
                int a = Color.alpha(old.getPixel(x, y));
                // Opaque ink must become exactly green and transparent pixels must stay 0; partly
                // transparent edge pixels only need some alpha left.
                if (a == 0 || a == 255) assertEquals(a == 0 ? 0 : Color.GREEN, now.getPixel(x, y));
                else assertTrue(Color.alpha(now.getPixel(x, y)) > 0);
            }

        // The corner handle carried a quarter turn round the centre turns the sticker with it.
        t = box(s);
        float cx = t.exactCenterX(), cy = t.exactCenterY();
        // The target is the corner turned 90 degrees clockwise about the centre, offset (dx, dy)
        // becoming (-dy, dx); a corner at (cx+100, cy+50) goes to (cx-50, cy+100).
        gesture(s, t.right, t.bottom, cx - (t.bottom - cy), cy + (t.right - cx));
        Rect r = box(s);
        // A quarter turn swaps width and height around the same centre.
        near(r, cx - t.height() / 2f, cy - t.width() / 2f, cx + t.height() / 2f, cy + t.width() / 2f);
        // The empty bottom-left quarter, turned a quarter clockwise, ends up top-left (0).
        assertEquals(0, emptiest(r));

        gesture(s, r.right, r.bottom); // the delete handle, turned to the bottom-right
        assertTrue(stickers().isEmpty());
    }

    @Test
    public void cropKeepsInkTouchingTheCanvasEdges() {
        // A cross running off all four edges comes back as the whole canvas.
        Bitmap saved = doodle(new float[]{-20, 100, 340, 100, 350, 100}, new float[]{160, -20, 160, 340, 160, 350});
        // Ink on all four edges gives a box equal to the whole canvas, so the crop keeps the full
        // size.
        assertEquals(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), drawn);
        assertCroppedToInk(saved);
        // A stroke off the right and bottom edges only: from its ink to the last row and column.
        saved = doodle(new float[]{200, 340, 340, 200, 350, 190});
        assertTrue(drawn.left > 0 && drawn.top > 0);
        // Right and bottom reach the canvas size, the exclusive edges of the last column and row.
        assertEquals(new Point(canvas.getWidth(), canvas.getHeight()), new Point(drawn.right, drawn.bottom));
        assertCroppedToInk(saved);
    }

    /** Taps the empty canvas to hide the handles, shoots the sticker, taps it to edit it again; returns its box. */
    private Rect box(StickerView s) {
        // Clicking the container deselects the sticker, so the shot has no handles in it.
        greetings.findViewById(R.id.rel).performClick();
        DisplayMetrics dm = greetings.getResources().getDisplayMetrics();
        // Rendered at screen size, so the box is in the same coordinates that the handle gestures
        // use.
        shot = render(s, dm.widthPixels, dm.heightPixels);
        Rect r = ink(shot);
        // Tapping the centre selects the sticker again, so the next gesture can reach its handles.
        gesture(s, r.centerX(), r.centerY());
        return r;
    }

    /** Which quarter of the box in the last shot holds the least ink: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. */
    private int emptiest(Rect r) {
        int best = 0, least = Integer.MAX_VALUE;
        for (int q = 0; q < 4; q++) {
            // Quarter q takes column q % 2 and row q / 2; q = 3, for example, starts at (left +
            // width/2, top + height/2).
            int n = inkCount(Bitmap.createBitmap(shot, r.left + q % 2 * r.width() / 2, r.top + q / 2 * r.height() / 2,
                    r.width() / 2, r.height() / 2));
            // A strict comparison keeps the lower index on a tie.
            if (n < least) {
                least = n;
                best = q;
            }
        }
        return best;
    }

    private static void near(Rect r, float left, float top, float right, float bottom) {
        String msg = r + " vs " + left + "," + top + "," + right + "," + bottom;
        // Each edge may be off from the expected value by up to 2 px.
        assertEquals(msg, left, r.left, 2);
        assertEquals(msg, top, r.top, 2);
        assertEquals(msg, right, r.right, 2);
        assertEquals(msg, bottom, r.bottom, 2);
    }

    private void clear(boolean yes) {
        draw.findViewById(R.id.resetbutton).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to clear the drawing canvas? This action cannot be undone.",
                shadowOf(d).getMessage().toString());
        d.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Advances the main looper by 200 ms so the button's delayed work runs before the caller
        // checks.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }
}
