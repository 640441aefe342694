/*
 * Installs MultiDex when the base context is attached, so classes in secondary dex files can load,
 * then creates a single AppOpenManager for this application at process start and keeps it in a
 * static field.
 */
package com.selnoria.heartphotoframe;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class My_Application extends MultiDexApplication {

    String firstTimeKey = "isFirstTime";
    public static Bitmap appBitmap;

    private static AppOpenManager appOpenManager;
    public static boolean isForeground;
    public static boolean isAdShowing;


    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }


    public void onCreate() {
        super.onCreate();


        appOpenManager = new AppOpenManager( this);

    }
}
