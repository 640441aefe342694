/*
 * Robolectric checks of the frame editor, which is opened the way the frames screen opens it: the
 * app is launched once, a 90x180 green photo is written as temp_img.png, and DpActivity is started
 * with the frame's position. Each check drives the editor through views, synthetic touches and
 * activity results, then reads back bitmaps, matrices, toasts and started intents. The helpers
 * build the touch events, compare bitmaps pixel by pixel and find the bounds of drawn stickers.
 * Every check calls open() first, because it also seeds the shared preferences that hold the frame
 * lock list.
 */
package com.selnoria.heartphotoframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreProvider;
import prefs.PrefKeys;

/**
 * The frame editor (DpActivity) opened as the frames screen opens it. The default screen is
 * 320x470 px at density 1, so photo and frame are fitted into a 320x355 box.
 */
public class FrameEditorTest extends AppTest {

    /**
     * Opaque ARGB colours: GREEN fills the starting photo, BLUE the picked wide picture, and BLACK
     * is what the saved PNG must show at one probed pixel.
     */
    static final int GREEN = 0xFF40A060, BLUE = 0xFF2040C0, BLACK = 0xFF000000;

    /**
     * Used for resources, preferences, the content resolver and the app's private folders.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void photoAndChosenFrameShareOneBoxAndStripSwapsFrame() throws Exception {
        // Position 2 selects square_2; the strip below highlights cell index 1 for it, so strip
        // index i holds square_(i+1).
        DpActivity dp = open(2);
        ImageView frame = dp.findViewById(R.id.top);
        // the 90x180 photo fills the box's height, the 200x200 frame its width
        assertEquals("177x355", size(photo(dp)));
        // The expected frame is rescaled the same way as the shown one: 200x200 in a 320x355 box
        // scales by min(1.6, 1.775) = 1.6, giving 320x320.
        assertTrue(bitmap(frame).sameAs(frame("square_2")));
        View root = dp.findViewById(R.id.rootRelative);
        assertEquals("320x320", root.getWidth() + "x" + root.getHeight());
        ViewGroup strip = dp.findViewById(R.id.linear_images);
        assertEquals(72, strip.getChildCount());
        // The list is wrapped in commas so ",1," can't match inside "11" or "21". A missing key
        // becomes ",null,", which matches no index, so every cell is then unlocked.
        String locked = "," + app.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PrefKeys.FRAMES_KEY, null) + ",";
        for (int i = 0; i < 72; i++) {
            ViewGroup cell = (ViewGroup) strip.getChildAt(i);
            // A locked cell carries a second child, the lock overlay, on top of its frame button.
            assertEquals("lock " + i, locked.contains("," + i + ","), cell.getChildCount() == 2);
            assertEquals("highlight " + i, i == 1, highlighted(cell.getChildAt(0)));
        }
        View square4 = ((ViewGroup) strip.getChildAt(3)).getChildAt(0); // unlocked
        square4.performClick();
        // Lets the frame load that the click posts finish before the shown bitmap is read.
        settle();
        assertTrue(bitmap(frame).sameAs(frame("square_4")));
        assertTrue(highlighted(square4));
        assertFalse(highlighted(((ViewGroup) strip.getChildAt(1)).getChildAt(0)));
    }

    @Test
    public void everyFilterChangesThePhoto() throws Exception {
        DpActivity dp = open(2);
        Bitmap original = photo(dp);
        // Filter1 is left out because it restores the unfiltered photo (see the next check).
        for (int f = 2; f <= 20; f++) {
            assertFalse("Filter" + f, filter(dp, f).sameAs(original));
        }
    }

    @Test
    public void filtersStartFromUnfilteredPhotoAndNeverStack() throws Exception {
        DpActivity dp = open(2);
        Bitmap original = photo(dp);
        Bitmap[] after = new Bitmap[21];
        for (int f = 2; f <= 20; f++) {
            after[f] = filter(dp, f); // each picked after the one before it
        }
        // The second pass runs in reverse, so each filter now follows a different one than before.
        // Equal bitmaps show that a filter's result does not depend on the filter picked before
        // it.
        for (int f = 20; f >= 2; f--) {
            assertTrue("Filter" + f, filter(dp, f).sameAs(after[f])); // now after the one behind it
        }
        // Filter1 is the identity and gives back the original bitmap.
        assertTrue(filter(dp, 1).sameAs(original));
        filter(dp, 3);
        assertTrue(filter(dp, 5).sameAs(after[5]));
    }

    @Test
    public void flipMirrorsPhotoAndSecondTapRestores() throws Exception {
        DpActivity dp = open(2);
        Bitmap original = photo(dp);
        dp.findViewById(R.id.flipview).performClick();
        assertMirrored(original, photo(dp));
        dp.findViewById(R.id.flipview).performClick();
        assertTrue(photo(dp).sameAs(original));
    }

    @Test
    public void flipKeepsTheActiveFilter() throws Exception {
        DpActivity dp = open(2);
        Bitmap original = photo(dp);
        Bitmap bright = filter(dp, 5);
        dp.findViewById(R.id.flipview).performClick();
        assertMirrored(bright, photo(dp));
        // While flipped, Filter1 gives the mirrored original rather than the unflipped one.
        assertMirrored(original, filter(dp, 1)); // filters picked while flipped start from the flipped photo
        assertMirrored(bright, filter(dp, 5));
        dp.findViewById(R.id.flipview).performClick();
        // Flipping back keeps Filter5 applied, so flip and filter combine in either order.
        assertTrue(photo(dp).sameAs(bright));
    }

    @Test
    public void stickerGridPlacesUpToNineStickers() throws Exception {
        DpActivity dp = open(2);
        ViewGroup root = dp.findViewById(R.id.rootRelative);
        View grid = dp.findViewById(R.id.rel_grid);
        // 28 buttons in tag order; stickers 0, 3, ..., 24 are added below, and 27 is kept for
        // after the limit.
        List<View> buttons = stickerButtons(dp);
        assertEquals(28, buttons.size());
        for (int i = 0; i < 9; i++) {
            dp.findViewById(R.id.sticker).performClick();
            assertEquals(View.VISIBLE, grid.getVisibility());
            buttons.get(3 * i).performClick();
            assertEquals(View.INVISIBLE, grid.getVisibility());
            // The root starts with two children, so after sticker i there are 2 + i + 1; the ninth
            // sticker makes 11.
            assertEquals(2 + i + 1, root.getChildCount());
            assertTrue(((StickerView2) root.getChildAt(2 + i)).getBitmap().sameAs(resource("sticker_" + 3 * i)));
        }
        // A tenth sticker is refused with a toast, and the child count stays at 11.
        buttons.get(27).performClick();
        assertEquals("Please remove some stickers to add more", ShadowToast.getTextOfLatestToast());
        assertEquals(11, root.getChildCount());
        // the newest sticker's delete handle: top-right corner of its 100..220 square
        StickerView2 last = (StickerView2) root.getChildAt(10);
        // Rendering first lays out the sticker's handle positions, which the drag below hits.
        render(last);
        // A drag with one point is a tap: down and up at the same spot.
        drag(last, 220, 100);
        assertNull(last.getParent());
        // Removing one sticker frees a slot, so the refused sticker 27 is now accepted as the 11th
        // child.
        buttons.get(27).performClick();
        assertEquals(11, root.getChildCount());
        assertTrue(((StickerView2) root.getChildAt(10)).getBitmap().sameAs(resource("sticker_27")));
    }

    @Test
    public void stickerHandlesMoveTurnZoomFlipAndDelete() throws Exception {
        DpActivity dp = open(2);
        dp.findViewById(R.id.sticker).performClick();
        stickerButtons(dp).get(4).performClick();
        StickerView2 sticker = (StickerView2) ((ViewGroup) dp.findViewById(R.id.rootRelative)).getChildAt(2);
        // the 96 px sticker is drawn 1.25x at 100..220; its opaque heart is 86x76 px of it
        int[] placed = box(render(sticker));
        // Moving by (30, 10) shifts the 100..220 square to 130..250 x 110..230, which puts the
        // bottom-right handle at (250,230).
        drag(sticker, 160, 212, 190, 222); // from near its bottom edge's middle: these stickers have no stretch handle
        assertEquals(96, sticker.getBitmap().getHeight());
        int[] moved = box(render(sticker));
        // A move must shift all four opaque edges by exactly the drag offset, without scaling.
        assertArrayEquals(new int[] {placed[0] + 30, placed[1] + 10, placed[2] + 30, placed[3] + 10}, moved);
        // bottom-right handle, now at (250,230): a quarter turn about the centre (190,170), then 1.5x
        drag(sticker, 250, 230, 130, 230, 100, 260);
        int[] turned = box(render(sticker));
        // After a quarter turn width and height swap, so the new width is 1.5 times the old
        // height. The 3 px tolerance absorbs rounding from the rotation.
        assertEquals(1.5 * (moved[3] - moved[1]), turned[2] - turned[0], 3);
        assertEquals(1.5 * (moved[2] - moved[0]), turned[3] - turned[1], 3);
        assertFalse(sticker.getFlipVal());
        // A half side of 60 scaled 1.5x is 90, so the corners now sit at 190±90 and 170±90, which
        // is 100..280 x 80..260.
        drag(sticker, 100, 80); // bottom-left handle after the turn
        assertTrue(sticker.getFlipVal());
        // Drawing again refreshes the handle positions after the flip, before the delete tap.
        render(sticker);
        drag(sticker, 280, 260); // top-right (delete) handle after the turn
        assertNull(sticker.getParent());
    }

    @Test
    public void draggingAndPinchingMoveAndScaleThePhoto() throws Exception {
        DpActivity dp = open(2);
        ImageView photo = dp.findViewById(R.id.bottom);
        // A copy of the starting matrix; each expected gesture is composed onto it with post
        // operations, mirroring how the photo's matrix should change.
        Matrix expected = new Matrix(photo.getImageMatrix());
        drag(photo, 100, 100, 130, 120);
        expected.postTranslate(30, 20);
        assertMatrix(expected, photo.getImageMatrix());
        touch(photo, MotionEvent.ACTION_DOWN, 100, 150);
        // Second finger (pointer index 1) goes down, 100 px from the first.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 150, 200, 150);
        // The fingers spread to 200 px apart around the same midpoint, so the distance doubles: a
        // 2x scale about (150,150).
        touch(photo, MotionEvent.ACTION_MOVE, 50, 150, 250, 150);
        touch(photo, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 150, 250, 150);
        touch(photo, MotionEvent.ACTION_UP, 50, 150);
        expected.postScale(2, 2, 150, 150);
        assertMatrix(expected, photo.getImageMatrix());
    }

    @Test
    public void addImageReplacesPhotoAndRefusesTooThinOne() throws Exception {
        DpActivity dp = open(2);
        // 400x200 fitted into 320x355 scales by min(0.8, 1.775) = 0.8, giving 320x160.
        Bitmap wide = pick(dp, picture("wide", 400, 200, BLUE));
        assertEquals("320x160", size(wide));
        assertEquals(BLUE, wide.getPixel(300, 150));
        dp.findViewById(R.id.flipview).performClick(); // flips the new photo
        Bitmap flipped = photo(dp);
        assertMirrored(wide, flipped);
        // 1x600 fitted into 320x355 is 0 px wide
        pick(dp, picture("thin", 1, 600, GREEN));
        assertEquals("Incompatible image", ShadowToast.getTextOfLatestToast());
        // A refused pick leaves the previous photo, still flipped, in place.
        assertTrue(photo(dp).sameAs(flipped));
    }

    @Test
    public void saveWritesFrameAreaToMediaStoreAndOpensShare() throws Exception {
        DpActivity dp = open(2);
        dp.findViewById(R.id.shareimagebutton).performClick();
        // Advancing the main looper by a second lets the save finish and post the share launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent share = shadowOf(dp).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        assertEquals("frames", share.getStringExtra("category"));
        Uri saved = Uri.parse(share.getStringExtra("imageToShare-uri"));
        ContentResolver resolver = app.getContentResolver();
        // Exactly one row: the save made a single MediaStore entry, and its id must match the
        // shared URI.
        try (Cursor row = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(saved, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    row.getLong(row.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))));
            assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
                    .matches("HeartPhotoFrame_\\d+\\.png"));
            // RELATIVE_PATH places the entry on API 29 and later; the older path is checked in its
            // own test below.
            assertEquals("Pictures/HeartPhotoFrame",
                    row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
        }
        Bitmap png;
        try (InputStream in = resolver.openInputStream(saved)) {
            png = BitmapFactory.decodeStream(in);
        }
        // The PNG holds only the 320x320 frame area, not the full 320x355 box.
        assertEquals("320x320", size(png));
        assertEquals(frame("square_2").getPixel(160, 10), png.getPixel(160, 10)); // frame band
        assertEquals(BLACK, png.getPixel(100, 60)); // photo (drawn 159x320 at x 80) under the frame
        assertEquals(GREEN, png.getPixel(200, 200));
    }

    /** A media store that refuses every new entry, as a full or failing one does. */
    public static class RefusingMediaStore extends MediaStoreProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    @Test
    public void saveThatTheMediaStoreRefusesTellsTheUserAndStays() throws Exception {
        DpActivity dp = open(2);
        // Installed after open(), so only the save sees the refusing provider.
        Robolectric.setupContentProvider(RefusingMediaStore.class, "media");
        dp.findViewById(R.id.shareimagebutton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Image not saved, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dp).getNextStartedActivity());
        // The progress dialog must be closed again on failure, not left showing.
        assertFalse(dp.progressDialog.isShowing());
    }

    @Test
    public void olderDevicesSaveUnderAFreeNumberKeepingEarlierSaves() throws Exception {
        DpActivity dp = open(2);
        File folder = new File(Environment.getExternalStorageDirectory(), "HeartPhotoFrame");
        folder.mkdirs();
        // Fills HeartPhotoFrame_0..999 with one-byte files, so any name in that range is taken.
        for (int n = 0; n < 1000; n++) {
            Files.write(new File(folder, "HeartPhotoFrame_" + n + ".png").toPath(), new byte[] {1});
        }
        int sdk = Build.VERSION.SDK_INT;
        // SDK 28 is below API 29, so saving uses the direct file path instead of RELATIVE_PATH.
        // The field is static, so it is restored in finally; otherwise later checks would keep
        // running as SDK 28.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            dp.findViewById(R.id.shareimagebutton).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        for (int n = 0; n < 1000; n++) {
            // Each earlier file still has its single byte, which shows that none was overwritten.
            assertEquals("save " + n, 1, new File(folder, "HeartPhotoFrame_" + n + ".png").length());
        }
        Uri saved = Uri.parse(shadowOf(dp).getNextStartedActivity().getStringExtra("imageToShare-uri"));
        // The shared URI is a file path in the same folder, under a name outside the taken 0..999
        // range.
        assertEquals(folder, new File(saved.getPath()).getParentFile());
        assertEquals("320x320", size(BitmapFactory.decodeFile(saved.getPath())));
    }

    @Test
    public void backShowsExitPanelNoHidesItYesCloses() throws Exception {
        DpActivity dp = open(2);
        View panel = dp.findViewById(R.id.exit_layout);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // The first back press only shows the exit panel; it does not finish the activity.
        dp.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        dp.findViewById(R.id.no).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(dp.isFinishing());
        dp.onBackPressed();
        dp.findViewById(R.id.yes).performClick();
        assertTrue(dp.isFinishing());
    }

    /** Launches the app (which seeds the lock lists), writes temp_img.png as the frames screen does and opens the editor. */
    private DpActivity open(int position) throws Exception {
        // MainActivity's setup writes the lock list read from PrefKeys.FRAMES_KEY in the first
        // check.
        Robolectric.buildActivity(MainActivity.class).setup();
        File folder = app.getDir("HeartPhotoFrame", Context.MODE_PRIVATE);
        // renameTo returns false rather than throwing, so it is asserted; the editor reads
        // temp_img.png from this folder.
        assertTrue(new File(picture("temp_img", 90, 180, GREEN).getPath()).renameTo(new File(folder, "temp_img.png")));
        // image_Uri is the folder path, not a content URI; the editor finds temp_img.png inside
        // it.
        Intent intent = new Intent(app, DpActivity.class).putExtra("image_Uri", folder.getAbsolutePath())
                .putExtra("category", "frames").putExtra("sub_cat_name", "square").putExtra("position", position);
        DpActivity dp = Robolectric.buildActivity(DpActivity.class, intent).setup().get();
        // Lets posted work from onCreate (image loading, strip building) finish before callers
        // inspect views.
        settle();
        return dp;
    }

    /**
     * R.id.bottom is the photo layer under the frame, R.id.top.
     */
    private static Bitmap photo(Activity dp) {
        return bitmap(dp.findViewById(R.id.bottom));
    }

    private static Bitmap bitmap(ImageView view) {
        // Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static String size(Bitmap b) {
        return b.getWidth() + "x" + b.getHeight();
    }

    private Bitmap resource(String name) {
        // Looks up the drawable by name, so a missing name gives id 0 and decodeResource returns
        // null.
        return BitmapFactory.decodeResource(app.getResources(),
                app.getResources().getIdentifier(name, "drawable", app.getPackageName()));
    }

    /** A 200x200 frame fitted into the 320x355 box. */
    private Bitmap frame(String name) {
        // Filtered scaling, matching the 1.6x fit the editor applies to the 200x200 frames.
        return Bitmap.createScaledBitmap(resource(name), 320, 320, true);
    }

    private static boolean highlighted(View frameButton) {
        // Only the selected frame's button has a GradientDrawable background.
        return frameButton.getBackground() instanceof GradientDrawable; // transparent_red_bg
    }

    /** Opens the effects bar and taps FilterN; returns the photo shown. */
    private static Bitmap filter(Activity dp, int n) {
        // The effects bar must be opened first for the FilterN buttons to respond.
        dp.findViewById(R.id.Photo).performClick();
        dp.findViewById(dp.getResources().getIdentifier("Filter" + n, "id", dp.getPackageName())).performClick();
        return photo(dp);
    }

    /**
     * Passes when b is a left-right mirror of a: each pixel at x in a must equal the pixel at w -
     * 1 - x in the same row of b. Sizes are compared first so the index arithmetic stays in range.
     */
    private static void assertMirrored(Bitmap a, Bitmap b) {
        assertEquals(size(a), size(b));
        int w = a.getWidth(), h = a.getHeight();
        int[] pa = new int[w * h], pb = new int[w * h];
        a.getPixels(pa, 0, w, 0, 0, w, h);
        b.getPixels(pb, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (pa[y * w + x] != pb[y * w + w - 1 - x]) {
                    throw new AssertionError("not mirrored at " + x + "," + y);
                }
            }
        }
    }

    /**
     * Walks the scroll view's column of rows in reading order. Each button's tag must equal its
     * running index, so list position and tag always agree.
     */
    private static List<View> stickerButtons(Activity dp) {
        List<View> buttons = new ArrayList<>();
        ViewGroup column = (ViewGroup) ((ViewGroup) dp.findViewById(R.id.scrollView_stickers)).getChildAt(0);
        for (int r = 0; r < column.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) column.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                assertEquals(buttons.size(), row.getChildAt(c).getTag());
                buttons.add(row.getChildAt(c));
            }
        }
        return buttons;
    }

    /** Draws the sticker alone without its handles (as it shows once another is chosen). */
    private static Bitmap render(StickerView sticker) {
        // The canvas matches the 320x320 root, so drawn pixels keep root coordinates and box()
        // results compare directly with touch points.
        Bitmap b = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // Edit mode is switched off to draw the sticker without its handles, then restored so
        // later touches still reach the handles.
        boolean edit = sticker.getInEdit();
        sticker.setInEdit(false);
        sticker.draw(new Canvas(b));
        sticker.setInEdit(edit);
        return b;
    }

    /** Left, top, right, bottom of the opaque pixels. */
    private static int[] box(Bitmap b) {
        // Starts inverted; with no opaque pixels it returns {MAX_VALUE, MAX_VALUE, -1, -1}.
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // The unsigned shift gives the alpha byte 0..255; only pixels over half opaque
                // count, so soft edges don't widen the box.
                if (b.getPixel(x, y) >>> 24 > 128) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        return box;
    }

    /** One finger down at the first point, moved through the others, up at the last. */
    private static void drag(View v, float... xy) {
        // Needs at least one x,y pair; the last pair is used for both the final move and the up
        // event.
        touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(v, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(v, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private static void touch(View v, int action, float... xy) {
        // One pointer per x,y pair; pointer ids run 0..n-1, in the order of the coordinates.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            // Pressure 1 gives every pointer a full touch.
            at[i].pressure = 1;
        }
        // Zero times, meta and button state, 1x1 precision, and no device, edge flags, source or
        // flags.
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(event);
        // The event is recycled right after dispatch; the view must not keep it.
        event.recycle();
    }

    private static void assertMatrix(Matrix expected, Matrix actual) {
        float[] e = new float[9], a = new float[9];
        expected.getValues(e);
        actual.getValues(a);
        // Compares all nine values within 0.01, which allows for float error from composing scales
        // and translations.
        assertArrayEquals(e, a, 0.01f);
    }

    /** Taps add-image and answers the gallery's ACTION_PICK with the picture; returns the photo shown. */
    private static Bitmap pick(Activity dp, Uri picture) {
        dp.findViewById(R.id.addImageBtn).performClick();
        // The add-image tap must start ACTION_PICK on the external images collection; the same
        // request is then answered with RESULT_OK and the picture's URI.
        ShadowActivity.IntentForResult started = shadowOf(dp).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
        shadowOf(dp).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picture));
        return photo(dp);
    }
}
