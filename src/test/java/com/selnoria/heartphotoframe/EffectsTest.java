/*
 * Robolectric tests of three photo editing screens: EffectsActivity (filters, opacity and the
 * hand-off to the eraser), Eraser (manual, automatic and repair erasing, undo and redo, brush
 * controls, zoom and backdrop) and EffectActivity (single filter with Done and an exit panel).
 * Each screen is opened as its caller opens it, with an intent extra naming a folder that holds a
 * fixed PNG file name. Results are read back from a file in the folder that the result intent
 * names. sheet() supplies pictures with the known colours A, B and black, so assertions can check
 * exact pixels.
 */
package com.selnoria.heartphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.selnoria.heartphotoframe.cropview.EffectsActivity;
import com.selnoria.heartphotoframe.cropview.Eraser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import eraser.EraserView;
import photo.ImageItemView;

/** Editing a photo item, erasing a background and the single-filter screen. */
public class EffectsTest extends AppTest {

    /**
     * A and B are 12 apart in each channel: inside auto-erase's default tolerance, and outside a
     * tolerance of 5.
     */
    static final int A = 0xff3366cc, B = 0xff3f72d8; // B is A + 12 in every channel

    // ---------- EffectsActivity ----------

    @Test
    public void editHandleOpensEffectsAndTheItemShowsTheEditedPicture() throws Exception {
        GreetingsActivity greetings = Robolectric.buildActivity(GreetingsActivity.class, new Intent()
                .putExtra("value", 0).putExtra("category", "images").putExtra("name", "greet")).setup().get();
        // Opens the photo panel; Gallery is found as the sibling right after the camera button.
        greetings.findViewById(R.id.rel_gallary).performClick();
        ViewGroup panel = (ViewGroup) greetings.findViewById(R.id.camera).getParent();
        panel.getChildAt(panel.indexOfChild(greetings.findViewById(R.id.camera)) + 1).performClick(); // Gallery
        // Hands back a 300x300 picture of solid A with a black corner square as the gallery
        // result.
        shadowOf(greetings).receiveResult(shadowOf(greetings).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picture("photo", 300, 300, A)));
        greetings.findViewById(R.id.done).performClick();
        // Done places the chosen photo as an item; one second of looper time lets it finish
        // loading.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ImageItemView item = null;
        ViewGroup canvas = greetings.findViewById(R.id.rel);
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof ImageItemView) item = (ImageItemView) canvas.getChildAt(i);
        }
        // The edit handle sits on the picture's top-left corner: the first thing drawn there.
        int[] corner = topLeftOfDrawing(item);
        // Touches 3 px inside that corner, on the handle; the DOWN alone starts the editor.
        item.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, corner[0] + 3, corner[1] + 3));
        Intent edit = shadowOf(greetings).getNextStartedActivity();
        assertEquals(EffectsActivity.class.getName(), edit.getComponent().getClassName());
        // Item number 1 matches temp_img1.png, the file the editor is given.
        assertEquals("1", edit.getStringExtra("image_Number"));
        Bitmap photo = decode(new File(edit.getStringExtra("image_Uri"), "temp_img1.png"));

        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class, edit).setup().get();
        ShadowLooper.idleMainLooper();
        effects.findViewById(R.id.Filter5).performClick(); // brightness
        effects.findViewById(R.id.done_effect).performClick();
        // Result code 2, not RESULT_OK, is what the greeting receives back below.
        assertEquals(2, shadowOf(effects).getResultCode());
        Intent result = shadowOf(effects).getResultIntent();
        Bitmap edited = decode(new File(result.getStringExtra("erase_image"), "temp_img_.png"));
        int before = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        int after = edited.getPixel(edited.getWidth() / 2, edited.getHeight() / 2);
        // Brightness raises red by 30, within 2.
        assertEquals(Color.red(before) + 30, Color.red(after), 2);

        // Replaying the result replaces the item's bitmap with the edited file.
        shadowOf(greetings).receiveResult(edit, 2, result);
        assertTrue(item.getBitmap().sameAs(edited));
    }

    @Test
    public void everyEffectsFilterChangesThePixelsOfTheUnfilteredPicture() throws Exception {
        EffectsActivity effects = effects();
        // The first filter's output is kept to show later that filters never stack.
        Bitmap first = shownFilter(effects, "Filter1");
        for (int n = 1; n <= 20; n++) {
            Bitmap shown = shownFilter(effects, "Filter" + n);
            int w = shown.getWidth(), h = shown.getHeight();
            // Passes if any of three probes differs from the sheet; for w = 320 they are (120,160)
            // in A, (280,160) in B and (40,40) in black.
            assertTrue("Filter" + n, shown.getPixel(w * 3 / 8, h / 2) != A || shown.getPixel(w * 7 / 8, h / 2) != B
                    || shown.getPixel(w / 8, h / 8) != Color.BLACK);
        }
        // Filter1 chosen again gives the same pixels, so each filter starts from the unfiltered
        // picture.
        assertTrue("filters never stack", shownFilter(effects, "Filter1").sameAs(first));
    }

    @Test
    public void opacityNeverGoesBelow20AndDoneSavesTheFadedPicture() throws Exception {
        EffectsActivity effects = effects();
        effects.findViewById(R.id.opacity_imageButton).performClick();
        SeekBar opacity = effects.findViewById(R.id.opacity_seekBar);
        assertEquals(View.VISIBLE, opacity.getVisibility());
        // A touch at the seek bar's far left sets progress 0.
        opacity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, opacity.getHeight() / 2f));
        opacity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, opacity.getHeight() / 2f));
        assertEquals(0, opacity.getProgress());
        // Progress 0 still leaves the image alpha at 20.
        assertEquals(20, ((ImageView) effects.findViewById(R.id.effects_imageView)).getImageAlpha());
        effects.findViewById(R.id.done_effect).performClick();
        Bitmap saved = decode(new File(shadowOf(effects).getResultIntent().getStringExtra("erase_image"), "temp_img_.png"));
        // The saved picture carries the faded alpha, within 1.
        assertEquals(20, Color.alpha(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)), 1);
    }

    @Test
    public void eraserOpensOnTheShownPictureAndItsResultReplacesIt() throws Exception {
        EffectsActivity effects = effects();
        effects.findViewById(R.id.eraser_imageButton).performClick();
        // Advances the looper 1.7 s so the eraser's delayed start takes place.
        ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
        Intent open = shadowOf(effects).getNextStartedActivity();
        assertEquals(Eraser.class.getName(), open.getComponent().getClassName());
        // The shown picture is written as temp_img_.png for the eraser.
        assertTrue(new File(open.getStringExtra("image_Uri"), "temp_img_.png").isFile());

        Eraser eraser = Robolectric.buildActivity(Eraser.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        eraser.findViewById(R.id.auto_eraser).performClick();
        tap(canvas(eraser), 200, 175 + 100); // acts 100 px above the finger, on the picture's colour
        eraser.findViewById(R.id.done_eraser).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(2, shadowOf(eraser).getResultCode());
        shadowOf(effects).receiveResult(open, 2, shadowOf(eraser).getResultIntent());
        Bitmap shown = shown(effects, R.id.effects_imageView);
        // Auto-erase cleared the right edge, and Done's result replaced the picture on screen.
        assertEquals(Color.TRANSPARENT, shown.getPixel(shown.getWidth() - 5, shown.getHeight() / 2));
    }

    // ---------- Eraser ----------

    @Test
    public void manualEraseClearsUnderTheStrokeAboveTheFingerAndDoneReturnsIt() throws Exception {
        Eraser eraser = eraser();
        eraser.findViewById(R.id.eraser).performClick();
        // A horizontal stroke at y = 300; with the default offset the erasing lands 100 px higher,
        // around y = 200.
        stroke(canvas(eraser), 100, 300, 220, 300);
        eraser.findViewById(R.id.done_eraser).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(2, shadowOf(eraser).getResultCode());
        Bitmap saved = decode(new File(shadowOf(eraser).getResultIntent().getStringExtra("erase_image"), "temp_img_.png"));
        assertEquals(0, Color.alpha(saved.getPixel(130, 200)));
        // (220,210) lies within the brush around the stroke's end.
        assertEquals(0, Color.alpha(saved.getPixel(220, 210)));
        assertEquals(A, saved.getPixel(130, 300)); // under the finger
        // (130,250) lies outside the brush's reach from the erased line at y = 200.
        assertEquals(A, saved.getPixel(130, 250)); // beyond the brush
    }

    @Test
    public void doneRunsToItsEndWhenTheOutputFileCannotBeOpened() throws Exception {
        Eraser eraser = eraser();
        File out = new File(eraser.getIntent().getStringExtra("image_Uri"), "temp_img_.png");
        // Both delete and mkdir must succeed, so a folder takes the file's place.
        assertTrue(out.delete() && out.mkdir()); // a folder stands where the picture goes
        eraser.findViewById(R.id.done_eraser).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Done still finishes the screen even though the write failed.
        assertTrue(eraser.isFinishing());
    }

    @Test
    public void autoEraseClearsTheConnectedAreaOfSimilarColourUnderTheThreshold() throws Exception {
        Eraser eraser = eraser();
        eraser.findViewById(R.id.auto_eraser).performClick();
        // A tap at (100,300) acts at (100,200), inside A.
        tap(canvas(eraser), 100, 300);
        Bitmap done = picture(eraser);
        // 0 is fully transparent: the connected A area is gone.
        assertEquals(0, done.getPixel(100, 200));
        assertEquals(0, done.getPixel(300, 340)); // B is within 20 of A
        // The black corner differs too much from A and stays.
        assertEquals(Color.BLACK, done.getPixel(10, 10));

        // Undo restores the picture before the second try.
        eraser.findViewById(R.id.undo).performClick();
        ((SeekBar) eraser.findViewById(R.id.seek_threshold)).setProgress(5);
        tap(canvas(eraser), 100, 300);
        done = picture(eraser);
        assertEquals(0, done.getPixel(100, 200));
        assertEquals(B, done.getPixel(300, 340));
    }

    @Test
    public void repairPaintsTheOriginalBack() throws Exception {
        Eraser eraser = eraser();
        eraser.findViewById(R.id.eraser).performClick();
        stroke(canvas(eraser), 100, 300, 220, 300);
        // The repair brush on the same path paints the original pixels back.
        eraser.findViewById(R.id.repair).performClick();
        stroke(canvas(eraser), 100, 300, 220, 300);
        assertEquals(A, picture(eraser).getPixel(130, 200));
    }

    @Test
    public void undoRestoresRedoReErasesAndANewStrokeDropsTheRedo() throws Exception {
        Eraser eraser = eraser();
        EraserView canvas = canvas(eraser);
        eraser.findViewById(R.id.eraser).performClick();
        stroke(canvas, 100, 300, 220, 300);
        eraser.findViewById(R.id.undo).performClick();
        // Undo brings A back where the stroke had erased.
        assertEquals(A, picture(eraser).getPixel(130, 200));
        eraser.findViewById(R.id.redo).performClick();
        assertEquals(0, picture(eraser).getPixel(130, 200));

        eraser.findViewById(R.id.undo).performClick();
        // A new stroke after undo erases around y = 150 and leaves nothing to redo, so (130,200)
        // stays A.
        stroke(canvas, 100, 250, 220, 250);
        eraser.findViewById(R.id.redo).performClick();
        assertEquals(A, picture(eraser).getPixel(130, 200));
        assertEquals(0, picture(eraser).getPixel(130, 150));
        // Undo removes the newest stroke.
        eraser.findViewById(R.id.undo).performClick();
        assertEquals(A, picture(eraser).getPixel(130, 150));
    }

    @Test
    public void brushSizeOffsetAndSmoothnessShapeTheStroke() throws Exception {
        Eraser eraser = eraser();
        eraser.findViewById(R.id.eraser).performClick();
        ((SeekBar) eraser.findViewById(R.id.seek_brush)).setProgress(92);    // 100 px wide
        ((SeekBar) eraser.findViewById(R.id.seek_offset)).setProgress(0);    // right under the finger
        ((SeekBar) eraser.findViewById(R.id.seek_smoothness)).setProgress(0);
        stroke(canvas(eraser), 100, 200, 220, 200);
        Bitmap hard = picture(eraser);
        assertEquals(0, hard.getPixel(130, 200));
        // A 100-px brush erases up to 50 px from the line: y = 245 is inside that reach, and y =
        // 258 is outside it.
        assertEquals(0, hard.getPixel(130, 245));
        assertEquals(A, hard.getPixel(130, 258));

        eraser.findViewById(R.id.undo).performClick();
        ((SeekBar) eraser.findViewById(R.id.seek_smoothness)).setProgress(40);
        stroke(canvas(eraser), 100, 200, 220, 200);
        int soft = Color.alpha(picture(eraser).getPixel(130, 258));
        // At smoothness 40 the edge fades, so a pixel just past the hard edge is partly
        // transparent.
        assertTrue("soft edge " + soft, soft > 0 && soft < 255);
    }

    @Test
    public void pinchZoomsAndDragMovesThePicture() throws Exception {
        Eraser eraser = eraser();
        EraserView canvas = canvas(eraser);
        // zoom is the starting tool: two fingers from 200 px apart to 100 px apart halve the picture
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 175));
        // The second finger goes down, with pointer index 1 in the index bits that start at bit 8.
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 60));
        // The fingers move to 110 and 210, now 100 px apart instead of 200.
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 110));
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | 1 << 8, 110));
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 110, 175));
        Bitmap screen = screen(canvas);
        assertEquals(0, screen.getPixel(5, 5));
        // Halving about the centre (160,175) moves (0,0) to (80,87.5), so the black quarter now
        // covers 80..120 by 87.5..131.
        assertEquals(Color.BLACK, screen.getPixel(90, 95)); // the picture's corner, now at (80, 87.5)
        assertEquals(A, screen.getPixel(150, 150));

        // A one-finger stroke in zoom mode drags the picture by (40,40), so the black quarter now
        // covers 120..160 by 127.5..171.
        stroke(canvas, 150, 150, 190, 190);
        assertEquals(Color.BLACK, screen(canvas).getPixel(130, 135));
    }

    @Test
    public void backgroundToggleSwitchesTheBackdrop() throws Exception {
        Eraser eraser = eraser();
        View backdrop = eraser.findViewById(R.id.main_layout);
        // The first tap shows transparent_2 and the second returns to transparent_1.
        eraser.findViewById(R.id.bg_color).performClick();
        assertEquals(eraser.getDrawable(R.drawable.transparent_2).getConstantState(), backdrop.getBackground().getConstantState());
        eraser.findViewById(R.id.bg_color).performClick();
        assertEquals(eraser.getDrawable(R.drawable.transparent_1).getConstantState(), backdrop.getBackground().getConstantState());
    }

    @Test
    public void backAsksBeforeLeavingTheEraser() throws Exception {
        Eraser eraser = eraser();
        eraser.onBackPressed();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Do you want to exit ?", dialog.getMessage().toString().trim());
        // No keeps the eraser open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(eraser.isFinishing());
        eraser.onBackPressed();
        // Yes finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(eraser.isFinishing());
    }

    // ---------- EffectActivity ----------

    @Test
    public void effectActivityReturnsTheFolderOfTheFilteredPicture() throws Exception {
        EffectActivity effect = effect();
        // The unfiltered picture, as first shown.
        Bitmap plain = shown(effect, R.id.imageview);
        effect.findViewById(R.id.Filter5).performClick();
        effect.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_OK, shadowOf(effect).getResultCode());
        Bitmap saved = decode(new File(shadowOf(effect).getResultIntent().getStringExtra("effects_image_uri"), "temp_img.png"));
        // Brightness adds exactly 30 to red here.
        assertEquals(Color.red(plain.getPixel(200, 200)) + 30, Color.red(saved.getPixel(200, 200)));
    }

    @Test
    public void effectActivityFiltersStartFromTheUnfilteredPictureAndNoneRestoresIt() throws Exception {
        EffectActivity effect = effect();
        Bitmap plain = shown(effect, R.id.imageview);
        for (int n = 2; n <= 20; n++) {
            // Filters 2 to 20 each change the picture; Filter1 then restores the unfiltered one.
            assertFalse("Filter" + n, shownFilter(effect, "Filter" + n).sameAs(plain));
        }
        assertTrue(shownFilter(effect, "Filter1").sameAs(plain));
        effect.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Done with Filter1 chosen last saves the unfiltered picture.
        assertTrue(decode(new File(shadowOf(effect).getResultIntent().getStringExtra("effects_image_uri"), "temp_img.png")).sameAs(plain));
    }

    @Test
    public void effectActivityBackShowsTheExitPanel() throws Exception {
        EffectActivity effect = effect();
        View exit = effect.findViewById(R.id.exit_layout);
        effect.onBackPressed();
        assertEquals(View.VISIBLE, exit.getVisibility());
        // No hides the panel and keeps the screen open.
        effect.findViewById(R.id.no).performClick();
        assertNotEquals(View.VISIBLE, exit.getVisibility());
        assertFalse(effect.isFinishing());
        // The back button shows the panel again, and yes finishes the screen.
        effect.findViewById(R.id.back).performClick();
        effect.findViewById(R.id.yes).performClick();
        assertTrue(effect.isFinishing());
    }

    // ---------- helpers ----------

    /** EffectsActivity as GreetingsActivity opens it: a folder holding temp_img1.png. */
    private static EffectsActivity effects() throws IOException {
        // getDir creates the private folder if it is missing; each call overwrites temp_img1.png.
        File dir = RuntimeEnvironment.getApplication().getDir("HeartPhotoFrame", 0);
        save(sheet(320, 320), new File(dir, "temp_img1.png"));
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class, new Intent()
                .putExtra("image_Uri", dir.getPath()).putExtra("image_Number", "1")).setup().get();
        ShadowLooper.idleMainLooper();
        return effects;
    }

    /** The eraser as EffectsActivity opens it: a folder holding temp_img_.png; 320x350 fills its canvas 1:1. */
    private static Eraser eraser() throws IOException {
        File dir = RuntimeEnvironment.getApplication().getDir("GoodFridayPhotoFrame", 0);
        save(sheet(320, 350), new File(dir, "temp_img_.png"));
        Eraser eraser = Robolectric.buildActivity(Eraser.class, new Intent().putExtra("image_Uri", dir.getPath())).setup().get();
        ShadowLooper.idleMainLooper();
        return eraser;
    }

    /** EffectActivity started with image_uri, a folder holding temp_img.png. */
    private static EffectActivity effect() throws IOException {
        File dir = RuntimeEnvironment.getApplication().getDir("HeartPhotoFrame", 0);
        save(sheet(320, 350), new File(dir, "temp_img.png"));
        EffectActivity effect = Robolectric.buildActivity(EffectActivity.class, new Intent().putExtra("image_uri", dir.getPath())).setup().get();
        ShadowLooper.idleMainLooper();
        return effect;
    }

    /** Colour A on the left half, B on the right, a black top-left quarter. */
    private static Bitmap sheet(int w, int h) {
        Bitmap sheet = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        sheet.eraseColor(A);
        Canvas canvas = new Canvas(sheet);
        // Clips to the right half and fills it with B.
        canvas.clipRect(w / 2, 0, w, h);
        canvas.drawColor(B);
        // REPLACE drops the right-half clip, so the top-left quarter is painted black over A.
        canvas.clipRect(0, 0, w / 4, h / 4, android.graphics.Region.Op.REPLACE);
        canvas.drawColor(Color.BLACK);
        return sheet;
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap decode(File file) {
        // Fails with the path when the screen did not write the file.
        assertTrue(file + " written", file.isFile());
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static Bitmap shown(Activity activity, int id) {
        // Works only when the ImageView holds a BitmapDrawable; otherwise the cast throws.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static Bitmap shownFilter(Activity activity, String filter) {
        // Filter buttons are found through their id names, Filter1 to Filter20.
        int id = activity.getResources().getIdentifier(filter, "id", activity.getPackageName());
        activity.findViewById(id).performClick();
        // EffectActivity shows its picture in imageview, and EffectsActivity in effects_imageView.
        return shown(activity, activity instanceof EffectActivity ? R.id.imageview : R.id.effects_imageView);
    }

    private static EraserView canvas(Eraser eraser) {
        // The EraserView is the first child of rootLayout.
        return (EraserView) ((ViewGroup) eraser.findViewById(R.id.rootLayout)).getChildAt(0);
    }

    private static Bitmap picture(Eraser eraser) {
        return canvas(eraser).getBitmap();
    }

    private static Bitmap screen(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    private static int[] topLeftOfDrawing(View view) {
        Bitmap shot = screen(view);
        // Starts at the shot size so any drawn pixel lowers it; a blank view returns its width and
        // height.
        int[] corner = {shot.getWidth(), shot.getHeight()};
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                // 0 is fully transparent black; any other value counts as drawn.
                if (shot.getPixel(x, y) != 0) {
                    corner[0] = Math.min(corner[0], x);
                    corner[1] = Math.min(corner[1], y);
                }
            }
        }
        return corner;
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** Two fingers on the canvas's middle line, at x and at its mirror image. */
    private static MotionEvent twoFingers(int action, float x) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x;
        at[0].y = 175;
        // The second finger mirrors the first about x = 160, so they are 320 - 2x apart; x = 60
        // gives 200 px.
        at[1].x = 320 - x;
        at[1].y = 175;
        // Two pointers with x and y precision 1; meta state, buttons, device, edge flags, source
        // and flags are all 0.
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y0));
        // A single MOVE goes straight to the end point, so the view gets only the two ends of the
        // line.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x1, y1));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x1, y1));
    }
}
