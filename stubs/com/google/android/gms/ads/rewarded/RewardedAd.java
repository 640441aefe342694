// Stand-in for the mobile ads SDK (package com.google.android.gms.ads.rewarded): a rewarded ad. load
// fails with no fill unless the test switch is on; show(activity, listener) shows it and grants the
// reward to the listener.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback callback) {
        MobileAds.post(() -> {
            if (MobileAds.isTestFill()) {
                callback.onAdLoaded(new RewardedAd());
            } else {
                callback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        setCallback(callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // Always grants 1 "reward" with no viewing needed; the SDK grants the amount and type set
        // for the ad unit once watched.
        show(activity, () -> rewardListener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
