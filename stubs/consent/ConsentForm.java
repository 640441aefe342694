// Stand-in for the user-consent SDK (under the package name the app uses): the consent form. Showing it
// stands for the user giving consent: it is recorded in this app's data and the form is dismissed.
package consent;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class ConsentForm {

    /**
     * No form appears and consent is always recorded; the real form lets the user choose.
     */
    public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
        MobileAds.post(() -> {
            activity.getSharedPreferences(ConsentInformation.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(ConsentInformation.KEY_FORM_SHOWN, true).apply();
            onDismissed.onConsentFormDismissed(null);
        });
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
