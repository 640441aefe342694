// Stand-in for the mobile ads SDK (package com.google.android.gms.ads): an ad request, which carries
// nothing the stand-in needs.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Always an empty request here; the SDK's builder can add keywords and extras.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
