// Stand-in for the mobile ads SDK, under the short name the app uses (c3.a_2): an ad error, handed to a
// full-screen callback whose ad failed to show.
package c3;

public class a_2 {

    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
