// Stand-in for Google Mobile Ads (play-services-ads), written for this project
// (not the library's code). No ads are fetched or shown; only the app's flow is kept.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. Loading succeeds at once and showing opens and closes it
 * straight away; listener calls happen on the calling thread.
 */
public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    /**
     * Creates an interstitial ad.
     *
     * @param context the context
     */
    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * Sets the ad unit id.
     *
     * @param adUnitId the ad unit id
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Sets the listener for this ad's events.
     *
     * @param adListener the listener
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads an ad: marks it loaded and reports onAdLoaded.
     *
     * @param request the request
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /**
     * Tells whether an ad is loaded and ready to show.
     *
     * @return true if loaded
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows a loaded ad: uses it up and reports onAdOpened then onAdClosed.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
