// Stand-in for the mobile ads SDK (package com.google.android.gms.ads.interstitial): an interstitial ad.
// load fails with no fill unless the test switch is on; show(activity) shows it.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd extends FullScreenAd {

    /**
     * Neither the ad unit id nor the request is read; the test switch alone decides the outcome,
     * unlike the SDK.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        MobileAds.post(() -> {
            if (MobileAds.isTestFill()) {
                callback.onAdLoaded(new InterstitialAd());
            } else {
                callback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        setCallback(callback);
    }

    public void show(Activity activity) {
        show(activity, null);
    }
}
