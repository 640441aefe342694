/*
 * Drives the app's frame grid through Robolectric: launching MainActivity, tapping Frames, and
 * checking which of the 72 cells show a lock against the comma list stored in shared preferences.
 * Unlocking goes through the rewarded-ad dialog from the grid, the editor's frame strip and the
 * greetings grid, and each keeps to its own stored list. Gallery and camera photos travel from a
 * tapped cell through the picker panel and activity results, are fitted into 720x1050, and are
 * saved as temp_img.png before DpActivity opens. The helpers share one flow: open an activity,
 * idle the main looper, then read the next started intent off the shadow.
 */
package com.selnoria.heartphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import prefs.PrefKeys;

/** The frame grid, unlocking frames (grid, editor strip, greetings), photos from gallery and camera. */
@Config(qualifiers = "w360dp-h640dp-xhdpi") // 720x1280 px, density 2: photos are fitted into 720x1050
public class FramesTest extends AppTest {

    /** The frames lock list MainActivity seeds on the first launch. */
    static final String SEED = "-1,0,2,4,5,6,7,14,15,16,17,18,19,20,21,26,27,28,30,32,34,35,36,37,38,"
            + "42,43,44,45,46,48,50,51,54,57,59,61,62,63,66,68,69,71,-1";
    /**
     * Opaque ARGB colours used to fill the bottom-right of test pictures, so the saved image can
     * be checked for which photo it came from.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void framesOpensGridOf72WithStoredLocks() {
        // The Frames button starts the grid with frame_type "single" and cat_name "frames"; the
        // same intent is reused below to reopen the grid after prefs change.
        Intent frames = tap(launch(), R.id.frames);
        assertEquals("single", frames.getStringExtra("frame_type"));
        assertEquals("frames", frames.getStringExtra("cat_name"));
        DisplayFramesActivity grid = open(DisplayFramesActivity.class, frames);
        assertEquals(72, grid.gridView.getAdapter().getCount());
        // Wrapping the list in commas makes contains() match whole entries only, so cell 5 is not
        // taken as locked because of "15" or "45".
        String seeded = "," + SEED + ",";
        for (int p = 0; p < 72; p++) {
            View cell = cell(grid, p);
            assertEquals("cell " + p, seeded.contains("," + p + ","), locked(cell));
            int square = app.getResources().getIdentifier("square_" + (p + 1), "drawable", app.getPackageName());
            assertTrue(square != 0);
            // Building cell p leaves frameResId on drawable square_(p+1), so grid positions are
            // zero-based while the resources start at 1.
            assertEquals(square, grid.frameResId);
        }
    }

    @Test
    public void lockedFrameUnlocksWithRewardedAdAndStaysUnlocked() {
        Intent frames = tap(launch(), R.id.frames);
        DisplayFramesActivity grid = open(DisplayFramesActivity.class, frames);
        // With no ad available, confirming the dialog only shows a toast and leaves both the
        // stored list and the lock icon unchanged.
        unlock(shown(grid.gridView, 0).findViewById(R.id.img_frame));
        assertEquals("There is no ad, Please try later", ShadowToast.getTextOfLatestToast());
        assertEquals(SEED, frameList());
        assertTrue(locked(shown(grid.gridView, 0)));

        MobileAds.setTestFill(true);
        grid = open(DisplayFramesActivity.class, frames);
        unlock(shown(grid.gridView, 0).findViewById(R.id.img_frame));
        // Once an ad fills, the entry for position 0 is overwritten with -1 in place, so the list
        // keeps its length and every other entry.
        assertEquals(SEED.replaceFirst("^-1,0,", "-1,-1,"), frameList());
        assertFalse(locked(shown(grid.gridView, 0)));
        assertTrue(locked(shown(grid.gridView, 2)));
        // A freshly opened grid reads the stored list again, so the unlock persists beyond the
        // activity that made it.
        assertFalse(locked(shown(open(DisplayFramesActivity.class, frames).gridView, 0)));
    }

    @Test
    public void editorStripAndGreetingGridUnlockTheirOwnLists() throws Exception {
        MainActivity main = launch();
        // Seeds the greetings lock list with card 0 locked, so the later greeting unlock can be
        // told apart from frame unlocks.
        prefs().edit().putString(PrefKeys.LOCKED_GREETINGS, "-1,0,-1").commit();
        MobileAds.setTestFill(true);
        Intent frames = tap(main, R.id.frames);
        DpActivity editor = open(DpActivity.class,
                pick(open(DisplayFramesActivity.class, frames), 1, picture("photo", 300, 200, RED)));
        // A strip button counts as locked when its parent holds a second child, the lock overlay.
        assertTrue(lockIcon(editor.frameButtons[2]));
        unlock(editor.frameButtons[2]);
        // Strip button 2 rewrites entry 2 of the frames list, the same list and index the grid
        // uses, as the reopened grid confirms below.
        assertEquals(SEED.replace(",2,", ",-1,"), frameList());
        assertFalse(lockIcon(editor.frameButtons[2]));
        assertTrue(lockIcon(editor.frameButtons[4]));
        assertFalse(locked(shown(open(DisplayFramesActivity.class, frames).gridView, 2)));

        Intent greetings = tap(main, R.id.greetings);
        GreetingsGridActivity cards = open(GreetingsGridActivity.class, greetings);
        assertTrue(locked(shown(cards.gridView, 0)));
        unlock(shown(cards.gridView, 0).findViewById(R.id.img_frame));
        // A greeting unlock rewrites only LOCKED_GREETINGS; the next check shows the frames list
        // untouched.
        assertEquals("-1,-1,-1", prefs().getString(PrefKeys.LOCKED_GREETINGS, null));
        assertEquals(SEED.replace(",2,", ",-1,"), frameList());
        assertFalse(locked(shown(cards.gridView, 0)));
        assertFalse(locked(shown(open(GreetingsGridActivity.class, greetings).gridView, 0)));
    }

    @Test
    public void galleryPhotoIsFittedSavedAndOpensEditor() throws Exception {
        DisplayFramesActivity grid = open(DisplayFramesActivity.class, tap(launch(), R.id.frames));
        cell(grid, 1).findViewById(R.id.img_frame).performClick();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.rel_c_g).getVisibility());
        // 6x600 fitted into 720x1050 is 10x1050: too small
        assertNull(pick(grid, 1, picture("thin", 6, 600, RED)));
        assertEquals("Incompatible image", ShadowToast.getTextOfLatestToast());

        // 300x200 is width-bound: min(720/300, 1050/200) = 2.4, giving 720x480.
        Intent dp = pick(grid, 1, picture("photo", 300, 200, RED));
        // The picker panel is hidden again after a photo is accepted.
        assertEquals(View.INVISIBLE, grid.findViewById(R.id.rel_c_g).getVisibility());
        // Cell 1 was tapped but the editor gets position 2, one more than the cell index; the
        // camera case below maps cell 3 to 4 the same way.
        assertEditorOpened(dp, 2, 720, 480, RED);
    }

    @Test
    public void cameraPhotoIsFittedSavedAndOpensEditor() throws Exception {
        installCameraApp();
        DisplayFramesActivity grid = open(DisplayFramesActivity.class, tap(launch(), R.id.frames));
        // The shot's bytes are written to the output uri, as a camera app would, before the result
        // arrives.
        Intent capture = capture(grid, 3, Files.readAllBytes(new File(picture("shot", 400, 1200, BLUE).getPath()).toPath()));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.selnoria.heartphotoframe.fileprovider", output.getAuthority());
        // The camera result carries no data intent; the photo is read back only from the
        // EXTRA_OUTPUT uri handed out before.
        shadowOf(grid).receiveResult(capture, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // 400x1200 into 720x1050: height-bound, 350x1050
        assertEditorOpened(shadowOf(grid).getNextStartedActivity(), 4, 350, 1050, BLUE);
    }

    @Test
    public void cameraPhotoSurvivesTheGridBeingRecreatedAndAnUnreadableOneOpensNothing() throws Exception {
        installCameraApp();
        ActivityController<DisplayFramesActivity> screen =
                Robolectric.buildActivity(DisplayFramesActivity.class, tap(launch(), R.id.frames)).setup();
        // Bytes that no image decoder can read.
        Intent capture = capture(screen.get(), 3, "not a picture".getBytes());
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // An unreadable capture starts nothing: no editor opens.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        // The system recreates the grid while the camera app is in front.
        capture = capture(screen.get(), 3, Files.readAllBytes(new File(picture("shot", 400, 1200, BLUE).getPath()).toPath()));
        // The result reaches a new grid instance, so the pending output uri and cell must outlive
        // recreation for the editor to open with position 4.
        DisplayFramesActivity grid = screen.recreate().get();
        shadowOf(grid).receiveResult(capture, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEditorOpened(shadowOf(grid).getNextStartedActivity(), 4, 350, 1050, BLUE);
    }

    @Test
    public void unlockReplacesOnlyTheWholeEntry() {
        MobileAds.setTestFill(true);
        Intent frames = tap(launch(), R.id.frames);
        DisplayFramesActivity grid = open(DisplayFramesActivity.class, frames);
        unlock(cell(grid, 4).findViewById(R.id.img_frame));
        unlock(cell(grid, 71).findViewById(R.id.img_frame));
        // Entry 4 becomes -1 without touching 14, 42 or 54, and the final 71 becomes -1 next to
        // the closing -1, giving "-1,-1".
        assertEquals("-1,0,2,-1,5,6,7,14,15,16,17,18,19,20,21,26,27,28,30,32,34,35,36,37,38,"
                + "42,43,44,45,46,48,50,51,54,57,59,61,62,63,66,68,69,-1,-1", frameList());
        grid = open(DisplayFramesActivity.class, frames);
        // Cells 3 and 70 were never listed and stay open beside the two just unlocked.
        for (int p : new int[] {4, 71, 3, 70}) {
            assertFalse("cell " + p, locked(cell(grid, p)));
        }
        for (int p : new int[] {0, 14, 42, 5, 69}) {
            // 14 and 42 contain the digit 4, and 5 and 69 are neighbours; all must still be locked
            // after the whole-entry replacement.
            assertTrue("cell " + p, locked(cell(grid, p)));
        }
    }

    @Test
    public void scaleBitmapFitsTheBoxKeepingAspect() {
        DisplayFramesActivity grid = open(DisplayFramesActivity.class, tap(launch(), R.id.frames));
        int[][] cases = { // width, height -> fitted into 300x500
                {800, 600, 300, 225}, {100, 400, 125, 500}, {50, 50, 300, 300}, {300, 500, 300, 500}};
        for (int[] c : cases) {
            Bitmap fitted = grid.scaleBitmap(Bitmap.createBitmap(c[0], c[1], Bitmap.Config.ARGB_8888), 300, 500);
            assertEquals(c[0] + "x" + c[1], c[2] + "x" + c[3], fitted.getWidth() + "x" + fitted.getHeight());
        }
    }

    private MainActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        return open(MainActivity.class, launch);
    }

    private static Intent tap(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // Reading the next started intent also takes it off the shadow's queue, so each tap is
        // read once.
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idles the looper so work posted during setup, such as the grid filling its adapter, is
        // done before asserting.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View cell(DisplayFramesActivity grid, int position) {
        // getView with no convertView builds a fresh cell without layout; fine for checking the
        // lock state, but its clicks are not tied to the grid's laid-out children.
        return grid.gridView.getAdapter().getView(position, null, grid.gridView);
    }

    /** The cell at 'index' as the grid shows it after a layout pass at its size on screen. */
    private static View shown(GridView grid, int index) {
        // Measuring at exactly the current size forces the GridView to lay out its children, so
        // getChildAt reflects state changed since the last pass.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        // getChildAt counts visible children, which matches adapter positions only while the grid
        // is scrolled to the top.
        return grid.getChildAt(index);
    }

    private static boolean locked(View cell) {
        return cell.findViewById(R.id.img_lock).getVisibility() == View.VISIBLE;
    }

    private static boolean lockIcon(View frameButton) {
        // Counts the children of the button's parent rather than finding an id: two children means
        // the lock overlay is there.
        return ((ViewGroup) frameButton.getParent()).getChildCount() == 2;
    }

    /** Taps a locked frame and confirms the "Unlock with Video Ad" dialog. */
    private static void unlock(View frame) {
        frame.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails fast when the tapped frame was not locked and so raised no unlock dialog.
        assertEquals("Unlock with Video Ad", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A second idle lets the result of the ad run and rewrite prefs before the caller checks
        // them.
        ShadowLooper.idleMainLooper();
    }

    /** Taps cell 'position', then Camera; the camera app writes the bytes to the output it was given. */
    private Intent capture(DisplayFramesActivity grid, int position, byte[] photo) throws Exception {
        cell(grid, position).findViewById(R.id.img_frame).performClick();
        grid.findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(grid).getNextStartedActivity();
        // Writes through the content resolver to the output uri from the capture intent, the same
        // path a camera app gets.
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        return capture;
    }

    /** Taps cell 'position' and answers the gallery's ACTION_PICK with the picture; returns the next screen started. */
    private static Intent pick(DisplayFramesActivity grid, int position, Uri picture) {
        cell(grid, position).findViewById(R.id.img_frame).performClick();
        grid.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the ACTION_PICK intent that was started, with the picture uri as data.
        shadowOf(grid).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        ShadowLooper.idleMainLooper();
        return shadowOf(grid).getNextStartedActivity();
    }

    private void assertEditorOpened(Intent dp, int position, int width, int height, int color) throws Exception {
        assertEquals(DpActivity.class.getName(), dp.getComponent().getClassName());
        File folder = app.getDir("HeartPhotoFrame", Context.MODE_PRIVATE);
        // image_Uri carries the private folder's path, not a uri; the editor finds temp_img.png
        // inside it.
        assertEquals(folder.getAbsolutePath(), dp.getStringExtra("image_Uri"));
        assertEquals("frames", dp.getStringExtra("category"));
        assertEquals("square", dp.getStringExtra("sub_cat_name"));
        assertEquals(position, dp.getIntExtra("position", 0));
        Bitmap saved = BitmapFactory.decodeFile(new File(folder, "temp_img.png").getPath());
        assertEquals(width + "x" + height, saved.getWidth() + "x" + saved.getHeight());
        // Checks a point inside the black quarter and a point 3 px from the bottom-right corner,
        // so a flip or crop of the fitted image would fail.
        assertEquals(0xFF000000, saved.getPixel(width / 8, height / 8)); // the black top-left quarter
        assertEquals(color, saved.getPixel(width - 3, height - 3));
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(PrefKeys.FILE_NAME, Context.MODE_PRIVATE);
    }

    private String frameList() {
        // The frames lock list as stored, or null before MainActivity has seeded it.
        return prefs().getString(PrefKeys.FRAMES_KEY, null);
    }
}
