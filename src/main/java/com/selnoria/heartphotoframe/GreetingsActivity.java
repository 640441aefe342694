/*
 * Builds a greeting card: a bundled drawable or GIF asset, chosen by the category, name and value
 * extras, is shown on a canvas layout, and the user can lay cropped photos and drawn stickers over
 * it before saving and sharing. A photo goes from the chooser panel to the camera or gallery, and
 * comes back through onActivityResult as originalBitmap. setupCropView then shows it for a square
 * heart crop, and on Done it is cut to the frame shape in My_Application.appBitmap, written to a
 * numbered temp file and added as an ImageItemView. Sharing either captures the canvas or copies
 * the GIF asset into shared storage, then hands the URI to ShareImage. The listeners share the
 * slot paths, the counters, the active item and sticker, and progressDialog, which also marks a
 * crop in progress.
 */
package com.selnoria.heartphotoframe;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import ads.InterstitialAdLoader;

import com.selnoria.heartphotoframe.cropview.CropImageView;
import com.selnoria.heartphotoframe.cropview.EffectsActivity;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import photo.ImageItemView;
import pl.droidsonroids.gif.GifImageView;

/**
 * Silences the deprecation warnings raised by calls used throughout, such as ProgressDialog,
 * Resources.getDrawable and getColor, the view drawing cache and startActivityForResult.
 */
@SuppressWarnings("deprecation")
public class GreetingsActivity extends AppCompatActivity {

    /**
     * Request code for EffectsActivity; onActivityResult acts on this code only when the result
     * code is 2. The field is static and not final, so every instance reads the same value.
     */
    public static int REQUEST_EDIT_IMAGE = 200;
    /**
     * The item most recently built by addImageView; currentImageItem, by contrast, is the item
     * currently in edit mode.
     */
    ImageItemView currentImageView;
    String TAG = "GIF";
    /**
     * True while an interstitial is being shown; onPause and onResume copy it into
     * My_Application.isForeground.
     */
    boolean adShown = false;
    int screenWidth, screenHeight;
    /**
     * The sticker in edit mode; each switch through setActiveSticker or the sticker listener first
     * turns the previous one off.
     */
    private StickerView currentSticker;
    /**
     * Photo items in the order they were added; onTop moves an item to the end, which changes only
     * this list and not the drawing order.
     */
    private ArrayList<View> imageViews;
    private ImageItemView currentImageItem;
    Bitmap scaledBitmap;
    Drawable selectedDrawable;
    /**
     * Result of getIdentifier for the chosen drawable name in the images category.
     */
    int resourceId;
    /**
     * Index from the "value" extra; it selects greet_N or image_N among the drawables and gif_N
     * among the assets.
     */
    int selectedIndex;
    String category;
    GifImageView gifView;
    /**
     * imageContainer is looked up by the same id as canvasLayout, so photo items and stickers end
     * up in one parent.
     */
    RelativeLayout imageContainer, cropActivityLayout;
    float density;
    /**
     * Set in setupCropView to 60 dp in pixels and kept out of the height available to the crop
     * view.
     */
    int bottomBarHeight;
    ImageView greetingImage;
    RelativeLayout canvasLayout, cropContainer;
    ImageButton shareButton, backButton, selectedFrameButton;
    TextView shareText, backText;
    Bitmap capturedBitmap;
    /**
     * originalBitmap is the decoded source photo, replaced by its scaled copy in setupCropView;
     * croppedBitmap is the crop after the frame mask.
     */
    Bitmap originalBitmap, croppedBitmap;
    /**
     * cameraUri is the FileProvider URI handed to the camera app; it is saved and restored with
     * the instance state so the photo can still be found after the activity is recreated.
     */
    Uri shareUri, currentUri, cameraUri;
    Handler handler;
    ProgressDialog progressDialog;
    Snackbar permissionSnackbar;
    CropImageView cropView;
    String gifFilePath;
    /**
     * Number of photo items on the canvas, raised in addImageView and lowered on delete;
     * showAddImageOptions refuses to open the chooser once it reaches 3.
     */
    int imageCount = 0;
    String currentPhotoPath;
    int rotation = 0;
    /**
     * Each slot holds the directory returned by saveTempBitmap, or null while the slot is free;
     * the file inside is temp_img1.png, temp_img2.png or temp_img3.png to match the slot.
     */
    String imagePath1 = null, imagePath2 = null, imagePath3 = null;
    /**
     * Directory of temp_img4.png, the file written after the editor returns a changed image.
     */
    String tempPhotoPath = null;
    /**
     * Live sticker count, raised in addSticker and lowered by a sticker's delete action.
     */
    int stickerCount = 0;
    ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * Read once when the instance is built; the camera click uses it to choose between Camera and
     * openCamera.
     */
    int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Returns true without asking below API 23. Otherwise, when not yet granted, it returns false
     * and starts an asynchronous request whose answer arrives later in onRequestPermissionsResult,
     * so the caller must stop and let the user tap again.
     */
    private boolean checkReadPermission(int requestCode) {
        boolean readStorage = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = checkSelfPermission(READ_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                readStorage = false;
                // onRequestPermissionsResult handles only code 5, so answers to the storage
                // requests under codes 1 and 51 trigger no further action.
                requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, requestCode);
            }
        }
        return readStorage;
    }

    /**
     * Same contract as checkReadPermission for the write permission. Callers test write first, and
     * because && short-circuits, read is only requested once write is already granted.
     */
    private boolean checkWritePermission(int requestCode) {
        boolean writeStorage = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = checkSelfPermission(WRITE_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                writeStorage = false;
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
        return writeStorage;
    }

    /**
     * Creates the empty JPEG file that openCamera asks the camera app to fill. createTempFile puts
     * generated characters between prefix and suffix, so two calls in the same second still get
     * distinct names; the absolute path is kept in currentPhotoPath as a side effect.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // If getExternalFilesDir returns null because storage is unavailable, File.createTempFile
        // falls back to the system's default temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Reads temp_img.png from the given directory, which is the directory returned by the drawing
     * screen. Returns null when opening or reading fails; a stream that cannot be decoded also
     * yields null.
     */
    private Bitmap loadTempBitmap(String photoPath) {
        Bitmap b = null;
        try {
            File f = new File(photoPath, "temp_img.png");
            FileInputStream in = new FileInputStream(f);
            b = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Writes the bitmap as PNG into the app-private directory that getDir names with an "app_"
     * prefix; val picks the file name, for example 2 gives temp_img2.png. The directory path is
     * returned rather than the file path, so readers need the slot number to find the file.
     * Failures are only printed and the path is still returned; PNG ignores the quality argument
     * of 100.
     */
    private String saveTempBitmap(Bitmap bitmap, int val) {
        FileOutputStream fos = null;
        File directory = new ContextWrapper(getApplicationContext())
                .getDir("HeartPhotoFrame", MODE_PRIVATE);
        File mypath = new File(directory, "temp_img" + val + ".png");
        try {
            fos = new FileOutputStream(mypath);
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

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView; Android throws if a window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_greetings);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        greetingImage = findViewById(R.id.greeting);
        gifView = findViewById(R.id.gifImageview);

        shareButton = findViewById(R.id.share);
        backButton = findViewById(R.id.back);
        canvasLayout = findViewById(R.id.rel);
        shareText = findViewById(R.id.share_text);
        backText = findViewById(R.id.back_text);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        float density = metrics.density;

        // getExtras() must be non-null here; a missing "value" key reads as 0.
        selectedIndex = getIntent().getExtras().getInt("value");
        category = getIntent().getStringExtra("category");
        System.out.println("click value " + selectedIndex);

        // category must be non-null, since a switch on a null String throws NullPointerException;
        // any value other than "images" or "gif" leaves the background empty.
        switch (category) {
            case "images":
                String drawableName = null;
                String name = getIntent().getStringExtra("name");
                // name must be "greet" or "image". Any other value leaves drawableName null,
                // getIdentifier returns 0, and getDrawable throws.
                switch (name) {
                    case "greet":
                        drawableName = "greet_" + selectedIndex;
                        break;
                    case "image":
                        drawableName = "image_" + selectedIndex;
                        break;
                }
                resourceId = getResources().getIdentifier(drawableName, "drawable", getPackageName());
                selectedDrawable = getResources().getDrawable(resourceId);
                // The cast requires the resource to be a bitmap drawable; a vector or shape
                // drawable would throw ClassCastException.
                scaledBitmap = ((BitmapDrawable) selectedDrawable).getBitmap();
                // The picture is fitted into the screen minus 115 dp, keeping its aspect ratio.
                // Example: on a 1080x1920 screen with density 3 the bounds are 1080 by 1920 - 345
                // = 1575 pixels. The canvas is then sized to the scaled bitmap, so captureLayout
                // later returns exactly the picture area.
                scaledBitmap = scaleBitmapToFit(scaledBitmap, screenWidth, (int) (screenHeight - (density * 115)));

                canvasLayout.getLayoutParams().width = scaledBitmap.getWidth();
                canvasLayout.getLayoutParams().height = scaledBitmap.getHeight();

                greetingImage.getLayoutParams().width = scaledBitmap.getWidth();
                greetingImage.getLayoutParams().height = scaledBitmap.getHeight();

                greetingImage.setImageBitmap(scaledBitmap);
                break;

            case "gif":

                // The GIF canvas is a square of screen width, for example 1080x1080, and Glide
                // loads the GIF from the app's assets through the android_asset file URI.
                canvasLayout.getLayoutParams().width = screenWidth;
                canvasLayout.getLayoutParams().height = screenWidth;
                String gifPath = "gif_" + selectedIndex;
                Glide.with(this).load(Uri.parse("file:///android_asset/" + gifPath + ".gif")).into(gifView);
                break;
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                backText.setTextColor(getResources().getColor(R.color.selected_color));
                // The 100 ms delay lets the highlighted colors show before finish(); the colors
                // are reset after finish() has been called, on an activity that is already
                // closing.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        backButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                        backText.setTextColor(getResources().getColor(R.color.default_color));
                    }
                }, 100);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both active items leave edit mode before the canvas is captured.
                if (currentImageItem != null)
                    currentImageItem.setInEdit(false);
                if (currentSticker != null)
                    currentSticker.setInEdit(false);

                // Besides showing progress, the dialog field acts as a busy marker that the Done
                // button checks; each share branch dismisses it and sets it back to null.
                progressDialog = ProgressDialog.show(GreetingsActivity.this, "Please Wait", "image is processing");
                shareButton.setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.MULTIPLY);
                shareText.setTextColor(getResources().getColor(R.color.selected_color));

                switch (category) {
                    case "images":

                        handler = new Handler();
                        // The capture runs 1000 ms later on the main thread. It captures the
                        // canvas, saves it through saveBitmapToGallery and, on success, opens
                        // ShareImage with the URI as a string under "imageToShare-uri" plus the
                        // category; a null URI produces a toast and no navigation.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                capturedBitmap = captureLayout();

                                shareUri = saveBitmapToGallery(capturedBitmap);
                                if (shareUri == null) {
                                    Toast.makeText(GreetingsActivity.this, "Image not saved, please try again", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent(GreetingsActivity.this, ShareImage.class);
                                    intent.putExtra("imageToShare-uri", shareUri.toString());
                                    intent.putExtra("category", category);
                                    startActivity(intent);
                                }
                                shareButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                                shareText.setTextColor(getResources().getColor(R.color.default_color));
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }, 1000);
                        break;

                    case "gif":

                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // saveGifToGallery copies the asset chosen by selectedIndex and
                                // also dismisses progressDialog itself before it returns.
                                shareUri = saveGifToGallery(selectedIndex);
                                if (shareUri == null) {
                                    Toast.makeText(GreetingsActivity.this, "Image not saved, please try again", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent(GreetingsActivity.this, ShareImage.class);
                                    intent.putExtra("imageToShare-uri", shareUri.toString());
                                    intent.putExtra("category", category);
                                    startActivity(intent);
                                }
                                shareButton.setColorFilter(getResources().getColor(R.color.default_color), PorterDuff.Mode.MULTIPLY);
                                shareText.setTextColor(getResources().getColor(R.color.default_color));
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }, 1000);
                        break;
                }
            }
        });

        // Both the gallery area and the photo placeholder open the same chooser panel, and
        // showAddImageOptions enforces the three-photo limit for each of them.
        findViewById(R.id.rel_gallary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddImageOptions();
            }
        });

        findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddImageOptions();
            }
        });

        //for image crop
        cropContainer = (RelativeLayout) findViewById(R.id.rel_CG);
        cropActivityLayout = (RelativeLayout) findViewById(R.id.Crop_Activity);
        cropView = (CropImageView) findViewById(R.id.CropImageView);
        selectedFrameButton = (ImageButton) findViewById(R.id.circle);
        imageContainer = (RelativeLayout) findViewById(R.id.rel);
        imageViews = new ArrayList<>();

        // The circle frame starts highlighted, which matches the circle mask loaded into
        // My_Application.appBitmap further down.
        selectedFrameButton.setBackgroundResource(R.drawable.transparent_bg);

        findViewById(R.id.close_photo_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides only the chooser panel; the crop panel keeps its current visibility.
                cropContainer.setVisibility(View.INVISIBLE);
            }
        });

        // free_size is highlighted at start, on each click and again in setupCropView; clicking it
        // changes no crop setting.
        findViewById(R.id.free_size).setBackgroundColor(getResources().getColor(R.color.selected_color));
        findViewById(R.id.free_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.free_size).setBackgroundColor(getResources().getColor(R.color.selected_color));
            }
        });

        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newRotation = rotation + 90;
                if (rotation == 360)
                    rotation = 0;
                cropView.rotateImage(newRotation);
            }
        });

        ((Button) findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A 5000 ms ValueAnimator drives the Lottie animation from progress 0 to 1,
                // whether or not an ad is shown.
                RelativeLayout adLayout = findViewById(R.id.fullscreenAd_layout);
                LottieAnimationView animationView = findViewById(R.id.animation_view);
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(5000);
                animator.addUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float progress = (float) animation.getAnimatedValue();
                                animationView.setProgress(progress);
                            }
                        });
                animator.start();

                try {
                    // When a preloaded interstitial exists, the overlay shows for 2800 ms and then
                    // the ad is shown. The content callback is registered at once, before show is
                    // called. Each callback outcome starts a new InterstitialAdLoader so another
                    // ad is prepared, and adShown records whether the ad is currently up. Any
                    // exception hides the overlay and clears adShown.
                    if (InterstitialAdLoader.interstitialAd != null) {
                        adLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                adLayout.setVisibility(View.GONE);
                                InterstitialAdLoader.interstitialAd.show(GreetingsActivity.this);
                                adShown = true;
                            }
                        }, 2800);

                        InterstitialAdLoader.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // The static ad is cleared as soon as it is shown, so a later Done
                                // tap does not show the same ad object again while the next one
                                // loads.
                                InterstitialAdLoader.interstitialAd = null;
                                new InterstitialAdLoader(GreetingsActivity.this);
                                adShown = true;
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                adLayout.setVisibility(View.GONE);
                                new InterstitialAdLoader(GreetingsActivity.this);
                                adShown = false;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                adLayout.setVisibility(View.GONE);
                                new InterstitialAdLoader(GreetingsActivity.this);
                                adShown = false;
                            }
                        });
                    } else {
                        // No ad ready: the overlay stays hidden and loading of one for the next
                        // tap begins.
                        adShown = false;
                        adLayout.setVisibility(View.GONE);
                        new InterstitialAdLoader(GreetingsActivity.this);
                    }
                } catch (Exception e) {
                    adShown = false;
                    adLayout.setVisibility(View.GONE);
                }

                // Runs only when no dialog is open, so repeated taps while a crop is in progress
                // do not queue a second crop.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(GreetingsActivity.this, "Please Wait", "Image is processing");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            // If another app's activity is on top when the delay ends, the crop is
                            // abandoned and the dialog closed, and the crop panel stays visible.
                            if (isOtherAppInForeground(GreetingsActivity.this)) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                return;
                            }

                            // The crop view returns the selected region, and applyFrameMask cuts
                            // it to the frame shape currently held in My_Application.appBitmap.
                            croppedBitmap = cropView.getCroppedImage();
                            croppedBitmap = applyFrameMask(croppedBitmap, GreetingsActivity.this);
                            // The first free slot is used: 0 writes temp_img1.png, 1 writes
                            // temp_img2.png, 2 writes temp_img3.png. A deleted item frees its slot,
                            // and showAddImageOptions stops a fourth image, so no other value
                            // reaches this switch.
                            switch (imagePath1 == null ? 0 : imagePath2 == null ? 1 : 2) {
                                case 0:
                                    imagePath1 = saveTempBitmap(croppedBitmap, 1);
                                    addImageView(croppedBitmap, 1);
                                    break;
                                case 1:
                                    imagePath2 = saveTempBitmap(croppedBitmap, 2);
                                    addImageView(croppedBitmap, 2);
                                    break;
                                case 2:
                                    imagePath3 = saveTempBitmap(croppedBitmap, 3);
                                    addImageView(croppedBitmap, 3);
                                    break;
                            }

                            // The crop panel closes once the photo is stored; setActiveImage
                            // inside addImageView has already put the new item into edit mode.
                            cropActivityLayout.setVisibility(View.INVISIBLE);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    }, 1000);
                }
            }
        });

        findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // From API 33 the storage checks are skipped. Below that, both write and read must
                // be granted, and a false result means a request is pending, so the click ends
                // there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (!(checkWritePermission(51) && checkReadPermission(1))) {
                        return;
                    }
                }
                // The camera permission is requested under code 5, the only code
                // onRequestPermissionsResult answers, with a snackbar when denied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(GreetingsActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 5);
                    return;
                }
                // The flag is set to true before the camera app takes over; onResume later
                // overwrites it with adShown.
                My_Application.isForeground = true;

                // On API 19 or lower Camera sends no output URI, so the result comes back inside
                // the intent; above that openCamera has the camera write into a FileProvider file.
                if (sdkVersion <= 19)
                    Camera(v);
                else
                    openCamera(v);
            }
        });

        // Default mask for applyFrameMask until setBitmap selects another frame.
        My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle);
        ((RelativeLayout) findViewById(R.id.rel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentImageItem != null)
                    currentImageItem.setInEdit(false);
                if (currentSticker != null)
                    currentSticker.setInEdit(false);
            }
        });

        // The drawing screen returns under code 3333, and onActivityResult turns its image into a
        // sticker.
        ImageButton DrawBtn = findViewById(R.id.paintBtn);
        DrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GreetingsActivity.this, DrawOnScreenActivity2.class);
                startActivityForResult(intent, 3333);
            }
        });
    }

    /**
     * The argument must be non-null; the previous sticker leaves edit mode before the new one
     * enters it.
     */
    private void setActiveSticker(StickerView sticker) {
        if (currentSticker != null)
            currentSticker.setInEdit(false);
        currentSticker = sticker;
        currentSticker.setInEdit(true);
    }

    /**
     * Same pattern as setActiveSticker for photo items; the argument must be non-null.
     */
    private void setActiveImage(ImageItemView imageView) {
        if (currentImageItem != null)
            currentImageItem.setInEdit(false);
        currentImageItem = imageView;
        currentImageItem.setInEdit(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Copies adShown into the shared My_Application.isForeground, so the flag is true on pause
        // only while an interstitial is up.
        My_Application.isForeground = adShown;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5:
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (permissionSnackbar != null)
                        permissionSnackbar.dismiss();
                } else {
                    permissionSnackbar = Snackbar.make(findViewById(android.R.id.content), "App Requires Camera Permissions Please Enable it", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Settings are opened only when no other app's activity is on top.
                            if (!isOtherAppInForeground(GreetingsActivity.this)) {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.addCategory("android.intent.category.DEFAULT");
                                intent.setData(Uri.parse("package:" + GreetingsActivity.this.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            }
                        }
                    });
                    permissionSnackbar.setActionTextColor(Color.RED);
                    ((TextView) permissionSnackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    permissionSnackbar.show();
                }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraUri = savedInstanceState
                .getParcelable("picUri");
    }

    @Override
    protected void onResume() {
        // Same mirroring as onPause: the flag stays true after resuming only if an interstitial is
        // marked as shown.
        My_Application.isForeground = adShown;
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "picUri" so the camera result can be matched after the activity is
        // recreated.
        outState.putParcelable("picUri", cameraUri);
    }

    /**
     * Starts the capture without EXTRA_OUTPUT, so the camera app returns only a small bitmap in
     * the "data" extra, which the API 19 branch of onActivityResult reads. Nothing happens while
     * another app's activity is on top.
     */
    public void Camera(View v) {
        if (isOtherAppInForeground(GreetingsActivity.this)) {
            return;
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 1888);
    }

    /**
     * Runs only when some app can handle the capture intent. If the file cannot be created the
     * IOException is dropped and no camera starts.
     */
    public void openCamera(View view) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                System.out.println("#### photoFile " + photoFile);
            } catch (IOException ex) {
            }
            if (photoFile != null) {

                // The authority must match a FileProvider declared in the manifest whose paths
                // include the app's external Pictures directory; otherwise getUriForFile throws
                // IllegalArgumentException.
                cameraUri = FileProvider.getUriForFile(this, "com.selnoria.heartphotoframe.fileprovider", photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(takePictureIntent, 1888);
            }
        }
    }

    /**
     * Dismisses any camera-permission snackbar, then opens the image picker under request code 20.
     * From API 33 no storage permission is checked; below that both write and read must already be
     * granted, and a pending request ends the call.
     */
    public void openGallery(View v) {
        My_Application.isForeground = true;
        if (this.permissionSnackbar != null) {
            this.permissionSnackbar.dismiss();
        }
        if (Build.VERSION.SDK_INT >= 33) {
            startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 20);
        } else if (checkWritePermission(51) && checkReadPermission(1)) {
            startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 20);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_EDIT_IMAGE) {
            if (requestCode != 20 || resultCode != RESULT_OK) {
                if (requestCode != 1888 || resultCode != RESULT_OK) {

                    if (requestCode != 3333 || resultCode != RESULT_OK || data == null) {
                        return;
                    }
                    Bitmap drawing;
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // The extra holds a directory, and loadTempBitmap reads temp_img.png from it.
                    String drawingDir = data.getStringExtra("image_UriDraw");
                    if (drawingDir != null) {
                        drawing = loadTempBitmap(drawingDir);
                        try {
                            // Fits the drawing into a square of screen width, for example
                            // 1080x1080 bounds, so a 540x960 drawing becomes about 607x1080. An
                            // OutOfMemoryError here is reported as the sticker limit.
                            drawing = scaleBitmapToFit(drawing, displayMetrics.widthPixels, displayMetrics.widthPixels);
                            addSticker(drawing);
                        } catch (OutOfMemoryError error) {
                            Toast.makeText(GreetingsActivity.this, "Maximum stickers added. Delete old sticker to add new one", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(GreetingsActivity.this, "Not able to add this drawing!", Toast.LENGTH_SHORT).show();
                    }

                    return;
                }

                // On API 19 or lower the picture comes either from a URI in the result or, when
                // there is none, as the thumbnail bitmap in the "data" extra.
                if (Build.VERSION.SDK_INT <= 19) {
                    Uri selectedImageUri = data.getData();
                    System.out.println("#### uri " + selectedImageUri);
                    try {
                        InputStream imageStream = null;
                        if (selectedImageUri == null) {
                            originalBitmap = (Bitmap) data.getExtras().get("data");
                            System.out.println("#### OriginalImage " + originalBitmap);
                        } else {
                            try {
                                imageStream = getContentResolver().openInputStream(selectedImageUri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            originalBitmap = BitmapFactory.decodeStream(imageStream);
                            if (imageStream != null) {
                                imageStream.close();
                            }
                        }
                        // setupCropView shows the crop panel, and the chooser panel is hidden
                        // afterwards.
                        setupCropView();
                        cropContainer.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        Toast.makeText(this, "Incompatible image", Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // Above API 19 the result intent is ignored and the full-size photo is read
                    // from cameraUri, which openCamera filled and the saved instance state
                    // preserves.
                    Uri selectedImageUri = cameraUri;
                    System.out.println("#### selectedImageUri " + cameraUri);

                    if (selectedImageUri != null) {
                        try {
                            InputStream imageStream = null;
                            try {
                                imageStream = getContentResolver().openInputStream(
                                        selectedImageUri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            // If openInputStream failed the stream is null, and
                            // BitmapFactory.decodeStream returns null for a null stream, so
                            // setupCropView rejects the image with a toast.
                            originalBitmap = BitmapFactory.decodeStream(imageStream);
                            if (imageStream != null) {
                                imageStream.close();
                            }
                            setupCropView();
                            cropContainer.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            cropActivityLayout.setVisibility(View.INVISIBLE);
                            Toast.makeText(this, "Incompatible image try and catch",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "No camera uri", Toast.LENGTH_SHORT)
                                .show();
                        cropActivityLayout.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Gallery pick: a result with no URI is ignored.
                Uri selectedImageUri = data.getData();
                if (selectedImageUri == null) {
                    return;
                }

                try {

                    InputStream imageStream = null;
                    try {
                        imageStream = getContentResolver().openInputStream(selectedImageUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        // An OutOfMemoryError while decoding a large image gives a toast and
                        // returns with the chooser panel still visible.
                        originalBitmap = BitmapFactory.decodeStream(imageStream);
                    } catch (OutOfMemoryError oom) {
                        Toast.makeText(GreetingsActivity.this, "Not able to insert this image! Please choose another image.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (imageStream != null) {
                        imageStream.close();
                    }
                    setupCropView();
                    System.out.println("********************");
                    cropContainer.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    Toast.makeText(this, "Incompatable Image", Toast.LENGTH_SHORT).show();
                }

            }
        } else if (resultCode == 2) {
            // The editor returns a directory holding temp_img_.png. The decoded bitmap replaces
            // the active item's bitmap, is saved again as temp_img4.png, and that directory
            // becomes the item's path; both panels are then hidden. currentImageItem must be
            // non-null.
            String filePath = data.getStringExtra("erase_image");
            try {
                File f = new File(filePath, "temp_img_.png");
                FileInputStream in = new FileInputStream(f);
                originalBitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            currentImageItem.setBitmap(originalBitmap);
            tempPhotoPath = saveTempBitmap(originalBitmap, 4);
            currentImageItem.setPath(tempPhotoPath);

            cropActivityLayout.setVisibility(View.INVISIBLE);
            cropContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns a square of screen width, for example 1080x1080, filled with the given color;
     * ARGB_8888 keeps the color's alpha.
     */
    public Bitmap createColorBitmap(int color) {
        int minWidth = getResources().getDisplayMetrics().widthPixels;
        Bitmap colorBitmap = Bitmap.createBitmap(minWidth, minWidth, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(colorBitmap);
        tempCanvas.drawColor(color);
        return colorBitmap;
    }

    /**
     * The drawing-cache copy only supplies the width and height. The content is rendered fresh by
     * view.draw into a new ARGB_8888 bitmap of the canvas layout, whose size onCreate set to the
     * scaled picture.
     */
    public Bitmap captureLayout() {

        View view = findViewById(R.id.rel);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);

        view.draw(canvas);
        return b;
    }

    /**
     * Looks at the top activity of the first task returned by getRunningTasks(1); a package
     * different from this app's gives true. An empty list or any exception gives false.
     */
    public boolean isOtherAppInForeground(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List< ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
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
     * Produces bmp1's shape painted in bmp2's colors. The result has bmp1's size and config, bmp2
     * is scaled to that size, and SRC_IN keeps bmp2's pixels only where bmp1 has drawn pixels,
     * using bmp1's alpha. Example: a full red square drawn over a sticker outline yields a red
     * sticker of the same shape.
     */
    public Bitmap maskBitmap(Bitmap bmp1, Bitmap bmp2) {

        Bitmap result = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());

        bmp2 = Bitmap.createScaledBitmap(bmp2, bmp1.getWidth(), bmp1.getHeight(), true);

        System.out.println("#### bmp1.w " + bmp1.getWidth() + " bmp1.h " + bmp1.getHeight() + " bmp2.w " + bmp2.getWidth() + " bmp2.h " + bmp2.getHeight());
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mCanvas.drawBitmap(bmp1, new Matrix(), null);
        mCanvas.drawBitmap(bmp2, 0, 0, paint);
        return result;
    }

    public void addSticker(Bitmap stickerBit) {
        // The test runs before the increment: with 7 stickers a new one is added and the count
        // becomes 8, and with 8 the next is refused, so at most 8 stickers are on the canvas at
        // once.
        if (stickerCount > 7) {
            Toast.makeText(this, "Maximum stickers added. Delete old sticker to add new one", Toast.LENGTH_LONG).show();
            return;
        }

        final StickerView sticker = new StickerView(getApplicationContext());
        sticker.setBitmap(stickerBit);
        // The same bitmap is passed to both setBitmap and setBit on the new StickerView.
        sticker.setBit(stickerBit);
        sticker.setLockVar(false);
        System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% sticker adding");
        sticker.setValue(true);
        sticker.setColorVal(true);
        sticker.setStretchEnableVal(true);
        sticker.setFlipVal(false);

        stickerCount++;
        // Delete removes the sticker from the list and the layout and lowers the count, so a new
        // sticker can be added again.
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {

                stickerViews.remove(sticker);
                canvasLayout.removeView(sticker);
                stickerCount--;
            }

            @Override
            public void onImageUpdated(StickerView updatedSticker) {
                // Makes the updated sticker the active one and brings it to the front, and ends
                // edit mode on the active photo. currentSticker is non-null here because
                // addSticker activates each new sticker.
                currentSticker.setInEdit(false);
                currentSticker = updatedSticker;
                currentSticker.setInEdit(true);
                currentSticker.bringToFront();
                if (currentImageItem != null) {
                    currentImageItem.setInEdit(false);
                }
                System.out.println("################ rotate " +
                        currentSticker.getLogoBorder());
                // When the sticker's unusedFlag is set, the sticker is re-tinted through
                // maskBitmap with a bitmap from createColorBitmap.
                if (currentSticker.unusedFlag) {
                    Bitmap color = createColorBitmap(currentSticker.getBitmapHeight());
                    Bitmap bitMerged = maskBitmap(currentSticker.getBitmap(), color);
                    currentSticker.updateBitmap(bitMerged);
                }
            }

            @Override
            public void onColorClick() {
                // Only the OK button acts: the chosen color fills a bitmap from createColorBitmap,
                // and maskBitmap paints it into the active sticker's shape. The picker starts at
                // white with a flower wheel of density 12; cancel and live selection do nothing.
                ColorPickerDialogBuilder.with(GreetingsActivity.this)
                        .setTitle("Choose color")
                        .initialColor(Color.WHITE)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("Ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] integer) {
                                System.out.println("########## sel color " + selectedColor);
                                Bitmap selColor = createColorBitmap(selectedColor);
                                Bitmap bitMerged = maskBitmap(currentSticker.getBitmap(), selColor);
                                currentSticker.updateBitmap(bitMerged);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();
            }
        });

        // The sticker view fills the canvas layout. It is added to the layout, then to
        // stickerViews, and only then made active.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        canvasLayout.addView(sticker, params);
        stickerViews.add(sticker);
        setActiveSticker(sticker);
    }

    /**
     * imageNumber must be 1, 2 or 3, and it selects which slot path the item is built with; any
     * other value leaves currentImageView as the previous call set it.
     */
    public void addImageView(Bitmap bitmap, final int imageNumber) {
        System.out.println("@@@@@@@@@@@@FFFf  11:");
        if (imageNumber == 1) {
            currentImageView = new ImageItemView(getApplicationContext(), imagePath1);
        } else if (imageNumber == 2) {
            currentImageView = new ImageItemView(getApplicationContext(), imagePath2);
        } else if (imageNumber == 3) {
            currentImageView = new ImageItemView(getApplicationContext(), imagePath3);
        }

        // The listeners capture this final copy, so each one keeps referring to its own item after
        // currentImageView moves on to later items.
        final ImageItemView itemView = currentImageView;

        itemView.setOperationListener(new ImageItemView.ImageItemListener() {
            @Override
            public void onDeleteClick() {
                System.out.println("@@@@@@@@@@@@FFFf  1:");
                imageViews.remove(itemView);
                imageContainer.removeView(itemView);
                // Lowers the count so that showAddImageOptions allows a new image again, and frees
                // the item's slot for the next crop.
                imageCount--;
                if (imageNumber == 1) {
                    imagePath1 = null;
                } else if (imageNumber == 2) {
                    imagePath2 = null;
                } else {
                    imagePath3 = null;
                }
                System.out.println("Image count" + imageCount);
            }

            @Override
            public void onEditClick() {
                System.out.println("@@@@@@@@@@@@FFFf  4:");
                String filePathOfImage = itemView.filePath;
                System.out.println("$$$$$$$$$$$$$$$$$ filePathOfImage " + filePathOfImage);
                if (filePathOfImage == null) {
                    if (imageNumber == 1)
                        filePathOfImage = imagePath1;
                    else if (imageNumber == 2)
                        filePathOfImage = imagePath2;
                    else if (imageNumber == 3)
                        filePathOfImage = imagePath3;
                }
                currentUri = Uri.parse(filePathOfImage);
                if (!currentUri.toString().contains("file://")) {
                    currentUri = Uri.parse("file://" + currentUri);
                }

                try {
                    if (!isOtherAppInForeground(GreetingsActivity.this)) {
                        Intent intent = new Intent(GreetingsActivity.this, EffectsActivity.class);
                        intent.putExtra("image_Uri", filePathOfImage);
                        intent.putExtra("image_Number", "" + imageNumber);
                        startActivityForResult(intent, REQUEST_EDIT_IMAGE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTop(ImageItemView currentView) {
                System.out.println("@@@@@@@@@@@@FFFf  3:");
                // Moves the item to the end of imageViews; an item already last is left alone.
                // Example: with [A, B, C] and B on top the list becomes [A, C, B].
                int position = imageViews.indexOf(currentView);
                if (position == (imageViews.size() - 1)) {
                    return;
                }
                currentView = (ImageItemView) imageViews.remove(position);
                // Adding at index size() is the same as appending.
                imageViews.add(imageViews.size(), currentView);
            }

            @Override
            public void onEdit(ImageItemView newView) {
                System.out.println("@@@@@@@@@@@@FFFf  2:");
                // currentImageItem is non-null here because setActiveImage ran when the first item
                // was added.
                currentImageItem.setInEdit(false);
                currentImageItem = newView;
                currentImageItem.setInEdit(true);
                currentImageItem.bringToFront();
                if (currentSticker != null) {
                    currentSticker.setInEdit(false);
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The item fills the container. The count is raised and the list updated before
        // activation, and the bitmap is set last on the new item.
        imageContainer.addView(itemView, params);
        imageCount++;
        System.out.println("Image count" + imageCount);
        imageViews.add(itemView);
        setActiveImage(itemView);
        currentImageView.setBitmap(bitmap);
    }

    public void showAddImageOptions() {
        // With three photos on the canvas the chooser is not opened; deleting a photo lowers the
        // count and opens it again.
        if (imageCount >= 3) {
            Toast.makeText(getApplicationContext(), "Please remove some images to add new One", Toast.LENGTH_LONG).show();
            return;
        }

        cropContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Scales by the smaller of the two ratios so both sides fit inside the bounds, keeping the
     * aspect ratio and enlarging small images as well. Example: 1000x500 into 720x1200 gives
     * ratios 0.72 and 2.4, so 0.72 is used and the result is 720x360. A bitmap already exactly the
     * bounds' size still goes through createScaledBitmap at the same size.
     */
    public Bitmap scaleBitmapToFit(Bitmap bm, int viewWidth, int viewHeight) {
        int bitmapWidth = bm.getWidth();
        int bitmapHeight = bm.getHeight();

        float newWidth = viewWidth;
        float newHeight = viewHeight;

        if (bitmapHeight != viewHeight || bitmapWidth != viewWidth) {
            float widthRatio = (newWidth / bitmapWidth);
            float heightRatio = (newHeight / bitmapHeight);

            if (widthRatio < heightRatio) {
                heightRatio = widthRatio;
            } else {
                widthRatio = heightRatio;
            }

            newWidth = (bitmapWidth * widthRatio);
            newHeight = (bitmapHeight * heightRatio);
        }

        // The float sizes are truncated to whole pixels by the int casts.
        bm = Bitmap.createScaledBitmap(bm, (int) newWidth, (int) newHeight, true);
        return bm;
    }

    public Uri saveBitmapToGallery(Bitmap
            thumbnail) {
        Uri uri = null;
        int randomImageNumber = new Random().nextInt(1000);

        try {
            // Scoped storage path: no existence check is made here. If insert returns null,
            // requireNonNull throws, the outer catch swallows it and null is returned.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();

                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "HeartPhotoFrame_" + randomImageNumber + ".png");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + "HeartPhotoFrame");

                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    FileOutputStream outputStream = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(uri));
                    thumbnail.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    Objects.requireNonNull(outputStream);
                    outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Legacy path: a null or recycled bitmap returns null before any file is created.
                if (thumbnail == null || thumbnail.isRecycled()) {
                    return uri;
                }
                File myFileDirectory = new File(Environment.getExternalStorageDirectory() + "/HeartPhotoFrame");
                if (!myFileDirectory.exists()) {
                    myFileDirectory.mkdirs();
                }

                File file = new File(myFileDirectory, String.format("%s_%d.png", "HeartPhotoFrame", randomImageNumber));

                // On the legacy path an earlier save under this name is kept: the next free number
                // is used.
                while (file.exists()) {
                    file = new File(myFileDirectory, String.format("%s_%d.png", "HeartPhotoFrame", ++randomImageNumber));
                }
                FileOutputStream out = null;

                try {
                    out = new FileOutputStream(file);
                    thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception ignored) {

                }

                // The MediaStore row points at the written file through DATA so the gallery lists
                // it; the returned URI is the file URI, not the row URI from insert.
                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, "HeartPhotoFrame");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

                uri = Uri.fromFile(file.getAbsoluteFile());

                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            }
        } catch (Exception ignored) {
        }
        return uri;
    }

    /**
     * Same storage layout as saveBitmapToGallery, but the bytes are the unchanged GIF asset
     * gif_N.gif for the given index and the MIME type is image/gif. The whole asset is read into
     * memory one byte at a time through a BufferedInputStream before anything is written.
     */
    public Uri saveGifToGallery(int index) {

        Uri uri = null;
        int randomImageNumber = new Random().nextInt(1000);
        if (Build.VERSION.SDK_INT >= 29) {
            try {

                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();

                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "HeartPhotoFrame_" + randomImageNumber + ".gif");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + "HeartPhotoFrame");

                String path = "gif_" + index;
                InputStream inputStream;
                BufferedInputStream bis;

                Log.d(TAG, "on do in background, url open connection");

                // The asset name matches the one onCreate loads with Glide; for example index 4
                // opens gif_4.gif.
                inputStream = getResources().getAssets().open(path + ".gif");

                Log.d(TAG, "on do in background, url get input stream");

                bis = new BufferedInputStream(inputStream);
                Log.d(TAG, "on do in background, create buffered input stream");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Log.d(TAG, "on do in background, create buffered array output stream");

                Log.d(TAG, "on do in background, write byte to baos");
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baos.write(current);
                }

                // The MediaStore row is inserted only after the asset has been read fully, so a
                // missing asset throws before any gallery entry exists.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                try {
                    FileOutputStream outputStream = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(uri));

                    outputStream.write(baos.toByteArray());
                    outputStream.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    System.out.println("@@@@@@@@@@@2 catch inside " + e.getMessage());
                }
                Log.d(TAG, "on do in background, write to fos");
                inputStream.close();
                Log.d(TAG, "on do in background, done write to fos");
            } catch (Exception e) {
                System.out.println("############### cathed exc " + e.getMessage());
            }

        } else
            try {
                File myFileDirectory = new File(Environment.getExternalStorageDirectory() + "/HeartPhotoFrame");
                myFileDirectory.mkdirs();

                File file = new File(myFileDirectory, String.format("%s_%d.gif", "HeartPhotoFrame", randomImageNumber));
                // An earlier save under this name is kept: the next free number is used.
                while (file.exists()) {
                    file = new File(myFileDirectory, String.format("%s_%d.gif", "HeartPhotoFrame", ++randomImageNumber));
                }
                FileOutputStream fos = null;
                String path = "gif_" + index;

                Log.d(TAG, "on do in background, url open connection");
                InputStream inputStream = getResources().getAssets().open(path + ".gif");
                Log.d(TAG, "on do in background, url get input stream");

                Log.d(TAG, "on do in background, create buffered input stream");
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                Log.d(TAG, "on do in background, create buffered array output stream");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                Log.d(TAG, "on do in background, write byte to baos");
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baos.write(current);
                }
                Log.d(TAG, "on do in background, done write");
                Log.d(TAG, "on do in background, create fos");
                fos = new FileOutputStream(file);

                fos.write(baos.toByteArray());
                // Records the written file's path on the legacy path only.
                gifFilePath = file.getAbsolutePath();
                Log.d(TAG, "on do in background, write to fos");
                fos.flush();
                fos.close();
                inputStream.close();
                Log.d(TAG, "on do in background, done write to fos");

                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, "HeartPhotoFrame");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
                values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

                uri = Uri.fromFile(file.getAbsoluteFile());

                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("############################ catch " + e);
            }

        // progressDialog must be non-null here; the only caller, the share listener, shows it
        // before posting the save.
        progressDialog.dismiss();
        return uri;
    }

    /**
     * Rejects a missing image or one 10 pixels or less on either side with a toast, leaving the
     * crop panel hidden. Otherwise it shows the crop panel, fits the image above the bottom bar,
     * sizes the crop view to it and sets a fixed square heart-shaped crop without guidelines.
     */
    public void setupCropView() {

        if (originalBitmap == null || (originalBitmap.getWidth() <= 10 || originalBitmap.getHeight() <= 10)) {
            Toast.makeText(getApplicationContext(), "Incompatable image..", Toast.LENGTH_SHORT).show();
            System.out.println("******************** return");
            return;
        }

        cropActivityLayout.setVisibility(View.VISIBLE);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = getResources().getDisplayMetrics().density;
        // Example: with density 2.75 the bar is 165 pixels, so on a 1080x2400 screen the image is
        // fitted into 1080x2235.
        bottomBarHeight = (int) (60 * density);
        // originalBitmap is replaced by its scaled copy, so a later call from setBitmap rescales
        // the already scaled image.
        originalBitmap = scaleBitmapToFit(originalBitmap, screenWidth, screenHeight - bottomBarHeight);

        cropView.getLayoutParams().width = originalBitmap.getWidth();
        cropView.getLayoutParams().height = originalBitmap.getHeight();

        System.out.println("###################" + originalBitmap.getWidth() + " ### " + originalBitmap.getHeight());

        cropView.setImageBitmap(originalBitmap);
        // A fixed 5:5 ratio keeps the crop square, which applyFrameMask relies on to keep the
        // frame shape undistorted.
        cropView.setAspectRatio(5, 5);
        cropView.setFixedAspectRatio(true);
        findViewById(R.id.free_size).setBackgroundColor(getResources().getColor(R.color.selected_color));

        cropView.setCropShape(CropImageView.CropShape.HEART);
        cropView.setGuidelines(CropImageView.Guidelines.OFF);
        System.out.println("********************");
    }

    /**
     * Cuts src to the frame shape. The mask from My_Application.appBitmap is scaled to src's size,
     * src is drawn first, and the mask is drawn over it with DST_IN, which keeps src's pixels only
     * where the mask has alpha. A non-square src would stretch the shape, but the fixed square
     * crop keeps the proportions.
     */
    public Bitmap applyFrameMask(Bitmap src, Context context) {

        int width = src.getWidth();
        int height = src.getHeight();

        System.out.println("width : " + width + "  height : " + height);

        Bitmap mask = My_Application.appBitmap;

        Bitmap maskImage = Bitmap.createScaledBitmap(mask, width, height, true);

        // The unscaled mask's size is read only for the log line below.
        int widthMask = mask.getWidth();
        int heightMask = mask.getHeight();

        System.out.println("width mask : " + widthMask + "  height mask : " + heightMask);

        mask = maskImage;

        Bitmap dest = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);

        paint.setXfermode(null);

        return dest;
    }

    /**
     * The previous button's background becomes fully transparent and the new button gets the
     * transparent_bg drawable, so one frame button is marked at a time.
     */
    public void highlightFrameButton(View view) {
        if (selectedFrameButton != null) {
            selectedFrameButton.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        selectedFrameButton = (ImageButton) view;
        selectedFrameButton.setBackgroundResource(R.drawable.transparent_bg);
    }

    /**
     * Maps each frame button id to its drawable, decodes it anew and stores it in the shared
     * My_Application.appBitmap, which applyFrameMask reads on the next Done. Any other id changes
     * neither the mask nor the highlight and only refreshes the crop view. setupCropView shows its
     * toast when no photo has been loaded yet.
     */
    public void setBitmap(View view) {
        switch (view.getId()) {
            case R.id.circle:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle);
                break;
            case R.id.heart:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.heart);
                break;
            case R.id.drop:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drop);
                break;
            case R.id.cloud:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud);
                break;
            case R.id.square:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.square);
                break;
            case R.id.star:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star);
                break;
            case R.id.diamond:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.diamond);
                break;
            case R.id.square1:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.square1);
                break;
            case R.id.circle1:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle1);
                break;
            case R.id.circle2:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle2);
                break;
            // The fade buttons map to the matching _feather drawables.
            case R.id.circle_fade:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_feather);
                break;
            case R.id.heart_fade:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.heart_feather);
                break;
            case R.id.drop_fade:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drop_feather);
                break;
            case R.id.cloud_fade:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_feather);
                break;
            case R.id.square_fade:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.square_feather);
                break;
            case R.id.star_fade:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star_feather);
                break;
            case R.id.diamond_fade:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.diamond_feather);
                break;
            case R.id.square1_fade:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.square1_feather);
                break;
            case R.id.circle1_fade:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle1_feather);
                break;
            case R.id.circle2_fade:
                My_Application.appBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle2_feather);
                break;
            default:
                setupCropView();
                return;
        }
        highlightFrameButton(view);
        setupCropView();
    }

}
