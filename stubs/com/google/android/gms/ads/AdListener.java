// Stand-in for the mobile ads SDK (package com.google.android.gms.ads): events of an ad loader.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
