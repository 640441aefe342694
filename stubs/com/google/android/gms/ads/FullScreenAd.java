// Stand-in for the mobile ads SDK (package com.google.android.gms.ads): what the interstitial, rewarded
// and app-open stand-in ads share. Showing posts the full-screen callbacks in order: shown, then the
// reward if any, then dismissed; an ad is shown once, a second show reports failed to show.
package com.google.android.gms.ads;

import android.app.Activity;

public abstract class FullScreenAd {

    private FullScreenContentCallback callback;
    private boolean shown;

    protected void setCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void show(Activity activity, Runnable reward) {
        if (shown) {
            MobileAds.post(() -> {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                }
            });
            return;
        }
        shown = true;
        // The activity is ignored and dismissal follows at once in posted order, where the SDK
        // waits for the user to close the ad.
        MobileAds.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
        });
        if (reward != null) {
            MobileAds.post(reward);
        }
        MobileAds.post(() -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
