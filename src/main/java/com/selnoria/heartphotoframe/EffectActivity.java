/*
 * Shows a photo, lets the user pick one colour effect at a time from a row of buttons, and returns
 * the result to the caller. onCreate reads temp_img.png from the directory named by the
 * "image_uri" extra, fits it to the screen and keeps it as scaledBitmap. Each applyFilter tap
 * redraws scaledBitmap into a fresh sourceBitmap, runs a new single-filter FilterChain on it and
 * stores the output in filteredBitmap. Done writes filteredBitmap back to a private temp_img.png
 * and returns its directory under "effects_image_uri". Back and the back button only show a
 * confirmation overlay whose Yes closes the screen.
 */
package com.selnoria.heartphotoframe;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import filters.FilterChain;
import geometry.Point;
import subfilters.BrightnessFilter;
import subfilters.ColorTintFilter;
import subfilters.ContrastFilter;
import subfilters.OverlayFilter;
import subfilters.SaturationFilter;
import subfilters.ToneCurveFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class EffectActivity extends AppCompatActivity {

    /**
     * Displays whichever bitmap is current, and onCreate sizes it to the scaled image.
     */
    ImageView imageView;
    /**
     * scaledBitmap is set only in onCreate and is the base for every filter. sourceBitmap is
     * recreated from it on each tap. filteredBitmap is the one Done saves.
     */
    Bitmap scaledBitmap, sourceBitmap, filteredBitmap;
    /**
     * exitLayout is the exit-confirmation overlay: onBackPressed and the back button make it
     * visible, and Yes and No hide it.
     */
    RelativeLayout imageLayout, exitLayout;
    HorizontalScrollView effectsScroll;
    ProgressDialog progressDialog;
    /**
     * filterButton points at the highlighted filter button; each applyFilter case clears it before
     * moving the highlight, so it must be non-null before the first tap.
     */
    ImageButton filterButton, backButton, doneButton;
    Button noButton, yesButton;
    DisplayMetrics displayMetrics;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity (the main
     * thread), so the delayed Done task can touch views.
     */
    Handler handler = new Handler();
    /**
     * Screen size in pixels, used as the bounds that scaleToFit fits the photo into.
     */
    int screenWidth, screenHeight;

    /**
     * Holds the chain for the last chosen effect. Each tap replaces it instead of adding to it, so
     * effects never stack, and Filter1 sets it to null.
     */
    FilterChain filterProcessor = null;

    static {
        // Runs once when the class is initialised, before any instance exists; if the library
        // cannot be found the class fails to load.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Writes the bitmap as temp_img.png in the app-private "HeartPhotoFrame" directory, replacing
     * any earlier file, and returns the directory path rather than the file path. Failures are
     * only printed, so the path is returned even if nothing was written.
     */
    private String saveTempImage(Bitmap bitmap) {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("HeartPhotoFrame", Context.MODE_PRIVATE);
        File path = new File(directory, "temp_img" + ".png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);

            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream whether or not compress threw.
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
     * Gives every filter a fresh mutable ARGB_8888 copy drawn from scaledBitmap, so a filter that
     * writes into its input changes the copy and not the base image. As a side effect the view
     * briefly shows the unfiltered image until the caller sets the filtered one.
     */
    public void captureSourceBitmap() {
        imageView.setImageBitmap(scaledBitmap);
        Drawable drawable = imageView.getDrawable();
        sourceBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sourceBitmap);
        drawable.draw(canvas);
    }

    /**
     * Asks ActivityManager for the single most recent task and reports true only when its top
     * activity belongs to another package. An empty list, a matching package or any exception all
     * give false.
     */
    public boolean isOtherAppOnTop(Context context) {

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
            if (runningTaskInfo.isEmpty() == false) {
                ComponentName topActivity = runningTaskInfo.get(0).topActivity;
                // The same package means this app is in front, so control falls through to the
                // false return.
                if (topActivity.getPackageName().equals(context.getPackageName())) {

                } else {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Fits the bitmap inside width×height while keeping its aspect ratio by using the smaller of
     * the two axis ratios; small images are enlarged as well. Example: 2000×1000 into 1080×1800
     * gives scaleX 0.54 and scaleY 1.8, so scale 0.54 and 1080×540.
     */
    public Bitmap scaleToFit(Bitmap bm, int width, int height) {

        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();

        if (bmHeight != height || bmWidth != width) {
            float scaleX = (float) width / bmWidth;
            float scaleY = (float) height / bmHeight;
            float scale = (scaleX < scaleY) ? scaleX : scaleY;
            // The int casts truncate, so a result can be one pixel short of the box edge.
            height = (int) (bmHeight * scale);
            width = (int) (bmWidth * scale);
        }

        // Passing true requests bilinear filtering, which smooths the resized image.
        bm = Bitmap.createScaledBitmap(bm, width, height, true);
        return bm;
    }


    /**
     * Click handler shared by the filter buttons and told apart by view id. Every case recaptures
     * sourceBitmap, builds a new one-filter chain, applies it, shows the output and moves the
     * highlight. An id that matches no case does nothing.
     */
    public void applyFilter(View view) {

        switch (view.getId()) {
            case R.id.Filter1:
                captureSourceBitmap();
                filterProcessor = null;
                // filteredBitmap becomes the unfiltered capture here, so Done saves the plain
                // image.
                filteredBitmap = sourceBitmap;
                imageView.setImageBitmap(sourceBitmap);
                // The old highlight is cleared before filterButton is pointed at the tapped
                // button. Tapping the same button twice clears it and then sets it again.
                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter1);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter2:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new ColorTintFilter(100, 0.7f, 0f, 1.0f));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter2);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter3:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new ColorTintFilter(100, 0.2f, 0.2f, 0f));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter3);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter4:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new ContrastFilter(1.2f));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter4);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter5:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new BrightnessFilter(30));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter5);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter6:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new ColorTintFilter(100, 0f, 0.4f, 1.0f));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter6);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter7:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new ColorTintFilter(100, 0.5f, 0.5f, 0.5f));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter7);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter8:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new ColorTintFilter(100, 0.1f, 1.0f, 0.8f));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter8);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter9:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new ColorTintFilter(100, 0.3f, 0.5f, 0f));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter9);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter10:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new ColorTintFilter(100, 0.8f, 0.0f, 0.5f));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter10);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter11:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new ColorTintFilter(100, 1.0f, 0.5f, 0f));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter11);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter12:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new ColorTintFilter(100, 0f, 0f, 1.0f));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter12);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter13:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new ColorTintFilter(100, 1.0f, 0.5f, 0f));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter13);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter14:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new ColorTintFilter(100, 0.3f, 0f, 0.8f));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter14);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter15:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new OverlayFilter(getApplicationContext(), 200));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter15);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter16:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                // Three control points with fixed ends at (0,0) and (255,255) and a middle point
                // at input 100 lifted to 159, above the straight diagonal.
                Point[] pcv = new Point[3];
                pcv[0] = new Point(0, 0);
                pcv[1] = new Point(100, 159);
                pcv[2] = new Point(255, 255);
                // The curve goes in the first of the four curve slots and the other three are
                // null.
                filterProcessor.addFilter(new ToneCurveFilter(pcv, null, null, null));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter16);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter17:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new ColorTintFilter(100, 0.8f, 0.0f, 0.0f));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter17);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter18:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new ColorTintFilter(100, 0.0f, 0.6f, 0f));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter18);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter19:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                // The same shape as Filter16, but the middle point at input 100 is lifted further,
                // to 200.
                Point[] pcv1 = new Point[3];
                pcv1[0] = new Point(0, 0);
                pcv1[1] = new Point(100, 200);
                pcv1[2] = new Point(255, 255);
                filterProcessor.addFilter(new ToneCurveFilter(pcv1, null, null, null));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter19);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
            case R.id.Filter20:
                captureSourceBitmap();
                filterProcessor = new FilterChain();
                filterProcessor.addFilter(new SaturationFilter(4.3f));
                filteredBitmap = filterProcessor.apply(sourceBitmap);
                imageView.setImageBitmap(filteredBitmap);

                filterButton.setBackgroundColor(Color.TRANSPARENT);
                filterButton = findViewById(R.id.Filter20);
                filterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

        }

    }

    /**
     * Replaces the default back behaviour: the screen stays open and only the overlay's Yes button
     * finishes it.
     */
    @Override
    public void onBackPressed() {
        exitLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because every findViewById below depends on it.
        setContentView(R.layout.activity_effect);

        imageView = findViewById(R.id.imageview);
        imageLayout = findViewById(R.id.rel);
        effectsScroll = findViewById(R.id.effectsScroll);
        backButton = findViewById(R.id.back);
        doneButton = findViewById(R.id.done);
        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        exitLayout = findViewById(R.id.exit_layout);

        displayMetrics = this.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Despite its key, the extra holds a directory path, and the file read from it is always
        // temp_img.png inside that directory.
        String imagePath = getIntent().getStringExtra("image_uri");
        File file;
        try {
            file = new File(imagePath, "temp_img" + ".png");
            FileInputStream imageStream = new FileInputStream(file);
            scaledBitmap = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The fit box is the full screen width and the screen height minus 120 dp in pixels.
        // Example: at density 3.0 and a height of 2340 px, 360 px are removed and the box is 1980
        // px high.
        scaledBitmap = scaleToFit(scaledBitmap, screenWidth, (int) (screenHeight - displayMetrics.density * 120));

        // Before any effect is chosen, Done saves the scaled but unfiltered image.
        filteredBitmap = scaledBitmap;

        imageView.setImageBitmap(scaledBitmap);
        // The container and the image view are sized to exactly the scaled bitmap; the change
        // takes effect at the first layout pass because onCreate runs before it.
        imageLayout.getLayoutParams().width = scaledBitmap.getWidth();
        imageLayout.getLayoutParams().height = scaledBitmap.getHeight();
        imageView.getLayoutParams().width = scaledBitmap.getWidth();
        imageView.getLayoutParams().height = scaledBitmap.getHeight();

        // Filter1 starts highlighted to match the unfiltered image, which also gives filterButton
        // the non-null value that applyFilter clears.
        filterButton = findViewById(R.id.Filter1);
        filterButton.setBackgroundResource(R.drawable.transparent_bg);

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
                // Locks the screen to portrait before finishing and returns no result.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.VISIBLE);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the progress dialog and tints the button first, then posts the save 1000
                // ms later on the main-thread handler so the dialog can draw before saving blocks
                // the thread.
                progressDialog = ProgressDialog.show(EffectActivity.this, "Please Wait", "image is processing");
                doneButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Saves whatever filteredBitmap holds at run time, including a filter
                        // chosen during the one-second wait.
                        String imagePath = saveTempImage(filteredBitmap);

                        // The result is set and the screen finished only while this app's own task
                        // is in front. In every case the dialog is dismissed and the button tint
                        // restored afterwards.
                        if (!isOtherAppOnTop(EffectActivity.this)) {
                            Intent intent = new Intent();
                            // The value is the directory; the file name inside it is always
                            // temp_img.png, as written by saveTempImage.
                            intent.putExtra("effects_image_uri", imagePath);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                        progressDialog.dismiss();
                        doneButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                    }
                }, 1000);

            }
        });


    }
}
