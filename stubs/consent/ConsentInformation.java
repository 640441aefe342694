// Stand-in for the user-consent SDK (under the package name the app uses): the consent status. Without the
// ads test switch (MobileAds.setTestFill) consent is not required (1) and no form is available; with it
// consent is required (2) until the form has been shown once in this app's data, then obtained (3).
package consent;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class ConsentInformation {

    static final String PREFS_NAME = "consent_stand_in";
    static final String KEY_FORM_SHOWN = "form_shown";

    private final Context context;

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // Always succeeds without reading the parameters, so onFailure never runs; the real update
        // asks the consent server and can fail.
        MobileAds.post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean isConsentFormAvailable() {
        return MobileAds.isTestFill();
    }

    public int getConsentStatus() {
        if (!MobileAds.isTestFill()) {
            return 1;
        }
        boolean formShown = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_FORM_SHOWN, false);
        return formShown ? 3 : 2;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
