// Stand-in for the mobile ads SDK, under the short name the app uses (v3.a_2): a rewarded ad. b(...) loads
// one (no fill unless the test switch is on), c(callback) sets its full-screen callback and
// d(activity, listener) shows it and grants the reward to the listener.
package v3;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import c3.k_2;
import c3.p_2;

public class a_2 extends FullScreenAd {

    public static void b(Context context, String adUnitId, AdRequest request, b_2 callback) {
        MobileAds.post(() -> {
            if (MobileAds.isTestFill()) {
                callback.b(new a_2());
            } else {
                callback.a(LoadAdError.noFill());
            }
        });
    }

    public void c(k_2 callback) {
        setCallback(callback);
    }

    public void d(Activity activity, p_2 rewardListener) {
        show(activity, () -> rewardListener.j(new u3.b_2(1, "reward")));
    }
}
