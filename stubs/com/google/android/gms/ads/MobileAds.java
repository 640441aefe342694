// Stand-in for the mobile ads SDK (package com.google.android.gms.ads): its entry point. No ad network is
// reached. By default every load fails with no fill; the test switch setTestFill(true) makes loads succeed
// with local stand-in ads. Every callback is posted to the main Looper, after the call returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static boolean testFill;
    private static boolean initialized;

    /**
     * The context is unused and no adapters start, but as in the SDK the listener is still called
     * asynchronously.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> {
            initialized = true;
            listener.onInitializationComplete(new InitializationStatus());
        });
    }

    /** The test switch, off by default: on, every load succeeds with a local stand-in ad. */
    public static void setTestFill(boolean on) {
        testFill = on;
        initialized = false;
    }

    public static boolean isTestFill() {
        return testFill;
    }

    /** True once initialize has called back (since the last setTestFill). */
    public static boolean isInitialized() {
        return initialized;
    }

    /** Runs a callback on the main thread after the current call has returned, as the SDK does. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
