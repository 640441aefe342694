// Stand-in for the mobile ads SDK (package com.google.android.gms.ads): the banner view. Without the test
// switch a load leaves it empty; with it a stand-in banner text is shown inside; destroy empties it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The request is ignored and no ad size or unit id is checked, which the SDK requires before
     * loading.
     */
    public void loadAd(AdRequest request) {
        MobileAds.post(() -> {
            if (MobileAds.isTestFill()) {
                TextView banner = new TextView(getContext());
                banner.setText("Stand-in banner");
                removeAllViews();
                addView(banner);
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
