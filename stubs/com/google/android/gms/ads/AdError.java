// Stand-in for the mobile ads SDK (package com.google.android.gms.ads): an ad error, handed to a
// full-screen callback whose ad failed to show.
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
