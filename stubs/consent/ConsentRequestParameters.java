// Stand-in for the user-consent SDK (under the package name the app uses): the parameters of a consent
// information update.
package consent;

public class ConsentRequestParameters {

    public static class Builder {

        /**
         * The settings are dropped; nothing in this stub reads them.
         */
        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
