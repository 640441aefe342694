// Stand-in for the user-consent SDK (under the package name the app uses): its entry point. A form can be
// loaded only while the ads test switch (MobileAds.setTestFill) is on.
package consent;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        // The context is ignored and success depends only on the ads test switch, not on a form
        // set up for the app.
        MobileAds.post(() -> {
            if (MobileAds.isTestFill()) {
                onSuccess.onConsentFormLoadSuccess(new ConsentForm());
            } else {
                onFailure.onConsentFormLoadFailure(new FormError(3, "No available form."));
            }
        });
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
