/*
 * Tests the share screen end to end: save writes a real PNG into the media store, and open starts
 * ShareImage on that Uri with a category extra. tap clicks a button, runs the main looper, and
 * returns the activity ShareImage started, or null if it started none. install registers other
 * apps' activities in the package manager so the same button can be tapped before and after an app
 * exists. Dialog, toast and ad checks read Robolectric's shadows, so each test's steps must run in
 * the order written.
 */
package com.selnoria.heartphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import ads.InterstitialAdLoader;
import prefs.PrefKeys;
import prefs.PreferenceStore;

/** ShareImage previews and shares the saved image, and asks for a rating until rated. */
public class ShareImageTest extends AppTest {

    /**
     * Fully opaque red in ARGB. save fills every picture with it, and the wallpaper test reads it
     * back from a pixel outside the black corner.
     */
    static final int RED = 0xFFFF0000;
    /**
     * save, open and install all go through this application, so the media store and package
     * manager they change are the ones ShareImage sees.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedImageIsPreviewedAndSharedThroughChooser() throws Exception {
        // Width and height differ, so the two size checks below would catch them being swapped.
        Uri saved = save(300, 200);
        ShareImage share = open(saved, "images");
        settle();
        SubsamplingScaleImageView preview = share.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, share.findViewById(R.id.relPreview).getVisibility());
        assertEquals(300, preview.getSWidth());
        assertEquals(200, preview.getSHeight());
        // This is the RELATIVE_PATH that save gives the media store entry, shown at the end of the
        // path text.
        assertTrue(((TextView) share.findViewById(R.id.pathTxt)).getText().toString()
                .endsWith("/Pictures/HeartPhotoFrame"));

        // The multiple button wraps an ACTION_SEND in a chooser, and the inner intent carries the
        // same media-store Uri that save returned.
        Intent chooser = tap(share, R.id.multiple);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void instagramGetsTheImageOnlyWhenInstalled() throws Exception {
        Uri saved = save(40, 40);
        ShareImage share = open(saved, "images");
        // No Instagram package is registered yet, so ShareImage starts nothing and shows a toast,
        // and tap returns null.
        assertNull(tap(share, R.id.instagram));
        assertEquals("Instagram not installed, please try later", ShadowToast.getTextOfLatestToast());

        // Only a launcher activity is registered, with no SEND filter, yet the test expects the
        // send to be addressed to the package once it is present.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        install("com.instagram.android", launcher);
        Intent send = tap(share, R.id.instagram);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void facebookGetsTheImageOrTheWebSharerOpens() throws Exception {
        shadowOf(app).checkActivities(true); // as on a phone: an intent nobody takes throws
        // The browser takes https VIEW intents, so with activity checks on, the web-sharer
        // fallback resolves instead of throwing.
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("https");
        install("org.example.browser", browser);
        Uri saved = save(40, 40);
        ShareImage share = open(saved, "images");
        Intent web = tap(share, R.id.facebook);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // No Facebook package is present at this point, so the button falls back to a VIEW of the
        // web sharer URL.
        assertTrue(web.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));

        IntentFilter facebook = new IntentFilter(Intent.ACTION_SEND, "image/*");
        facebook.addCategory(Intent.CATEGORY_DEFAULT);
        install("com.facebook.katana", facebook);
        Intent send = tap(share, R.id.facebook);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * The Wallpapers shadow below replaces WallpaperManager for this test only, so the bitmap
     * ShareImage sets can be read back.
     */
    @Test
    @Config(shadows = ShareImageTest.Wallpapers.class)
    public void wallpaperIsSetToTheSavedImage() throws Exception {
        ShareImage share = open(save(60, 40), "images");
        // Setting the wallpaper starts no activity, so tap returns null and only the toast shows
        // the result.
        assertNull(tap(share, R.id.wallpaper));
        assertEquals("Image set into WallPaper", ShadowToast.getTextOfLatestToast());
        // Shadow.extract gives the Wallpapers instance behind the manager, and its system field
        // holds the last bitmap set with FLAG_SYSTEM.
        Bitmap wall = ((Wallpapers) Shadow.extract(WallpaperManager.getInstance(app))).system;
        assertEquals(60, wall.getWidth());
        assertEquals(40, wall.getHeight());
        // For 60 by 40, the black rectangle covers x from 0 to 15 and y from 0 to 10, so (5,5) is
        // black and (40,30) is red.
        assertEquals(0xFF000000, wall.getPixel(5, 5));
        assertEquals(RED, wall.getPixel(40, 30));
    }

    @Test
    public void gifHidesPreviewAndWallpaper() throws Exception {
        // With the gif category, the preview and wallpaper rows are gone and the preview is never
        // given a source, so its source width stays 0.
        ShareImage share = open(save(40, 40), "gif");
        settle();
        assertEquals(View.GONE, share.findViewById(R.id.relPreview).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.rel_setwallpaper).getVisibility());
        assertEquals(0, ((SubsamplingScaleImageView) share.findViewById(R.id.imageView)).getSWidth());
    }

    @Test
    public void rateDialogComesBackUntilRateNowThenNeverAgain() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup(); // first launch seeds the lock lists
        // The lock lists are kept in the PrefKeys.FILE_NAME store that MainActivity's first launch
        // wrote; this handle reads and overwrites that same file.
        PreferenceStore locks = new PreferenceStore(app, PrefKeys.FILE_NAME);
        locks.putString(PrefKeys.FRAME_INDICES_KEY, "-1,-1"); // the user unlocked every frame
        Uri saved = save(40, 40);

        // Each pass opens a fresh ShareImage, and closing the dialog with either of these buttons
        // must not stop it from coming back on the next open.
        for (int button : new int[]{R.id.close_view, R.id.suggestions}) {
            open(saved, "images");
            Dialog rate = ShadowDialog.getLatestDialog();
            assertTrue(rate.isShowing());
            rate.findViewById(button).performClick();
            assertFalse(rate.isShowing());
        }
        ShareImage share = open(saved, "images");
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.rate_now).performClick();
        assertFalse(rate.isShowing());
        Intent store = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));

        // Counts the shown dialogs after rating. The later opens, even after MainActivity starts
        // again, must add none.
        int shown = ShadowDialog.getShownDialogs().size();
        open(saved, "images");
        Robolectric.buildActivity(MainActivity.class).setup(); // the app is started again
        open(saved, "images");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The relaunch must not overwrite the user's unlocked list with the seeded defaults.
        assertEquals("-1,-1", locks.getString(PrefKeys.FRAME_INDICES_KEY, null)); // not re-seeded
    }

    @Test
    public void rateDialogWaitsUntilTheInterstitialIsClosed() throws Exception {
        // A one-element array lets the anonymous ad write to it. The -1 remains if show is never
        // called, which fails the check below.
        int[] dialogsWhenAdShown = {-1};
        // ShareImage uses whatever ad this static field holds, so replacing it lets show be
        // observed.
        InterstitialAdLoader.interstitialAd = new InterstitialAd() {
            @Override
            public void show(Activity activity) {
                // Records how many dialogs had been shown at the moment the ad appears.
                dialogsWhenAdShown[0] = ShadowDialog.getShownDialogs().size();
                super.show(activity);
            }
        };
        int shown = ShadowDialog.getShownDialogs().size();
        ShareImage share = open(save(40, 40), "images");
        // Advances the main looper by 3 seconds so any delayed ad and dialog work runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Equal counts mean the rate dialog was not shown before the interstitial.
        assertEquals(shown, dialogsWhenAdShown[0]);
        assertEquals(View.GONE, share.findViewById(R.id.fullscreenAd_layout).getVisibility());
        // Once the ad is closed, the full-screen ad layout is hidden and exactly one dialog, the
        // rate dialog, has been added.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Saves a 0xFFFF0000 picture with a black top-left quarter as DpActivity does, through the media store. */
    private Uri save(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RED);
        // A new Paint draws filled and black, so the top-left quarter becomes 0xFF000000; for 40
        // by 40 that is the square from 0 to 10.
        new Canvas(bitmap).drawRect(0, 0, width / 4f, height / 4f, new Paint());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "HeartPhotoFrame_1.png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // This puts the entry under Pictures/HeartPhotoFrame, the ending the path text check
        // expects.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/HeartPhotoFrame");
        // insert returns the content Uri of the new entry. try-with-resources closes the stream,
        // so the PNG is complete before ShareImage reads it.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            // PNG is lossless, so the quality argument has no effect and the pixels read back
            // exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    private ShareImage open(Uri saved, String category) {
        // The Uri is passed as a string. The category, "images" or "gif", decides whether the
        // preview and wallpaper rows show.
        Intent intent = new Intent(app, ShareImage.class)
                .putExtra("imageToShare-uri", saved.toString()).putExtra("category", category);
        // setup runs the activity through create, start and resume, so its views and any dialog
        // exist when this returns.
        return Robolectric.buildActivity(ShareImage.class, intent).setup().get();
    }

    private static Intent tap(ShareImage share, int id) {
        share.findViewById(id).performClick();
        // Posted click work runs before reading, and getNextStartedActivity removes the intent it
        // returns, so a second tap sees only its own intent.
        ShadowLooper.idleMainLooper();
        return shadowOf(share).getNextStartedActivity();
    }

    /** Installs another app with one activity that takes what the filter names. */
    private void install(String pkg, IntentFilter filter) {
        // The activity class name is made up; only the package and the filter matter to
        // ShareImage's lookups.
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /**
     * The host's wallpaper service: Robolectric 4.18.1's own ShadowWallpaperManager cannot load on
     * SDK 35 (it names android.app.wallpaper.WallpaperDescription, an SDK 36 class), so this keeps the
     * system wallpaper that is set.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * The bitmap from the last setBitmap call that included FLAG_SYSTEM, or null if none did.
         */
        Bitmap system;

        @Implementation
        protected int setBitmap(Bitmap full, Rect crop, boolean allowBackup, int which) {
            // Calls that set only the lock-screen wallpaper leave system unchanged.
            if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
                system = full;
            }
            // Returns a nonzero id, as a successful set would.
            return 1;
        }
    }
}
