/*
 * Shows a grid of drawable images named from a prefix and a position, marks each cell whose
 * position appears in a comma-separated locked list read from a PreferenceStore, and opens
 * GreetingsActivity when an unlocked cell is tapped. onCreate sets up a banner ad, a ten-second
 * Lottie progress animation, an optional interstitial overlay, two tab handlers that swap the
 * mode, resourcePrefix and adapter, and the dialog listener that leads to showRewardedAd. A tap on
 * a locked cell stores selectedIndex and opens a dialog. A rewarded ad that pays out calls
 * onUserEarnedReward, which edits lockedList, saves it and refreshes the grid. GridAdapter reads
 * mode, resourcePrefix, itemCount, lockedList and the screen size fields on every getView call.
 */
package com.selnoria.heartphotoframe;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.InterstitialAdLoader;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.List;

import prefs.PrefKeys;
import prefs.PreferenceStore;

/**
 * Grid screen for greeting images. Cells whose index is listed under PrefKeys.LOCKED_GREETINGS
 * show a lock. Tapping a locked cell offers a video ad, and the reward handler onUserEarnedReward
 * takes that index out of the list.
 */
public class GreetingsGridActivity extends AppCompatActivity implements OnUserEarnedRewardListener{
    /**
     * Screen width and height in pixels, set in onCreate from the display metrics; getView divides
     * them to size each cell.
     */
    int screenWidth;
    int screenHeight;
    TextView titleText;
    GridView gridView;
    LinearLayout containerLayout;
    /**
     * GridAdapter.getCount returns this, and both tab handlers reset it to 1 before building a new
     * adapter, so it alone sets how many cells the grid holds.
     */
    int itemCount = 1;
    /**
     * Chooses the getView branch: "normal" applies per-position sizes and the lock check, and
     * "week" applies one fixed size with no lock check.
     */
    String mode = "normal";
    String category;
    /**
     * First part of the drawable name looked up in getView as prefix + "_" + position; it is also
     * passed to GreetingsActivity under "name".
     */
    String resourcePrefix = "greet";
    /**
     * A cell tap sets this before the unlock dialog opens, so onUserEarnedReward unlocks the last
     * tapped position.
     */
    int selectedIndex;
    int imageResId;
    private AdView adView;
    /**
     * Filled asynchronously by loadRewardedAd1 and loadRewardedAd2; showRewardedAd prefers
     * rewardedAd1 and falls back to rewardedAd2.
     */
    RewardedAd rewardedAd1;
    RewardedAd rewardedAd2;
    /**
     * Shared by both buttons of the unlock dialog; only the positive button acts, by calling
     * showRewardedAd.
     */
    DialogInterface.OnClickListener dialogClickListener;
    PreferenceStore unlockStorage;
    /**
     * In-memory copy of the saved locked positions as comma-separated integers, loaded in onCreate
     * and rewritten by onUserEarnedReward.
     */
    String lockedList = "";
    /**
     * Scratch flag for getView: set when the current position is found in lockedList and cleared
     * right after the lock is shown, so each call starts at false.
     */
    boolean lockedMatch = false;

    /**
     * Set when the delayed interstitial is shown and cleared when that ad is dismissed or fails to
     * show; onPause and onResume copy it into My_Application.isForeground.
     */
    boolean adShown = false;
    TextView weekTab;
    TextView greetingsTab;
    GridAdapter gridAdapter;

    /**
     * Stores the object passed to onAdLoaded in rewardedAd1 and attaches a listener
     * that only logs. A failure only logs and leaves the field as it was.
     */
    private void loadRewardedAd1() {
        String adUnitId = getResources().getString(R.string.rewarded_interstitial1_id);
        AdRequest adRequest = new AdRequest.Builder().build();
        // RewardedAd.load returns at once and the ad arrives later through onAdLoaded, so
        // rewardedAd1 is not yet set when this method returns.
        RewardedAd.load(
                this, adUnitId, adRequest,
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
                                // Called when the ad is dismissed.
                                Log.i("TAG--", "onAdDismissedFullScreenContent");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when the ad fails to show.
                                Log.i("TAG--", "onAdFailedToShowFullScreenContent");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when the ad is shown.
                                Log.i("TAG--", "onAdShowedFullScreenContent");
                            }
                        });
                    }
                });
    }

    /**
     * Follows the same flow as loadRewardedAd1, but uses the second ad unit id, stores the result
     * in rewardedAd2 and logs under its own tag.
     */
    private void loadRewardedAd2() {
        String adUnitId = getResources().getString(R.string.rewarded_interstitial2_id);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(
                this, adUnitId, adRequest,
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
                                // Called when the ad is dismissed.
                                Log.i("TAG--2", "onAdDismissedFullScreenContent");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when the ad fails to show.
                                Log.i("TAG--2", "onAdFailedToShowFullScreenContent");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when the ad is shown.
                                Log.i("TAG--2", "onAdShowedFullScreenContent");
                            }
                        });
                    }
                });
    }

    /**
     * Without a connection it only shows a toast. With one, it starts fresh loads of both ads and
     * then shows whichever ad an earlier load already stored, rewardedAd1 first; the new loads
     * finish later and only refill the fields for the next call. When both fields are null it
     * shows a toast and requests both again.
     */
    private void showRewardedAd() {
        if (isNetworkConnected().equals(true)) {
            loadRewardedAd1();
            loadRewardedAd2();
                if (rewardedAd1 != null) {
                    // Nothing is shown while another app's activity is on top of the task stack;
                    // the dialog has already closed by then.
                    if (isOtherAppInForeground(this)) {
                        return;
                    }
                    // This activity is passed as the reward listener, so a completed view lands in
                    // onUserEarnedReward.
                    rewardedAd1.show(this, GreetingsGridActivity.this);
                } else {
                    if (rewardedAd2 != null) {
                        if (isOtherAppInForeground(this)) {
                            return;
                        }
                        rewardedAd2.show(this, GreetingsGridActivity.this);
                    } else {
                        Toast.makeText(this, "There is no ad, Please try later", Toast.LENGTH_LONG).show();
                        loadRewardedAd1();
                        loadRewardedAd2();
                        return;
                    }
                }

            } else {
                Toast.makeText(this, "Please connect to internet", Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package. An
     * empty task list, or any exception from the system call, gives false.
     */
    public boolean isOtherAppInForeground(Context activity) {
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(ACTIVITY_SERVICE);
            // getRunningTasks(1) asks for at most one task, the one most recently brought forward.
            List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
            if (!taskInfo.isEmpty()) {
                String s = taskInfo.get(0).topActivity.getPackageName();
                if (!s.equals(activity.getPackageName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Walks every NetworkInfo from getAllNetworkInfo and returns true at the first one in the
     * CONNECTED state; a null manager or a null array gives false. The result is a boxed Boolean,
     * which showRewardedAd checks with equals(true).
     */
    public Boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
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
    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {

        // Handle the reward.
        Log.i("TAG--", "onUserEarnedReward");
        Toast.makeText(this, "Greet Unlocked.", Toast.LENGTH_SHORT).show();
        String selectedGrid=","+selectedIndex+",";
                lockedList= lockedList.replace(selectedGrid,",-1,");
        System.out.println("PP value : " + lockedList);
        unlockStorage.putString(PrefKeys.LOCKED_GREETINGS,lockedList);
        // notifyDataSetChanged makes getView run again, and getView re-reads lockedList and hides
        // the lock for the unlocked position.
        gridAdapter.notifyDataSetChanged();
    }

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    // requestWindowFeature has to run before setContentView or the framework throws; the
    // fullscreen flag hides the status bar.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_greetings_grid);
    // Remove notification bar
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    adView =  findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    // Start loading the ad in the background.
    adView.loadAd(adRequest);

    RelativeLayout fullscreenAdLayout = findViewById(R.id.fullscreenAd_layout);

    LottieAnimationView animationView = findViewById(R.id.animation_view);

    // A ten-second float animator from 0 to 1 drives the Lottie view by setting its progress on
    // every frame.
    ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(10000);

    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            animationView.setProgress((Float) animation.getAnimatedValue());
        }
    });

    animator.start();
    try {
        // With a preloaded interstitial, the overlay stays up for 2.8 s before the handler shows
        // the ad and sets adShown. Otherwise the overlay is hidden and a new InterstitialAdLoader is
        // started.
        if (InterstitialAdLoader.interstitialAd != null) {
            fullscreenAdLayout.setVisibility(View.VISIBLE);

            // Handler() binds to the main thread's Looper here, so run executes on the UI thread
            // once 2800 ms have passed.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    fullscreenAdLayout.setVisibility(View.GONE);
                    InterstitialAdLoader.interstitialAd.show(GreetingsGridActivity.this);
                    adShown = true;
                }
            }, 2800);

            // Dismissed and failed to show hide the overlay, start a new loader and clear adShown.
            // Shown clears the static interstitialAd, so later null checks skip it, and starts a new
            // loader.
            InterstitialAdLoader.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();

                    fullscreenAdLayout.setVisibility(View.GONE);
                    new InterstitialAdLoader(GreetingsGridActivity.this);
                    adShown = false;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    fullscreenAdLayout.setVisibility(View.GONE);
                    new InterstitialAdLoader(GreetingsGridActivity.this);
                    adShown = false;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    InterstitialAdLoader.interstitialAd = null;
                    new InterstitialAdLoader(GreetingsGridActivity.this);
                    adShown = true;
                }
            });
        } else {

            adShown = false;
            fullscreenAdLayout.setVisibility(View.GONE);
            new InterstitialAdLoader(GreetingsGridActivity.this);
        }
    } catch (Exception e) {
        // Any exception from the interstitial block hides the overlay and clears adShown, so the
        // screen stays usable.
        adShown = false;
        fullscreenAdLayout.setVisibility(View.GONE);


    }
    // The saved locked positions are read once here; changes made on this screen go through
    // lockedList and are written back by onUserEarnedReward. An absent key gives an empty string.
    unlockStorage = new PreferenceStore(this, PrefKeys.PREFS_NAME);
    lockedList = unlockStorage.getString(PrefKeys.LOCKED_GREETINGS,"");

        titleText = findViewById(R.id.img_text);
        gridView  = findViewById(R.id.gridview);
        containerLayout = findViewById(R.id.l1);;
        greetingsTab = findViewById(R.id.greetings);;
        weekTab = findViewById(R.id.week);;
    // Second interstitial check, skipped while another app is on top. A preloaded ad is shown once,
    // by the delayed show above with its callbacks, so this only loads one when none is held. The
    // catch lets onCreate carry on if this block throws.
    if (!isOtherAppInForeground(GreetingsGridActivity.this)) {
        try {
            if (InterstitialAdLoader.interstitialAd == null) {
                new InterstitialAdLoader(GreetingsGridActivity.this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Full display size in pixels, which getView uses for cell sizes.
    DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        Intent intent = getIntent();
        // The "cat" extra chooses the setup: only "greetings" shows the layout, builds the first
        // GridAdapter and colours the tab. Any other value leaves gridAdapter unset until a tab is
        // tapped.
        category = intent.getStringExtra("cat");

        switch (category) {
                case "greetings":
                titleText.setText("Greetings And Wallpapers");
                containerLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.VISIBLE);
                gridAdapter = new GridAdapter(this);
                gridView.setAdapter(gridAdapter);
                greetingsTab.setTextColor(getResources().getColor(R.color.default_color));
                break;
        }

    // Each tab handler sets mode, resourcePrefix and itemCount, swaps the tab colours and attaches
    // a new GridAdapter, so every cell is rebuilt with the new settings. The greetings tab uses
    // the "greet" drawables with lock checks.
    greetingsTab.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // Code to handle button click
        mode = "normal";
        resourcePrefix="greet";
        itemCount=1;
        weekTab.setTextColor(getResources().getColor(R.color.default_color));
        greetingsTab.setTextColor(getResources().getColor(R.color.selected_color));
        gridAdapter = new GridAdapter(GreetingsGridActivity.this);
        gridView.setAdapter(gridAdapter);
    }
});
    // The week tab uses the "image" drawables with a taller fixed cell and no lock marks.
    weekTab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Code to handle button click
            mode = "week";
            resourcePrefix="image";
            itemCount=1;
            greetingsTab.setTextColor(getResources().getColor(R.color.default_color));
            weekTab.setTextColor(getResources().getColor(R.color.selected_color));
            gridAdapter = new GridAdapter(GreetingsGridActivity.this);
            gridView.setAdapter(gridAdapter);
        }
    });

    // Rewarded ads are first requested only after the Mobile Ads SDK reports that initialization
    // is complete, so showRewardedAd can find both fields still null soon after launch.
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadRewardedAd1();
                loadRewardedAd2();
            }
        });
        dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    showRewardedAd();
                    break;

                // The negative button does nothing beyond the dialog's own dismiss.
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

        }


        /**
         * Adapter over positions 0 to itemCount - 1, where each item and id is the position
         * itself. It reads the activity's fields directly, so a field change shows up on the next
         * getView.
         */
        public class GridAdapter extends BaseAdapter {
        LayoutInflater inflater = null;

        private Context context;
            public GridAdapter(Context context) {
                    this.context = context;
                    }
            public int	getCount() {
                    return itemCount;
                    }
            public Object	getItem(int position) {
                    return position;
                    }
            public long	getItemId(int position) {
                    return position;
                    }
            /**
             * Reuses convertView when one is given but builds a new holder on every call. It then
             * sizes the image by mode and position, shows the lock in normal mode when the
             * position is in lockedList, loads the drawable with Glide and sets the tap handler.
             */
            public View getView(final int position, View convertView, ViewGroup parent) {
                    View view = convertView;
                    final GridItemHolder holder;
                    if(convertView==null) {
                        inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.grid_layout, null);
                        }
                        holder = new GridItemHolder();
                        holder.frameImage = view.findViewById(R.id.img_frame);
                        holder.lockImage = view.findViewById(R.id.img_lock);
                        // Width is always half the screen, and height changes by band of
                        // positions. On a 1080 x 1920 screen, positions 0-9 get 540 x 320, 10-17
                        // get 540 x 384, 18-21 get 540 x 540 and 22-28 get 540 x 640; any other
                        // position leaves the params as they were.
                        switch (mode) {
                                case "normal":
                                switch (position) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    holder.frameImage.getLayoutParams().width = screenWidth /2;
                                    holder.frameImage.getLayoutParams().height = screenHeight /6;
                                    break;
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 17:
                                    holder.frameImage.getLayoutParams().width = screenWidth /2;
                                    holder.frameImage.getLayoutParams().height = screenHeight /5;
                                    break;
                                    case 18:
                                    case 19:
                                    case 20:
                                    case 21:
                                    holder.frameImage.getLayoutParams().width = screenWidth /2;
                                    holder.frameImage.getLayoutParams().height = screenWidth /2;
                                    break;
                                    case 22:
                                    case 23:
                                    case 24:
                                    case 25:
                                    case 26:
                                    case 27:
                                    case 28:
                                    holder.frameImage.getLayoutParams().width = screenWidth /2;
                                    holder.frameImage.getLayoutParams().height = screenHeight /3;
                                    break;
                                    }
                                // Splits lockedList on commas, parses each entry and stops at the
                                // first one equal to position. Every entry has to parse as an int
                                // for this loop to finish.
                                String[] lockedIndex = lockedList.split(",");
                                int len = lockedIndex.length;
                                int[] lockedIndices = new int[len];
                                for (int i=0;i<len;i++)
                                {
                                    lockedIndices[i] = Integer.parseInt(lockedIndex[i]);
                                    if(position==lockedIndices[i])
                                    {
                                        lockedMatch=true;
                                        break;
                                    }
                                }
                                // lockedMatch is reset only in the locked branch, so the unlocked
                                // branch relies on it already being false.
                                if (!lockedMatch)
                                {
                                    holder.lockImage.setVisibility(View.GONE);
                                }
                                else
                                {
                                    holder.lockImage.setVisibility(View.VISIBLE);
                                    lockedMatch=false;
                                    System.out.println("PP value : "+lockedList);
                                }
                                break;
                                case "week":
                                    holder.frameImage.getLayoutParams().width = screenWidth /2;
                                    // A week cell is a third of the screen height plus 250 pixels;
                                    // on a 1920-pixel screen that is 640 + 250 = 890.
                                    holder.frameImage.getLayoutParams().height = screenHeight /3+250;
                                    break;
                        }
                    // Looks up a drawable by name, such as greet_0 for prefix "greet" and position
                    // 0; getIdentifier returns 0 when no drawable has that name. imageResId is an
                    // activity field that each getView call overwrites.
                    imageResId = getApplicationContext().getResources().getIdentifier(resourcePrefix+"_" + position, "drawable", getApplicationContext().getPackageName());
                    Glide.with(GreetingsGridActivity.this).load(imageResId).into(holder.frameImage);
                    holder.frameImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the tapped position before the dialog opens, because
                            // onUserEarnedReward and the extras below both read selectedIndex.
                            selectedIndex = position;
                            // The lock's visibility, set above from lockedList, decides between
                            // the unlock dialog and opening the image.
                            if (holder.lockImage.getVisibility() == View.VISIBLE){

                                new AlertDialog.Builder(GreetingsGridActivity.this)
                                        .setTitle("Unlock with Video Ad")
                                        .setMessage("To Unlock and use this Greeting Card for Life-Time, You need to watch only one Video Ad.")
                                        .setPositiveButton("OK", dialogClickListener)
                                        .setNegativeButton("CANCEL", dialogClickListener).show();
                            }
                            else {
                                // GreetingsActivity receives the position as "value", the fixed
                                // string "images" as "category" and the current prefix as "name".
                                Intent intent = new Intent(GreetingsGridActivity.this, GreetingsActivity.class);
                                intent.putExtra("value", selectedIndex); // Pass the value using 'putExtra'
                                intent.putExtra("category", "images"); // Pass the value using 'putExtra'
                                intent.putExtra("name", resourcePrefix); // Pass the value using 'putExtra'
                                startActivity(intent);

                            }
                        }
                    });
                            return view;
                            }
            public class GridItemHolder {
                    ImageView frameImage,lockImage;
                    }
            }
    @Override
    protected void onDestroy() {
            super.onDestroy();
    }

    @Override
    public void onPause() {
        // Both lifecycle callbacks publish adShown into the application-wide
        // My_Application.isForeground.
        My_Application.isForeground  = adShown;

        super.onPause();
    }

    @Override
    protected void onResume() {
        My_Application.isForeground  = adShown;
        super.onResume();
    }
}
