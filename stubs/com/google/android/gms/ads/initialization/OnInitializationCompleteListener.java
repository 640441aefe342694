// Stand-in for the mobile ads SDK (package com.google.android.gms.ads.initialization): hears that
// MobileAds.initialize has completed.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
