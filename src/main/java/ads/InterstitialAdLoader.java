/*
 * Requests one interstitial ad with the unit id from the interstitial_ad string and, when it
 * arrives, stores it in a static field that every screen can reach. A failed request only prints
 * the error and leaves any ad already held in place.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.selnoria.heartphotoframe.R;

/**
 * Holds the app's one pending interstitial. Creating a loader starts a load, and its ad replaces the
 * held one; the screens show the held ad and clear the field once it has been shown.
 */
public class InterstitialAdLoader {

    /**
     * Stays null until a load succeeds; each later successful load replaces whatever ad was held.
     */
    public static InterstitialAd interstitialAd;

    public InterstitialAdLoader(Context context) {
        InterstitialAd.load(context, context.getString(R.string.interstitial_ad),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        System.out.println("Interstitial failed to load :" + loadAdError);
                    }
                });
    }
}
