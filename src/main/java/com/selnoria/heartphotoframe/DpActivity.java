/*
 * Runs a photo-frame editor: a photo read from temp_img.png, in the directory passed as image_Uri,
 * sits in bottomImage under a frame drawable in topImage, inside rootLayout, where stickers are
 * also added. The photo and frame views take the fitted frame's size. The frame, filter, flip and
 * sticker controls each swap bitmaps in the two image views, and saving draws rootLayout into a
 * bitmap, writes it to the gallery and opens ShareImage with its URI. Filters start from
 * baseBitmap and flips start from normalBitmap, and filterChain is kept so a flip reapplies the
 * current filter. Locked frames come from a comma separated preference string: tapping one offers
 * a rewarded ad, and onUserEarnedReward rewrites that string and rebuilds the frame strip.
 */
package com.selnoria.heartphotoframe;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import filters.FilterChain;
import geometry.Point;
import subfilters.BrightnessFilter;
import subfilters.ColorTintFilter;
import subfilters.ContrastFilter;
import subfilters.OverlayFilter;
import subfilters.SaturationFilter;
import subfilters.ToneCurveFilter;

import ads.InterstitialAdLoader;
import ads.NativeAdViewBinder;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import helpers.EditorState;
import helpers.ImageTouchListener;

import prefs.PrefKeys;
import prefs.PreferenceStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Editor screen that shows a photo with a frame image over it, plus stickers, filters and a flip.
 * The result is saved as a drawing of rootLayout. Frames can be unlocked through a rewarded ad,
 * and this class receives the reward in onUserEarnedReward.
 */
public class DpActivity extends AppCompatActivity implements OnUserEarnedRewardListener {
	/**
	 * True while the photo shows unflipped; the flip button toggles it and a newly picked photo
	 * sets it back to true.
	 */
	Boolean isNormalOrientation=true;
    /**
     * Photo as decoded from temp_img.png at full size; onCreate fits it into scaledBitmap, and
     * onDestroy recycles the two together.
     */
    Bitmap originalBitmap ;
    RelativeLayout rootLayout;
    /**
     * Filter of the last tapped effect button, or null for Filter1 and after a new photo is
     * picked; applyActiveFilter reuses it so a flip keeps the same look.
     */
    FilterChain filterChain = null;
    /**
     * scaledBitmap is the fitted photo first shown in bottomImage; frameBitmap is the fitted
     * current frame, whose size sets the size of rootLayout and of both image views.
     */
    Bitmap scaledBitmap = null, frameBitmap;
    /**
     * selectedFrame is the 1-based frame number used in the drawable name
     * subCategory_selectedFrame, one more than the button id; frameResId holds the last drawable
     * looked up, including the ones looked up while building the sticker grid.
     */
    int selectedFrame, frameResId;
    String category;
    int targetWidth ;
    private ScaleGestureDetector scaleDetector;
    /**
     * Display size in pixels, read in onCreate; with 115 dp taken off the height, these bound
     * every fitted frame and photo.
     */
    int screenWidth, screenHeight;
    /**
     * Effect button carrying the transparent_bg highlight; each filter tap clears it and moves the
     * highlight to the tapped button.
     */
    ImageButton activeFilterButton;
    /**
     * URI returned by the last save, passed on to ShareImage or deleted again by saveImage.
     */
    Uri shareUri;
    /**
     * Row of frame buttons from the layout; populateFrames fills it and adds it to framesScroll,
     * so it is emptied and detached before each rebuild.
     */
    LinearLayout frameContainer;
    ImageButton[] frameButtons;
    /**
     * Tag of the last tapped sticker button, equal to its index, which picks the drawable
     * sticker_<tag>.
     */
    int stickerTag;
    /**
     * Frame button currently holding the transparent_red_bg highlight; it stays null until
     * populateFrames reaches index selectedFrame - 1.
     */
    ImageButton selectedFrameButton;
	/**
	 * Stickers added to rootLayout, in the order kept by onMoveToTop; its size caps how many more
	 * can be added.
	 */
	private ArrayList<View> stickerViews;
    HorizontalScrollView framesScroll, effectsScroll;
    ImageButton selectSuitButton, shareButton, flipButton, photoButton, stickerButton;
    ImageButton[] stickerButtons;
    TextView saveText, effectsText, flipText, framesText, stickerText;
    /**
     * Shows the photo under the frame; its current drawable is what prepareFilterSource and
     * prepareFlipSource redraw.
     */
    ImageView bottomImage;
    /**
     * The activity itself, used where the anonymous listeners need a Context.
     */
    final Context context = this;
    static int lastScreenWidth;

    /**
     * Sticker last put in edit mode; it is static, so it outlives this instance, and each path
     * that opens a panel or saves first takes it out of edit mode.
     */
    public static StickerView2 activeSticker;
    /**
     * Shows the frame over the photo; it is static like activeSticker.
     */
    public static ImageView topImage;
    /**
     * normalBitmap is the unflipped, unfiltered photo and the source of each flip; baseBitmap is
     * the unfiltered photo in the current orientation and the source of each filter;
     * unfilteredBitmap is the ARGB_8888 copy of baseBitmap drawn on each filter tap;
     * filteredBitmap is the flip source with the active filter applied.
     */
    Bitmap normalBitmap, filteredBitmap, unfilteredBitmap, baseBitmap;
    /**
     * Exit confirmation, shown by the back button and hidden by either of its two buttons.
     */
    RelativeLayout exitLayout;
    Button yesButton, noButton;
    /**
     * Shown while saveImage captures and saves; the delayed runnable dismisses it.
     */
    ProgressDialog progressDialog;
   
    /**
     * Size of the decoded photo before fitting; its centre seeds focusX and focusY.
     */
    private int imageWidth, imageHeight;
    /**
     * Main-thread handler that delays the capture in saveImage.
     */
    Handler handler = new Handler();

    /**
     * Panel holding the sticker picker; most taps outside it hide it and return the sticker button
     * to white.
     */
    RelativeLayout stickerGrid;
    ScrollView stickerScroll;

    boolean isFirstLoad = true;
    /**
     * flipSourceBitmap is the ARGB_8888 copy of normalBitmap drawn on each flip; screenshotBitmap
     * is the last capture; pickedBitmap is the fitted photo from the gallery.
     */
    Bitmap flipSourceBitmap,screenshotBitmap,pickedBitmap;

    /**
     * Preference store named PrefKeys.PREFS_NAME, holding the locked-frame list under FRAMES_KEY.
     */
    PreferenceStore prefsHelper;
    private Matrix m = new Matrix();
    private float scale = 1f;
    private float translateX = 0f;
    private float focusX = 0f;
    private float focusY = 0F;
    private int alpha = 0xFF;

    // comma separated ids of the frames that are still locked
    String lockedFrames="";
    /**
     * Scratch flag shared by frameClickListener and populateFrames. Each scan of lockedFrames
     * sets it on a match, and the locked branch resets it to false before the next scan.
     */
    boolean frameLocked = false;

    //for density
    float density = 0;

    //for adshowing
    boolean adShown=false;
    /**
     * Loader built in loadNativeAd; its isLoading state decides whether a delivered native ad is
     * shown.
     */
    AdLoader nativeAdLoader;
    /**
     * Native ad currently bound into the placeholder; the one it replaces is destroyed first.
     */
    NativeAd nativeAd;
    String nativeAdId;
    /**
     * Card around the native ad placeholder, hidden until an ad is bound and hidden again when a
     * load fails.
     */
    CardView adCardView;
    String unusedText = "";
    /**
     * Rewarded ads from two ad units; showRewardedAd tries the first, then the second, and each
     * stays null until its load succeeds.
     */
    RewardedAd rewardedAd1;
    RewardedAd rewardedAd2;
    /**
     * Shared by both buttons of the unlock dialog; onCreate sets it at its end, before any frame
     * tap can reach it.
     */
    DialogInterface.OnClickListener dialogListener;
    /**
     * Adds the tapped sticker while fewer than nine are on the image: with 8 present the size
     * check passes and a ninth is added, while with 9 present the toast shows instead.
     */
    View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(stickerViews.size() > 8){
                Toast.makeText(context, "Please remove some stickers to add more", Toast.LENGTH_SHORT).show();
            }
            else{
                addSticker( view);
            }
            // The picker closes and its button returns to white whether or not a sticker was
            // added.
            stickerGrid.setVisibility(View.INVISIBLE);
            stickerText.setTextColor(Color.WHITE);
            stickerButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
    };
    /**
     * Handles a tap on a frame button: a locked id opens the rewarded-ad dialog, and any other id
     * becomes the shown frame and resizes the editing area to fit it.
     */
    View.OnClickListener frameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ImageButton clickedButton = (ImageButton) view;
            int id = clickedButton.getId();

            // Ids are 0-based and drawable names 1-based, so button id 4 gives selectedFrame 5 and
            // the drawable <subCategory>_5.
            selectedFrame = id+1;

            // a frame whose id is in the list is locked
            String[] lockedEntries = lockedFrames.split(",");
            int[] lockedIds = new int[lockedEntries.length];
            // Linear scan of the parsed list; the break stops at the first match and leaves
            // frameLocked true for the branch below.
            for(int i=0; i<lockedEntries.length; i++){
                lockedIds[i] = Integer.parseInt(lockedEntries[i]);
                if(id == lockedIds[i]){
                    frameLocked = true;
                    break;
                }
            }
            if(frameLocked == false) {
                // The highlight moves from the previous button, if there is one, to the tapped
                // one.
                if (selectedFrameButton != null) {
                    selectedFrameButton.setBackgroundResource(0);
                }
                selectedFrameButton = clickedButton;
                clickedButton.setBackgroundResource(R.drawable.transparent_red_bg);

                // getIdentifier returns 0 when no drawable has that name.
                frameResId = getResources().getIdentifier(subCategory + "_" + selectedFrame, "drawable", getPackageName());
                try {
                    frameBitmap = BitmapFactory.decodeResource(getResources(), frameResId);
                    // The frame is fitted into the screen width and the height less 115 dp, the
                    // bottom bar as computed in onActivityResult.
                    frameBitmap = scaleBitmapToFit(frameBitmap, screenWidth, (int) (screenHeight - (115 * density)));

                    // scaleBitmapToFit returns null when scaling runs out of memory; Glide then
                    // loads the resource directly and the layout keeps its old size.
                    if (frameBitmap == null) {
                        Glide.with(DpActivity.this).load(frameResId).into(topImage);
                    } else {
                        // rootLayout, the photo and the frame all take the fitted frame's size, so
                        // the photo lies exactly under the frame and the saved capture is
                        // frame-sized; EditorState receives the same size.
                        rootLayout.getLayoutParams().width = frameBitmap.getWidth();
                        rootLayout.getLayoutParams().height = frameBitmap.getHeight();
                        bottomImage.getLayoutParams().width = frameBitmap.getWidth();
                        bottomImage.getLayoutParams().height = frameBitmap.getHeight();
                        topImage.getLayoutParams().width = frameBitmap.getWidth();
                        topImage.getLayoutParams().height = frameBitmap.getHeight();
                        EditorState.frameWidth = frameBitmap.getWidth();
                        EditorState.frameHeight = frameBitmap.getHeight();

                        Glide.with(DpActivity.this).load(frameBitmap).into(topImage);
                    }
                } catch (OutOfMemoryError e) {
                    Glide.with(DpActivity.this).load(frameResId).into(topImage);
                }
            }
            else{

                // The dialog's OK button goes through dialogListener to showRewardedAd; CANCEL
                // closes the dialog and does nothing more.
                AlertDialog.Builder builder = new AlertDialog.Builder(DpActivity.this);
                builder.setTitle("Unlock with Video Ad");
                builder.setMessage("To Unlock and use this Frame for Life-Time, you need to watch only one Video Ad.");

                builder.setPositiveButton("OK", dialogListener);
                builder.setNegativeButton("CANCEL", dialogListener);
                builder.show();
                // selectedFrame already points at the locked frame, so the reward callback
                // onUserEarnedReward unlocks this one.
                frameLocked = false;

                System.out.println("Sq value : "+lockedFrames);
            }
        }
    };
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("LongLogTag")
        public boolean onTouch(View view, MotionEvent event) {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            // Touches handled here close the sticker picker, return its button to white and take
            // the active sticker out of edit mode.
            stickerGrid.setVisibility(View.INVISIBLE);
            stickerText.setTextColor(Color.WHITE);
            stickerButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            scaleDetector.onTouchEvent(event);
            // no gesture handler is ever set, so this listener always fails here
            throw null;
        }
    };
    /**
     * Builds a sticker from the drawable sticker_<tag> of the tapped button, wires its remove,
     * select and move-to-top callbacks, adds it above everything else in rootLayout and makes it
     * the active sticker.
     */
    private void addSticker(View view){
        StickerView2 sticker = new StickerView2(getApplicationContext());
        // populateStickers set the tag to the button's index, so tag 3 loads sticker_3.
        stickerTag = (int) ((ImageButton) view).getTag();
        String res = "sticker_"+stickerTag;
        int resourceId = context.getResources().getIdentifier(res, "drawable", context.getPackageName());
        // The sticker takes a Bitmap, which is read from the drawable as a BitmapDrawable.
        Bitmap bitmap1 = ((BitmapDrawable)getResources().getDrawable(resourceId)).getBitmap();
        sticker.setBitmap(bitmap1);
        sticker.setOperationListener(new StickerView2.OperationListener() {
            @Override
            public void onRemove() {
                // Removing drops the sticker from both the list and the layout, which frees a slot
                // under the nine-sticker cap.
                stickerViews.remove(sticker);
                rootLayout.removeView(sticker);
                stickerGrid.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSelect(StickerView2 sticker) {
                // The previous active sticker leaves edit mode before the selected one enters it,
                // so one sticker at a time is in edit mode.
                activeSticker.setInEdit(false);
                activeSticker = sticker;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onMoveToTop(StickerView2 sticker) {
                // Moves the sticker to the end of stickerViews, and a sticker that is already last
                // returns early; only the list order changes in this method. Example: with [a, b,
                // c], moving a gives [b, c, a].
                int position = stickerViews.indexOf(sticker);
                if (position == stickerViews.size() - 1) {
                    return;
                }
                StickerView2 sticker2 = (StickerView2) stickerViews.remove(position);
                stickerViews.add(stickerViews.size(), sticker2);
            }
        });
        // MATCH_PARENT lets the sticker cover the whole frame area, and adding it last draws it
        // above the frame image.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(sticker, layoutParams);
        rootLayout.setGravity(RelativeLayout.CENTER_IN_PARENT);
        stickerViews.add(sticker);
        selectSticker(sticker);
    }
    /**
     * Hands edit mode to the given sticker, first taking it away from the previous one if there
     * was one.
     */
    private void selectSticker(StickerView2 sticker) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = sticker;
        activeSticker.setInEdit(true);
    }
    // Clear the cache to free up space
    public static void clearCache(Context context) {
        try {
            // Any exception is ignored, so a partial delete of the cache directory goes
            // unreported.
            File cacheDir = context.getCacheDir();
            deleteRecursive(cacheDir);
        } catch (Exception e) {
        }
    }
    /**
     * Deletes files and directories depth first, since a directory can only be deleted once it is
     * empty. It returns false at the first failed child, leaving later children in place, and
     * returns false for null or for a path that is neither a file nor a directory.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    static {
        // Loads the native library NativeImageProcessor once, when the class initialises.
        System.loadLibrary("NativeImageProcessor");
    }
    /**
     * Mirrors a bitmap: option 1 negates the y scale (top to bottom), option 2 negates x (left to
     * right), and any other option returns null. The matrix covers the whole source, so the result
     * keeps the same width and height; filter true samples it smoothly.
     */
    public static Bitmap flipBitmap(Bitmap source, int option) {
        Matrix matrix = new Matrix();
        if (option == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (option == 2) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    String subCategory;
    /**
     * True when any network that the ConnectivityManager reports is in the CONNECTED state; false
     * when none is, or when the service or the list is missing.
     */
    public Boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return Boolean.TRUE;
                    }
                }
            }
        }
        return Boolean.FALSE;
    }
    /**
     * Compares the package of the top activity in the most recent running task with this app's
     * package and returns true only when they differ; any exception yields false.
     */
    public boolean isOtherAppOnTop(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            // An empty task list counts as this app being on top.
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                String currentPackageName = context.getPackageName();
                if (!topActivity.getPackageName().equals(currentPackageName)) {
                    // There is something else on top
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    // Load the first rewarded ad
    private void loadRewardedAd1() {
        // Requests a rewarded ad for the unit rewarded_interstitial1_id; on success the ad is
        // stored in rewardedAd1 with callbacks that only log, and on failure the previous value
        // stays in place.
        RewardedAd.load(
                this,
                getResources().getString(R.string.rewarded_interstitial1_id),
                new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("TAG--", "onAdFailedToLoad");
                    }
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd1 = ad;
                        rewardedAd1.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.i("TAG--", "onAdDismissedFullScreenContent");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.i("TAG--", "onAdFailedToShowFullScreenContent");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.i("TAG--", "onAdShowedFullScreenContent");
                            }
                        });
                    }
                });
    }
    private void loadRewardedAd2() {
        // Same as loadRewardedAd1 for the second ad unit, storing into rewardedAd2 and logging
        // under TAG--2.
        RewardedAd.load(
                this,
                getResources().getString(R.string.rewarded_interstitial2_id),
                new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("TAG--2", "onAdFailedToLoad");
                    }
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd2 = ad;
                        rewardedAd2.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.i("TAG--2", "onAdDismissedFullScreenContent");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.i("TAG--2", "onAdFailedToShowFullScreenContent");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.i("TAG--2", "onAdShowedFullScreenContent");
                            }
                        });
                    }
                });
    }
    public void loadNativeAd() {

        // Builds a native ad loader for nativeAdId and starts one request. An ad that arrives
        // while the loader is still loading hides the card; otherwise the old ad is destroyed, and
        // the new one is bound into an inflated ad_unified_layout and swapped into the
        // fl_adplaceholder frame.
        nativeAdLoader = new AdLoader.Builder(this, nativeAdId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nAd) {
                        if (nativeAdLoader.isLoading()) {
                            adCardView.setVisibility(View.INVISIBLE);
                        } else {
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            nativeAd = nAd;

                            FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);

                            if (nativeAd != null) {
                                adCardView.setVisibility(View.VISIBLE);

                                // NativeAdViewBinder does its work in its constructor, so the new
                                // object is not kept.
                                new NativeAdViewBinder(nAd, adView);
                                // Emptying the placeholder first keeps only one ad view in it.
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                            }
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        adCardView.setVisibility(View.INVISIBLE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();
        nativeAdLoader.loadAd(new AdRequest.Builder().build());

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the screen in a fixed order: native ad, locked-frame list, view lookups,
        // interstitial, photo and frame bitmaps, frame and sticker strips, then button listeners
        // and rewarded ads. It finishes early when the photo cannot be read or when the photo or
        // frame cannot be fitted.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dp);


        //Native Ad
        nativeAdId = getResources().getString(R.string.native_ad);
        adCardView = (CardView) findViewById(R.id.card_view);
        // The card stays hidden until a native ad is bound.
        adCardView.setVisibility(View.INVISIBLE);
        loadNativeAd();

        prefsHelper = new PreferenceStore(this, PrefKeys.PREFS_NAME);

        // The locked-frame list persists between launches, and onUserEarnedReward writes it back
        // after each unlock.
        lockedFrames = prefsHelper.getString(PrefKeys.FRAMES_KEY, "");


        selectSuitButton = (ImageButton) findViewById(R.id.selectsuitbutton);
        shareButton = (ImageButton) findViewById(R.id.shareimagebutton);
        flipButton = (ImageButton) findViewById(R.id.flipview);
        photoButton = (ImageButton) findViewById(R.id.Photo);
        saveText = (TextView) findViewById(R.id.save_text);
        effectsText = (TextView) findViewById(R.id.effects_text);
        flipText = (TextView) findViewById(R.id.flip_text);
        framesText = (TextView) findViewById(R.id.frames_text);

        topImage = (ImageView) findViewById(R.id.top);
        bottomImage = (ImageView) findViewById(R.id.bottom);

        framesScroll = (HorizontalScrollView) findViewById(R.id.scrollViewImages_frames);
        effectsScroll = (HorizontalScrollView) findViewById(R.id.effectsScroll);
        rootLayout = (RelativeLayout) findViewById(R.id.rootRelative);
        stickerButton = (ImageButton) findViewById(R.id.sticker);
        stickerText = (TextView) findViewById(R.id.sticker_text);
        stickerScroll = (ScrollView) findViewById(R.id.scrollView_stickers);
        stickerGrid = (RelativeLayout) findViewById(R.id.rel_grid);

        frameContainer = (LinearLayout) findViewById(R.id.linear_images);

        noButton = (Button) findViewById(R.id.no);
        yesButton = (Button) findViewById(R.id.yes);
        exitLayout = (RelativeLayout) findViewById(R.id.exit_layout);

        stickerViews = new ArrayList<View>();

        activeFilterButton = (ImageButton) findViewById(R.id.Filter1);
        activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);

        //Ad content
        RelativeLayout fullscreenAd = findViewById(R.id.fullscreenAd_layout);
        LottieAnimationView animationView = findViewById(R.id.animation_view);

        // Drives the Lottie animation's progress from 0 to 1 over 10 seconds; it plays on the
        // overlay while the interstitial waits.
        ValueAnimator va = ValueAnimator.ofFloat(0,1).setDuration(10000);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationView.setProgress((float)animation.getAnimatedValue());
            }
        });
        va.start();

        //Full Screen Ad
        try{
            // With an interstitial already loaded, the overlay shows for 2.8 seconds and then the
            // ad is shown; adShown tracks whether the ad is on screen and feeds
            // My_Application.isForeground in onPause and onResume.
            if (InterstitialAdLoader.interstitialAd != null) {
                fullscreenAd.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fullscreenAd.setVisibility(View.GONE);
                        InterstitialAdLoader.interstitialAd.show(DpActivity.this);
                        adShown = true;
                    }
                }, 2800);
                // Whether the ad closes, fails or shows, the overlay goes away and a new
                // InterstitialAdLoader is created to load the next ad; showing also clears the
                // static ad so it is not shown a second time.
                InterstitialAdLoader.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();

                        fullscreenAd.setVisibility(View.GONE);

                        new InterstitialAdLoader(DpActivity.this);
                        adShown = false;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        fullscreenAd.setVisibility(View.GONE);

                        new InterstitialAdLoader(DpActivity.this);
                        adShown = false;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();

                        InterstitialAdLoader.interstitialAd = null;
                        new InterstitialAdLoader(DpActivity.this);
                        adShown = true;
                    }
                });

            } else {
                // With no loaded ad, the overlay is hidden and a load starts for later.
                adShown = false;
                fullscreenAd.setVisibility(View.GONE);
                new InterstitialAdLoader(this);
            }
        }catch (Exception e){
            // Any exception hides the overlay and leaves adShown false.
            adShown = false;
            fullscreenAd.setVisibility(View.GONE);
        }

        findViewById(R.id.addImageBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery(view);
            }
        });
        EditorState.editorOpened = true;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Density converts the 115 dp bottom bar to pixels: at density 3 it takes 345 px off the
        // height.
        density =displayMetrics.density;


        category = getIntent().getStringExtra("category");
        subCategory = getIntent().getStringExtra("sub_cat_name");
        // position is the 1-based frame number; the intent must carry extras, or getExtras()
        // returns null here.
        selectedFrame = getIntent().getExtras().getInt("position");

        String uri = getIntent().getStringExtra("image_Uri");
        System.out.println("####@@@ 3"+uri);


        try {
            // image_Uri is used as the path of a directory that holds temp_img.png, not as a URI.
            File photoFile = new File(uri,"temp_img.png");
            FileInputStream imageStream = new FileInputStream(photoFile);
            originalBitmap = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
            baseBitmap = originalBitmap;
        } catch (IOException e) {
            // An unreadable file ends the activity before any view is filled.
            e.printStackTrace();
            finish();
            return;
        }

        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();
        scaledBitmap = originalBitmap;

        // Example: a 2000 x 1500 photo on a 1080 x 2340 screen at density 3 is fitted into 1080 x
        // 1995; the width ratio 0.54 is smaller than 1.33, so the result is 1080 x 810.
        scaledBitmap = scaleBitmapToFit(scaledBitmap, screenWidth, (int) (screenHeight - (115 * density)));
        if (scaledBitmap == null) {
            finish();
            return;
        }


        // Loads the frame the intent asked for, fitted within the same bounds as the photo.
        frameResId = getResources().getIdentifier(subCategory + "_" + selectedFrame, "drawable", getPackageName());
        frameBitmap = BitmapFactory.decodeResource(getResources(), frameResId);
        frameBitmap = scaleBitmapToFit(frameBitmap, screenWidth, (int) (screenHeight - (115 * density)));

        // Without a fitted frame there is nothing to size the editing area by, so the activity
        // ends.
        if (frameBitmap == null) {
            finish();
            return;
        }
        else{
            rootLayout.getLayoutParams().width = frameBitmap.getWidth();
            rootLayout.getLayoutParams().height = frameBitmap.getHeight();
            bottomImage.getLayoutParams().width = frameBitmap.getWidth();
            bottomImage.getLayoutParams().height = frameBitmap.getHeight();
            topImage.getLayoutParams().width = frameBitmap.getWidth();
            topImage.getLayoutParams().height = frameBitmap.getHeight();
            EditorState.frameWidth = frameBitmap.getWidth();
            EditorState.frameHeight = frameBitmap.getHeight();
        }

        bottomImage.setImageBitmap(scaledBitmap);
        topImage.setImageBitmap(frameBitmap);

        // The fitted photo starts out as both the flip source and the filter source.
        normalBitmap = baseBitmap = scaledBitmap;

        // The frames panel starts open, so its button and label start highlighted.
        selectSuitButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
        framesText.setTextColor(getResources().getColor(R.color.selected_color));

        System.out.print("rel width " + rootLayout.getWidth() + " rel height " + rootLayout.getHeight());

        // Focus starts at the centre of the unfitted photo.
        focusX = imageWidth / 2f;
        focusY = imageHeight / 2f;

        bottomImage.setOnTouchListener(new ImageTouchListener());

        lastScreenWidth = screenWidth;

        effectsScroll.setVisibility(View.INVISIBLE);
        framesScroll.setVisibility(View.VISIBLE);
        // Each strip is emptied before it is filled, so no earlier views remain.
        framesScroll.removeAllViews();
        // Builds 72 frame buttons and 28 sticker buttons; the drawables <subCategory>_1 to _72 and
        // sticker_0 to sticker_27 are looked up by name.
        populateFrames(72);
        stickerScroll.removeAllViews();
        populateStickers(28);

        // Toggles the frames strip after closing the effects strip and the sticker picker;
        // resetButtonTints clears every highlight, so only a panel being reopened gets its
        // highlight back.
        selectSuitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetButtonTints();
                effectsScroll.setVisibility(View.INVISIBLE);
                stickerGrid.setVisibility(View.INVISIBLE);
                if(activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                if (framesScroll.getVisibility() == View.INVISIBLE)
                {
                    framesScroll.setVisibility(View.VISIBLE);
                    selectSuitButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                    framesText.setTextColor(getResources().getColor(R.color.selected_color));
                }
                else
                {
                    framesScroll.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Same toggle pattern, for the effects strip.
        photoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                resetButtonTints();
                framesScroll.setVisibility(View.INVISIBLE);
                stickerGrid.setVisibility(View.INVISIBLE);
                if(activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                if (effectsScroll.getVisibility() == View.INVISIBLE) {
                    effectsScroll.setVisibility(View.VISIBLE);
                    photoButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                    effectsText.setTextColor(getResources().getColor(R.color.selected_color));
                } else {
                    effectsScroll.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Mirrors the photo left to right while keeping the active filter; the button stays tinted
        // for 300 ms as tap feedback.
        flipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                flipButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                flipText.setTextColor(getResources().getColor(R.color.selected_color));
                if(activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                stickerGrid.setVisibility(View.INVISIBLE);
                stickerText.setTextColor(Color.WHITE);
                stickerButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        flipButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        flipText.setTextColor(Color.WHITE);
                    }
                }, 300);


                // Nothing is flipped while bottomImage has no drawable.
                if (bottomImage.getDrawable() == null)
                    return;
                if (isNormalOrientation) {

                    isNormalOrientation = false;
                    // prepareFlipSource has to run first: it rebuilds filteredBitmap from
                    // normalBitmap with the current filter, and that bitmap is then mirrored for
                    // display.
                    prepareFlipSource();
                    // baseBitmap becomes the mirrored unfiltered photo, so a filter tapped after
                    // flipping starts from the flipped photo.
                    baseBitmap = flipBitmap(normalBitmap, 2);
                    Bitmap bitmap = flipBitmap(filteredBitmap, 2);
                    bottomImage.setImageBitmap(bitmap);
                    flipButton.setImageResource(R.drawable.flip_2);
                } else {
                    isNormalOrientation = true;
                    prepareFlipSource();
                    // Back in normal orientation, filters start from normalBitmap again and the
                    // unmirrored filtered copy is shown.
                    baseBitmap = normalBitmap;
                    bottomImage.setImageBitmap(filteredBitmap);
                    flipButton.setImageResource(R.drawable.flip_1);
                }
            }
        });

        // Toggles the sticker picker after closing the frames and effects strips.
        stickerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                resetButtonTints();
                framesScroll.setVisibility(View.INVISIBLE);
                effectsScroll.setVisibility(View.INVISIBLE);
                if (stickerGrid.getVisibility() == View.INVISIBLE) {
                    stickerGrid.setVisibility(View.VISIBLE);
                    stickerText.setTextColor(getResources().getColor(R.color.selected_color));
                    stickerButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                } else {
                    stickerGrid.setVisibility(View.INVISIBLE);
                    stickerText.setTextColor(Color.WHITE);
                    stickerButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }
            }
        });

        // No only hides the exit confirmation; yes hides it and finishes the activity.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
                finish();
            }
        });

        // Both rewarded ads start loading once the ads SDK has initialised.
        MobileAds.initialize(this,new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadRewardedAd1();
                loadRewardedAd2();
            }
        });

        // Only the positive button goes on to show an ad.
        dialogListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    showRewardedAd();
                }
            }
        };
    }
    // Show the rewarded ad with checks
    private void showRewardedAd() {
        // With a network connection, it starts fresh loads of both rewarded ads and shows
        // whichever one is already loaded, the first before the second, with this activity as the
        // reward listener. Nothing is shown while another app's activity is on top. With neither
        // ad loaded, a toast asks the user to try later and both loads start again.
        if (isNetworkConnected()==true) {
            // These loads complete later, so the show below uses an ad held from an earlier load.
            loadRewardedAd1();
            loadRewardedAd2();
            if (rewardedAd1 != null) {
                if (isOtherAppOnTop(this)) {
                    return;
                }
                rewardedAd1.show(this, this);
            } else if (rewardedAd2 != null) {
                if (isOtherAppOnTop(this)) {
                    return;
                }
                rewardedAd2.show(this, this);
            } else {
                Toast.makeText(this, "There is no ad, Please try later", Toast.LENGTH_LONG).show();
                loadRewardedAd1();
                loadRewardedAd2();
            }
        } else {
            // Show an error message indicating no internet connection
            Toast.makeText(this, "Please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    // Called when the user has earned the reward: unlocks the selected frame
    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        Toast.makeText(DpActivity.this, "Frame Unlocked.", Toast.LENGTH_SHORT).show();
        // The frame's id, selectedFrame - 1, is replaced by -1, which no button id matches because
        // ids start at 0: selectedFrame 8 turns ,7, into ,-1,. The match needs a comma on both
        // sides of the id.
        lockedFrames = lockedFrames.replace("," + (selectedFrame - 1) + ",", ",-1,");
        System.out.println("Sq value : " + lockedFrames);
        // Stored so the frame stays unlocked on later launches.
        prefsHelper.putString(PrefKeys.FRAMES_KEY, lockedFrames);

        // Loads and shows the newly unlocked frame, in the same way a tap on an unlocked button
        // does.
        frameResId = getResources().getIdentifier(subCategory + "_" + selectedFrame, "drawable", getPackageName());
        frameBitmap = BitmapFactory.decodeResource(getResources(), frameResId);
        frameBitmap = scaleBitmapToFit(frameBitmap, screenWidth, (int) (screenHeight - (115 * density)));

        if (frameBitmap == null) {
            // A failed fit falls back to Glide without resizing the layout.
            Glide.with(DpActivity.this).load(frameResId).into(topImage);
        } else {
            // The photo, the frame and the saved capture share the unlocked frame's rectangle, as
            // when an unlocked frame is tapped.
            rootLayout.getLayoutParams().width = frameBitmap.getWidth();
            rootLayout.getLayoutParams().height = frameBitmap.getHeight();
            bottomImage.getLayoutParams().width = frameBitmap.getWidth();
            bottomImage.getLayoutParams().height = frameBitmap.getHeight();
            topImage.getLayoutParams().width = frameBitmap.getWidth();
            topImage.getLayoutParams().height = frameBitmap.getHeight();
            EditorState.frameWidth = frameBitmap.getWidth();
            EditorState.frameHeight = frameBitmap.getHeight();
            topImage.setImageBitmap(frameBitmap);
        }

        // Both containers are emptied before the strip is rebuilt, so the lock icon leaves the
        // unlocked frame and frameContainer can be added to framesScroll again.
        frameContainer.removeAllViews();
        framesScroll.removeAllViews();
        populateFrames(72);
    }

    /**
     * Shows baseBitmap, then draws that drawable into a new ARGB_8888 bitmap of its intrinsic
     * size. Each filter therefore starts from a fresh unfiltered copy in the current orientation,
     * never from an image that is already filtered.
     */
    public void prepareFilterSource() {
        bottomImage.setImageBitmap(baseBitmap);
        Drawable drawable = bottomImage.getDrawable();
        unfilteredBitmap = Bitmap.createBitmap(drawable
                .getIntrinsicWidth(), drawable
                .getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(unfilteredBitmap);
        drawable.draw(canvas);

    }

    /**
     * Click handler for the effect buttons, chosen by view id. Each case rebuilds
     * unfilteredBitmap, stores a new FilterChain with one filter (or null for Filter1), shows the
     * result and moves the highlight; a later flip reapplies the stored chain.
     */
    public void applyFilter(View v) {

        switch (v.getId()) {
            case R.id.Filter1 : {

                prepareFilterSource();
                // Filter1 clears the chain, so flips afterwards show the plain photo.
                filterChain = null;
                bottomImage.setImageBitmap(unfilteredBitmap);

                // Clearing the old button's background before reassigning it keeps a single effect
                // button highlighted.
                activeFilterButton.setBackgroundColor(0);


                activeFilterButton = (ImageButton) findViewById(R.id.Filter1);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter2 : {

                prepareFilterSource();
                filterChain = new FilterChain();
                // The ColorTintFilter arguments are passed as given; cases 2, 3, 6 to 14, 17 and
                // 18 differ only in these values.
                filterChain.addFilter(new ColorTintFilter(100, 0.7f, 0f, 1f));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);
                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter2);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);

            }
            break;

            case R.id.Filter3 : {

                prepareFilterSource();
                filterChain = new FilterChain();
                filterChain.addFilter(new ColorTintFilter(100, 0.2f, 0.2f, 0.0f));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);
                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter3);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter4 : {

                prepareFilterSource();
                filterChain = new FilterChain();
                // Filter4 and Filter5 use a single contrast or brightness filter in place of a
                // tint.
                filterChain.addFilter(new ContrastFilter(1.2f));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);
                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter4);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter5 : {
                prepareFilterSource();
                filterChain = new FilterChain();
                filterChain.addFilter(new BrightnessFilter(30));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);

                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter5);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter6: {
                prepareFilterSource();
                filterChain = new FilterChain();
                filterChain.addFilter(new ColorTintFilter(100, 0.0f,0.4f,1.0f));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);
                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter6);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;



            case R.id.Filter7 : {

                prepareFilterSource();
                filterChain = new FilterChain();
                filterChain.addFilter(new ColorTintFilter(100, 0.5f, 0.5f, 0.5f));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);
                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter7);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter8 : {
                prepareFilterSource();
                filterChain = new FilterChain();
                filterChain.addFilter(new ColorTintFilter(100, 0.1f, 1.0f, 0.8f));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);

                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter8);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter9 : {
                prepareFilterSource();
                filterChain = new FilterChain();
                filterChain.addFilter(new ColorTintFilter(100, 0.3f, 0.5f, 0.0f));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);

                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter9);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter10 : {
                prepareFilterSource();
                filterChain = new FilterChain();
                filterChain.addFilter(new ColorTintFilter(100, 0.8f, 0.0f, 0.5f));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);
                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter10);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter11 : {
                prepareFilterSource();
                filterChain = new FilterChain();
                filterChain.addFilter(new ColorTintFilter(100, 1f, 0.5f, 0f));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);
                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter11);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter12 : {
                prepareFilterSource();
                filterChain = new FilterChain();
                filterChain.addFilter(new ColorTintFilter(100, 0.0f, 0f, 1f));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);
                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter12);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter13 : {
                prepareFilterSource();
                filterChain = new FilterChain();
                filterChain.addFilter(new ColorTintFilter(100, 1.0f, 0.5f, 0f));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);
                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter13);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter14 : {
                prepareFilterSource();
                filterChain = new FilterChain();
                filterChain.addFilter(new ColorTintFilter(100, 0.3f, 0.0f, 0.8f));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);
                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter14);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter15 : {
                prepareFilterSource();
                filterChain = new FilterChain();
                // OverlayFilter receives the application context along with its value.
                filterChain.addFilter(new OverlayFilter(getApplicationContext(), 200));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);
                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter15);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter16 : {
                prepareFilterSource();
                filterChain = new FilterChain();
                // The tone curve runs through (0,0), (100,159) and (255,255) on its first
                // argument, with the other three left null, so input 100 maps to 159; Filter19
                // maps it to 200 instead.
                Point[] points = new Point[3];
                points[0] = new Point(0, 0);
                points[1] = new Point(100, 159);
                points[2] = new Point(255, 255);
                filterChain.addFilter(new ToneCurveFilter(points,null ,null ,null) );

                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);
                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter16);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter17 : {
                prepareFilterSource();
                filterChain = new FilterChain();
                filterChain.addFilter(new ColorTintFilter(100, 0.8f, 0f, 0f));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);
                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter17);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter18 : {
                prepareFilterSource();
                filterChain = new FilterChain();
                filterChain.addFilter(new ColorTintFilter(100, 0f, 0.6f, 0f));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);
                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter18);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter19 : {
                prepareFilterSource();
                filterChain = new FilterChain();
                Point[] points = new Point[3];
                points[0] = new Point(0, 0);
                points[1] = new Point(100, 200);
                points[2] = new Point(255, 255);
                filterChain.addFilter(new ToneCurveFilter(points,null ,null ,null) );
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);
                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter19);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;

            case R.id.Filter20 : {
                prepareFilterSource();
                filterChain = new FilterChain();
                // Filter20 uses a single SaturationFilter with 4.3.
                filterChain.addFilter(new SaturationFilter(4.3f));
                Bitmap bitmap = filterChain.apply(unfilteredBitmap);
                bottomImage.setImageBitmap(bitmap);

                activeFilterButton.setBackgroundColor(0);

                activeFilterButton = (ImageButton) findViewById(R.id.Filter20);
                activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
            }
            break;
        }
    }
    /**
     * Shows normalBitmap, draws it into a new ARGB_8888 flipSourceBitmap and filters that copy, so
     * filteredBitmap is built from the unflipped photo; the flip handler mirrors it when needed.
     */
    public void prepareFlipSource() {
        bottomImage.setImageBitmap(normalBitmap);
        Drawable drawable = bottomImage.getDrawable();
        flipSourceBitmap = Bitmap.createBitmap(drawable
                .getIntrinsicWidth(), drawable
                .getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(flipSourceBitmap);
        drawable.draw(canvas);
        applyActiveFilter();
    }

    public void applyActiveFilter() {
        // With no chain, filteredBitmap is the same object as flipSourceBitmap, not a copy.
        if (filterChain == null)
            filteredBitmap = flipSourceBitmap;
        else
            filteredBitmap = filterChain.apply(flipSourceBitmap);
    }

    // Draws the frame area (photo, frame and stickers) into a new bitmap
    public Bitmap captureScreen() {
        View view = findViewById(R.id.rootRelative);
        view.setDrawingCacheEnabled(true);
        // The drawing-cache copy supplies only the width and height; the returned bitmap is a
        // fresh draw of the view, including its child views.
        Bitmap cached = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        Bitmap bitmap = Bitmap.createBitmap(cached.getWidth(), cached.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Scales by a single factor, the smaller of the width and height ratios, so the result fills
     * one bound, fits within the other and keeps its aspect. The parameters shadow the screen
     * fields of the same names, and out-of-memory returns null. Example: a 500 x 500 frame in 1080
     * x 1995 uses min(2.16, 3.99) = 2.16 and becomes 1080 x 1080.
     */
    public Bitmap scaleBitmapToFit(Bitmap bitmap, int screenWidth, int screenHeight) {
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        float width = screenWidth;
        float height = screenHeight;

        // A bitmap that already matches both bounds keeps its size but still passes through
        // createScaledBitmap below.
        if (imageHeight != screenHeight || imageWidth != screenWidth) {
            float widthResize = (float) screenWidth / (float) imageWidth;
            float heightResize = (float) screenHeight / (float) imageHeight;
            float min = widthResize < heightResize ? widthResize : heightResize;
            height = imageHeight * min;
            width = imageWidth * min;


        }
        // The casts truncate, so 1499.7 becomes 1499 and the result can be a pixel short of the
        // bound.
        int newWidth = (int) width;
        int newHeight = (int) height;

        try {
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Returns every toolbar button and label to white; the frame, effect and sticker toggles and
     * saveImage call it first and then highlight only the control they open.
     */
    public void resetButtonTints() {
        stickerButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        shareButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        flipButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        photoButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        selectSuitButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        saveText.setTextColor(Color.WHITE);
        effectsText.setTextColor(Color.WHITE);
        flipText.setTextColor(Color.WHITE);
        framesText.setTextColor(Color.WHITE);
        stickerText.setTextColor(Color.WHITE);
    }

    /**
     * Builds one button per frame in frameContainer, using 0-based ids and tags. Ids listed in
     * lockedFrames get a lock icon, and the button at selectedFrame - 1 gets the red highlight.
     * At density 2, sizes by index are: 0-29 are 120x120, 30-63 are 100x120, 64-72 are 180x120.
     * Indexes above 72 fall back to a square of the previous height.
     */
    public void populateFrames(int frameCount) {
        float density = getResources().getDisplayMetrics().density;

        int buttonWidth = (int) (60*density);
        int buttonHeight = buttonWidth;
        frameButtons = new ImageButton[frameCount];

        for (int i = 0; i < frameCount; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonHeight, buttonHeight);
            if (i <= 29) {
                buttonWidth = (int) (60*density);
                buttonHeight = buttonWidth;
                layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            }
            else{
                if (i <= 63){
                    // Uses the height left by the previous iteration: at density 2 that height is
                    // 120, so the width becomes 120 - 20 = 100.
                    buttonWidth = (int) (buttonHeight - 10*density);
                    buttonHeight = (int) (60*density);
                    layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                }
                else {
                    if(i<=69) {
                        // The width is 60 dp plus half the previous height: at density 2, 120 + 60
                        // = 180.
                        buttonWidth = (int) (60*density) + buttonHeight / 2;
                        buttonHeight = (int) (60*density);
                        layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                    }
                    else {
                        if(i<=72) {
                            buttonWidth = (int) (60*density) + buttonHeight / 2;
                            buttonHeight = (int) (60*density);
                            layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                        }
                    }
                }
            }

            System.out.println("$$$$$$$$ i value "+i);
            // Each button sits in its own RelativeLayout so that a lock icon can be pinned to its
            // top right corner.
            RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
            relativeLayout.setLayoutParams(layoutParams);

            // A 20 dp square lock icon is made for every frame but added only to locked ones.
            ImageView imageView = new ImageView(getApplicationContext());
            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams((int) (20*density), (int) (20*density));
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageView.setLayoutParams(imageLayoutParams);
            imageView.setPadding(2, 2, 2, 2);
            imageView.setImageResource(getResources().getIdentifier("lock", "drawable", getPackageName()));

            frameButtons[i] = new ImageButton(getApplicationContext());
            frameButtons[i].setLayoutParams(layoutParams);
            frameButtons[i].setScaleType(ImageView.ScaleType.FIT_XY);
            frameButtons[i].setBackgroundColor(0);
            frameButtons[i].setPadding(5, 5, 5, 5);
            // Tag and id both hold the 0-based index, and frameClickListener reads the id.
            frameButtons[i].setTag(i);
            frameButtons[i].setId(i);
            // Thumbnail i shows the drawable <subCategory>_(i+1), matching the 1-based frame
            // names.
            frameResId = getResources().getIdentifier(subCategory + "_" + (i+1), "drawable", getPackageName());
            Glide.with(DpActivity.this).load(frameResId).into( frameButtons[i]);
            frameButtons[i].setOnClickListener(frameClickListener);

            relativeLayout.addView(frameButtons[i]);

            // locked frames get a lock icon
            String[] lockedEntries = lockedFrames.split(",");
            // The list is split and parsed again for each button, with the same scan that
            // frameClickListener does.
            int[] lockedIds = new int[lockedEntries.length];
            for(int k=0; k<lockedEntries.length; k++){
                lockedIds[k] = Integer.parseInt(lockedEntries[k]);
                if(i == lockedIds[k]){
                    frameLocked = true;
                    break;
                }
            }
            // Both branches add the wrapper to the strip, so locked frames stay visible and
            // tappable; the locked branch resets frameLocked for the next index.
            if(frameLocked == false){
                frameContainer.addView(relativeLayout);
            }
            else{
                relativeLayout.addView(imageView);
                frameContainer.addView(relativeLayout);
                frameLocked = false;
                System.out.println("Sq value : "+lockedFrames);
            }

            // The frame passed in, or the one last selected, gets the red highlight; a rebuild
            // after an unlock restores it on the unlocked frame.
            if (i == (selectedFrame - 1)) {
                selectedFrameButton = frameButtons[i];
                selectedFrameButton.setBackgroundResource(R.drawable.transparent_red_bg);
            }
        }

        // frameContainer comes from the layout, so callers empty framesScroll first to detach it
        // before it is added back here.
        framesScroll.addView(frameContainer);
    }

    /**
     * Builds the sticker picker as a white vertical column of rows, with up to three square
     * buttons per row, each a third of the screen wide. The index advances twice inside the body
     * and once in the loop header, so each pass fills one row: 28 stickers make 10 rows, the last
     * one holding only index 27.
     */
    public void populateStickers(int stickerCount) {

        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        stickerButtons = new ImageButton[stickerCount];

        for (int i = 0; i < stickerCount; i++) {
            LinearLayout rowLayout = new LinearLayout(getApplicationContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                    screenWidth / 3,
                    screenWidth / 3);
            // Gives each button a 2 px margin on every side.
            rowLayoutParams.setMargins(2, 2, 2, 2);

            System.out.println("$$$$$$$$ i value "+i);
            // Add the first ImageButton to the row layout
            if(i <= stickerCount){
                stickerButtons[i] = new ImageButton(getApplicationContext());
                stickerButtons[i].setLayoutParams(rowLayoutParams);
                stickerButtons[i].setBackgroundColor(0);
                stickerButtons[i].setTag(i);
                stickerButtons[i].setId(i);

                frameResId = context.getResources().getIdentifier("sticker_"+i, "drawable", context.getPackageName());
                Glide.with(DpActivity.this).load(frameResId).into( stickerButtons[i]);
                stickerButtons[i].setOnClickListener(stickerClickListener);
                rowLayout.addView(stickerButtons[i]);
            }

            // The second and third buttons of a row are created only while the index is below
            // stickerCount.
            i+=1;
            System.out.println("$$$$$$$$ i value "+i);
            // Check if there is a second ImageButton
            if (i < stickerCount) {

                stickerButtons[i] = new ImageButton(getApplicationContext());
                stickerButtons[i].setLayoutParams(rowLayoutParams);
                stickerButtons[i].setBackgroundColor(0);
                stickerButtons[i].setTag(i);
                stickerButtons[i].setId(i);

                frameResId = context.getResources().getIdentifier("sticker_"+i, "drawable", context.getPackageName());
                Glide.with(DpActivity.this).load(frameResId).into( stickerButtons[i]);
                stickerButtons[i].setOnClickListener(stickerClickListener);
                rowLayout.addView(stickerButtons[i]);
            }

            i+=1;
            System.out.println("$$$$$$$$ i value "+i);
            // Check if there is a third ImageButton
            if (i < stickerCount) {

                stickerButtons[i] = new ImageButton(getApplicationContext());
                stickerButtons[i].setLayoutParams(rowLayoutParams);
                stickerButtons[i].setBackgroundColor(0);
                stickerButtons[i].setTag(i);
                stickerButtons[i].setId(i);

                frameResId = context.getResources().getIdentifier("sticker_"+i, "drawable", context.getPackageName());
                Glide.with(DpActivity.this).load(frameResId).into( stickerButtons[i]);
                stickerButtons[i].setOnClickListener(stickerClickListener);
                rowLayout.addView(stickerButtons[i]);
            }

            linearLayout.addView(rowLayout);
        }

        // The picker opens scrolled to the top.
        stickerScroll.addView(linearLayout);
        // Scroll to the top of the ScrollView
        stickerScroll.fullScroll(View.FOCUS_UP);
        stickerScroll.smoothScrollTo(0, 0);
    }

    public void openGallery(View view) {

        // Sets My_Application.isForeground to true before starting the picker; onActivityResult
        // handles the result under request code 20.
        My_Application.isForeground = true;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 20);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 20 && resultCode == RESULT_OK) {
            // Make sure there is data!
            Uri data = intent.getData();
            if (data != null) {
                InputStream inputStream = null;
                try {
                    try {
                        inputStream = this.getContentResolver().openInputStream(data);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // A stream that failed to open stays null, and the close below then throws
                    // into the Exception handler, which shows the incompatible-image toast.
                    pickedBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    // Get the screen dimensions
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

                    int screenWidth = displayMetrics.widthPixels;
                    int screenHeight = displayMetrics.heightPixels;

                    // Calculate the size of the bottom bar
                    final int bottomBarHeight = (int) (115 * getResources().getDisplayMetrics().density);

                    pickedBitmap = scaleBitmapToFit(pickedBitmap, screenWidth, screenHeight - bottomBarHeight);

                    // Reads as null, or both sides at most 10 px: an 8 x 8 result is refused, but
                    // 8 x 500 is accepted.
                    if (pickedBitmap == null || pickedBitmap.getWidth() <= 10 && pickedBitmap.getHeight() <= 10) {
                        Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                    } else {
                        My_Application.isForeground = true;
                        bottomImage.setImageBitmap(pickedBitmap);
                        // The new photo becomes the base for later flips and filters, and starts
                        // unflipped with Filter1 (none).
                        normalBitmap = baseBitmap = pickedBitmap;
                        isNormalOrientation = true;
                        flipButton.setImageResource(R.drawable.flip_1);
                        filterChain = null;
                        activeFilterButton.setBackgroundColor(0);
                        activeFilterButton = (ImageButton) findViewById(R.id.Filter1);
                        activeFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                    }

                } catch (Exception e) {
                    My_Application.isForeground = false;
                    Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                } catch (OutOfMemoryError er) {
                    My_Application.isForeground = false;
                    Toast.makeText(this, "Error loading! Choose any other image", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it shows the exit confirmation, whose yes button finishes
        // the activity.
        exitLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Recycles the bitmaps this activity still holds, empties the cache directory and asks for
        // garbage collection before the superclass call; originalBitmap and scaledBitmap are
        // recycled only when both are set.
        if(originalBitmap != null && scaledBitmap != null){
            originalBitmap.recycle();
            scaledBitmap.recycle();
            originalBitmap = null;
            scaledBitmap = null;
        }
        if(normalBitmap != null){
            normalBitmap.recycle();
        }
        if(flipSourceBitmap != null){
            flipSourceBitmap.recycle();
        }
        if(screenshotBitmap != null){
            screenshotBitmap.recycle();
        }
        if(baseBitmap != null){
            baseBitmap.recycle();
        }
        if(unfilteredBitmap != null){
            unfilteredBitmap.recycle();
        }
        if(filteredBitmap != null){
            filteredBitmap.recycle();
        }

        Runtime.getRuntime().gc();
        clearCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();

        super.onDestroy();

    }

    @Override
    public void onPause() {

        // My_Application.isForeground mirrors adShown, which is true while the interstitial is
        // showing or about to show.
        My_Application.isForeground = adShown;

        super.onPause();
    }
    @Override
    protected void onResume() {
        // Each time the editor comes back, it republishes the current frame size to EditorState
        // and sets the current screen to dp.
        EditorState.frameWidth = frameBitmap.getWidth();
        EditorState.frameHeight = frameBitmap.getHeight();
        EditorState.currentScreen = "dp";
        My_Application.isForeground = adShown;
        super.onResume();
    }

    /**
     * Writes bmp as HeartPhotoFrame_<n>.png, n drawn from 0-999. On API 29 and above it goes through MediaStore
     * into Pictures/HeartPhotoFrame; below that it goes into HeartPhotoFrame in external storage.
     * Returns a content URI on 29 and above, a file URI below it, or null when nothing was
     * inserted or the file could not be written below 29. The random suffix can repeat; below 29
     * a name already taken moves on to the next free number. Exceptions are swallowed.
     */
    public Uri saveBitmapToGallery(Bitmap bmp) {

        Uri savedUri = null;

        Random r = new Random();
        // nextInt(1000) gives 0 to 999 inclusive.
        int randomImageNumber = r.nextInt(1000);

        try {
            // API 29 and above version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "HeartPhotoFrame_" + randomImageNumber + ".png");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/HeartPhotoFrame");
                // insert can return null; requireNonNull then throws into the outer catch, and the
                // method returns that null.
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                savedUri = imageUri;
                OutputStream outputStream = null;
                try {
                    outputStream = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    Objects.requireNonNull(outputStream);
                    outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // A null or recycled bitmap skips the write, and the method returns null.
                if (bmp != null && !bmp.isRecycled()) {
                    // below Q version
                    File myDir = new File(Environment.getExternalStorageDirectory() + "/HeartPhotoFrame");
                    if (!myDir.exists()) {
                        myDir.mkdirs();
                    }

                    // Example: randomImageNumber 42 gives HeartPhotoFrame_42.png.
                    String fname = String.format("%s_%d.png", "HeartPhotoFrame", randomImageNumber);
                    File file = new File(myDir, fname);

                    // An earlier save under this name is kept: the next free number is used.
                    while (file.exists()) {
                        fname = String.format("%s_%d.png", "HeartPhotoFrame", ++randomImageNumber);
                        file = new File(myDir, fname);
                    }
                    try {
                        OutputStream outputStream = new FileOutputStream(file);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.close();
                    } catch (Exception e) {
                        return null;
                    }

                    // The file is registered with the media store by path so it appears in the
                    // gallery; the method returns the file URI, not the inserted row.
                    ContentValues values = new ContentValues(3);
                    values.put(MediaStore.Images.Media.TITLE, "HeartPhotoFrame");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    savedUri = Uri.fromFile(file.getAbsoluteFile());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

            }
        } catch (Exception e) {

        }
        return savedUri;
    }

    public void saveImage(View view) {
        // Save button handler: it shows a progress dialog, closes every panel, takes the sticker
        // out of edit mode and highlights the save button. After 1000 ms it captures rootLayout,
        // saves the capture, and then opens ShareImage, reports failure, or removes the saved
        // image when another app is on top.
        progressDialog = ProgressDialog.show(this,"Please Wait","Image is saving");

        resetButtonTints();
        effectsScroll.setVisibility(View.INVISIBLE);
        framesScroll.setVisibility(View.INVISIBLE);
        stickerGrid.setVisibility(View.INVISIBLE);
        shareButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
        saveText.setTextColor(getResources().getColor(R.color.selected_color));

        if(activeSticker != null) {
            activeSticker.setInEdit(false);
        }

        // The capture runs 1000 ms later on the main thread, after the panel and edit-mode changes
        // above have had time to be drawn.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                screenshotBitmap = captureScreen();
                shareUri = saveBitmapToGallery(screenshotBitmap);


            // if nothing was saved the user is told; if another app is on top, the saved file is
            // removed again
            if(shareUri == null){
                Toast.makeText(DpActivity.this, "Image not saved, please try again", Toast.LENGTH_SHORT).show();
            }
            else if(isOtherAppOnTop(DpActivity.this)){

                // The deletion runs off the main thread: a file URI's file is deleted directly, a
                // content URI's row is deleted through the resolver, and the path is then
                // rescanned.
                File file = new File(shareUri.getPath());
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        String filePath = shareUri.getPath();
                        if (file.exists()) {
                            file.delete();
                        }
                        // On API 29 and above the entry is a content URI, removed through the
                        // media store.
                        if ("content".equals(shareUri.getScheme())) {
                            getContentResolver().delete(shareUri, null, null);
                        }
                        MediaScannerConnection.scanFile(DpActivity.this,
                                new String[]{filePath}, null,
                                null);
                        return null;
                    }
                }.execute();
            }
            else{
                // ShareImage receives the saved URI as a string, along with the category from the
                // launching intent.
                Intent intent = new Intent(DpActivity.this, ShareImage.class);
                intent.putExtra("imageToShare-uri", shareUri.toString());
                intent.putExtra("category",category);
                startActivity(intent);
            }
                // On each of the three outcomes, the dialog closes and the save button returns to
                // white.
                progressDialog.dismiss();
                shareButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                saveText.setTextColor(Color.WHITE);
            }
        }, 1000);

    }

}
