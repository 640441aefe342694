// Stand-in for the mobile ads SDK, under the short name the app uses (c3.k_2): the full-screen content
// callback of an interstitial, rewarded or app-open ad. b() dismissed, c(a_2) failed to show, e() shown.
package c3;

public abstract class k_2 {

    public void b() {
    }

    public void c(a_2 adError) {
    }

    public void e() {
    }
}
