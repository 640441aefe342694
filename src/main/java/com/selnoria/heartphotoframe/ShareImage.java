/*
 * Shows a finished photo from the "imageToShare-uri" intent extra and lets the user share it, send
 * it to Facebook or Instagram, or set it as wallpaper. On creation it loads a banner ad and a
 * native ad, and plays a short Lottie overlay. When InterstitialAdLoader holds a ready
 * interstitial, that ad is shown about 2.8 seconds later. The interstitial callbacks, or the
 * branch taken when no ad is ready, then offer a rate dialog until the user has pressed its rate
 * button, a state kept in the "FirstTime" preferences by saveFirstTime and getSavedFirstTime. The
 * interstitialShown flag feeds My_Application.isForeground in onPause and onResume, and onDestroy
 * releases both ads and empties the cache directory.
 */
package com.selnoria.heartphotoframe;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import ads.InterstitialAdLoader;
import ads.NativeAdViewBinder;

import com.airbnb.lottie.LottieAnimationView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ShareImage extends AppCompatActivity {

    /**
     * The activity itself, kept as a Context for the rate dialog and the toasts.
     */
    Context context = this;
    ImageButton facebookButton, wallpaperButton, instagramButton, multipleButton;
    RelativeLayout wallpaperLayout;
    String category;
    /**
     * Used both as the preference key and as the value saved under it. Once the rate button has
     * stored it, getSavedFirstTime returns this same string, and each check of
     * firstTimeKey.equals(getSavedFirstTime()) then skips the rate dialog.
     */
    String firstTimeKey = "IsFirstTimeclicked";

    /**
     * True while an interstitial is showing or has been shown and not yet dismissed; onPause and
     * onResume copy it into My_Application.isForeground.
     */
    boolean interstitialShown = false;
    private AdView adView;
    /**
     * Empties the app's cache directory; any exception thrown during the walk is swallowed, so
     * callers never see a failure.
     */
    public static void clearCache(Context context) {
        try {
            deleteRecursive(context.getCacheDir());
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes depth-first, removing each child of a directory before the directory itself. The
     * walk stops and returns false at the first child that cannot be deleted, leaving the rest in
     * place. Null, or a path that is neither a file nor a directory (for example one that does not
     * exist), returns false without deleting anything.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
            }
            // Only reached once every child was deleted, so the directory is empty at this point.
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        return false;
    }
    /**
     * Does nothing while another package's activity is on top, as reported by
     * isOtherAppInForeground.
     */
    private void shareToFacebook() {
        if (!isOtherAppInForeground(this)) {
            String myImagePath = getIntent().getStringExtra("imageToShare-uri");
            Uri photoUri = Uri.parse(myImagePath);
            try {
                Intent shareIntent = new Intent();
                // Targets the Facebook app by package name; if no activity in that package accepts
                // the intent, startActivity throws and the catch block below takes over.
                shareIntent.setPackage("com.facebook.katana");
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_name));
                String shareBody = "https://play.google.com/store/apps/details?id=" + "com.example.heartphotoframe";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                String shareSub = "Created by " + getResources().getString(R.string.app_name) + " app";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);

                // This second setType replaces the text/plain set above, so the intent goes out as
                // an image share that carries the store link as text.
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);

                startActivity(shareIntent);
            }

            catch (Exception e) {
                e.printStackTrace();
                // Fallback when the direct send fails: opens the web sharer page, with the app's
                // store link as its parameter, in whatever app handles ACTION_VIEW for that
                // address. The extras are the same ones set in the try block.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri
                        .parse("https://www.facebook.com/sharer/sharer.php?u="
                                + "https://play.google.com/store/apps/details?id=" + "com.example.heartphotoframe"));
                shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_name));
                String shareBody = "https://play.google.com/store/apps/details?id=" + "com.example.heartphotoframe";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                String shareSub = "Created by " + getResources().getString(R.string.app_name) + " app";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);

                shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                startActivity(shareIntent);
            }

        }

    }
    /**
     * getLaunchIntentForPackage serves only as an installed check: a null result means Instagram
     * is absent, and the user gets a toast instead of a share.
     */
    public void Instagram(View view) {
        PackageManager manager = getPackageManager();

        Intent intentInstagram = manager.getLaunchIntentForPackage("com.instagram.android");
        if(intentInstagram != null) {
            Intent share =new Intent();
            share.setAction(Intent.ACTION_SEND);

            String path=getIntent().getStringExtra("imageToShare-uri");
            Uri picuri= Uri.parse(path);
            share.setPackage("com.instagram.android");
            share.putExtra(Intent.EXTRA_STREAM,picuri);
            share.setType("image/*");
            // Sends only the image stream, with no text or subject extras.
            startActivity(share);
        }
        else {
            Toast.makeText(context, "Instagram not installed, please try later", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Card that frames the native ad; onCreate hides it, and it becomes visible only once an ad
     * has been placed in it.
     */
    CardView adCard;
    NativeAd nativeAd;
    AdLoader adLoader;
    String adUnitId;


    /**
     * Builds a new AdLoader from adUnitId on each call, so onCreate must set adUnitId and adCard
     * before the first call. The rate dialog's buttons and its cancel listener call this again,
     * each time requesting a fresh ad.
     */
    public void loadNativeAd() {
        adLoader = new AdLoader.Builder(this, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd ad1) {
                        // While the loader still reports loading, the card stays hidden and this
                        // ad is neither shown nor kept.
                        if (adLoader.isLoading()) {
                            adCard.setVisibility(View.INVISIBLE);
                        } else {
                            // Only the newest ad is kept in nativeAd; the earlier one is handed to
                            // destroy() before it is replaced.
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            nativeAd = ad1;

                            // A fresh ad_unified_layout is inflated for each ad and replaces
                            // whatever the placeholder held, so the placeholder holds one ad view
                            // at a time.
                            FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                            NativeAdView adView = (NativeAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_unified_layout, null);

                            if (nativeAd == null) {
                                return;
                            }
                            adCard.setVisibility(View.VISIBLE);
                            // The ad and its inflated view are handed to NativeAdViewBinder before
                            // the view is attached; the NativeAdViewBinder object itself is not
                            // kept.
                            new NativeAdViewBinder(ad1, adView);


                            frameLayout.removeAllViews();
                            frameLayout.addView(adView);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load only hides the card; no retry is scheduled here.
                        adCard.setVisibility(View.INVISIBLE);

                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }



    /**
     * Builds the rate-us dialog from dialogbox_rateus and shows it only while the activity is not
     * finishing. The listeners are attached after show(), and each button ends with cancel()
     * followed by a native ad request.
     */
    public void showRateDialog() {
        final Dialog dialog = new Dialog(context, R.style.Theme_DialogCustom);
        dialog.setContentView(R.layout.dialogbox_rateus);
        Button sugestionBtn = (Button) dialog.findViewById(R.id.suggestions);
        Button RateNowBtn = (Button) dialog.findViewById(R.id.rate_now);
        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.close_view);

        if( !isFinishing()){
            dialog.show();
        }


        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // cancel() also triggers the cancel listener registered at the end of this method,
                // and that listener calls loadNativeAd as well.
                dialog.cancel();
                loadNativeAd();

            }
        });
        //suggestion button code
        sugestionBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Opens the developer's store page only when some network is connected; otherwise
                // a toast asks for a connection. The dialog closes in both cases.
                if(isNetworkConnected()) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/developer?id=SampleStudio")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/developer?id=SampleStudio&hl=en")));
                    }
                }else {
                    Toast.makeText(ShareImage.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
                }

                dialog.cancel();
                loadNativeAd();
            }
        });

        //RateNow button code
        RateNowBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Marks the user as having rated before leaving for the store, so this and later
                // visits no longer offer the dialog.
                saveFirstTime(firstTimeKey);

                try {
                    // The market: scheme opens the store app; if no app handles it,
                    // ActivityNotFoundException sends the user to the web store page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + "com.example.heartphotoframe")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id="
                                    + "com.example.heartphotoframe")));
                }
                dialog.cancel();
                loadNativeAd();

            }
        });
        // Covers cancels that bypass the buttons, such as the back key, and also runs after each
        // button's cancel().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadNativeAd();
            }
        });

    }

    /**
     * Returns null when nothing was ever saved; null never equals firstTimeKey, so the rate dialog
     * stays eligible.
     */
    public String getSavedFirstTime()
    {
        SharedPreferences preferences = getSharedPreferences("FirstTime", Context.MODE_PRIVATE);
        return preferences.getString(firstTimeKey, null);
    }
    /**
     * Stores the argument under firstTimeKey in the private "FirstTime" preferences file; the call
     * in this file passes firstTimeKey itself.
     */
    public void saveFirstTime(String isFirstTime)
    {
        SharedPreferences prefs = getSharedPreferences("FirstTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(firstTimeKey, isFirstTime);
        editor.apply();
        editor.commit();
    }

    /**
     * Asks for the single most recent task and reports true only when its top activity belongs to
     * a different package; an empty list or any exception gives false.
     */
    public boolean isOtherAppInForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED, and false
     * when none is or the service is unavailable. The boxed Boolean it returns is never null.
     */
    public Boolean isNetworkConnected() {
        Boolean value = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();

            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        value = true;
                        break;
                    }
                }
            }

        }
        return value;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The banner loads with a plain request and is destroyed in onDestroy.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Must be set before loadNativeAd, which reads adUnitId when building its loader; the card
        // stays hidden until an ad arrives.
        adUnitId =getResources().getString(R.string.native_ad_share_screen);
        adCard=findViewById(R.id.card_view);

        adCard.setVisibility(View.INVISIBLE);
        loadNativeAd();

        final RelativeLayout fullscreenAd_layout = findViewById(R.id.fullscreenAd_layout);
        final LottieAnimationView animationView = findViewById(R.id.animation_view);
        // Drives the Lottie overlay's progress from 0 to 1 over 3000 ms; the interstitial below is
        // shown at 2800 ms, just before the animation ends.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                animationView.setProgress((Float) animation.getAnimatedValue());
            }
        });

        animator.start();
        try {

            // InterstitialAdLoader.interstitialAd is a static field shared across screens; a
            // non-null value means an ad is ready to show.
            if (InterstitialAdLoader.interstitialAd != null) {
                {
                    fullscreenAd_layout.setVisibility(View.VISIBLE);

                    // After 2800 ms the overlay is hidden and the ad is shown. The content
                    // callback below is registered right away, before show() runs.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            fullscreenAd_layout.setVisibility(View.GONE);
                            InterstitialAdLoader.interstitialAd.show(ShareImage.this);
                            interstitialShown = true;
                        }
                    }, 2800);
                    // The dismissed and failed-to-show callbacks below both hide the overlay, create a new InterstitialAdLoader,
                    // reset interstitialShown and offer the rate dialog if the user has not rated
                    // yet.
                    InterstitialAdLoader.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            fullscreenAd_layout.setVisibility(View.GONE);
                            new InterstitialAdLoader(ShareImage.this);
                            interstitialShown = false;
                            if (!firstTimeKey.equals(getSavedFirstTime())) {

                                // An OutOfMemoryError while building the dialog is printed, and
                                // the screen carries on without the dialog.
                                try {
                                    showRateDialog();
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            fullscreenAd_layout.setVisibility(View.GONE);
                            new InterstitialAdLoader(ShareImage.this);
                            interstitialShown = false;
                            if (!firstTimeKey.equals(getSavedFirstTime())) {

                                try {
                                    showRateDialog();
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            // Clearing the shared static field means later checks of
                            // interstitialAd find no ad until one is stored there again.
                            // interstitialShown stays true until the dismissed or failed callback
                            // resets it.
                            InterstitialAdLoader.interstitialAd = null;
                            new InterstitialAdLoader(ShareImage.this);
                            interstitialShown = true;

                        }
                    });
                }
            }
            else {

                // No ad ready: a new InterstitialAdLoader is created for later screens, and the
                // rate dialog may appear right away.
                interstitialShown = false;
                fullscreenAd_layout.setVisibility(View.GONE);
                new InterstitialAdLoader(ShareImage.this);
                if (!firstTimeKey.equals(getSavedFirstTime())) {

                    try {
                        showRateDialog();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Any error in the ad flow still hides the overlay and offers the rate dialog, but
            // creates no new InterstitialAdLoader.
            interstitialShown = false;
            fullscreenAd_layout.setVisibility(View.GONE);
            if (!firstTimeKey.equals(getSavedFirstTime())) {

                try {
                    showRateDialog();
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                }
            }
        }






        facebookButton = (ImageButton) findViewById(R.id.facebook);
        instagramButton=(ImageButton) findViewById(R.id.instagram);
        wallpaperButton = (ImageButton) findViewById(R.id.wallpaper);
        multipleButton=(ImageButton) findViewById(R.id.multiple);
        wallpaperLayout=(RelativeLayout) findViewById(R.id.rel_setwallpaper);
        LinearLayout prev=(LinearLayout) findViewById(R.id.relPreview);
        SubsamplingScaleImageView imageView = findViewById(R.id.imageView);
        // Each share method reads this extra again instead of reusing photoUri.
        String myImagePath = getIntent().getStringExtra("imageToShare-uri");
        Uri photoUri = Uri.parse(myImagePath);
        category=getIntent().getStringExtra("category");
        // For the "gif" category, the wallpaper button and the still preview are hidden. Any other
        // category shows both and loads the image into the zoomable preview.
        if(category.equals("gif"))
        {
            wallpaperLayout.setVisibility(View.GONE);
            prev.setVisibility(View.GONE);
        }
        else
        {
            wallpaperLayout.setVisibility(View.VISIBLE);
            prev.setVisibility(View.VISIBLE);
            imageView.setImage(ImageSource.uri(photoUri));
        }


        // The image is opened through the ContentResolver and decoded once into a full bitmap,
        // which the wallpaper button reuses.
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(photoUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // All four button listeners are attached only when the stream opened; if openInputStream
        // failed, the buttons have no click handlers.
        if (inputStream != null) {
            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            multipleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareImage(v);
                }
            });

            instagramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Instagram(v);
                }
            });
            wallpaperButton.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View arg0) {
                    // Sets the already decoded bitmap as the system wallpaper; an IOException is
                    // only logged, and no toast appears.
                    WallpaperManager wallManager = WallpaperManager.getInstance(getApplicationContext());
                    try {
                        wallManager.setBitmap(bitmap);
                        Toast.makeText(getApplicationContext(),"Image set into WallPaper",Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToFacebook();
                }
            });

        }

        TextView pathTxt = (TextView) findViewById(R.id.pathTxt);
        // Android 10 and later show a path under Pictures, while older versions show a top-level
        // folder; only the label text changes here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pathTxt.setText("Path->  /Pictures/HeartPhotoFrame");


        } else {

            pathTxt.setText("Path-> /HeartPhotoFrame");

        }




    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        adView.destroy();
        Runtime.getRuntime().gc();
        clearCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }
    @Override
    public void onPause() {
        // Publishes the value of interstitialShown at each pause and resume to the shared
        // My_Application.isForeground.
        My_Application.isForeground = interstitialShown;
        super.onPause();
    }
    @Override
    protected void onResume() {
        My_Application.isForeground = interstitialShown;
        super.onResume();
    }

    /**
     * Generic share through the system chooser; the type is declared as PNG whatever the file
     * actually is.
     */
    public void shareImage(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String myImagePath = getIntent().getStringExtra("imageToShare-uri");
        Uri photoUri = Uri.parse(myImagePath);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
        String shareSub = "Created by " + getResources().getString(R.string.app_name) + " app";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        // Putting EXTRA_TEXT a second time replaces the app name set above, so only the store link
        // is sent as text.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.example.heartphotoframe");
        // setFlags clears any earlier flags and sets read access, then addFlags adds write access,
        // so receivers get both grants for a content Uri.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);



        startActivity(Intent.createChooser(shareIntent, "Ram Navami Photo Frame"));
    }

}
