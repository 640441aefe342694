/*
 * Shows a grid of picture frames of the "square" kind for the "single" frame type. Every position
 * found in a comma-separated id list kept in preferences is marked as locked. Tapping a locked
 * frame offers a rewarded video ad, and the reward callback replaces that id in the list, saves it
 * and redraws the grid. Tapping an unlocked frame opens an overlay whose camera and gallery
 * buttons fetch a photo. The photo is decoded, scaled to the screen, saved as a private PNG and
 * handed to DpActivity with the 1-based frame position. The chosen position, unlock kind, locked
 * list and camera output URI are fields shared by the grid clicks, the ad callbacks and the result
 * handler.
 */
package com.selnoria.heartphotoframe;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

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

import settings.PreferenceKeys;
import prefs.PreferenceStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DisplayFramesActivity extends AppCompatActivity implements OnUserEarnedRewardListener {

    /**
     * Taken from the launching intent's "cat_name" extra and only passed on to DpActivity.
     */
    String category;
    /**
     * Taken from the "frame_type" extra and switched on in getView, onCreate, onResume and
     * onActivityResult, so it must be non-null; only "single" leads to any action.
     */
    String frameType;

    GridView gridView;
    FrameAdapter frameAdapter;
    String frameName;
    TextView squareTextView;
    LinearLayout singleLayout;
    RelativeLayout overlayLayout;
    int screenWidth, screenHeight;
    ImageButton cameraButton, galleryButton, cancelButton;
    Bitmap selectedBitmap;
    String photoPath, manufacturer;
    String subCategory = "square";
    /**
     * Cell count reported by the adapter; with 72 the grid asks for positions 0 to 71, drawn from
     * the drawables "square_1" to "square_72".
     */
    int frameCount = 72;
    int frameResId;
    /**
     * 1-based number of the last tapped frame. It is set to position+1 on a tap, sent to
     * DpActivity as "position", and turned back into the 0-based grid id by subtracting one when
     * an ad reward unlocks it.
     */
    int selectedPosition;
    private AdView adView;
    private static final int CAMERA_REQUEST_CODE = 1888;
    private static final int GALLERY_REQUEST_CODE = 20;
    /**
     * Content URI of the file the camera writes into on SDK 20 and above. It is kept in
     * onSaveInstanceState because the activity can be recreated while the camera app is open.
     */
    private Uri photoUri = null;

    PreferenceStore prefs;
    /**
     * Decides the camera path: 19 or lower uses a plain capture intent and reads the picture from
     * the result, 20 or higher makes the camera write into photoUri.
     */
    int sdkVersion = Build.VERSION.SDK_INT; //check sdk version
    DialogInterface.OnClickListener dialogClickListener;

    /**
     * Two ad slots loaded from two different ad unit ids; showRewardedAd shows the first one if it
     * is loaded and otherwise falls back to the second.
     */
    RewardedAd rewardedAdFirst;
    RewardedAd rewardedAdSecond;

    /**
     * Holds no data of its own. Each getView call reads frameType, subCategory, lockedIds and the
     * screen size from the activity, so changing those fields and then calling
     * notifyDataSetChanged or setting a new adapter redraws the grid with them.
     */
    public class FrameAdapter extends BaseAdapter {

        private Context context;
        LayoutInflater inflater = null;

        public FrameAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return frameCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled cell passed in by the grid is reused, and only a missing one is inflated.
            // The holder below is built anew on every call from whichever cell is used.
            View view = convertView;

            if (view == null) {
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.grid_layout, null);
            }
            final FrameHolder holder = new FrameHolder();
            holder.frameImage = (ImageView) view.findViewById(R.id.img_frame);
            holder.lockImage = (ImageView) view.findViewById(R.id.img_lock);

            // Only the "single"/"square" combination sizes the cell and marks locks; any other
            // value leaves the cell as inflated with its lock icon untouched.
            switch (frameType) {

                case "single":

                    switch (subCategory) {
                        case "square":
                            // Frame size by position
                            switch (position) {
                                // For Square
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
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                case 17:
                                case 18:
                                case 19:
                                case 20:
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                case 29:
                                    // Positions 0 to 29 are square cells half the screen width on
                                    // each side; on a 1080 by 2160 pixel screen that is 540 by
                                    // 540.
                                    holder.frameImage.getLayoutParams().width = screenWidth/2;
                                    holder.frameImage.getLayoutParams().height = screenWidth/2;
                                    break;
                                case 30:
                                case 31:
                                case 32:
                                case 33:
                                case 34:
                                case 35:
                                case 36:
                                case 37:
                                case 38:
                                case 39:
                                case 40:
                                case 41:
                                case 42:
                                case 43:
                                case 44:
                                case 45:
                                case 46:
                                case 47:
                                case 48:
                                case 49:
                                case 50:
                                case 51:
                                case 52:
                                case 53:
                                case 54:
                                case 55:
                                case 56:
                                case 57:
                                case 58:
                                case 59:
                                case 60:
                                case 61:
                                case 62:
                                case 63:
                                    // Positions 30 to 63 are half the width by a third of the
                                    // height, 540 by 720 on the same screen.
                                    holder.frameImage.getLayoutParams().width = screenWidth/2;
                                    holder.frameImage.getLayoutParams().height = screenHeight/3;
                                    break;
                                case 64:
                                case 65:
                                case 66:
                                case 67:
                                case 68:
                                case 69:
                                    // Positions 64 to 69 use a fifth of the height, 540 by 432 on
                                    // the same screen.
                                    holder.frameImage.getLayoutParams().width = screenWidth/2;
                                    holder.frameImage.getLayoutParams().height = screenHeight/5;
                                    break;
                                case 70:
                                case 71:
                                case 72:
                                    // Positions 70 to 72 use a sixth of the height, 540 by 360 on
                                    // the same screen; the grid only asks for positions below
                                    // frameCount.
                                    holder.frameImage.getLayoutParams().width = screenWidth/2;
                                    holder.frameImage.getLayoutParams().height = screenHeight/6;
                                    break;
                            }

                            // Split string to individual id's
                            String[] lockedIdsSq = lockedIds.split(",");
                            // The list is parsed again for every cell drawn, and each piece must
                            // be integer text, because Integer.parseInt throws
                            // NumberFormatException otherwise. For example "3,7,12" locks grid
                            // positions 3, 7 and 12, shown as frames 4, 8 and 13.
                            int[] frameIdsSq = new int[lockedIdsSq.length];

                            for (int j=0; j<frameIdsSq.length ; j++) {

                                frameIdsSq[j] = Integer.parseInt(lockedIdsSq[j]);

                                // Setting frame images as locked
                                if (position == frameIdsSq[j]) {
                                    // The loop stops at the first match; the flag is an activity
                                    // field shared by every cell, not a local.
                                    lockedFrameFound = true;
                                    break;
                                }
                            }

                            // Setting locked and unloked
                            if(!lockedFrameFound){
                                holder.lockImage.setVisibility(View.GONE); // FOR UNLOCK
                            } else {
                                holder.lockImage.setVisibility(View.VISIBLE); // FOR LOCK
                                // The flag is reset here because it outlives this call; without
                                // the reset, the next cell drawn would start out marked as locked.
                                lockedFrameFound = false;
                                System.out.println("Sq value : "+lockedIds);
                            }
                            break;
                    }
                    break;
            }
            // For example position 0 gives "square_1". getIdentifier looks that name up as a
            // drawable of this package at run time and returns 0 when no such drawable exists.
            frameName = subCategory+"_"+(position+1);
            System.out.println("!!!!!!! frame "+frameName);
            frameResId = getApplicationContext().getResources().getIdentifier(frameName, "drawable", getApplicationContext().getPackageName());
            Glide.with(DisplayFramesActivity.this).load(frameResId).into(holder.frameImage);
            // The listener captures this call's position and holder, so a click acts on the cell
            // as it was last drawn.
            holder.frameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before branching so that both the ad unlock and the later photo
                    // result use the same frame.
                    selectedPosition = position+1;
                    switch (frameType) {

                        case "single":
                            // If Locked, unlock with AD
                            if (holder.lockImage.getVisibility() == View.VISIBLE) {
                                // Both buttons go to dialogClickListener, built in onCreate; only
                                // OK goes on to the ad, and the overlay stays hidden until the
                                // frame is unlocked and tapped again.
                                new AlertDialog.Builder(DisplayFramesActivity.this)
                                        .setTitle("Unlock with Video Ad")
                                        .setMessage("To use this Frame you need to watch Video Ad")
                                        .setPositiveButton("OK", dialogClickListener)
                                        .setNegativeButton("CANCEL", dialogClickListener)
                                        .show();
                            } else {
                                // An unlocked frame opens the overlay holding the camera, gallery
                                // and cancel buttons.
                                overlayLayout.setVisibility(View.VISIBLE);
                            }

                            // unlockKind is set on every tap, locked or not; onUserEarnedReward
                            // only acts when it is "sq".
                            switch (subCategory ) {
                                case "square":
                                    unlockKind = "sq";
                                    break;

                            }

                            break;
                    }
                }
            });

            return view;
        }

        public class FrameHolder {
            ImageView frameImage, lockImage;
        }
    }

    /**
     * Starts a camera app that writes a full-size photo into a new file in the app's external
     * pictures directory, shared through a FileProvider URI. If no app handles the capture intent,
     * or the file cannot be created (the IOException is swallowed and leaves photoFile null),
     * nothing is launched and no message is shown.
     */
    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                System.out.println("#### photoFile "+photoFile);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The URI is kept in a field because onActivityResult reads the photo back from
                // photoUri and not from the result intent.
                photoUri = FileProvider.getUriForFile(
                        this,
                        "com.selnoria.heartphotoframe.fileprovider",
                        photoFile
                );
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // The result comes back with CAMERA_REQUEST_CODE, the same code Camera(view) uses,
                // so onActivityResult tells the two paths apart by sdkVersion.
                startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
            }
        }
    }

    /**
     * A first back press only hides an open overlay; the activity is left only when the overlay is
     * not showing.
     */
    @Override
    public void onBackPressed() {
        if (overlayLayout.getVisibility() == View.VISIBLE) {
            overlayLayout.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    String lockedIds = "";
    String storedIdsB = "";
    String storedIdsC = "";
    String storedIdsD = "";
    boolean lockedFrameFound = false;
    /**
     * The name prefix carries the local time down to the second, and createTempFile inserts
     * generated characters between prefix and ".jpg", so two captures in the same second still get
     * distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  // prefix
                ".jpg",         // suffix
                storageDir      // directory
        );
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * The steps run in order: banner ad, stored lock lists, views, screen size, intent extras,
     * then the adapter. The screen size and frame fields must be set before the adapter exists,
     * because getView divides and switches on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_frames);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // onResume reads the same keys again right after onCreate, and again on every return to
        // the activity.
        prefs = new PreferenceStore(DisplayFramesActivity.this, PreferenceKeys.PREFS_NAME);
        lockedIds = prefs.getString(PreferenceKeys.KEY_LOCKED_IDS, "");
        storedIdsB = prefs.getString(PreferenceKeys.KEY_STORED_IDS_B, "");
        storedIdsC = prefs.getString(PreferenceKeys.KEY_STORED_IDS_C, "");
        storedIdsD = prefs.getString(PreferenceKeys.KEY_STORED_IDS_D, "");

        gridView = (GridView) findViewById(R.id.gridview);
        squareTextView = (TextView)findViewById(R.id.square);
        singleLayout = (LinearLayout)findViewById(R.id.linear_single);
        cameraButton = (ImageButton)findViewById(R.id.camera);
        galleryButton = (ImageButton)findViewById(R.id.gallery);
        cancelButton = (ImageButton)findViewById(R.id.cancel);
        overlayLayout = (RelativeLayout)findViewById(R.id.rel_c_g);

        // Get Screen Resolution
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Pixel sizes of the display, used both for the grid cell sizes and as the bounds for
        // scaling a picked photo.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // getExtras() must return a bundle, so the activity has to be started with an intent that
        // carries these extras.
        category = getIntent().getExtras().getString("cat_name");
        frameType = getIntent().getExtras().getString("frame_type");

        switch (frameType) {

            case "single":
                subCategory = "square";
                frameCount = 72;
                singleLayout.setVisibility(View.VISIBLE);
                highlightSquareTab();
                break;
        }

        // Built only now, because getView reads frameType, subCategory and the screen size set
        // above.
        frameAdapter = new FrameAdapter(this);
        gridView.setAdapter(frameAdapter);

        manufacturer = Build.MANUFACTURER;
        System.out.println("manufacturer"+manufacturer);

        // Every int falls into exactly one of the two SDK branches: 19 or lower uses the plain
        // capture intent, 20 or higher the file-backed one.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                My_Application.isForeground = true;
                if(sdkVersion<=19)
                {
                    Camera(view);
                }else if(sdkVersion>=20)
                {
                    dispatchTakePictureIntent();
                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery(view);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Rewarded ads are requested only once MobileAds has finished initializing; both slots
        // start loading at that point.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                loadRewardedAdFirst();
                loadRewardedAdSecond();
            }
        });

        // Show the rewarded ad when the unlock dialog is confirmed
        dialogClickListener = new DialogInterface.OnClickListener() {
            // OK shows a rewarded ad; CANCEL only closes the dialog, leaving the frame locked.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        showRewardedAd();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
    }

    String unlockKind = "";
    boolean flagOne = false;
    boolean flagTwo = false;
    boolean flagThree = false;

    /**
     * Called by the rewarded ad, since show() receives this activity as its reward listener. For
     * example, with selectedPosition 8, ",7," becomes ",-1,". Since -1 never equals a grid
     * position, cell 7 then draws without a lock. Only ids with a comma on both sides match, and
     * replace rewrites every such occurrence. The new list is saved so that onResume and later
     * launches read it.
     */
    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {

        Log.i("TAG--", "onUserEarnedReward");

        Toast.makeText(DisplayFramesActivity.this, "Frame Unlocked.", Toast.LENGTH_SHORT).show();

        // Remove the selected frame from the locked list
        switch (unlockKind) {

            case "sq":
                lockedIds = lockedIds.replace(","+(selectedPosition-1)+",",",-1,");
                System.out.println("Sq value : "+lockedIds);
                prefs.putString(PreferenceKeys.KEY_LOCKED_IDS, lockedIds);
                break;

        }
        // Redraws the visible cells so the lock icon of the unlocked frame disappears.
        frameAdapter.notifyDataSetChanged();
    }

    // Video AD
    private void loadRewardedAdFirst() {
        // Loads asynchronously. On success the ad goes into rewardedAdFirst; on failure the field
        // keeps whatever it held before. The full-screen callbacks only log.
        RewardedAd.load(this, getResources().getString(R.string.rewarded_interstitial1_id),
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.e("TAG--", "onAdFailedToLoad");
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        DisplayFramesActivity.this.rewardedAdFirst = ad;
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when the ad was dismissed.
                                Log.i("TAG--", "onAdDismissedFullScreenContent");

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when the ad failed to show full screen content.
                                Log.i("TAG--", "onAdFailedToShowFullScreenContent");

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad showed the full screen content.
                                Log.i("TAG--", "onAdShowedFullScreenContent");

                            }
                        });
                    }
                });
    }

    private void loadRewardedAdSecond() {
        // Same as loadRewardedAdFirst for the second slot, with its own ad unit id and the log tag
        // "TAG--2".
        RewardedAd.load(this, getResources().getString(R.string.rewarded_interstitial2_id),
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.e("TAG--2", "onAdFailedToLoad");
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        DisplayFramesActivity.this.rewardedAdSecond = ad;
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when the ad was dismissed.
                                Log.i("TAG--2", "onAdDismissedFullScreenContent");

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when the ad failed to show full screen content.
                                Log.i("TAG--2", "onAdFailedToShowFullScreenContent");

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad showed the full screen content.
                                Log.i("TAG--2", "onAdShowedFullScreenContent");

                            }
                        });
                    }
                });
    }

    /**
     * Needs a connected network. It starts fresh loads of both slots first, but these finish
     * later, so this call can only show an ad that was loaded earlier. The first slot is
     * preferred. Nothing is shown when another app's activity is on top. With neither slot loaded
     * it shows a message and starts the loads again, so a later tap may succeed.
     */
    private void showRewardedAd() {
        //  Video AD
        if (isInternetConnected().equals(true)) {
            loadRewardedAdFirst();
            loadRewardedAdSecond();

            if (rewardedAdFirst != null) {
                if (isAnotherAppInForeground(this)) return;
                rewardedAdFirst.show(DisplayFramesActivity.this, DisplayFramesActivity.this);
            }
            else if (rewardedAdSecond != null) {
                if (isAnotherAppInForeground(this)) return;
                rewardedAdSecond.show(DisplayFramesActivity.this, DisplayFramesActivity.this);
            }else {
                Toast.makeText(this, "There is no ad, Please try later", Toast.LENGTH_LONG).show();
                loadRewardedAdFirst();
                loadRewardedAdSecond();
            }
        }
        else {
            Toast.makeText(DisplayFramesActivity.this, "Please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks ActivityManager for the top running task and compares its package with this app's. It
     * returns true only when a different package is on top; an empty list or any exception gives
     * false.
     */
    public boolean isAnotherAppInForeground(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);

            if (!runningTasks.isEmpty()) {
                ComponentName topActivity = runningTasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    // Another app is in the foreground
                    return true;
                } else {
                    // Your app is in the foreground
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when there is no
     * manager, no network array, or no connected network. The result is a boxed Boolean, which the
     * caller compares with equals(true).
     */
    public Boolean isInternetConnected() {
        ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conectivtyManager != null) {
            NetworkInfo[] netInfoArr = conectivtyManager.getAllNetworkInfo();
            if (netInfoArr != null) {
                for (int i = 0; i < netInfoArr.length; i++) {
                    if (netInfoArr[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Colors the label of the square tab, the only tab handled here.
     */
    public void highlightSquareTab() {
        squareTextView.setTextColor(getResources().getColor(R.color.default_color));
    }

    /**
     * Handles a tab click. The square view resets the cell count and subcategory, and any view
     * then gets a new adapter, so the grid is drawn again from the top.
     */
    public void performAction(View v) {

        highlightSquareTab();

        switch (v.getId()) {

            case R.id.square:
                frameCount = 72;
                subCategory = "square";
                break;
        }

        frameAdapter = new FrameAdapter(this);
        gridView.setAdapter(frameAdapter);
    }

    /**
     * No output file is given, so the camera returns the picture through the result intent, either
     * as a data URI or as a small bitmap in the "data" extra. The SDK 19 branch of
     * onActivityResult reads both forms.
     */
    public void Camera(View view) {
        Intent takePicture = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePicture, CAMERA_REQUEST_CODE);
    }

    /**
     * Both request codes end here. The overlay is hidden for every result, including a cancelled
     * one. Each OK result decodes the image, fits it into the screen width and the height minus
     * 115 dp, and drops images 10 pixels or less on a side. It then saves the image as a PNG and
     * opens DpActivity with the path, category, subcategory and 1-based position.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        overlayLayout.setVisibility(View.INVISIBLE);
        if (requestCode == CAMERA_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            // This branch must match the SDK test used when the camera was launched: 19 or lower
            // reads from the result intent, 20 or higher from photoUri.
            if(sdkVersion<=19){
                try {
                    Uri imageUri = data.getData();
                    InputStream selectedImage = null;
                    if (imageUri != null) {
                        try {
                            selectedImage = getContentResolver()
                                    .openInputStream(imageUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        selectedBitmap = BitmapFactory.decodeStream(selectedImage);
                    } else {
                        // Without a data URI, the thumbnail bitmap in the "data" extra is used.
                        // Any exception in this branch, such as a null result intent, lands in the
                        // catch below.
                        selectedBitmap = (Bitmap) data.getExtras().get("data");
                    }

                    final DisplayMetrics dm = getResources().getDisplayMetrics();
                    int h= dm.heightPixels;
                    int w = dm.widthPixels;
                    // Reserves 115 dp from the height. At density 3 that is 345 pixels, so a 2160
                    // pixel tall screen gives a maximum height of 1815.
                    int padding = (int) (115.0f * getResources().getDisplayMetrics().density);
                    selectedBitmap = scaleBitmap(selectedBitmap,w,h-padding);
                    // A null bitmap, or one 10 pixels or smaller on either side, is dropped with
                    // no message in the camera branches.
                    if (selectedBitmap != null  && selectedBitmap.getWidth()>10 && selectedBitmap.getHeight()> 10) {
                        // Every save writes the same file, so the previous picture is replaced.
                        String imagePath = saveBitmapToFile(selectedBitmap);

                        switch(frameType){
                            case "single":
                                switch (subCategory){
                                    case "square":
                                        // ######## for single image ##
                                        System.out.println("######");
                                        Intent imgIntent = new Intent(DisplayFramesActivity.this,DpActivity.class);
                                        imgIntent.putExtra("image_Uri",imagePath);
                                        System.out.println("####@@@"+imagePath);
                                        imgIntent.putExtra("category", category);
                                        imgIntent.putExtra("sub_cat_name", subCategory);
                                        imgIntent.putExtra("position", selectedPosition);
                                        startActivity(imgIntent);
                                        break;
                                }
                                break;
                        }
                    }

                } catch (Exception e) {
                    // Any failure in the SDK 19 camera branch resets the flag and shows
                    // "Incompatible image".
                    My_Application.isForeground = false;
                    Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                    System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! !! ee"+e.getMessage());
                }
            }else if(sdkVersion>=20) {
                if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK){

                    InputStream selectedImage = null;
                    // The picture is read from the URI saved when the camera was launched.
                    // onRestoreInstanceState brings that URI back if the activity was recreated
                    // meanwhile.
                    Uri imageUri = photoUri;
                    try {
                        selectedImage = getContentResolver().openInputStream(imageUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    selectedBitmap = BitmapFactory.decodeStream(selectedImage);
                    // The stream is closed after decoding, whether decoding gave a bitmap or null.
                    try {
                        if (selectedImage != null) {
                            selectedImage.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    final DisplayMetrics dm = getResources().getDisplayMetrics();
                    int h= dm.heightPixels;
                    int w = dm.widthPixels;
                    int padding = (int) (115.0f * getResources().getDisplayMetrics().density);
                    // A photo that cannot be read decodes to null and is dropped like a too small one.
                    if (selectedBitmap != null) {
                        selectedBitmap = scaleBitmap(selectedBitmap,w,h-padding);
                    }
                    if (selectedBitmap != null && selectedBitmap.getWidth()>10 && selectedBitmap.getHeight()> 10) {
                        String imagePath = saveBitmapToFile(selectedBitmap);

                        switch(frameType){
                            case "single":
                                switch (subCategory){
                                    case "square":
                                        System.out.println("######");
                                        Intent imgIntent = new Intent(DisplayFramesActivity.this,DpActivity.class);
                                        imgIntent.putExtra("image_Uri",imagePath);
                                        System.out.println("####@@@"+imagePath);
                                        imgIntent.putExtra("category", category);
                                        imgIntent.putExtra("sub_cat_name", subCategory);
                                        imgIntent.putExtra("position", selectedPosition);
                                        startActivity(imgIntent);
                                        break;
                                }
                                break;
                        }
                    }
                }
            }
        }

        // Checked separately from the camera result. The result intent must carry the picked
        // image's URI; a null URI ends handling silently.
        if (requestCode == GALLERY_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {

                try{
                    InputStream selectedImage = null;
                    try {
                        selectedImage = getContentResolver().openInputStream(selectedImageUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // If the URI could not be opened, the stream is null, the close call throws,
                    // and the catch below shows "Incompatible image".
                    selectedBitmap = BitmapFactory.decodeStream(selectedImage);
                    selectedImage.close();

                    final DisplayMetrics dm = getResources().getDisplayMetrics();
                    int h= dm.heightPixels;
                    int w = dm.widthPixels;
                    int padding = (int) (115.0f * getResources().getDisplayMetrics().density);
                    // For example, a 4000 by 3000 photo on a 1080 by 2160 screen at density 3 is
                    // fitted into 1080 by 1815 and becomes 1080 by 810.
                    selectedBitmap = scaleBitmap(selectedBitmap,w,h-padding);
                    if (selectedBitmap != null && selectedBitmap.getWidth()>10 && selectedBitmap.getHeight()> 10) {
                        String imagePath = saveBitmapToFile(selectedBitmap);

                        switch(frameType){
                            case "single":
                                switch (subCategory){
                                    case "square":
                                        System.out.println("######");
                                        Intent imgIntent = new Intent(DisplayFramesActivity.this,DpActivity.class);
                                        imgIntent.putExtra("image_Uri",imagePath);
                                        System.out.println("####@@@"+imagePath);
                                        imgIntent.putExtra("category", category);
                                        imgIntent.putExtra("sub_cat_name", subCategory);
                                        imgIntent.putExtra("position", selectedPosition);
                                        startActivity(imgIntent);
                                        break;
                                }
                                break;
                        }
                    }else {
                        // Unlike the camera branches, the gallery branch tells the user when the
                        // image is null or too small.
                        Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e){
                    My_Application.isForeground = false;
                    Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                }catch(OutOfMemoryError e){
                    My_Application.isForeground = false;
                    Toast.makeText(this, "Error loading! Choose any other image", Toast.LENGTH_LONG).show();
                } // this is for Bitmap getting out of memory error
            }

        }
    }
    /**
     * Writes the bitmap as temp_img.png in the app's private directory, replacing any earlier
     * file. Write errors are printed and not thrown, so the caller gets a path even when nothing
     * was written. The returned value is the directory's absolute path; the file name inside it
     * never changes.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        String fileName = "temp_img.png";

        // getDir creates the directory if it is missing; the platform stores it under the app's
        // data directory with an "app_" prefix.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // Private app directory "HeartPhotoFrame"
        File directory = cw.getDir("HeartPhotoFrame", Context.MODE_PRIVATE);
        File imageFile = new File(directory,fileName);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value has no effect for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream); // the third parameter is compression quality (0-100)
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return directory.getAbsolutePath();
    }
    /**
     * Opens a picker for images in the media store; the chosen item comes back to onActivityResult
     * under GALLERY_REQUEST_CODE.
     */
    public void openGallery(View view) {
        My_Application.isForeground = true;
        Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, GALLERY_REQUEST_CODE);
    }

    @Override
    protected  void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Clearing after the super call drops the state the base class saved, such as view state,
        // so only the two entries below survive recreation.
        outState.clear();
        // The camera's output and the chosen frame are kept for the result that comes back.
        outState.putParcelable("picUri",photoUri);
        outState.putInt("position",selectedPosition);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored for onActivityResult: the SDK 20 and higher camera branch reads photoUri, and
        // every branch forwards selectedPosition.
        photoUri=savedInstanceState.getParcelable("picUri");
        selectedPosition=savedInstanceState.getInt("position");
    }

    /**
     * Runs on every return to this activity, for example after DpActivity or a rewarded ad. It
     * rereads the lock list from preferences and sets a new adapter, so the grid matches the saved
     * list.
     */
    @Override
    protected void onResume() {
        super.onResume();

        prefs = new PreferenceStore(DisplayFramesActivity.this, PreferenceKeys.PREFS_NAME);
        lockedIds = prefs.getString(PreferenceKeys.KEY_LOCKED_IDS, "");
        storedIdsB = prefs.getString(PreferenceKeys.KEY_STORED_IDS_B, "");
        storedIdsC = prefs.getString(PreferenceKeys.KEY_STORED_IDS_C, "");
        storedIdsD = prefs.getString(PreferenceKeys.KEY_STORED_IDS_D, "");

        switch (frameType) {

            case "single":
                switch (subCategory) {
                    case "square":
                        singleLayout.setVisibility(View.VISIBLE);
                        highlightSquareTab();
                        break;
                }
                break;
        }

        frameAdapter = new FrameAdapter(this);
        gridView.setAdapter(frameAdapter);
    }

    /**
     * Fits the bitmap inside maxWidth by maxHeight while keeping its aspect ratio, and also scales
     * small images up. bm must not be null. For example, 4000 by 3000 into 1080 by 1815 gives
     * ratios 0.27 and 0.605, and the smaller one yields 1080 by 810. A 500 by 500 image gives 2.16
     * and 3.63, which yields 1080 by 1080.
     */
    public Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float newWidth = maxWidth;
        float newHeight = maxHeight;

        // Fit inside the given size while keeping the aspect ratio
        if (height != maxHeight || width != maxWidth) {
            float widthRatio = (float)maxWidth/width;
            float heightRatio = (float)maxHeight/height;
            float scaleRatio;
            // The smaller ratio is taken so that neither side exceeds its bound.
            if(widthRatio < heightRatio){
                scaleRatio = widthRatio;
            }else{
                scaleRatio = heightRatio;
            }
            newHeight = height * scaleRatio;
            newWidth = width * scaleRatio;
        }

        // The sizes are truncated to ints. When the bitmap already matches both bounds exactly, it
        // is still passed through createScaledBitmap at its own size.
        bm = Bitmap.createScaledBitmap(bm, (int) newWidth, (int) newHeight, true);
        return bm;
    }
}
