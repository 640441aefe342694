/*
 * Runs a background-eraser screen: it reads a PNG named "temp_img_.png" from the directory passed
 * in the "image_Uri" extra, scales it to fit the screen above a 120dp strip, and hands it to an
 * EraserView placed in the canvas container. Tool buttons switch that view between zoom, manual
 * erase, auto erase and repair by setting its four mode flags, calling setMode and
 * setDrawingModes, and showing the sliders the tool uses. Done saves the view's bitmap under the
 * same file name in a private app directory and returns that directory's path with result code 2.
 * A native ad is loaded into a panel the ad button toggles, and onDestroy releases the bitmap, ad,
 * history and cache.
 */
package com.selnoria.heartphotoframe.cropview;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.NativeAdViewBinder;

import com.selnoria.heartphotoframe.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import eraser.EraserView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Eraser extends AppCompatActivity {
    /**
     * Editing surface built in onCreate from the scaled bitmap; the tool buttons drive its mode
     * flags and Done reads the edited image back from it.
     */
    EraserView eraserView;
    public RelativeLayout canvasContainer, mainLayout;
    public LinearLayout brushOffsetLayout;
    public RelativeLayout smoothnessLayout;
    public RelativeLayout thresholdLayout;
    ImageButton eraserButton, zoomButton, undoButton, redoButton, adButton, doneEraserButton, autoEraserButton, bgColorButton, repairButton;
    TextView autoEraseText, eraserText, zoomText, undoText, redoText, adText, doneEraserText, bgColorText, repairText;
    public SeekBar seekBrush, seekOffset, seekThreshold, seekSmoothness;
    Bitmap bitmap;
    /**
     * selectedToolLayout and selectedActionLayout hold the parent layouts that currently carry the
     * highlight, so the next selection can reset them; rootLayout is only used for applying the
     * font.
     */
    RelativeLayout selectedToolLayout, selectedActionLayout, rootLayout;
    /**
     * transparentBackground flips on each background-button press to alternate between two
     * drawables; active is cleared in onDestroy.
     */
    boolean transparentBackground = false, active = true;

    ImageButton adTriggerButton, closeAdButton;
    NativeAd nativeAd;
    AdLoader adLoader;
    /**
     * Created while the activity is built, so its delayed runnables run on the main thread; used
     * for the highlight resets and the Done save, and cleared in onDestroy.
     */
    Handler handler = new Handler();
    int screenWidth = 0, screenHeight = 0;
    public RelativeLayout adLayout;
    ProgressDialog pd;
    /**
     * True only after an ad has been bound into the frame; the ad button uses it to decide between
     * showing the panel and requesting a new ad.
     */
    boolean adLoaded;

    /**
     * Deletes the app cache directory together with the directory itself; any exception is
     * swallowed so callers such as onDestroy carry on.
     */
    public static void clearCache(Context context) {
        try {
            deleteRecursive(context.getCacheDir());
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete: children go before their directory, and it returns false at the first
     * child that cannot be removed, leaving the rest in place. A null or non-existent path gives
     * false. Example: a directory holding one file deletes the file, then the directory, and
     * returns true.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteRecursive(new File(fileOrDirectory, children[i])))
                    return false;
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            return false;
        }
    }

    /**
     * Walks the view tree recursively and sets the asset font on every TextView leaf, which
     * includes buttons that extend TextView. A new Typeface is created per view, and any failure,
     * such as a missing asset, is swallowed so the default font stays.
     */
    private void applyFont(Context context, View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    applyFont(context, child);
                }
            } else if (v instanceof TextView) {
                Typeface mCustomFont = Typeface.createFromAsset(context.getAssets(), "fonts/proxima.OTF");
                ((TextView) v).setTypeface(mCustomFont);

            }
        } catch (Exception e) {

        }
    }

    /**
     * Writes the bitmap as PNG, where the quality value of 100 has no effect because PNG is
     * lossless, to a fixed file name, replacing the previous file. It returns the directory path,
     * not the file path, so readers must append the file name as onCreate does. Write errors are
     * only logged and the path is returned anyway.
     */
    private String saveTempImage(Bitmap _bitmap) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("GoodFridayPhotoFrame", Context.MODE_PRIVATE);
        File mypath = new File(directory, "temp_img_" + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            _bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();

    }

    /**
     * Each call builds a new loader from the ad unit string resource and replaces adLoader. On
     * success the previous ad is destroyed before the new one is kept, so only one NativeAd is
     * held at a time. The failure callback is empty, so adLoaded keeps whatever value it had.
     */
    public void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad));
        adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {

                        // Ignore results while the loader is still busy with further ads
                        if (adLoader.isLoading()) {
                            adLoaded = false;
                        } else {
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            nativeAd = ad;

                            FrameLayout frameLayout =
                                    findViewById(R.id.frameLAyout);
                            NativeAdView adView =
                                    (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                            if (nativeAd == null) {
                                adLoaded = false;
                                return;
                            }
                            new NativeAdViewBinder(nativeAd, adView);
                            // Clears any earlier ad view so the frame holds only the newly bound
                            // one.
                            frameLayout.removeAllViews();
                            frameLayout.addView(adView);
                            adLoaded = true;
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build()).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * With true, the previous highlight is reset to the default colour and the parent of
     * selectedView is highlighted; that parent must be a RelativeLayout or the cast throws. With
     * false, only the current highlight is reset, and the reference is kept for the next reset.
     */
    public void setToolSelected(View selectedView, boolean isSelected) {
        if (isSelected) {
            if (selectedToolLayout != null) {
                selectedToolLayout.setBackgroundResource(R.color.button_default);
            }
            selectedToolLayout = (RelativeLayout) selectedView.getParent();
            selectedToolLayout.setBackgroundResource(R.drawable.gradient_selected);
        } else {
            if (selectedToolLayout != null) {
                selectedToolLayout.setBackgroundResource(R.color.button_default);
            }
        }
    }

    /**
     * Same logic as setToolSelected, but with its own field, so an action flash in this row leaves
     * the tool highlight untouched.
     */
    public void setActionSelected(View selectedView, boolean isSelected) {
        if (isSelected) {
            if (selectedActionLayout != null) {
                selectedActionLayout.setBackgroundResource(R.color.button_default);
            }
            selectedActionLayout = (RelativeLayout) selectedView.getParent();
            selectedActionLayout.setBackgroundResource(R.drawable.gradient_selected);
        } else {
            if (selectedActionLayout != null) {
                selectedActionLayout.setBackgroundResource(R.color.button_default);
            }
        }
    }

    /**
     * Reads the single topmost running task and reports true when its top activity belongs to
     * another package; an empty task list gives false. Done uses this to drop the save when the
     * user has left the screen.
     */
    public boolean isAnotherAppInForeground(Context context) {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final java.util.List<ActivityManager.RunningTaskInfo> runningTaskInfo =
                activityManager.getRunningTasks(1);
        return !runningTaskInfo.isEmpty() && !runningTaskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    /**
     * True as soon as any network reports CONNECTED; a missing service or a null list gives false.
     */
    public boolean isInternetConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            android.net.NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == android.net.NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fits the bitmap inside the box while keeping its shape, with casts truncating to whole
     * pixels. Example: 1000x500 into 1080x1800 gives scaleX 1.08 and scaleY 3.6, so scale 1.08
     * yields 1080x540. Any exception, such as a null bitmap, returns the input unchanged.
     */
    public Bitmap scaleBitmapToFit(Bitmap bitmap, int newWidth, int newHeight) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float targetWidth = newWidth;
            float targetHeight = newHeight;
            if (height != newHeight || width != newWidth) {
                // Keep the aspect ratio: use the smaller of both scale factors
                float scaleX = newWidth / (float) width;
                float scaleY = newHeight / (float) height;
                float scale = scaleX < scaleY ? scaleX : scaleY;
                targetHeight = height * scale;
                targetWidth = width * scale;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) targetWidth, (int) targetHeight, true);
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Asks before leaving: Yes finishes the activity, No only closes the dialog, and
     * setCancelable(false) stops a tap outside or Back from dismissing it.
     */
    @Override
    public void onBackPressed() {

        new AlertDialog.Builder(this)
                .setMessage("    Do you want to exit ? ")

                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Eraser.this.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);




        rootLayout = (RelativeLayout) findViewById(R.id.rootRelative12);
        // The font is applied to the whole inflated tree before any view is looked up.
        applyFont(this, rootLayout);


        mainLayout = findViewById(R.id.main_layout);
        canvasContainer = (RelativeLayout) findViewById(R.id.rootLayout);
        autoEraserButton = (ImageButton) findViewById(R.id.auto_eraser);
        eraserButton = (ImageButton) findViewById(R.id.eraser);
        repairButton = (ImageButton) findViewById(R.id.repair);
        zoomButton = (ImageButton) findViewById(R.id.zoom);
        bgColorButton = (ImageButton) findViewById(R.id.bg_color);
        adButton = (ImageButton) findViewById(R.id.ad);
        undoButton = (ImageButton) findViewById(R.id.undo);
        redoButton = (ImageButton) findViewById(R.id.redo);
        doneEraserButton = (ImageButton) findViewById(R.id.done_eraser);
        autoEraseText = (TextView) findViewById(R.id.auto_erase_text);
        eraserText = (TextView) findViewById(R.id.eraser_text);
        zoomText = (TextView) findViewById(R.id.zoom_text);
        repairText = (TextView) findViewById(R.id.repair_text);
        bgColorText = (TextView) findViewById(R.id.bg_color_text);
        undoText = (TextView) findViewById(R.id.undo_text);
        redoText = (TextView) findViewById(R.id.redo_text);
        adText = (TextView) findViewById(R.id.ad_text);
        doneEraserText = (TextView) findViewById(R.id.done_eraser_text);
        brushOffsetLayout = (LinearLayout) findViewById(R.id.brush_offset_layout);
        thresholdLayout = (RelativeLayout) findViewById(R.id.threshold_layout);
        smoothnessLayout = (RelativeLayout) findViewById(R.id.smoothness_layout);
        seekBrush = (SeekBar) findViewById(R.id.seek_brush);
        seekOffset = (SeekBar) findViewById(R.id.seek_offset);
        seekThreshold = (SeekBar) findViewById(R.id.seek_threshold);
        seekSmoothness = (SeekBar) findViewById(R.id.seek_smoothness);

        // Initial highlight is on zoom, which matches the zoomMode that is set on the view further
        // down; the action row starts unhighlighted.
        selectedToolLayout = (RelativeLayout) findViewById(R.id.zoom).getParent();
        selectedToolLayout.setBackgroundResource(R.drawable.gradient_selected);
        selectedActionLayout = (RelativeLayout) findViewById(R.id.undo).getParent();
        selectedActionLayout.setBackgroundResource(R.color.button_default);


        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Only these seven buttons are tinted; the background and ad buttons keep their own
        // colours.
        autoEraserButton.setColorFilter(getResources().getColor(R.color.text_color_black));
        eraserButton.setColorFilter(getResources().getColor(R.color.text_color_black));
        zoomButton.setColorFilter(getResources().getColor(R.color.text_color_black));
        undoButton.setColorFilter(getResources().getColor(R.color.text_color_black));
        redoButton.setColorFilter(getResources().getColor(R.color.text_color_black));
        doneEraserButton.setColorFilter(getResources().getColor(R.color.text_color_black));
        repairButton.setColorFilter(getResources().getColor(R.color.text_color_black));


        // The extra holds a directory path; the file name is fixed and matches the one
        // saveTempImage writes.
        String filePath = getIntent().getStringExtra("image_Uri");

        try {
            File f = new File(filePath, "temp_img_" + ".png");

            FileInputStream imageStream = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(imageStream);
            imageStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // finish only schedules closing, so the rest of onCreate still runs after this point.
        if (bitmap == null) {
            super.finish();
        }
        // Fits the image into the full width and the height minus 120dp for the toolbar. Example:
        // 1080x2160 pixels at density 3 leaves 2160 - 360 = 1800 pixels of height.
        bitmap = scaleBitmapToFit(bitmap, getResources().getDisplayMetrics().widthPixels, (int) (getResources().getDisplayMetrics().heightPixels - 120 * getResources().getDisplayMetrics().density));
        eraserView = new EraserView(this, bitmap);

        canvasContainer.addView(eraserView);

        // The screen starts in zoom mode with both drawing modes off, matching the highlighted
        // zoom button.
        eraserView.setDrawingModes(false, false);

        eraserView.autoEraseMode = false;
        eraserView.manualEraseMode = false;
        eraserView.zoomMode = true;
        eraserView.repairMode = false;


        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The action button is highlighted at once and reset 300 ms later, giving a short
                // flash; redo and background use the same pattern.
                setActionSelected(v, true);
                eraserView.undo();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setActionSelected(v, false);

                    }
                }, 300);
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setActionSelected(v, true);
                eraserView.redo();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setActionSelected(v, false);

                    }
                }, 300);
            }
        });

        doneEraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The progress dialog shows first, and the save runs 500 ms later through the
                // handler so the dialog and highlight can draw before the main thread compresses
                // the bitmap.
                pd = ProgressDialog.show(Eraser.this, "Please Wait", "Image is processing");
                setToolSelected(v, true);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // If another app is on top, the save is abandoned and the dialog closed,
                        // so the user can press Done again later.
                        if (isAnotherAppInForeground(getApplicationContext())) {
                            setToolSelected(v, false);
                            pd.dismiss();
                            return;
                        }
                        bitmap = eraserView.getBitmap();
                        if (bitmap == null) {
                            return;
                        }
                        // The returned directory path becomes the result, and the receiver has to
                        // append "temp_img_.png" itself.
                        String fileUri = saveTempImage(bitmap);
                        Intent resultIntent = new Intent( );

                        resultIntent.putExtra("erase_image", fileUri.toString());
                        // setResult comes before finish so the caller receives code 2 with the
                        // path.
                        setResult(2, resultIntent);
                        finish();
                        pd.dismiss();
                        setToolSelected(v, true);
                    }
                }, 500);
            }
        });

        autoEraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                setToolSelected(v, true);
                // Each tool sets all four flags so exactly one is true. Auto erase uses setMode 2
                // and drawing modes (false, true), manual erase uses 0 with (true, false), repair
                // uses 1 with (true, false), and zoom skips setMode and turns both drawing modes
                // off.
                eraserView.autoEraseMode = true;
                eraserView.manualEraseMode = false;
                eraserView.zoomMode = false;
                eraserView.repairMode = false;
                eraserView.setMode(2);


                eraserView.setDrawingModes(false, true);
                // Auto erase shows the threshold and offset sliders and hides smoothness.
                thresholdLayout.setVisibility(View.VISIBLE);
                brushOffsetLayout.setVisibility(View.VISIBLE);
                smoothnessLayout.setVisibility(View.INVISIBLE);
            }
        });

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                setToolSelected(v, true);
                eraserView.autoEraseMode = false;
                eraserView.manualEraseMode = true;
                eraserView.zoomMode = false;
                eraserView.repairMode = false;
                eraserView.setMode(0);


                eraserView.setDrawingModes(true, false);
                // Manual erase shows the offset and smoothness sliders and hides threshold.
                thresholdLayout.setVisibility(View.INVISIBLE);
                brushOffsetLayout.setVisibility(View.VISIBLE);
                smoothnessLayout.setVisibility(View.VISIBLE);
            }
        });

        repairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                setToolSelected(v, true);
                eraserView.autoEraseMode = false;
                eraserView.manualEraseMode = false;
                eraserView.zoomMode = false;
                eraserView.repairMode = true;
                eraserView.setMode(1);


                eraserView.setDrawingModes(true, false);
                // Repair shows only the offset slider.
                thresholdLayout.setVisibility(View.INVISIBLE);
                brushOffsetLayout.setVisibility(View.VISIBLE);
                smoothnessLayout.setVisibility(View.INVISIBLE);
            }
        });

        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                setToolSelected(v, true);
                eraserView.autoEraseMode = false;
                eraserView.manualEraseMode = false;
                eraserView.zoomMode = true;
                eraserView.repairMode = false;

                eraserView.setDrawingModes(false, false);
                // Zoom hides all three slider groups.
                thresholdLayout.setVisibility(View.INVISIBLE);
                brushOffsetLayout.setVisibility(View.INVISIBLE);
                smoothnessLayout.setVisibility(View.INVISIBLE);
            }
        });

        bgColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                setActionSelected(v, true);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setActionSelected(v, false);

                    }
                }, 300);

                // Each press alternates between the two background drawables, and the flag records
                // which one is showing.
                if (!transparentBackground) {
                    mainLayout.setBackgroundResource(R.drawable.transparent_2);
                    transparentBackground = true;
                } else {
                    mainLayout.setBackgroundResource(R.drawable.transparent_1);
                    transparentBackground = false;
                }
            }
        });

        // All slider groups start hidden because the screen opens in zoom mode.
        thresholdLayout.setVisibility(View.INVISIBLE);
        brushOffsetLayout.setVisibility(View.INVISIBLE);
        smoothnessLayout.setVisibility(View.INVISIBLE);

        // Progress 0..100 maps to a stroke width of 8..108 in the listener. The default of 30 is
        // set before the listener is attached, so setPaintStrokeWidth is not called for it.
        seekBrush.setMax(100);
        seekBrush.setProgress(30);

        int colorSeekbar = getResources().getColor(R.color.colourBgAndSelected);
        seekBrush.getProgressDrawable().setColorFilter(colorSeekbar, PorterDuff.Mode.SRC_IN);
        seekBrush.getThumb().setColorFilter(colorSeekbar, PorterDuff.Mode.SRC_IN);

        seekBrush.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                eraserView.setPaintStrokeWidth(i + 8);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Offset runs 0..200 with the default at the midpoint, 100, and is passed to the view as
        // it is.
        seekOffset.setMax(200);
        seekOffset.setProgress(100);
        seekOffset.getProgressDrawable().setColorFilter(colorSeekbar, PorterDuff.Mode.SRC_IN);
        seekOffset.getThumb().setColorFilter(colorSeekbar, PorterDuff.Mode.SRC_IN);

        seekOffset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                eraserView.setOffset(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Threshold runs 0..50, default 20, and is passed to the view unchanged.
        seekThreshold.setMax(50);
        seekThreshold.setProgress(20);
        seekThreshold.getProgressDrawable().setColorFilter(colorSeekbar, PorterDuff.Mode.SRC_IN);
        seekThreshold.getThumb().setColorFilter(colorSeekbar, PorterDuff.Mode.SRC_IN);

        seekThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                eraserView.setThreshold(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Smoothness runs 0..40 and is shifted by 2, so the view receives 2..42, with a default of
        // 15 sending 17 once the slider moves.
        seekSmoothness.setMax(40);
        seekSmoothness.setProgress(15);
        seekSmoothness.getProgressDrawable().setColorFilter(colorSeekbar, PorterDuff.Mode.SRC_IN);
        seekSmoothness.getThumb().setColorFilter(colorSeekbar, PorterDuff.Mode.SRC_IN);

        seekSmoothness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                eraserView.setSmoothness(i + 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Looks up the same view as adButton, so this listener is the one that handles its
        // presses.
        adTriggerButton = (ImageButton) findViewById(R.id.ad);

        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.INVISIBLE);
        closeAdButton = (ImageButton) findViewById(R.id.close_ad);

        // When offline, only a toast is shown. With an ad loaded, a hidden panel is shown, and a
        // visible panel is hidden and a fresh ad requested. Without a loaded ad, the panel stays
        // hidden and a load is started.
        adTriggerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (isInternetConnected()) {
                    if (adLoaded) {
                        if (adLayout.getVisibility() == View.INVISIBLE) {
                            adLayout.setVisibility(View.VISIBLE);
                        } else {
                            adLayout.setVisibility(View.INVISIBLE);
                            loadNativeAd();
                        }
                    } else {
                        adLayout.setVisibility(View.INVISIBLE);
                        loadNativeAd();
                    }
                } else {
                    Toast.makeText(Eraser.this, "Please connect to internet", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Closing the panel also requests a new ad, so the next opening can show a fresh one once
        // it loads.
        closeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                adLayout.setVisibility(View.INVISIBLE);
                loadNativeAd();
            }
        });

        // The shake animation runs once on the ad button when the screen opens.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        adTriggerButton.startAnimation(animation);

        // The first ad is only requested when a network is connected; otherwise the ad button
        // triggers the first load.
        if (isInternetConnected()) {
            loadNativeAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order matters: pending handler work is dropped before the bitmap is recycled,
        // so a delayed Done save cannot touch a recycled bitmap.
        super.onDestroy();
        active = false;
        // A Done save still waiting to run is dropped with the screen.
        handler.removeCallbacksAndMessages(null);
        // Releases the pixel memory of the image last held here, either the scaled input or the
        // bitmap taken from the view on Done.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // The field is set to the view found by this id before all its children are removed,
        // detaching whatever that layout holds.
        canvasContainer = (RelativeLayout) findViewById(R.id.rootRelative12);
        canvasContainer.removeAllViews();

        // Empties the view's undo and redo lists so their contents can be collected.
        eraserView.undoHistory.clear();
        eraserView.redoHistory.clear();

        // Only the cache directory is deleted; the getDir directory that holds the saved result is
        // outside it, so the returned file survives.
        clearCache(this);
        // Finalization and garbage collection are only requested here; the runtime decides whether
        // and when they happen.
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
