/*
 * Lets the user restyle a loaded image with one of twenty preset filter chains, change its
 * opacity, or hand it to the Eraser activity, then returns the result through a PNG file on disk.
 * onCreate decodes originalBitmap from a directory and a number passed in the intent, and a
 * one-shot pre-draw listener rescales it to the view's measured size. Every preset rebuilds its
 * input from originalBitmap through prepareSourceBitmap, so presets replace each other instead of
 * stacking, and each output is stored in currentBitmap. The eraser round trip and the Done button
 * both exchange images as the fixed file temp_img_.png in one private directory, passing only that
 * directory's path under the extra "erase_image" with result code 2. onDestroy clears the cache
 * directory and recycles the held bitmaps.
 */
package com.selnoria.heartphotoframe.cropview;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnoria.heartphotoframe.R;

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

public class EffectsActivity extends AppCompatActivity {

    ImageView imageView;
    RelativeLayout effectsLayout;
    ImageButton doneButton, effectsButton, opacityButton, lastFilterButton, eraserButton;
    TextView doneTextView, effectsTextView, opacityTextView, eraserTextView;
    HorizontalScrollView effectsScroll;
    SeekBar opacitySeekBar;
    Helper helper;
    Uri imageUri = null;
    /**
     * originalBitmap is the base every preset starts from. sourceBitmap is its redrawn copy that
     * filters read. filteredBitmap is the last preset output. currentBitmap is what Done saves.
     * viewBitmap is the on-screen snapshot sent to the eraser.
     */
    Bitmap originalBitmap, sourceBitmap, currentBitmap, filteredBitmap, viewBitmap;
    ProgressDialog progressDialog;
    /**
     * canProcess is set false just before the Eraser activity is launched and set true again in
     * onResume.
     */
    boolean canProcess = true, eraserActive = false;
    String erase_imagePath;
    /**
     * This code is used both to launch Eraser and to recognise its reply in onActivityResult, so
     * the two uses must stay equal.
     */
    private int requestCode = 200;

    static {
        // Runs once when the class is initialised, so the native library is loaded before any
        // instance of this activity exists.
        System.loadLibrary("NativeImageProcessor");
    }



    /**
     * Any exception from the deletion is swallowed, so a cache directory that cannot be fully
     * removed is simply left as it is.
     */
    static public void clearCacheDir(Context context) {
        try {
            deleteRecursively(context.getCacheDir());
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first: children go before their directory, because a non-empty directory
     * cannot be deleted. The first failing child stops the walk and returns false, leaving the
     * remaining entries in place. A null argument, or a path that is neither a file nor a
     * directory, also returns false.
     */
    static public boolean deleteRecursively(File f) {
        if ((f != null) && f.isDirectory()) {

            String[] s = f.list();

            for (int i = 0; i < s.length; i++) {

                if (!deleteRecursively(new File(f, s[i]))) return false;
            }

            return f.delete();
        } else if ((f != null) && f.isFile()) {
            return f.delete();
        }
        return false;
    }

    /**
     * Writes the snapshot as temp_img_.png and returns the directory's path, not the file's. The
     * receiver has to append the same file name, which Eraser's reply handling in onActivityResult
     * does. Each call overwrites the previous file.
     */
    private String saveEraserBitmap(Bitmap viewBitmap) {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // app-private directory that holds the temporary image
        File directory = cw.getDir("GoodFridayPhotoFrame", Context.MODE_PRIVATE);
        File imageFile = new File(directory, "temp_img_.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // Use the compress method on the BitMap object to write image to the OutputStream
            viewBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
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



        // The path is returned even when writing failed, because the exception is only printed.
        return directory.getAbsolutePath();
    }

    /**
     * Shows originalBitmap, then draws the view's drawable into a fresh ARGB_8888 bitmap at the
     * drawable's intrinsic size. Every preset therefore filters a new copy of the base image,
     * never the previous preset's output.
     */
    public void prepareSourceBitmap() {
        imageView.setImageBitmap(originalBitmap);
        Drawable drawable = imageView.getDrawable();
        sourceBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sourceBitmap);
        drawable.draw(canvas);
    }

    /**
     * Only eraser, effects and opacity are reset here; the Done button keeps its own colours.
     */
    public void resetToolTints() {

        eraserButton.setColorFilter(getResources().getColor(R.color.unselected));
        eraserTextView.setTextColor(getResources().getColor(R.color.unselected));

        effectsButton.setColorFilter(getResources().getColor(R.color.unselected));
        effectsTextView.setTextColor(getResources().getColor(R.color.unselected));

        opacityButton.setColorFilter(getResources().getColor(R.color.unselected));
        opacityTextView.setTextColor(getResources().getColor(R.color.unselected));

    }

    /**
     * The drawing-cache snapshot is used only to learn the view's rendered size. The view is then
     * drawn into a new ARGB_8888 bitmap of that size, so image alpha set through the opacity
     * slider is part of the returned pixels.
     */
    public Bitmap captureImageView() {
        View v1 = findViewById(R.id.effects_imageView);
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);
        Bitmap viewBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        v1.draw(canvas);

        return viewBitmap;
    }

    /**
     * True only when the top task belongs to another package. An empty task list counts as
     * foreground, which lets the eraser launch go ahead.
     */
    public boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        return !taskInfo.isEmpty() && !(taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName()));

    }

    /**
     * Scales uniformly by the smaller of the two axis ratios, so the whole image fits inside the
     * target box. Example: 2000x1000 into 1000x1000 gives ratios 0.5 and 1.0, so 0.5 is used and
     * the result is 1000x500. Matching sizes skip the maths but still produce a new scaled bitmap.
     */
    public Bitmap scaleToFit(Bitmap sourceBitmap, int targetWidth, int targetHeight) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        int finalHeight = targetHeight;
        int finalWidth = targetWidth;

        if (height != targetHeight || width != targetWidth) {
            float innerScaleToWidth = (float) targetWidth / (float) width;
            float innerScaleToHeight = (float) targetHeight / (float) height;
            float finalScaleToFit = innerScaleToWidth < innerScaleToHeight ? innerScaleToWidth : innerScaleToHeight;

            finalHeight = (int) (finalScaleToFit * height);
            finalWidth = (int) (finalScaleToFit * width);
        }

        return Bitmap.createScaledBitmap(sourceBitmap, finalWidth, finalHeight, true);
    }

    /**
     * The tapped view's id chooses the preset, and an id with no case changes nothing. Each case
     * follows the same order: rebuild sourceBitmap from the base, apply a one-filter chain, store
     * the output in both filteredBitmap and currentBitmap, show it, then move the highlight to the
     * tapped button.
     */
    public void applyFilter(View v) {
        Bitmap resultBitmap;
        int filterId = v.getId();

        switch (filterId) {

            case R.id.Filter1:
                // Rebuilding first makes the preset start from the untouched base (or the last
                // eraser result) instead of the image now on screen.
                prepareSourceBitmap();
                FilterChain filter1 = new FilterChain();
                filter1.addFilter(new SaturationFilter(2.3f));
                resultBitmap = filter1.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                System.out.println("Filter_1 Bitmap "+currentBitmap);
                imageView.setImageBitmap(filteredBitmap);
                // This clears the highlight on the previously chosen filter before the new one is
                // marked.
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter1);
                // lastFilterButton starts as Filter1 in onCreate, so the first tap clears that
                // button even if it was never chosen.
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter2:
                prepareSourceBitmap();
                FilterChain filter2 = new FilterChain();
                filter2.addFilter(new ColorTintFilter(100, .7f, 0, 1f));
                // currentBitmap is assigned after the image is shown here, unlike most cases; the
                // outcome is the same because both happen before the method returns.
                resultBitmap = filter2.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                System.out.println("Filter_1 Bitmap "+currentBitmap);
                imageView.setImageBitmap(filteredBitmap);
                currentBitmap = filteredBitmap;
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter2);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter3:
                prepareSourceBitmap();
                FilterChain filter3 = new FilterChain();
                filter3.addFilter(new ColorTintFilter(100, .2f, .2f, 0f));
                resultBitmap = filter3.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter3);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter4:
                prepareSourceBitmap();
                FilterChain filter4 = new FilterChain();
                filter4.addFilter(new ContrastFilter(1.2f));
                resultBitmap = filter4.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter4);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter5:
                prepareSourceBitmap();
                FilterChain filter5 = new FilterChain();
                filter5.addFilter(new BrightnessFilter(30));
                resultBitmap = filter5.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter5);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter6:
                prepareSourceBitmap();
                FilterChain filter6 = new FilterChain();
                filter6.addFilter(new ColorTintFilter(100, 0, .4f, 1f));
                resultBitmap = filter6.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter6);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter7:
                prepareSourceBitmap();
                FilterChain filter7 = new FilterChain();
                filter7.addFilter(new ColorTintFilter(100, .5f, .5f, .5f));
                resultBitmap = filter7.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter7);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter8:
                prepareSourceBitmap();
                FilterChain filter8 = new FilterChain();
                filter8.addFilter(new ColorTintFilter(100, .1f, 1f, .8f));
                resultBitmap = filter8.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter8);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter9:
                prepareSourceBitmap();
                FilterChain filter9 = new FilterChain();
                filter9.addFilter(new ColorTintFilter(100, .3f, .5f, 0f));
                resultBitmap = filter9.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter9);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter10:
                prepareSourceBitmap();
                FilterChain filter10 = new FilterChain();
                filter10.addFilter(new ColorTintFilter(100, .8f, 0f, .5f));
                resultBitmap = filter10.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter10);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter11:
                prepareSourceBitmap();
                FilterChain filter11 = new FilterChain();
                filter11.addFilter(new ColorTintFilter(100, 1f, .5f, 0f));
                resultBitmap = filter11.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter11);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter12:
                prepareSourceBitmap();
                FilterChain filter12 = new FilterChain();
                filter12.addFilter(new ColorTintFilter(100, 0f, 0f, 1f));
                resultBitmap = filter12.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter12);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter13:
                prepareSourceBitmap();
                FilterChain filter13 = new FilterChain();
                // These arguments are identical to Filter11's, so both buttons give the same
                // result.
                filter13.addFilter(new ColorTintFilter(100, 1f, .5f, 0f));
                resultBitmap = filter13.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter13);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter14:
                prepareSourceBitmap();
                FilterChain filter14 = new FilterChain();
                filter14.addFilter(new ColorTintFilter(100, .3f, 0f, .8f));
                resultBitmap = filter14.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter14);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter15:
                prepareSourceBitmap();
                FilterChain filter15 = new FilterChain();
                // The overlay filter takes the application context together with the value 200.
                filter15.addFilter(new OverlayFilter(getApplicationContext(), 200));
                resultBitmap = filter15.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter15);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter16:
                prepareSourceBitmap();
                FilterChain filter16 = new FilterChain();
                Point[] redKnots = null;
                Point[] greenKnots = null;
                Point[] blueKnots = null;
                // A single master curve through (0,0), (100,159) and (255,255) lifts the middle of
                // the range above the identity line while the end points stay fixed. The null
                // per-channel arrays leave red, green and blue without separate curves.
                Point[] rgbKnots16 = new Point[3];
                rgbKnots16[0] = new Point(0, 0);
                rgbKnots16[1] = new Point(100, 159);
                rgbKnots16[2] = new Point(255, 255);
                filter16.addFilter(new ToneCurveFilter(rgbKnots16, redKnots, greenKnots, blueKnots));
                resultBitmap = filter16.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter16);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter17:
                prepareSourceBitmap();
                FilterChain filter17 = new FilterChain();
                filter17.addFilter(new ColorTintFilter(100, .8f, 0f, 0f));
                resultBitmap = filter17.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter17);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter18:
                prepareSourceBitmap();
                FilterChain filter18 = new FilterChain();
                filter18.addFilter(new ColorTintFilter(100, 0f, .6f, 0f));
                resultBitmap = filter18.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter18);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter19:
                prepareSourceBitmap();
                FilterChain filter19 = new FilterChain();
                Point[] rgbKnots19 = new Point[3];
                rgbKnots19[0] = new Point(0, 0);
                // Same shape as Filter16, but the middle knot is raised to 200, so the lift is
                // stronger.
                rgbKnots19[1] = new Point(100, 200);
                rgbKnots19[2] = new Point(255, 255);
                filter19.addFilter(new ToneCurveFilter(rgbKnots19, null, null, null));
                resultBitmap = filter19.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter19);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;

            case R.id.Filter20:
                prepareSourceBitmap();
                FilterChain filter20 = new FilterChain();
                filter20.addFilter(new SaturationFilter(4.3f));
                resultBitmap = filter20.apply(sourceBitmap);
                filteredBitmap = resultBitmap;
                currentBitmap = filteredBitmap;
                imageView.setImageBitmap(filteredBitmap);
                lastFilterButton.setBackgroundColor(Color.TRANSPARENT);
                lastFilterButton = (ImageButton) findViewById(R.id.Filter20);
                lastFilterButton.setBackgroundResource(R.drawable.transparent_bg);
                break;
        }
    }

    /**
     * Same file and directory as saveEraserBitmap, so a saved result overwrites any pending eraser
     * snapshot. As there, the directory path is returned and the caller appends temp_img_.png.
     */
    public String saveResultBitmap(Bitmap bitmap) {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // app-private directory that holds the temporary image
        File directory = cw.getDir("GoodFridayPhotoFrame", Context.MODE_PRIVATE);
        File imageFile = new File(directory, "temp_img_.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only replies to the eraser launch with result code 2 are handled. Any other reply, such
        // as a cancelled one, leaves the image unchanged.
        if (requestCode == this.requestCode && resultCode == 2) {
            String erase_imagePath = data.getStringExtra("erase_image");
            try {
                // The reply carries a directory, so the fixed file name is appended here to match
                // what the save methods wrote.
                File imagePath = new File(erase_imagePath, "temp_img_.png");
                FileInputStream imageStream = new FileInputStream(imagePath);
                // The erased image becomes the new base, so later presets are applied on top of
                // the erasure. Unlike the first load, it is not rescaled to the view.
                originalBitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("onActivityResult erase_image " + erase_imagePath);
            imageView.setImageBitmap(originalBitmap);
            // If decoding failed, both the view and currentBitmap end up holding whatever
            // decodeStream returned.
            currentBitmap = originalBitmap;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //show the activity in full screen
        setContentView(R.layout.activity_effects);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        effectsLayout = (RelativeLayout) findViewById(R.id.EffctsLayout);
        imageView = (ImageView) findViewById(R.id.effects_imageView);
        doneButton = (ImageButton) findViewById(R.id.done_effect);
        doneTextView = (TextView) findViewById(R.id.done_text);
        effectsButton = (ImageButton) findViewById(R.id.effects_imageButton);
        opacityButton = (ImageButton) findViewById(R.id.opacity_imageButton);
        effectsTextView = (TextView) findViewById(R.id.effects_textView);
        opacityTextView = (TextView) findViewById(R.id.opacity_textView);
        effectsScroll = (HorizontalScrollView) findViewById(R.id.effectsScroll);
        opacitySeekBar = (SeekBar) findViewById(R.id.opacity_seekBar);
        lastFilterButton = (ImageButton) findViewById(R.id.Filter1);
        eraserButton = (ImageButton) findViewById(R.id.eraser_imageButton);
        eraserTextView = (TextView) findViewById(R.id.eraser_textView);
        helper = new Helper();

        eraserButton.setColorFilter(getResources().getColor(R.color.unselected));
        eraserTextView.setTextColor(getResources().getColor(R.color.unselected));

        doneButton.setColorFilter(getResources().getColor(R.color.text_color_black));

        effectsButton.setColorFilter(getResources().getColor(R.color.text_color_black));

        opacityButton.setColorFilter(getResources().getColor(R.color.unselected));
        opacityTextView.setTextColor(getResources().getColor(R.color.unselected));

        Bundle bundle = getIntent().getExtras();
        // "image_Uri" holds a directory path, and "image_Number" selects the file inside it.
        // Example: number "3" reads temp_img3.png.
        String imagePath = bundle.getString("image_Uri");
        String imageNo = bundle.getString("image_Number");
        imageUri = Uri.parse(imagePath);

        try {
            File path = new File(imagePath, "temp_img" + imageNo + ".png");
            FileInputStream imageStream = new FileInputStream(path);
            originalBitmap = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        imageView.setImageBitmap(originalBitmap);
        // currentBitmap keeps this unscaled decode until a preset, an opacity change or an eraser
        // result replaces it. Pressing Done before any of these saves the image at its decoded
        // size.
        currentBitmap = originalBitmap;

        imageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Removing the listener first makes the rescale run once, on the first
                        // pre-draw, when the view's measured size is known.
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                        // Only originalBitmap is replaced, so presets work at view size while
                        // currentBitmap still points to the earlier decode.
                        originalBitmap = scaleToFit(originalBitmap, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
                        return true;
                    }
                }
        );



        effectsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening effects hides the opacity slider. A second tap on an already visible
                // strip closes it and clears the highlight. A strip that is GONE matches neither
                // branch.
                resetToolTints();
                effectsButton.setColorFilter(getResources().getColor(R.color.selected_color));
                effectsTextView.setTextColor(getResources().getColor(R.color.selected_color));
                opacitySeekBar.setVisibility(View.INVISIBLE);
                if (effectsScroll.getVisibility() == View.INVISIBLE)
                    effectsScroll.setVisibility(View.VISIBLE);
                else if (effectsScroll.getVisibility() == View.VISIBLE) {
                    effectsScroll.setVisibility(View.INVISIBLE);
                    effectsButton.setColorFilter(getResources().getColor(R.color.unselected));
                    effectsTextView.setTextColor(getResources().getColor(R.color.unselected));
                }
            }
        });

        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the effects toggle: showing the slider hides the filter strip, and a
                // second tap closes the slider and unselects the button.
                resetToolTints();
                effectsScroll.setVisibility(View.INVISIBLE);
                if (opacitySeekBar.getVisibility() == View.INVISIBLE) {

                    opacityButton.setColorFilter(getResources().getColor(R.color.selected_color));
                    opacityTextView.setTextColor(getResources().getColor(R.color.selected_color));
                    opacitySeekBar.setVisibility(View.VISIBLE);

                } else if (opacitySeekBar.getVisibility() == View.VISIBLE) {
                    opacitySeekBar.setVisibility(View.INVISIBLE);
                    opacityButton.setColorFilter(getResources().getColor(R.color.unselected));
                    opacityTextView.setTextColor(getResources().getColor(R.color.unselected));
                }
            }
        });


        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetToolTints();
                eraserButton.setColorFilter(getResources().getColor(R.color.selected_color));
                eraserTextView.setTextColor(getResources().getColor(R.color.selected_color));

                // The snapshot, save and launch run 1700 ms later on this thread's handler. The
                // dialog is dismissed at the end of that runnable whether or not Eraser was
                // started.
                progressDialog = ProgressDialog.show(EffectsActivity.this, "Please Wait", "Image is processing");
                final Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewBitmap = captureImageView();
                        erase_imagePath = saveEraserBitmap(viewBitmap);
                        try {
                            // Eraser is launched only while this app's task is in front. Otherwise
                            // the snapshot is still written but nothing reads it.
                            if (!isAppInBackground(EffectsActivity.this)) {
                                canProcess = false;
                                Intent intent = new Intent(EffectsActivity.this, Eraser.class);
                                intent.putExtra("image_Uri", erase_imagePath);
                                // The result comes back through onActivityResult, matched against
                                // the requestCode field.
                                startActivityForResult(intent, requestCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        eraserButton.setColorFilter(getResources().getColor(R.color.unselected));
                        eraserTextView.setTextColor(getResources().getColor(R.color.unselected));
                        progressDialog.dismiss();
                    }
                }, 1700);

            }
        });


        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int opacity;

                // Progress is clamped from below at 20 and passed to ImageView.setAlpha(int),
                // whose range is 0 to 255. Example: progress 5 gives alpha 20, while progress 150
                // stays 150. This keeps the image from fading out completely.
                if (progress >= 20) {
                    opacity = seekBar.getProgress();
                } else opacity = 20;
                imageView.setAlpha(opacity);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Alpha only changes how the view draws. Capturing the view when the drag ends
                // copies the current opacity into currentBitmap so Done saves it.
                currentBitmap = captureImageView();
            }
        });


        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                doneButton.setColorFilter(getResources().getColor(R.color.button_pressed));
                doneTextView.setTextColor(getResources().getColor(R.color.button_pressed));
                final Handler handler = new Handler();
                progressDialog = ProgressDialog.show(EffectsActivity.this, "Please Wait", "Image is processing");
                String OutputImagePath;
                // Whatever currentBitmap holds is saved: the last preset, the last opacity
                // capture, the eraser result, or the first decode.
                OutputImagePath = saveResultBitmap(currentBitmap);
                Intent intent = new Intent();
                intent.putExtra("erase_image", OutputImagePath.toString());
                // Result code 2 and the "erase_image" extra with a directory path form the same
                // reply shape that onActivityResult expects from Eraser.
                setResult(2, intent);
                progressDialog.dismiss();
                finish();
                // The colour reset is posted after finish(), so it runs 500 ms later on a
                // finishing activity.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doneButton.setColorFilter(getResources().getColor(R.color.text_color_black));
                        doneTextView.setTextColor(getResources().getColor(R.color.text_color_black));
                    }
                }, 500);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only the cache directory is cleared; the private directory holding temp_img_.png is left
        // for the caller to read.
        clearCacheDir(EffectsActivity.this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (filteredBitmap != null) {
            filteredBitmap.recycle();
            filteredBitmap = null;
        }
        // currentBitmap often refers to the same object as filteredBitmap or originalBitmap.
        // Calling recycle() on a bitmap that is already recycled does nothing, so this repeat is
        // harmless.
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Restores the flag that the eraser launch clears, each time the activity comes back to
        // the foreground.
        canProcess = true;
        super.onResume();
    }

    public class Helper {
    }

}
