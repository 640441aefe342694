/*
 * Exercises the greetings part of the app: the tabbed grid that opens GreetingsActivity, the
 * greeting screen fitted to the display or showing a GIF, and photos picked from the gallery,
 * cropped to a square window, cut by a shape mask and added as movable ImageItemView children of
 * the canvas. Sharing saves the canvas or copies the GIF to the MediaStore and hands a uri to
 * ShareImage, or shows a toast when the store refuses. Camera use starts with a permission request
 * whose denial shows a snackbar leading to app settings. Helpers send synthetic touches, render
 * views to bitmaps and find bounds by colour; shades() gives every pixel a unique value so crop
 * offsets can be checked exactly.
 */
package com.selnoria.heartphotoframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.selnoria.heartphotoframe.cropview.CropImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import photo.ImageItemView;
import prefs.PrefKeys;

/** The greeting grid, the greeting screen, its photos, sharing, camera permission. */
public class GreetingsTest extends AppTest {

    // ===== Greeting grid =====

    @Test
    public void gridTabsShowTheirPicturesAndACellOpensItsGreeting() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        main.findViewById(R.id.greetings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The greetings button starts the grid with cat "greetings".
        assertEquals("greetings", next.getStringExtra("cat"));
        GreetingsGridActivity grid = Robolectric.buildActivity(GreetingsGridActivity.class, next).setup().get();
        settle();
        String[] names = {"greet", "image"};
        // Index t pairs each tab button with its name extra and the drawable its first cell shows.
        int[] tabs = {R.id.greetings, R.id.week}, pictures = {R.drawable.greet_0, R.drawable.image_0};
        for (int t = 0; t < 2; t++) {
            grid.findViewById(tabs[t]).performClick();
            settle();
            View cell = ((GridView) grid.findViewById(R.id.gridview)).getChildAt(0);
            // GONE rather than INVISIBLE: an unlocked cell keeps no lock icon at all.
            assertEquals(View.GONE, cell.findViewById(R.id.img_lock).getVisibility());
            ImageView image = cell.findViewById(R.id.img_frame);
            assertLooksLike(pictures[t], ((BitmapDrawable) image.getDrawable()).getBitmap());
            image.performClick();
            Intent open = shadowOf(grid).getNextStartedActivity();
            assertEquals(GreetingsActivity.class.getName(), open.getComponent().getClassName());
            // value is the tapped cell position, here 0.
            assertEquals(0, open.getIntExtra("value", -1));
            assertEquals("images", open.getStringExtra("category"));
            assertEquals(names[t], open.getStringExtra("name"));
        }
    }

    @Test
    public void lockedGreetingOffersTheVideoAdInstead() {
        // Stores card 0 as locked before the grid reads the list.
        RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.PREFS_NAME, 0).edit()
                .putString(PrefKeys.LOCKED_GREETINGS, "-1,0,-1").commit();
        GreetingsGridActivity grid = Robolectric.buildActivity(GreetingsGridActivity.class,
                new Intent().putExtra("cat", "greetings")).setup().get();
        settle();
        View cell = ((GridView) grid.findViewById(R.id.gridview)).getChildAt(0);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.img_lock).getVisibility());
        cell.findViewById(R.id.img_frame).performClick();
        assertEquals("Unlock with Video Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // A locked card only raises the unlock dialog; GreetingsActivity is not started.
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    // ===== Greeting screen =====

    @Test
    public void greetingIsFittedToTheScreenOrShowsItsGif() throws Exception {
        GreetingsActivity a = greeting("images");
        DisplayMetrics m = a.getResources().getDisplayMetrics();
        // The greeting is fitted into the screen width and the height left after 115 dp; for
        // example, 720x1280 at density 2 gives min(2.4, 1050/400 = 2.625) = 2.4, so 720x960.
        float s = Math.min(m.widthPixels / 300f, (m.heightPixels - 115 * m.density) / 400f);
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.greeting)).getDrawable()).getBitmap();
        assertEquals((int) (300 * s), shown.getWidth());
        assertEquals((int) (400 * s), shown.getHeight());
        // The canvas is sized to the fitted bitmap, so photos added later sit over the greeting
        // only.
        assertEquals(shown.getWidth(), a.findViewById(R.id.rel).getWidth());
        assertLooksLike(R.drawable.greet_0, shown);

        a = greeting("gif");
        // For a GIF the canvas height equals the screen width.
        assertEquals(m.widthPixels, a.findViewById(R.id.rel).getHeight());
        GifDrawable gif = (GifDrawable) ((ImageView) a.findViewById(R.id.gifImageview)).getDrawable();
        Bitmap frame = BitmapFactory.decodeStream(a.getAssets().open("gif_0.gif"));
        Bitmap first = gif.getFirstFrame();
        // Compares the asset's decoded frame at (16, 16) with the centre of the GifDrawable's
        // first frame, within the colour tolerance of near().
        assertTrue(near(frame.getPixel(16, 16), first.getPixel(first.getWidth() / 2, first.getHeight() / 2)));
    }

    // ===== Photos =====

    @Test
    public void photosAreCroppedCutToTheirMaskAndAddedAsMovableItems() throws Exception {
        GreetingsActivity a = greeting("images");
        View panel = a.findViewById(R.id.rel_CG);
        a.findViewById(R.id.rel_gallary).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        a.findViewById(R.id.close_photo_layout).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // The 100x100 picture is red with a black top-left quarter, so the crop's orientation can
        // be read from its corners.
        CropImageView crop = pick(a, picture("red", 100, 100, Color.RED));
        assertEquals(View.VISIBLE, a.findViewById(R.id.Crop_Activity).getVisibility());
        // Choosing the heart mask sets a square window; its top-left pixel falls in the black
        // quarter.
        a.findViewById(R.id.heart).performClick();
        Bitmap window = crop.getCroppedImage();
        assertEquals(window.getWidth(), window.getHeight());
        assertEquals(Color.BLACK, window.getPixel(5, 5));
        // After rotating, the top-left turns red and the top-right black, as a quarter turn
        // clockwise would move them.
        a.findViewById(R.id.rotate).performClick();
        window = crop.getCroppedImage();
        assertEquals(Color.RED, window.getPixel(5, 5));
        assertEquals(Color.BLACK, window.getPixel(window.getWidth() - 5, 5));
        // Done closes the crop screen and adds the cut photo to the canvas.
        done(a);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.Crop_Activity).getVisibility());
        ImageItemView item = (ImageItemView) items(a)[0];
        Bitmap cut = item.getBitmap();
        assertEquals(window.getWidth(), cut.getWidth());
        // The heart mask clears the corners to fully transparent while the middle keeps the photo.
        assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
        assertEquals(Color.RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        // Each photo is also saved into filePath as temp_imgN.png by slot; the first uses slot 1.
        assertTrue(cut.sameAs(BitmapFactory.decodeFile(item.filePath + "/temp_img1.png")));

        Rect before = box(item, Color.RED);
        touch(item, MotionEvent.ACTION_DOWN, before.centerX(), before.centerY());
        touch(item, MotionEvent.ACTION_MOVE, before.centerX() + 20, before.centerY() + 30);
        touch(item, MotionEvent.ACTION_UP, before.centerX() + 20, before.centerY() + 30);
        Rect after = box(item, Color.RED);
        before.offset(20, 30);
        // Dragging by (20, 30) shifts the drawn photo by exactly that, with no scaling.
        assertEquals(before, after);

        pick(a, picture("blue", 100, 100, Color.BLUE));
        // The second photo uses the faded circle, checking that masks can differ per item.
        a.findViewById(R.id.circle_fade).performClick();
        done(a);
        pick(a, picture("green", 100, 100, Color.GREEN));
        done(a);
        View[] items = items(a);
        assertEquals(3, items.length);
        cut = ((ImageItemView) items[1]).getBitmap();
        assertEquals(Color.BLUE, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));

        a.findViewById(R.id.photo).performClick();
        // A fourth photo is refused once three items are on the canvas, and the panel does not
        // open.
        assertEquals("Please remove some images to add new One", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // Deleting the first photo frees its slot; the next photo takes it and the third keeps its own file.
        ImageItemView first = (ImageItemView) items[0], third = (ImageItemView) items[2];
        // Drawing the item first, since the test reads cancelRect only after a draw.
        render(first);
        Rect delete = ReflectionHelpers.getField(first, "cancelRect");
        touch(first, MotionEvent.ACTION_DOWN, delete.centerX(), delete.centerY()); // selects it
        touch(first, MotionEvent.ACTION_DOWN, delete.centerX(), delete.centerY());
        // Deleting removes the view from the canvas, leaving two items.
        assertEquals(2, items(a).length);
        pick(a, picture("yellow", 100, 100, Color.YELLOW));
        done(a);
        // The third item's slot 3 file is untouched by the new photo.
        assertTrue(third.getBitmap().sameAs(BitmapFactory.decodeFile(third.filePath + "/temp_img3.png")));
        cut = ((ImageItemView) items(a)[2]).getBitmap();
        // The new photo reuses the freed slot 1 file, though it is appended as the third child.
        assertTrue(cut.sameAs(BitmapFactory.decodeFile(third.filePath + "/temp_img1.png")));
    }

    @Test
    public void eachMaskKeepsTheCropInsideItsShapeOnly() {
        GreetingsActivity a = greeting("images");
        // A crop where every pixel is unique, so a pixel out of place would be caught.
        Bitmap crop = shades(150, 150);
        int[] in = new int[150 * 150], mask = new int[in.length], out = new int[in.length];
        crop.getPixels(in, 0, 150, 0, 0, 150, 150);
        for (String shape : "circle heart drop cloud square star diamond square1 circle1 circle2".split(" ")) {
            // Each shape is tried plain and faded; a button named shape_fade uses the drawable
            // shape_feather.
            for (String[] form : new String[][]{{"", ""}, {"_fade", "_feather"}}) {
                a.findViewById(id(shape + form[0], "id")).performClick();
                // applyFrameMask cuts with whichever mask the last tapped button chose.
                Bitmap cut = a.applyFrameMask(crop, a);
                cut.getPixels(out, 0, 150, 0, 0, 150, 150);
                Bitmap.createScaledBitmap(BitmapFactory.decodeResource(a.getResources(),
                        id(shape + form[1], "drawable")), 150, 150, true).getPixels(mask, 0, 150, 0, 0, 150, 150);
                for (int i = 0; i < in.length; i++) {
                    int alpha = Color.alpha(mask[i]);
                    // Output alpha follows the mask scaled to 150x150, within 1 for rounding.
                    assertTrue(shape + form[0], Math.abs(alpha - Color.alpha(out[i])) <= 1);
                    // Fully masked-out pixels become 0, colour and alpha both.
                    if (alpha == 0) assertEquals(0, out[i]);
                    // Under a fully opaque mask the crop's pixel passes through unchanged.
                    if (alpha == 255) assertEquals(in[i], out[i]);
                }
            }
        }
    }

    @Test
    public void cropWindowStaysSquareInsideThePhotoAndCutsItsPixels() throws Exception {
        GreetingsActivity a = greeting("images");
        // A 320x160 photo, wider than tall, so the largest square window is 160.
        Bitmap photo = shades(320, 160);
        File file = new File(a.getCacheDir(), "shades.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropImageView crop = pick(a, Uri.fromFile(file));
        // The crop view is as wide as the photo here, so touch points equal photo pixels.
        assertEquals(320, crop.getWidth());
        // The window starts as the largest square, centred: x = (320 - 160) / 2 = 80.
        assertWindow(crop, 80, 0, 160);
        // Moving by (+300, +50) is clamped to x = 320 - 160 = 160 and y = 0.
        drag(crop, 160, 80, 460, 130);   // moved past the right edge
        assertWindow(crop, 160, 0, 160);
        drag(crop, 160, 0, 220, 30);     // top-left corner pulled in
        // The opposite corner stays at (320, 160), so the side is 320 - 190 = 130 = 160 - 30 and
        // the window stays square.
        assertWindow(crop, 190, 30, 130);
        drag(crop, 190, 30, -100, -100); // and pulled out past the photo
        // Pulled past the edges, the window grows only until it meets the photo: side 160 at x
        // 160.
        assertWindow(crop, 160, 0, 160);
        drag(crop, 240, 80, -200, 80);   // moved past the left edge
        // Moving by -440 is clamped at the left edge, x = 0.
        assertWindow(crop, 0, 0, 160);
    }

    // ===== Sharing =====

    @Test
    public void shareSavesTheCanvasOrCopiesTheGif() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        GreetingsActivity a = greeting("images");
        pick(a, picture("red", 100, 100, Color.RED));
        done(a);
        Uri uri = share(a, "images");
        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            row.moveToFirst();
            // The saved image gets a timestamp-like numeric name under Pictures/HeartPhotoFrame.
            assertTrue(row.getString(row.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)).matches("HeartPhotoFrame_\\d+\\.png"));
            assertEquals("Pictures/HeartPhotoFrame", row.getString(row.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)));
        }
        Bitmap saved = BitmapFactory.decodeStream(resolver.openInputStream(uri));
        View canvas = a.findViewById(R.id.rel);
        // The saved file matches the canvas rendered at its own size, pixel for pixel.
        assertTrue(saved.sameAs(render(canvas)));
        Rect photo = box(canvas, Color.RED);
        assertEquals(Color.RED, saved.getPixel(photo.centerX(), photo.centerY()));
        int corner = BitmapFactory.decodeResource(a.getResources(), R.drawable.greet_0).getPixel(3, 3);
        // The canvas corner shows the greeting drawable, checked within the colour tolerance.
        assertTrue(near(corner, saved.getPixel(3, 3)));

        a = greeting("gif");
        uri = share(a, "gif");
        // A GIF greeting is copied byte for byte from its asset.
        assertArrayEquals(bytes(a.getAssets().open("gif_0.gif")), bytes(resolver.openInputStream(uri)));
    }

    @Test
    public void shareThatTheMediaStoreRefusesTellsTheUserAndStays() {
        for (String category : new String[]{"images", "gif"}) {
            GreetingsActivity a = greeting(category);
            // Registered after the activity is built, so the share in this pass meets a media
            // provider that refuses it.
            Robolectric.setupContentProvider(FrameEditorTest.RefusingMediaStore.class, "media");
            a.findViewById(R.id.share).performClick();
            // Idling 1s lets the saving work and its toast finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("Image not saved, please try again", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    // ===== Camera permission =====

    @Test
    public void deniedCameraShowsRedSnackbarWhoseEnableOpensSettings() {
        installCameraApp();
        GreetingsActivity a = greeting("images");
        a.findViewById(R.id.photo).performClick();
        a.findViewById(R.id.camera).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Request code 5 is what onRequestPermissionsResult is called with below.
        assertEquals(5, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity; the following null
        // shows the camera was not launched yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.onRequestPermissionsResult(5, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals("App Requires Camera Permissions Please Enable it",
                ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());
        TextView enable = a.findViewById(R.id.snackbar_action);
        assertEquals("ENABLE", enable.getText().toString());
        // The ENABLE action text is red.
        assertEquals(Color.RED, enable.getCurrentTextColor());
        enable.performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // Settings open on this app's details page through a package: uri.
        assertEquals("package:" + a.getPackageName(), settings.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, the camera tap goes straight to the capture intent with a
        // fileprovider output uri.
        a.findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("com.selnoria.heartphotoframe.fileprovider",
                ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
    }

    // ===== Helpers =====

    private static GreetingsActivity greeting(String category) {
        GreetingsActivity a = Robolectric.buildActivity(GreetingsActivity.class, new Intent()
                .putExtra("value", 0).putExtra("category", category).putExtra("name", "greet")).setup().get();
        settle();
        return a;
    }

    /** Opens the add-photo panel, taps Gallery and answers the pick with the photo. */
    private static CropImageView pick(GreetingsActivity a, Uri photo) {
        a.findViewById(R.id.photo).performClick();
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.rel_CG)).getChildAt(0)).getChildAt(2).performClick();
        // Unlike the frames grid, the gallery is started for a result, so it is read from the
        // for-result queue.
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowLooper.idleMainLooper();
        // Returns the crop view now showing the photo, before Done is pressed.
        return a.findViewById(R.id.CropImageView);
    }

    private static void done(GreetingsActivity a) {
        a.findViewById(R.id.done).performClick();
        // Idles a second so the delayed work after Done completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps Share and returns the saved image's uri from the ShareImage intent. */
    private static Uri share(GreetingsActivity a, String category) {
        a.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), next.getComponent().getClassName());
        assertEquals(category, next.getStringExtra("category"));
        // The saved image's uri travels as a string extra.
        return Uri.parse(next.getStringExtra("imageToShare-uri"));
    }

    private static View[] items(GreetingsActivity a) {
        ViewGroup canvas = a.findViewById(R.id.rel);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            // Only ImageItemView children count as photos; the canvas holds other views as well,
            // and the order is child order.
            if (canvas.getChildAt(i) instanceof ImageItemView) items.add(canvas.getChildAt(i));
        }
        return items.toArray(new View[0]);
    }

    /** A picture whose every pixel tells its place: x in the high bits, y in the low. */
    private static Bitmap shades(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) b.setPixel(x, y, shade(x, y));
        }
        return b;
    }

    private static int shade(int x, int y) {
        // Alpha is always opaque, x sits from bit 12 up and y in the low 12 bits, e.g. shade(1, 2)
        // = 0xFF001002; values stay unique while y < 4096.
        return 0xFF000000 | x << 12 | y;
    }

    /** The crop is the size x size square of the shades photo at (x, y). */
    private static void assertWindow(CropImageView crop, int x, int y, int size) {
        Bitmap b = crop.getCroppedImage();
        assertEquals(size, b.getWidth());
        assertEquals(size, b.getHeight());
        for (int i = 0; i < size; i++) {
            // Comparing every pixel with shade(x + i, y + j) proves the exact offset, not only the
            // size.
            for (int j = 0; j < size; j++) assertEquals(shade(x + i, y + j), b.getPixel(i, j));
        }
    }

    private static void drag(View v, int x0, int y0, int x1, int y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with no meta keys, timed now.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Returns the event to the pool once dispatched.
        e.recycle();
    }

    private static Bitmap render(View v) {
        // Uses the view's current size, so it must already be laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Bounds of the pixels of exactly this colour where the view draws itself. */
    private static Rect box(View v, int color) {
        Bitmap b = render(v);
        // Starts inverted, from the far corner to -1, so matching pixels move its edges; a colour
        // never drawn leaves it inverted.
        Rect r = new Rect(b.getWidth(), b.getHeight(), -1, -1);
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (b.getPixel(x, y) == color) r.union(x, y);
            }
        }
        return r;
    }

    /** The bitmap shows the drawable: same colours at the centre and near the corners. */
    private static void assertLooksLike(int drawable, Bitmap shown) {
        Bitmap src = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        // Samples the centre and points 5% in from the top-left and bottom-right, scaled to each
        // bitmap's own size.
        for (float[] p : new float[][]{{.5f, .5f}, {.05f, .05f}, {.95f, .95f}}) {
            int expected = src.getPixel((int) (p[0] * src.getWidth()), (int) (p[1] * src.getHeight()));
            int actual = shown.getPixel((int) (p[0] * shown.getWidth()), (int) (p[1] * shown.getHeight()));
            assertTrue(Integer.toHexString(actual), near(expected, actual));
        }
    }

    private static boolean near(int a, int b) {
        // Each RGB channel may differ by under 12; alpha is not compared.
        return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
                && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    private static int id(String name, String type) {
        // getIdentifier looks up by name and type, giving 0 when no such resource exists.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, type, RuntimeEnvironment.getApplication().getPackageName());
    }

    private static byte[] bytes(InputStream in) throws Exception {
        // Closes the stream even if reading fails.
        try (InputStream s = in) {
            return s.readAllBytes();
        }
    }
}
