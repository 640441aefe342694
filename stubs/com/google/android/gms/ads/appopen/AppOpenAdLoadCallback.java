// Stand-in for the mobile ads SDK (package com.google.android.gms.ads.appopen): result of an app-open ad
// load.
package com.google.android.gms.ads.appopen;

import com.google.android.gms.ads.LoadAdError;

public abstract class AppOpenAdLoadCallback {

    public void onAdLoaded(AppOpenAd appOpenAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
