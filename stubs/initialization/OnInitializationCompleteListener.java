// Stand-in for the mobile ads SDK (its initialization classes, under the package name the app uses):
// hears that MobileAds.initialize has completed.
package initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
