/*
 * Binds a loaded native ad to its NativeAdView once, in the constructor: it registers the three
 * asset views, fills in their text, then attaches the ad.
 */
package ads;

import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.selnoria.heartphotoframe.R;

/**
 * Puts a native ad's headline, body and call to action into the views of ad_unified_layout and
 * registers the ad on its NativeAdView.
 */
public class NativeAdViewBinder {

    public NativeAdViewBinder(NativeAd nativeAd, NativeAdView adView) {
        // The three ids must be TextViews in adView's layout, because the lines below cast each
        // registered view and call setText on it.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        adView.setNativeAd(nativeAd);
    }
}
