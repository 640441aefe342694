/*
 * Abstract Robolectric base for the app's screen tests. Before each test it installs the media
 * store provider. After each test it puts the app-wide static fields back, so no test sees another
 * test's ads, foreground flags, bitmap or editor state. Subclasses call settle() after actions
 * that post background work, installCameraApp() before taps that start the camera, and picture()
 * for image files returned as gallery or camera results.
 */
package com.selnoria.heartphotoframe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import ads.InterstitialAdLoader;
import helpers.EditorState;
import mediastore.MediaStoreProvider;

/**
 * Base of the app's tests: registers the host's media store as a phone has it, resets the app's
 * statics between tests and makes pictures that a camera or gallery app would hand back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void host() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @After
    public void resetStatics() {
        // Static fields outlive a single test in the same JVM, so each one is returned to its
        // starting value here; a new static that tests change must be added to this list.
        MobileAds.setTestFill(false);
        InterstitialAdLoader.interstitialAd = null;
        My_Application.isForeground = false;
        My_Application.isAdShowing = false;
        My_Application.appBitmap = null;
        EditorState.editorOpened = false;
        // Each test has its own files folder, while FileProvider keeps the roots it read first.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Runs what is queued on the main looper, waiting up to two seconds for background work (Glide). */
    static void settle() {
        // Twenty rounds of idling plus a 100 ms sleep give background threads up to two seconds to
        // post their results; the final idle runs whatever the last sleep let in.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // On interrupt it stops waiting early and leaves the rest of the queue unrun.
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** A camera app on the phone, which ACTION_IMAGE_CAPTURE resolves to. */
    static void installCameraApp() {
        // Only the package and activity name are filled in; that is enough for the package manager
        // to return this entry when ACTION_IMAGE_CAPTURE is resolved.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** A solid picture with a black square in its top-left quarter, written as a PNG file. */
    static Uri picture(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The default Paint fills black, so a 400x300 picture gets a square over 0..100 by 0..75,
        // a mark that lets callers check orientation and cropping.
        new Canvas(bitmap).drawRect(0, 0, width / 4f, height / 4f, new Paint());
        // The file goes in the cache dir under the given name, so a second call with the same name
        // overwrites the earlier picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file Uri, as the data of a gallery result would carry it.
        return Uri.fromFile(file);
    }
}
