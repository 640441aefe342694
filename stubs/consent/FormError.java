// Stand-in for the user-consent SDK (under the package name the app uses): why a consent step failed.
package consent;

public class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "FormError{code=" + errorCode + ", message=" + message + "}";
    }
}
