// Stand-in for Google Mobile Ads (play-services-ads), written for this project
// (not the library's code). No ads are fetched or shown; only the app's flow is kept.
package com.google.android.gms.ads;

/**
 * Receives ad lifecycle events; every method does nothing unless overridden.
 */
public abstract class AdListener {

    /** Called when an ad has loaded. */
    public void onAdLoaded() {
    }

    /**
     * Called when an ad could not be loaded.
     *
     * @param errorCode the reason
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** Called when an ad is shown. */
    public void onAdOpened() {
    }

    /** Called when a shown ad is closed. */
    public void onAdClosed() {
    }

    /** Called when the user leaves the app through an ad. */
    public void onAdLeftApplication() {
    }
}
