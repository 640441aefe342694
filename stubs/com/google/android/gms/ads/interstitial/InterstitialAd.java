// Stand-in for the mobile ads SDK (package com.google.android.gms.ads.interstitial): an interstitial ad.
// load fails with no fill unless the test switch is on; e(activity) shows it, c(callback) sets its
// full-screen callback (the member names the app calls).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import c3.k_2;

public class InterstitialAd extends FullScreenAd {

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

    public void c(k_2 callback) {
        setCallback(callback);
    }

    public void e(Activity activity) {
        show(activity, null);
    }
}
