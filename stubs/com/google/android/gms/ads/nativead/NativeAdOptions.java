// Stand-in for the mobile ads SDK (package com.google.android.gms.ads.nativead): native ad options, of
// which the app sets none.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
