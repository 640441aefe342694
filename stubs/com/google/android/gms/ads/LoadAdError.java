// Stand-in for the mobile ads SDK (package com.google.android.gms.ads): why a load failed.
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error every load reports while the test switch is off. */
    public static LoadAdError noFill() {
        // Code 3 matches the SDK's AdRequest.ERROR_CODE_NO_FILL.
        return new LoadAdError(3, "No fill.");
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
