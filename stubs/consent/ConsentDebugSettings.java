// Stand-in for the user-consent SDK (under the package name the app uses): debug settings of a consent
// request, which the stand-in does not need.
package consent;

import android.content.Context;

public class ConsentDebugSettings {

    public static class Builder {

        public Builder(Context context) {
        }

        /**
         * Ignored here; the consent SDK would use it to fake the user's region.
         */
        public Builder setDebugGeography(int debugGeography) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
