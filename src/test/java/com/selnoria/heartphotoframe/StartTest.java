/*
 * Tests the start screen, permission handling and ad behaviour across the app's screens. launcher
 * builds MainActivity from the package's launch intent; editorIntent and shareIntent build the
 * entries to the editor and share screens from pictures written by picture. shows and
 * appOpenAdOnReturn drive activity lifecycles and the main looper while reading ad state: the
 * static InterstitialAdLoader.interstitialAd and My_Application.isAdShowing. The ad fill set by
 * MobileAds.setTestFill applies until it is set again, so later screens in a test see the fill
 * chosen earlier.
 */
package com.selnoria.heartphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.selnoria.heartphotoframe.cropview.Eraser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ads.InterstitialAdLoader;
import consent.UserMessagingPlatform;
import prefs.PrefKeys;

/** The start screen and the ads. */
public class StartTest extends AppTest {

    /**
     * The exact frame lock list MainActivity writes under FRAME_INDICES_KEY on first launch. The
     * launch test replaces ",0," with ",-1," to mark one entry unlocked.
     */
    static final String FRAMES = "-1,0,2,4,5,6,7,14,15,16,17,18,19,20,21,26,27,28,30,32,34,35,36,37,38,42,43,44,"
            + "45,46,48,50,51,54,57,59,61,62,63,66,68,69,71,-1";

    /**
     * Storage write permission, used both in the permission answers and in the checks of what was
     * requested.
     */
    static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    final Application app = RuntimeEnvironment.getApplication();

    /** MainActivity started from the launcher intent, as the home screen does. */
    ActivityController<MainActivity> launcher() {
        // Asks the package manager for the launch intent, so this works only while MainActivity is
        // the package's launcher activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return main;
    }

    MainActivity launch() {
        return launcher().get();
    }

    Intent editorIntent() throws Exception {
        // image_Uri gets the folder that holds the written picture, taken from the picture Uri's
        // path, not the picture itself.
        return new Intent(app, DpActivity.class).putExtra("category", "frames").putExtra("sub_cat_name", "square")
                .putExtra("position", 3).putExtra("image_Uri",
                        new java.io.File(picture("temp_img", 300, 300, Color.RED).getPath()).getParent());
    }

    Intent shareIntent() throws Exception {
        return new Intent(app, ShareImage.class).putExtra("category", "images")
                .putExtra("imageToShare-uri", picture("shared", 200, 200, Color.BLUE).toString());
    }

    static String headline(Activity activity) {
        TextView headline = activity.findViewById(R.id.ad_headline);
        // Returns null when the screen has no ad_headline view; with no ad fill, the tests expect
        // exactly that.
        return headline == null ? null : headline.getText().toString();
    }

    @Test
    public void launchShowsFrontScreenAndSeedsLockListsOnce() {
        MainActivity main = launch();
        assertTrue(app instanceof My_Application);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frames).getVisibility());
        assertEquals("Greetings", ((TextView) main.findViewById(R.id.greetings)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.front_screen).getVisibility());
        assertTrue(main.findViewById(R.id.card_view).getVisibility() != View.VISIBLE);
        SharedPreferences lists = app.getSharedPreferences(PrefKeys.FILE_NAME, 0);
        assertEquals(FRAMES, lists.getString(PrefKeys.FRAME_INDICES_KEY, null));
        for (String key : new String[]{PrefKeys.SECOND_INDICES_KEY, PrefKeys.THIRD_INDICES_KEY,
                PrefKeys.FOURTH_INDICES_KEY, PrefKeys.FIFTH_INDICES_KEY}) {
            // The other four lock lists are seeded with "-1,-1".
            assertEquals("-1,-1", lists.getString(key, null));
        }
        // A frame unlocked since stays unlocked on the next launch.
        lists.edit().putString(PrefKeys.FRAME_INDICES_KEY, FRAMES.replace(",0,", ",-1,")).commit();
        // The second launch must keep the edited frame list rather than seed FRAMES again.
        launch();
        assertEquals(FRAMES.replace(",0,", ",-1,"), lists.getString(PrefKeys.FRAME_INDICES_KEY, null));
    }

    // The front screen keeps its orientation with a timer while it is in front, and stops it on leaving.
    @Test
    public void leavingTheFrontScreenStopsItsOrientationTimer() throws Exception {
        // Timer threads from earlier tests can still be alive, so the check compares against this
        // baseline rather than zero.
        int before = timers();
        ActivityController<MainActivity> main = launcher();
        // Three pause and resume cycles: if resuming starts a timer and pausing does not cancel
        // it, extra Timer threads remain.
        for (int i = 0; i < 3; i++) {
            main.pause().resume();
        }
        main.pause();
        // Waits up to 40 × 50 ms = 2 s, because a cancelled java.util.Timer's thread ends on its
        // own after the call.
        for (int i = 0; i < 40 && timers() > before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before, timers());
    }

    static int timers() {
        int n = 0;
        // java.util.Timer's no-name constructors name their thread "Timer-" plus a number, which
        // is what this counts.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().startsWith("Timer-")) n++;
        }
        return n;
    }

    @Test
    public void privacyPolicyOpensPolicyUrl() {
        MainActivity main = launch();
        ArrayList<View> found = new ArrayList<>();
        // The link is found by its visible text, and the first match is the one clicked.
        main.getWindow().getDecorView().findViewsWithText(found, "Privacy Policy", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://apps.example/privacy.html", next.getDataString());
    }

    /** The user answers the permission dialog; the host hands the answer back to the activity. */
    static void answer(Activity activity, int code, int result) {
        // The permission request appears as an activity started for result with the request code;
        // receiveResult hands the answer back through onActivityResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(code, request.requestCode);
        // The result value follows PackageManager: 0 is granted and -1 is denied.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{WRITE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        settle();
    }

    // Below API 33: a denied storage request offers the settings page; taps ask first.
    @Test
    public void belowApi33StorageDeniedOffersSettingsAndTapsAskFirst() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed by reflection to take the below-33 path, and the finally block
        // restores it so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            MainActivity main = launch();
            ShadowActivity shadow = shadowOf(main);
            main.onRequestPermissionsResult(51, new String[0], new int[0]); // the request was interrupted
            assertNull(main.findViewById(R.id.snackbar_text));
            // The denial reaches the activity, which now shows a snackbar with an ENABLE action.
            answer(main, 51, -1);
            assertEquals("App Requires Storage Permissions Please Enable it",
                    ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
            TextView enable = main.findViewById(R.id.snackbar_action);
            assertEquals("ENABLE", enable.getText().toString());
            assertEquals(Color.RED, enable.getCurrentTextColor());
            // ENABLE opens the app details settings page for this package.
            enable.performClick();
            Intent settings = shadow.getNextStartedActivity();
            assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
            assertEquals("package:" + app.getPackageName(), settings.getDataString());

            // The permission is still not granted, so tapping frames asks for WRITE before
            // anything opens.
            main.findViewById(R.id.frames).performClick();
            assertEquals(WRITE, shadow.getLastRequestedPermission().requestedPermissions[0]);
            // The host answers with grant 0, and grantPermissions makes later checks see WRITE as
            // held, so the greetings tap asks for READ next.
            answer(main, 51, 0);
            shadowOf(app).grantPermissions(WRITE);
            main.findViewById(R.id.greetings).performClick();
            assertEquals("android.permission.READ_EXTERNAL_STORAGE",
                    shadow.getLastRequestedPermission().requestedPermissions[0]);
            // Drains every remaining started activity; all must be permission requests, so neither
            // grid opened while permission was outstanding.
            for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {
                assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    // API 33+: the two buttons open the frame grid and the greeting grid.
    @Test
    public void framesAndGreetingsOpenTheirGrids() {
        MainActivity main = launch();
        main.findViewById(R.id.frames).performClick();
        Intent frames = shadowOf(main).getNextStartedActivity();
        // On the default SDK level, the frames button opens its grid with no permission step.
        assertEquals(DisplayFramesActivity.class.getName(), frames.getComponent().getClassName());
        assertEquals("single", frames.getStringExtra("frame_type"));
        main.findViewById(R.id.greetings).performClick();
        Intent greetings = shadowOf(main).getNextStartedActivity();
        assertEquals(GreetingsGridActivity.class.getName(), greetings.getComponent().getClassName());
        assertEquals("greetings", greetings.getStringExtra("cat"));
    }

    // Main screen with ads filled: banner, native card, consent asked once then ads initialised.
    @Test
    public void mainScreenLoadsBannerNativeAdAndConsent() {
        MobileAds.setTestFill(true);
        // The consent status goes from 2 before launch to 3 after it, and only then are the ads
        // initialised.
        assertEquals(2, UserMessagingPlatform.getConsentInformation(app).getConsentStatus());
        MainActivity main = launch();
        assertTrue(((ViewGroup) main.findViewById(R.id.adView)).getChildCount() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_view).getVisibility());
        assertEquals("Stand-in ad", headline(main));
        assertEquals(3, UserMessagingPlatform.getConsentInformation(app).getConsentStatus());
        assertTrue(MobileAds.isInitialized());
    }

    // The editor, share and eraser ad cards stay hidden without an ad and show one that arrives.
    @Test
    public void nativeAdCardsShowOnlyWithAnAd() throws Exception {
        launch();
        // The same three screens are built twice, first without and then with ad fill, since the
        // fill set here applies to every screen built afterwards.
        for (boolean fill : new boolean[]{false, true}) {
            MobileAds.setTestFill(fill);
            picture("temp_img_", 300, 300, Color.GREEN);
            Activity[] screens = {
                    Robolectric.buildActivity(DpActivity.class, editorIntent()).setup().get(),
                    Robolectric.buildActivity(ShareImage.class, shareIntent()).setup().get(),
                    Robolectric.buildActivity(Eraser.class, new Intent(app, Eraser.class)
                            .putExtra("image_Uri", app.getCacheDir().getPath())).setup().get()};
            settle();
            // Eraser's ad view is clicked before the check, and for Eraser the card checked is
            // ad_layout rather than card_view.
            screens[2].findViewById(R.id.ad).performClick();
            for (Activity screen : screens) {
                View card = screen.findViewById(screen instanceof Eraser ? R.id.ad_layout : R.id.card_view);
                // The message names the screen and the fill, so a failure shows which pass and
                // screen broke.
                assertEquals(screen + " " + fill, fill, card.getVisibility() == View.VISIBLE);
                assertEquals(fill ? "Stand-in ad" : null, headline(screen));
            }
        }
    }

    // The stand-in's own interstitials show on entering the greeting grid, the editor and the share
    // screen; the greeting grid shows one ad only, so the screens after it show their own.
    @Test
    public void interstitialShowsOnEnteringGreetingsEditorAndShare() throws Exception {
        MobileAds.setTestFill(true);
        launch();
        Intent greetings = new Intent(app, GreetingsGridActivity.class).putExtra("cat", "greetings");
        // The result of this first greeting-grid entry is left unchecked; it only sets up the
        // entries that follow.
        shows(GreetingsGridActivity.class, greetings);
        assertTrue("editor", shows(DpActivity.class, editorIntent()));
        assertTrue("share", shows(ShareImage.class, shareIntent()));
        assertTrue("greetings", shows(GreetingsGridActivity.class, greetings));
        assertTrue("editor after greetings", shows(DpActivity.class, editorIntent()));
        assertTrue("share after greetings", shows(ShareImage.class, shareIntent()));
    }

    /** Enters the screen; true if it showed the unshown interstitial held when it started. */
    static boolean shows(Class<? extends Activity> screen, Intent entry) {
        InterstitialAd held = InterstitialAdLoader.interstitialAd;
        // Reads the ad's shown field by reflection. An ad already shown before entry does not
        // count.
        boolean before = held != null && ReflectionHelpers.<Boolean>getField(held, "shown");
        Robolectric.buildActivity(screen, entry).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // True only if the same ad object held at entry went from unshown to shown; a new ad
        // stored during entry is not counted.
        return held != null && !before && ReflectionHelpers.<Boolean>getField(held, "shown");
    }

    /** Sends the app to the background and back; true if an app-open ad was shown meanwhile. */
    static boolean appOpenAdOnReturn(ActivityController<?> screen) {
        // pause and stop send the screen to the background, and restart and resume bring it back,
        // with queued work run in between.
        screen.pause().stop();
        ShadowLooper.idleMainLooper();
        screen.restart().resume();
        boolean shown = false;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs queued tasks one by one and ORs the flag after each, because the ad may show and
        // close within the queue, leaving isAdShowing false at the end.
        while (!looper.isIdle()) {
            looper.runOneTask();
            shown |= My_Application.isAdShowing;
        }
        settle();
        return shown;
    }

    // The app-open ad shows on return to the front, not when the app sent the user to the gallery.
    @Test
    public void appOpenAdShowsOnReturnUnlessAppSentUserAway() throws Exception {
        MobileAds.setTestFill(true);
        ActivityController<MainActivity> main = launcher();
        assertTrue(appOpenAdOnReturn(main));
        // The editor's own onPause copies its ad state over the flag that its gallery button set.
        ActivityController<DpActivity> editor = Robolectric.buildActivity(DpActivity.class, editorIntent()).setup();
        // Stops the main screen so that only the editor is in front when the gallery button is
        // tapped.
        main.pause().stop();
        settle();
        editor.get().findViewById(R.id.addImageBtn).performClick();
        assertFalse(appOpenAdOnReturn(editor));
    }
}
