/*
 * Runs the app's start screen: it goes fullscreen, requests consent information, loads a banner,
 * and loads a native ad into a card that takes the place of the front image. On first launch it
 * seeds default index lists in PreferenceStore, and below API 33 it asks for storage permissions.
 * Taps on the two menu views open the frames or greetings screens once the permissions allow it. A
 * denied write request shows a snackbar that opens the app's settings. A timer started in onResume
 * and stopped in onPause keeps asking for portrait orientation, and onDestroy releases the native
 * ad and empties the cache directory.
 */
package com.selnoria.heartphotoframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import ads.NativeAdViewBinder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import consent.ConsentDebugSettings;
import consent.ConsentForm;
import consent.ConsentInformation;
import consent.ConsentRequestParameters;
import consent.UserMessagingPlatform;

import prefs.PrefKeys;
import prefs.PreferenceStore;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    boolean clicked = false;
    SharedPreferences prefs = null;
    Snackbar permissionSnackbar;
    boolean active = true;
    private AdView adView;
    boolean adShown = false;
    Timer orientationTimer;

    private ConsentForm consentForm;

    /**
     * Returns true at once below API 23 or when the permission is already granted. Otherwise it
     * starts an asynchronous request under the given code and returns false, so the user's answer
     * arrives later in onRequestPermissionsResult.
     */
    private boolean requestReadStoragePermission(int code) {
        boolean flag = Build.VERSION.SDK_INT < 23 || this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        if (!flag) {
            this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, code);
        }

        return flag;
    }

    /**
     * Works like requestReadStoragePermission but for write access; code 51 is the only request
     * code that onRequestPermissionsResult reacts to.
     */
    private boolean requestWriteStoragePermission(int code) {
        boolean flag = Build.VERSION.SDK_INT < 23 || this.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        if (!flag) {
            this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, code);
        }

        return flag;
    }

    /**
     * Any exception from the deletion is swallowed, so a partial or failed cleanup goes
     * unreported; note that the cache directory itself is deleted too, not just its contents.
     */
    public static void clearCacheDir(Context context) {
        try {
            deleteRecursively(context.getCacheDir());
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has entries. It
     * stops at the first failure and returns false, leaving the remaining entries in place, and it
     * also returns false for null or for a path that is neither a file nor a directory.
     */
    public static boolean deleteRecursively(File directory) {
        if (directory != null && directory.isDirectory()) {
            String[] children = directory.list();
            int count = children.length;

            for(int index = 0; index < count; ++index) {
                String child = children[index];
                if (!deleteRecursively(new File(directory, child))) {
                    return false;
                }
            }

            // Every child was removed above, so the directory is empty and can be deleted.
            return directory.delete();
        } else if (directory != null && directory.isFile()) {
            return directory.delete();
        } else {
            return false;
        }
    }

    String category;

    @Override
    public void onBackPressed() {
        // The snackbar is indefinite, so it is dismissed here before the activity finishes;
        // super.onBackPressed is not called.
        if (permissionSnackbar != null) {
            permissionSnackbar.dismiss();
        }

        finish();
    }


    String firstTimeKey = "isFirstTime";
    /**
     * Returns null until saveFirstTimeValue has run once, and onCreate relies on that to detect
     * first launch.
     */
    public String getFirstTimeValue() {
        SharedPreferences sharedPreferences = getSharedPreferences("FirstTime", MODE_PRIVATE);
        return sharedPreferences.getString(firstTimeKey, null);
    }
    /**
     * Writes to the same "FirstTime" preferences file and key that getFirstTimeValue reads.
     */
    public void saveFirstTimeValue(String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("FirstTime", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(firstTimeKey, value);
        editor.apply();
        editor.commit();
    }

    public void forceGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }
    private AdLoader adLoader;

    String adUnitId;

    int screenWidth;
    int screenHeight;
    float screenDensity;
    ImageView frontScreenView;

    /**
     * Builds a loader for the native ad unit read in onCreate. On success it swaps the front image
     * for the ad card, binds the ad with NativeAdViewBinder and places it in the placeholder. On
     * failure it only hides the card.
     */
    public void loadNativeAd() {
        adLoader = (new AdLoader.Builder(this, adUnitId)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                NativeAdView adView;
                // While the loader still reports loading, the delivered ad is not shown and the
                // front image stays visible.
                if (adLoader.isLoading()) {
                    adCardView.setVisibility(View.INVISIBLE);
                    findViewById(R.id.front_screen).setVisibility(View.VISIBLE);
                    return;
                }
                // The previous ad is destroyed before its reference is replaced, so only one
                // loaded ad is held at a time.
                if (MainActivity.this.nativeAd != null) {
                    MainActivity.this.nativeAd.destroy();
                }
                MainActivity.this.nativeAd = nativeAd;
                FrameLayout frameLayout = MainActivity.this.findViewById(R.id.fl_adplaceholder);
                adView = (NativeAdView) MainActivity.this.getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                if (MainActivity.this.nativeAd == null) {
                    System.out.println("Native ad null");
                    return;
                }

                adCardView.setVisibility(View.VISIBLE);
                findViewById(R.id.front_screen).setVisibility(View.INVISIBLE);

                new NativeAdViewBinder(nativeAd, adView);

                // The placeholder is emptied first, so repeated loads never stack more than one ad
                // view.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);


            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                System.out.println("Ad failed to load :" + loadAdError);
                adCardView.setVisibility(View.INVISIBLE);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    NativeAd nativeAd;
    CardView adCardView;


    /**
     * requestWindowFeature must run before setContentView, because Android rejects window features
     * once content is set. The banner ad is requested here without waiting for the consent
     * callback.
     */
    @SuppressLint({"SourceLockedOrientationActivity"})
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_main);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set up ad consent information
        ConsentDebugSettings debugSettings =
                new ConsentDebugSettings.Builder(this)
                        .setDebugGeography(1)
                        .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        // The success callback only continues when a consent form is available, and errors from
        // the update are ignored.
        consentInformation.requestConsentInfoUpdate(this, params, () -> {
            // Load the consent form if one is available
            if (consentInformation.isConsentFormAvailable()) {
                loadConsentAndAds();
            }
        }, formError -> {
        });

        this.adView = this.findViewById(R.id.adView);
        AdRequest adRequest = (new AdRequest.Builder()).build();
        this.adView.loadAd(adRequest);

        adUnitId = getResources().getString(R.string.native_ad);
        // The card stays hidden and the front image stays visible until a native ad actually
        // arrives in loadNativeAd.
        adCardView = findViewById(R.id.card_view);
        adCardView.setVisibility(View.GONE);
        adCardView.setVisibility(View.INVISIBLE);
        findViewById(R.id.front_screen).setVisibility(View.VISIBLE);

        // On a fresh install getFirstTimeValue returns null, so "isFirstTime".equals(null) is
        // false and the defaults are written. On later launches the stored marker matches the key
        // and this block is skipped.
        if (!firstTimeKey.equals(getFirstTimeValue())) {
            saveFirstTimeValue(firstTimeKey);
            // Store the default index lists on first launch
            PreferenceStore editor = new PreferenceStore(this, PrefKeys.FILE_NAME);
            // Each default is a comma-separated string that starts and ends with -1; the other
            // four lists hold only those two -1 entries.
            editor.putString(PrefKeys.FRAME_INDICES_KEY, "-1,0,2,4,5,6,7,14,15,16,17,18,19,20,21,26,27,28,30,32,34,35,36,37,38,42,43,44,45,46,48,50,51,54,57,59,61,62,63,66,68,69,71,-1");
            editor.putString(PrefKeys.SECOND_INDICES_KEY, "-1,-1");
            editor.putString(PrefKeys.THIRD_INDICES_KEY, "-1,-1");
            editor.putString(PrefKeys.FOURTH_INDICES_KEY, "-1,-1");
            editor.putString(PrefKeys.FIFTH_INDICES_KEY, "-1,-1");
        }


        frontScreenView = findViewById(R.id.front_screen);

        adCardView.setVisibility(View.GONE);
        // The return values are ignored here; onClick checks both permissions again before it
        // opens any screen.
        if (Build.VERSION.SDK_INT < 33) {
            this.requestWriteStoragePermission(51);
            this.requestReadStoragePermission(1);
        }

        // Read the display details of Current Screen and store
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenDensity = this.getResources().getDisplayMetrics().density;

        // Replace the VM policy with an empty one
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(policy);
        prefs = this.getSharedPreferences("com.appwallet.NewYearFrames", MODE_PRIVATE);

        // The native ad is requested only when some network reports CONNECTED; without one, the
        // front image stays in place.
        if (isNetworkConnected()) {
            loadNativeAd();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clears active, then destroys the held native ad before the cache directory is emptied.
        active = false;
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        clearCacheDir(this);
        forceGarbageCollection();
    }

    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View view) {
        // From API 33 on, the checks are skipped. Below it, && short-circuits, so read access is
        // only requested once write access is already granted. If either check fails, a request
        // starts and the tap is dropped, so the user has to tap again after granting.
        if (Build.VERSION.SDK_INT >= 33 || this.requestWriteStoragePermission(51) && this.requestReadStoragePermission(1)) {
            Intent intent;
            switch (view.getId()) {
                case R.id.frames:
                    // The category goes into different extras: frames sends "cat_name" along with
                    // frame_type "single", while greetings sends "cat".
                    category = "frames";
                    intent = new Intent(this, DisplayFramesActivity.class);
                    intent.putExtra("frame_type", "single");
                    intent.putExtra("cat_name", category);
                    this.startActivity(intent);
                    break;
                case R.id.greetings:
                    category = "greetings";
                    intent = new Intent(this, GreetingsGridActivity.class);
                    intent.putExtra("cat", category);
                    this.startActivity(intent);
                    break;
            }

            // These flags are set after any tap that passes the permission check, even for a view
            // id the switch does not handle.
            clicked = true;
            active = false;
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request brings empty arrays and is treated as cancelled.
        if (requestCode == 51 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Environment.getExternalStorageDirectory().canWrite();
            } else {
                // LENGTH_INDEFINITE keeps the snackbar up until its action is used or
                // onBackPressed dismisses it.
                permissionSnackbar = Snackbar.make(this.findViewById(android.R.id.content), "App Requires Storage Permissions Please Enable it", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The "package:" URI opens this app's own details page. The flags start it
                        // in a new task and keep it out of the back history and recent screens.
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.setData(Uri.parse("package:" + MainActivity.this.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        MainActivity.this.startActivity(intent);
                    }
                });
                permissionSnackbar.setActionTextColor(Color.RED);
                // snackbar_text is the Material snackbar's message view; its text is recoloured
                // white to contrast with the red action.
                TextView tv = permissionSnackbar.getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.WHITE);
                permissionSnackbar.show();
            }
        }

    }

    @SuppressLint({"SourceLockedOrientationActivity"})
    protected void onResume() {
        super.onResume();

        // The timer runs immediately and then every 200 ms on a background Timer thread. Each
        // onResume schedules a new Timer, and onPause cancels it.
        if (Build.VERSION.SDK_INT >= 27) {
            (orientationTimer = new Timer()).schedule(new TimerTask() {
                public void run() {
                    MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }, 0L, 200L);
        }

    }

    @Override
    protected void onPause() {
        // The null check is needed because the timer is only created on API 27 and above; once
        // cancelled, a timer can't be reused, so onResume builds a new one.
        if (orientationTimer != null) {
            orientationTimer.cancel();
        }
        super.onPause();
    }

    public void privacyPolicy(View view) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://apps.example/privacy.html")));
    }
    /**
     * Returns true for the first network found in the CONNECTED state. It returns false when the
     * connectivity service is missing, no network list exists, or none is connected.
     */
    public Boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo[] netInfo = connMgr.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private ConsentInformation consentInformation;

    /**
     * Loads a consent form and shows it only while the status equals 2. After the form closes, the
     * Mobile Ads SDK is initialized if the status equals 3. The method then calls itself to load a
     * fresh form, so the form keeps reappearing as long as the status stays 2. Load errors are
     * ignored.
     */
    public void loadConsentAndAds() {
        UserMessagingPlatform.loadConsentForm(this,
                formConsent -> {
                    consentForm = formConsent;
                    // consent required
                    if (consentInformation.getConsentStatus() == 2) {
                        formConsent.show(this, formError -> {
                            // consent obtained
                            if (consentInformation.getConsentStatus() == 3) {
                                // Initialize Mobile Ads SDK
                                MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
                                    @Override
                                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                                    }
                                });
                            }
                            loadConsentAndAds();
                        });
                    }
                },
                loadError -> {
                });
    }

}
