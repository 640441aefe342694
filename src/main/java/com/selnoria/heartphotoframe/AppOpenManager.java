/*
 * Counts started and stopped activities to tell a return from the background apart from moving
 * between screens, and on each resume either shows the held app-open ad or loads one. Loading and
 * showing share appOpenAd and loading, so at most one request runs at a time. A held ad is shown
 * only once, and the next load starts when it closes or fails to show.
 */
package com.selnoria.heartphotoframe;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdLoadCallback;

/**
 * Shows an app-open ad when an activity of the app is resumed after the whole app went to the
 * background, unless the app itself sent the user away (My_Application.isForeground) or an ad is
 * already showing (My_Application.isAdShowing, which it sets while its own ad shows). Without a held
 * ad it loads one, on creation and on each resume. The flag is read before an activity's own onPause,
 * which copies its ad state over it.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    private final Application application;
    private AppOpenAd appOpenAd;
    /**
     * Set before the request and cleared by both callbacks, so after a failure the next resume can
     * try again.
     */
    private boolean loading;
    /**
     * Switching screens goes 1 -> 2 -> 1, because the new activity starts before the old one
     * stops; only leaving the app brings the count to 0.
     */
    private int startedActivities;
    private boolean wasInBackground;
    /**
     * The value isForeground had just before the last activity paused, taken in
     * onActivityPrePaused so the resume check still has it.
     */
    private boolean sentAway;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        loadAd();
    }

    private void loadAd() {
        // Returns at once while a request runs or an ad is held, so repeated resumes never stack
        // requests.
        if (loading || appOpenAd != null) {
            return;
        }
        loading = true;
        AppOpenAd.load(application, application.getString(R.string.app_open_ad),
                new AdRequest.Builder().build(), new AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        loading = false;
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loading = false;
                    }
                });
    }

    private void showAd(Activity activity) {
        // The ad is taken and the field cleared before showing, so it is shown at most once and a
        // held ad no longer blocks the next load.
        AppOpenAd ad = appOpenAd;
        appOpenAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                My_Application.isAdShowing = false;
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                My_Application.isAdShowing = false;
                loadAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                My_Application.isAdShowing = true;
            }
        });
        ad.show(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        boolean returned = wasInBackground;
        // Cleared at every resume, so only the first resume after the app went to the background
        // can show an ad.
        wasInBackground = false;
        if (returned && appOpenAd != null && !sentAway && !My_Application.isForeground && !My_Application.isAdShowing) {
            showAd(activity);
        } else {
            loadAd();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        if (startedActivities == 0) {
            wasInBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        sentAway = My_Application.isForeground;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
