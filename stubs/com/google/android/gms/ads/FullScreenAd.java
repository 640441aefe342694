// Stand-in for the mobile ads SDK (package com.google.android.gms.ads): what the interstitial, rewarded
// and app-open stand-in ads share. Showing posts the full-screen callbacks in order: shown (e), then the
// reward if any, then dismissed (b); an ad is shown once, a second show reports c (failed to show).
package com.google.android.gms.ads;

import android.app.Activity;

import c3.a_2;
import c3.k_2;

public abstract class FullScreenAd {

    private k_2 callback;
    private boolean shown;

    protected void setCallback(k_2 callback) {
        this.callback = callback;
    }

    protected void show(Activity activity, Runnable reward) {
        if (shown) {
            MobileAds.post(() -> {
                if (callback != null) {
                    callback.c(new a_2(1, "The ad has already been shown."));
                }
            });
            return;
        }
        shown = true;
        MobileAds.post(() -> {
            if (callback != null) {
                callback.e();
            }
        });
        if (reward != null) {
            MobileAds.post(reward);
        }
        MobileAds.post(() -> {
            if (callback != null) {
                callback.b();
            }
        });
    }
}
