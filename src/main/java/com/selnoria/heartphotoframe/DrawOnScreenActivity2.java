/*
 * Runs a doodle screen where the user draws on a square canvas, picks one of seven brush styles, a
 * stroke size, a fixed or random color, or an eraser, and saves the result. Tool choices go into
 * the static fields brushSize, brushIndex, strokeColor and randomColor, while eraser state goes to
 * the drawing view through enableEraser and disableEraser. Done runs shareImage, which renders the
 * view into a transparent bitmap, rejects a blank one, and crops it to the inked area. It then
 * writes a PNG on a worker thread and, back on the UI thread, returns the folder path with
 * RESULT_OK. Back toggles an exit panel whose yes and no views call backClicked.
 */
package com.selnoria.heartphotoframe;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Most fields are view references looked up in onCreate and reused by the click handlers, which
 * look up a few other views again on each call.
 */
public class DrawOnScreenActivity2 extends AppCompatActivity {
    //intialization of UI variables

    static int brushSize=7;
    /**
     * Set by showProgressDialog and dismissed by shareImage on each early return and after the
     * save; it stays null until Done is first pressed.
     */
    AlertDialog progressDialog;
    /**
     * The drawing surface; this class only switches its eraser on or off, clears it, and captures
     * it through the animview2 id.
     */
    Linedraw drawView;
    /**
     * 10 dp in pixels, set in onCreate; at density 3 it is 30.
     */
    int margin;
    SwitchCompat colorSwitchRandom;
    RelativeLayout paintBackgroundLayout,mainLayout;
    RelativeLayout bottomLayout;RelativeLayout exitLayout;
    /**
     * 190 dp converted to pixels in onCreate.
     */
    int panelSize;
    /**
     * Range 0..30, and its progress is copied straight into brushSize, so a size of 0 can be
     * chosen.
     */
    SeekBar sizeSeekBar;
    /**
     * Tinted with sel_color while a save runs and set back to black afterwards or on a rejected
     * save.
     */
    TextView doneButtonText;
    RelativeLayout lineCatLayout;
    /**
     * Static, so it keeps its last value between instances; onCreate reloads it from the switch,
     * and the switch, the size button and the color picker's OK change it.
     */
    static Boolean randomColor = true;
    /**
     * Holds 1..7, one for each of line1btn..line7btn; 3 is the default, and choosing the eraser
     * leaves it unchanged.
     */
    public static int brushIndex=3;
    /**
     * Holds the captured bitmap and then its cropped copy; the save thread reads it, and onDestroy
     * recycles it.
     */
    Bitmap drawnBitmap;


    // Selection indicator ImageViews for each brush
    ImageView line1DoneIcon, line2DoneIcon, line3DoneIcon, line4DoneIcon,
            line5DoneIcon, line6DoneIcon, line7DoneIcon;
    // Default brush color for drawing
    static int strokeColor = Color.parseColor("#212121");

    // Screen dimensions and density
    Float screenDensity;
    /**
     * screenWidth is also used as the canvas height below.
     */
    int screenWidth, screenHeight;
    // Drawable resources for each brush style
    int[] brushDrawables = {
            R.drawable.brush1,
            R.drawable.brush2,
            R.drawable.brush3,
            R.drawable.brush4,
            R.drawable.brush5,
            R.drawable.brush6,
            R.drawable.brushn7
    };

    // Context reference (used for the color picker dialog)
    Context activityContext = this;
    // UI buttons for color picker and line size
    ImageButton colorChangerButton, lineSizeButton;
    // Done button that saves the drawing
    ImageButton doneButton;


    /**
     * Order matters: setContentView must come before every findViewById, and initDoneIcons must
     * run before hideBrushIndicators, because the indicator fields are null until it runs. The
     * size slider starts hidden and only the size button shows it.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the window fullscreen before the layout is inflated.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        //  Set content view to the draw screen layout
        setContentView(R.layout.activity_draw_on_screen2);
        // Done button and its label
        doneButton = findViewById(R.id.donebutton);
        doneButtonText = findViewById(R.id.donebuttontext);

        exitLayout = findViewById(R.id.exit_layout);

        // Raw pixel sizes of the display, used for the canvas height below.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        screenDensity = getResources().getDisplayMetrics().density;
        // Initialize DrawView
        drawView = findViewById(R.id.animview2);
        paintBackgroundLayout = findViewById(R.id.paintbackgroundlayout);
        mainLayout = findViewById(R.id.mainview);


        // Both the background and the drawing view get a height equal to the screen width in
        // pixels, so on a 1080 px wide screen each becomes 1080 px tall.
        paintBackgroundLayout.getLayoutParams().height = screenWidth;
        drawView.getLayoutParams().height = screenWidth;

        bottomLayout = findViewById(R.id.bottomlayout);
        lineCatLayout = findViewById(R.id.linecatlayout);


        // brushSize is set by hand as well, because the static may still hold a size from an
        // earlier instance, and the slider listener is not attached yet, so setProgress(7) does
        // not update it.
        sizeSeekBar = (SeekBar) findViewById(R.id.seek);
        sizeSeekBar.setMax(30);
        sizeSeekBar.setProgress(7);
        brushSize = 7;
        bottomLayout.setVisibility(View.VISIBLE);

           // Example: with density 2.75 this gives 190 * 2.75 = 522.5, which the int cast
           // truncates to 522 px.
           int basePanelSize = 190; // base size in dp

            float density = getResources().getDisplayMetrics().density;
            panelSize = (int) (basePanelSize * density);

           margin = (int) (10 * density);
        // Loads the seven brush images and the selection ticks before the default brush is marked
        // below.
        setBrushIcons();
        initDoneIcons();
        drawView.setVisibility(View.VISIBLE);

        lineCatLayout.setVisibility(View.VISIBLE);
        sizeSeekBar.setVisibility(View.INVISIBLE);
        colorSwitchRandom = findViewById(R.id.colorswitchrandom);

        // Starts the random-color mode from whatever checked state the layout gives the switch.
        randomColor = (colorSwitchRandom.isChecked()) ? true : false;

        colorChangerButton = findViewById(R.id.colorchangerbutton);
        lineSizeButton = findViewById(R.id.linesizebutton);
        //set default brush
        hideBrushIndicators();
        line3DoneIcon.setVisibility(View.VISIBLE);
        brushIndex = 3;
        drawView.disableEraser();

        // Tints the color button while the picker is open; OK or cancel removes the tint.
        colorChangerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetToolHighlights();
                colorChangerButton.setColorFilter(getResources().getColor(R.color.sel_color));

                // A new dialog is built on each click, and it always opens at the fixed initial
                // color, not at the current strokeColor.
                ColorPickerDialogBuilder
                        .with(activityContext)
                        .setTitle("Choose color")
                        .initialColor(0xFF00C1FF)
                        .wheelType(ColorPickerView.WHEEL_TYPE
                                .FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            // Live changes on the wheel are ignored; only the OK button commits a
                            // color.
                            @Override
                            public void onColorSelected(int i) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allSelectedColors) {

                                System.out.println("erfgrtgrtytyh" + selectedColor);
                                // Commits the picked color and leaves random mode. randomColor is
                                // set before the switch is cleared, so it ends up false whether or
                                // not the switch listener fires.
                                strokeColor = selectedColor;
                                randomColor = false;
                                // setChecked(false) fires the switch listener only when the switch
                                // was on, so the eraser is turned off here as well.
                                colorSwitchRandom.setChecked(false);
                                drawView.disableEraser();
                                colorChangerButton.setColorFilter(0);

                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel keeps strokeColor, randomColor and the eraser state as
                                // they were.
                                colorChangerButton.setColorFilter(0);
                            }
                        })
                        .build()
                        .show();
            }
        });


        // Keeps randomColor equal to the switch state and turns the eraser off on each toggle.
        colorSwitchRandom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                randomColor = isChecked ? true : false;
                drawView.disableEraser();
            }
        });

        // Besides showing or hiding the slider, this click reloads randomColor from the switch and
        // turns the eraser off, so it also leaves eraser mode.
        lineSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetToolHighlights();

                if (colorSwitchRandom.isChecked()) {
                    System.out.println("is@!@rrreeew");
                    randomColor = true;
                } else {
                    System.out.println("is@!@fffeeew");
                    randomColor = false;
                }
                drawView.disableEraser();

                // The button tint follows the slider: tinted while the slider is visible and
                // cleared when it is hidden.
                if (sizeSeekBar.getVisibility() == View.VISIBLE) {
                    sizeSeekBar.setVisibility(View.INVISIBLE);
                    lineSizeButton.setColorFilter(0);
                } else {
                    sizeSeekBar.setVisibility(View.VISIBLE);
                    lineSizeButton.setColorFilter(getResources().getColor(R.color.sel_color));

                }
            }
        });


        //size change
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Called for drags and for code changes alike; the raw progress 0..30 becomes the size
            // with no minimum applied.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                brushSize = progress;
                System.out.println(".....333......." + brushSize);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    /**
     * Finds the seven tick icons and shows only the third, matching the default brushIndex of 3;
     * the other methods that touch these icons need this to have run.
     */
    public void initDoneIcons() {
        line1DoneIcon = findViewById(R.id.line1btndone);
        line1DoneIcon.setVisibility(View.INVISIBLE);
        line2DoneIcon = findViewById(R.id.line2btndone);
        line2DoneIcon.setVisibility(View.INVISIBLE);
        line3DoneIcon = findViewById(R.id.line3btndone);
        line3DoneIcon.setVisibility(View.VISIBLE);
        line4DoneIcon = findViewById(R.id.line4btndone);
        line4DoneIcon.setVisibility(View.INVISIBLE);
        line5DoneIcon = findViewById(R.id.line5btndone);
        line5DoneIcon.setVisibility(View.INVISIBLE);
        line6DoneIcon = findViewById(R.id.line6btndone);
        line6DoneIcon.setVisibility(View.INVISIBLE);
        line7DoneIcon = findViewById(R.id.line7btndone);
        line7DoneIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles the no and yes views of the exit panel. Yes calls super.onBackPressed, the base
     * class handling, because this class's own onBackPressed only toggles the panel.
     */
    public void backClicked(View view) {

        switch (view.getId()) {
            case R.id.no:
                exitLayout.setVisibility(View.INVISIBLE);

                break;

            case R.id.yes:
                exitLayout.setVisibility(View.INVISIBLE);

                finish();
                super.onBackPressed();
                break;

        }

    }


    //******************************* user clicked on resett image *************************

    public void resetCanvas() {
        // Called only from the Yes button of the clear dialog. It tints the reset button for 150
        // ms, empties the canvas, and then acts as if brush 3 were tapped.
        resetToolHighlights(); // Clear any previous selections

        final ImageButton selectedicon = findViewById(R.id.resetbutton);
        final TextView selectedText = findViewById(R.id.resetbuttontext);

        // Temporarily highlight the reset button
        selectedicon.setColorFilter(getResources().getColor(R.color.sel_color));
        selectedText.setTextColor(getResources().getColor(R.color.sel_color));

        // Drops every stroke; there is no undo.
        drawView.clearPaths(); // Clear the drawing

        // After a short delay, remove highlight and reset default brush
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectedicon.setColorFilter(0);
                selectedText.setTextColor(getResources().getColor(R.color.black));
            }
        }, 150);

        // Reset to default brush selection (brush 3)
        View defaultBrush = findViewById(R.id.line3btn);
        changebrush(defaultBrush);
    }
    //******************************* user clicked on brush image *************************

    public void changebrush(View view) {
        resetToolHighlights();

        switch (view.getId()) {
            case R.id.line1btn:
                hideBrushIndicators();
                line1DoneIcon.setVisibility(View.VISIBLE);
                brushIndex = 1;
                drawView.disableEraser();
                break;
            case R.id.line2btn:
                hideBrushIndicators();
                line2DoneIcon.setVisibility(View.VISIBLE);
                brushIndex = 2;
                drawView.disableEraser();
                break;
            case R.id.line3btn:
                hideBrushIndicators();
                line3DoneIcon.setVisibility(View.VISIBLE);
                brushIndex = 3;
                drawView.disableEraser();
                break;
            case R.id.line4btn:
                hideBrushIndicators();
                line4DoneIcon.setVisibility(View.VISIBLE);
                brushIndex = 4;
                drawView.disableEraser();
                break;
            case R.id.line5btn:
                hideBrushIndicators();
                line5DoneIcon.setVisibility(View.VISIBLE);
                brushIndex = 5;
                drawView.disableEraser();
                break;
            case R.id.line6btn:
                hideBrushIndicators();
                line6DoneIcon.setVisibility(View.VISIBLE);
                brushIndex = 6;
                drawView.disableEraser();
                break;
            case R.id.line7btn:
                hideBrushIndicators();
                line7DoneIcon.setVisibility(View.VISIBLE);
                brushIndex = 7;
                drawView.disableEraser();
                break;
        }
        System.out.println("Selected value is : " + brushIndex);
    }


    /**
     * Needs initDoneIcons to have filled the seven icon fields first.
     */
    public void hideBrushIndicators() {
        line1DoneIcon.setVisibility(View.INVISIBLE);
        line2DoneIcon.setVisibility(View.INVISIBLE);
        line3DoneIcon.setVisibility(View.INVISIBLE);
        line4DoneIcon.setVisibility(View.INVISIBLE);
        line5DoneIcon.setVisibility(View.INVISIBLE);
        line6DoneIcon.setVisibility(View.INVISIBLE);
        line7DoneIcon.setVisibility(View.INVISIBLE);

    }


    //******************************* user clicked on erase button *************************

    public void erraseimage(View view) {
        resetToolHighlights();
        hideBrushIndicators();
        ImageButton selectedicon = findViewById(R.id.errasebutton);
        TextView selectedText = findViewById(R.id.errasebuttontext);

        selectedicon.setColorFilter(getResources().getColor(R.color.sel_color));
        selectedText.setTextColor(getResources().getColor(R.color.sel_color));

        drawView.enableEraser();

    }


    /**
     * Releases the bitmap's pixel memory, asks the runtime for finalization and garbage
     * collection, and deletes the app cache directory through clearAppCache before the base class
     * cleanup.
     */
    @Override
    protected void onDestroy() {
        // Clear the Bitmap reference
        if (drawnBitmap != null) {
            drawnBitmap.recycle();
            drawnBitmap = null;
        }

        // Call runFinalization before gc
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();

        clearAppCache(this);

        // Optional: force GC again
        runGarbageCollection();

        super.onDestroy();
    }


    /**
     * Builds a modal dialog with a spinner followed by the message, side by side, and stores it in
     * progressDialog, replacing any earlier reference.
     */
    public void showProgressDialog(String message) {
        // Create a layout with horizontal LinearLayout
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // 30 here is raw pixels, not dp, for the padding on all four sides.
        int padding = 30;
        layout.setPadding(padding, padding, padding, padding);
        layout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(linearLayoutParams);


        // Set background shape
        layout.setBackgroundResource(R.drawable.exit_shape);

        // Create the ProgressBar
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, 30, 0);
        progressBar.setLayoutParams(linearLayoutParams);

        // Create TextView with the custom message
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        TextView text = new TextView(this);
        text.setText(message);
        text.setTextColor(getResources().getColor(R.color.black));
        Typeface typeface = ResourcesCompat.getFont(this, R.font.my_font);
        text.setTypeface(typeface); // pass custom typeface
        // The single-argument setTextSize takes scaled pixels (sp).
        text.setTextSize(17); // custom size in SP
        text.setLayoutParams(textParams);

        // Add ProgressBar and TextView to the layout
        layout.addView(progressBar);
        layout.addView(text);

        // Setup the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The progress dialog stays until the save ends, so Done cannot start a second save.
        // shareImage also dismisses it on each early return.
        builder.setCancelable(false);
        builder.setView(layout);

        progressDialog = builder.create();
        progressDialog.show();

        // The window size is changed after show(), once the dialog window exists, so WRAP_CONTENT
        // replaces the default dialog width and height.
        if (progressDialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(progressDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            progressDialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Entry i of brushDrawables goes to button line(i+1)btn, so the array must keep seven entries
     * in that order.
     */
    public void setBrushIcons() {
        ((ImageView) findViewById(R.id.line1btn)).setImageResource(brushDrawables[0]);
        ((ImageView) findViewById(R.id.line2btn)).setImageResource(brushDrawables[1]);
        ((ImageView) findViewById(R.id.line3btn)).setImageResource(brushDrawables[2]);
        ((ImageView) findViewById(R.id.line4btn)).setImageResource(brushDrawables[3]);
        ((ImageView) findViewById(R.id.line5btn)).setImageResource(brushDrawables[4]);
        ((ImageView) findViewById(R.id.line6btn)).setImageResource(brushDrawables[5]);
        ((ImageView) findViewById(R.id.line7btn)).setImageResource(brushDrawables[6]);
    }

    /**
     * Canvas clearing always goes through a confirmation first.
     */
    public void resetimage(View view) {
        showClearConfirmDialog();

    }

    /**
     * Not cancelable, so only Yes or No closes it, and only Yes clears the canvas.
     */
    private void showClearConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to clear the drawing canvas? This action cannot be undone.")
                .setCancelable(false)

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        resetCanvas(); // proceed with clearing
                    }
                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss(); // simply close the dialog
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Writes the bitmap as PNG into the app-private folder from getDir, always under the name
     * temp_img.png, so each save overwrites the previous one. PNG is lossless, so the quality of
     * 100 has no effect.
     */
    private String saveTempImage(Bitmap bitmap) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("ShayariOnPhoto", Context.MODE_PRIVATE);
        File file=new File(directory, "temp_img.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            // Write errors are only printed, and the folder path below is returned either way.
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
        // Returns the folder, not the file; a caller must add temp_img.png itself.
        return directory.getAbsolutePath();
    }

    /**
     * Capturing, the blank check and cropping run on the UI thread behind the modal progress
     * dialog; only the PNG write moves to a worker thread.
     */
    public void shareImage(View view) {

        ImageButton donebutton = (ImageButton) findViewById(R.id.donebutton);
        donebutton.setColorFilter(getResources().getColor(R.color.sel_color));

        doneButtonText.setTextColor(getResources().getColor(R.color.sel_color));

        showProgressDialog("Please Wait \n Image is processing");
        drawnBitmap = captureDrawing();
        // Same size and config as the capture but with every pixel zero. Because captureDrawing
        // always returns ARGB_8888, sameAs is true only when every captured pixel is fully
        // transparent.
        Bitmap emptyBitmap = Bitmap.createBitmap(
                drawnBitmap.getWidth(),
                drawnBitmap.getHeight(),
                drawnBitmap.getConfig()
        );
        if (drawnBitmap.sameAs(emptyBitmap)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(this, "Please draw something to save a doodle.", Toast.LENGTH_SHORT).show();
            donebutton.setColorFilter(getResources().getColor(R.color.black));
            doneButtonText.setTextColor(getResources().getColor(R.color.black));
            return;
        }

        // A second guard: cropToContent throws when it finds no ink, and that case is reported
        // with the same toast as a blank drawing.
        try {
            drawnBitmap = cropToContent(drawnBitmap);
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(this, "Please draw something to save a doodle.", Toast.LENGTH_SHORT).show();
            donebutton.setColorFilter(getResources().getColor(R.color.black));
            doneButtonText.setTextColor(getResources().getColor(R.color.black));
            return;
        }


        // Worker thread for the file write; all view, dialog and activity calls after it are
        // posted back with runOnUiThread, since views may only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = saveTempImage(drawnBitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // The dialog is dismissed before the foreground check, so it closes in
                        // both branches.
                        progressDialog.dismiss();
                        // Check if the app is in the background
                        boolean inBackground = isAppInBackground(DrawOnScreenActivity2.this);
                        // The result is set and the activity finished only while the app is in the
                        // foreground. Otherwise the activity stays open, and only the progress
                        // dialog and the done button highlight are cleared.
                        if (!inBackground) {
                            // App is in the foreground, return the result
                            Intent intent = new Intent(DrawOnScreenActivity2.this, GreetingsActivity.class);
                            // The caller receives the folder path; the image inside it is
                            // temp_img.png.
                            intent.putExtra("image_UriDraw", path); // directory path of the saved image
                            setResult(RESULT_OK, intent);
                            finish(); // Close current activity
                        }

                        // The done button's highlight is cleared in both branches, including after
                        // finish().
                        donebutton.setColorFilter(getResources().getColor(R.color.black));
                        doneButtonText.setTextColor(getResources().getColor(R.color.black));
                    }
                });
            }
        }).start();

    }

    /**
     * The drawing-cache copy only provides the size. The returned image comes from a second render
     * of the view onto a new ARGB_8888 bitmap that starts fully transparent, so areas the view
     * leaves undrawn stay transparent.
     */
    public Bitmap captureDrawing() {
        View view = findViewById(R.id.animview2); // Get reference to your drawing view

        // Enable and retrieve the cached bitmap from the view
        view.setDrawingCacheEnabled(true); // Enable drawing cache
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache()); // Copy cache into new Bitmap
        view.setDrawingCacheEnabled(false); // Clean up the cache


        Bitmap transparentBitmap = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888 // supports transparency
        );

        // Create a Canvas linked to the transparent Bitmap
        Canvas canvas = new Canvas(transparentBitmap);

        // Draw the view content (if any) on the transparent canvas
        view.draw(canvas);
        return transparentBitmap;
    }

    //check app is in background or not
    public boolean isAppInBackground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                // If top activity is not your app → it's in background
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }
    /**
     * Deletes the whole cache directory tree, including the directory itself, and ignores any
     * exception.
     */
    public void clearAppCache(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            deleteRecursive(cacheDir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first: the children go before their folder, and the method stops with false at
     * the first failed delete. For dir/sub/b.txt, b.txt is removed, then sub, then dir. A null
     * argument, or a path that is neither a file nor a folder, returns false.
     */
    public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) return false;
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        return false;
    }
    /**
     * These calls only ask the runtime to finalize and collect; none of them forces a collection.
     */
    public void runGarbageCollection() {
        System.runFinalization();      // Suggest finalization
        Runtime.getRuntime().gc();     // Suggest garbage collection
        System.gc();                   // Alternative way, doesn't guarantee collection
    }

    /**
     * Shrinks the bitmap to the box around its non-transparent pixels. Each scan keeps -1 as its
     * "not found yet" value, so a hit at row or column 0 counts. For a 100x100 bitmap with ink in
     * rows 20..59 and columns 10..49, this gives top 20, bottom 59, left 10 and right 49, so the
     * crop is 40x40 starting at (10, 20), both inked edges included.
     */
    public Bitmap cropToContent(Bitmap bitmap) {
        // Each of the four scans reads pixels one at a time with getPixel, so on a 1080x1080
        // canvas a scan may check up to about 1.17 million pixels.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int top = -1, bottom = -1, left = -1, right = -1;

        // Scan top
        for (int y = 0; y < height && top == -1; y++) {
            for (int x = 0; x < width; x++) {
                // Color.TRANSPARENT is 0, so any pixel whose ARGB value is not zero counts as ink.
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    top = y;
                    break;
                }
            }
        }

        // Scan bottom
        for (int y = height - 1; y >= 0 && bottom == -1; y--) {
            // Walks up from the last row; the outer loop's bottom == -1 test ends the scan once a
            // row with ink is found.
            for (int x = 0; x < width; x++) {
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    bottom = y;
                    break;
                }
            }
        }

        // Scan left
        for (int x = 0; x < width && left == -1; x++) {
            // Walks columns from the left, checking each column from top to bottom.
            for (int y = 0; y < height; y++) {
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    left = x;
                    break;
                }
            }
        }

        // Scan right
        for (int x = width - 1; x >= 0 && right == -1; x--) {
            // Walks columns from the right edge inward and stops at the first column that has ink.
            for (int y = 0; y < height; y++) {
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    right = x;
                    break;
                }
            }
        }

        // On a fully transparent bitmap all four bounds stay -1, so x and y are -1 and
        // Bitmap.createBitmap throws IllegalArgumentException. shareImage catches that exception
        // and shows the "draw something" toast.
        int cropWidth = right - left + 1;
        // The +1 makes both edges inclusive, so a single inked pixel gives a 1x1 crop.
        int cropHeight = bottom - top + 1;

        return Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);

    }
    /**
     * Back never closes the screen directly; it shows or hides the exit panel, and only its yes
     * view finishes the activity.
     */
    @Override
    public void onBackPressed() {
        exitLayout.setVisibility(exitLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }
    /**
     * Clears only the eraser icon, the eraser label and the size button tint. It leaves the color
     * button, the reset button, the done button and the slider's visibility as they are.
     */
    public void resetToolHighlights() {

        ImageView eraseBtn = findViewById(R.id.errasebutton);

        TextView eraseText = findViewById(R.id.errasebuttontext);

        ImageView sizeBtn = findViewById(R.id.linesizebutton);

        // Reset color filters
        eraseBtn.setColorFilter(0);

        sizeBtn.setColorFilter(0);

        // Reset text colors
        eraseText.setTextColor(getResources().getColor(R.color.black));

    }


}
