// Stand-in for the mobile ads SDK, under the short name the app uses (v3.b_2): result of a rewarded ad
// load: a(error) failed, b(ad) loaded.
package v3;

import com.google.android.gms.ads.LoadAdError;

public abstract class b_2 {

    public void a(LoadAdError loadAdError) {
    }

    public void b(a_2 rewardedAd) {
    }
}
