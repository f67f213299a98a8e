// Stand-in for Google Mobile Ads (play-services-ads), written for this project
// (not the library's code). No ads are fetched or shown; only the app's flow is kept.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * A video ad that grants a reward when watched.
 */
public interface RewardedVideoAd {

    /**
     * Loads an ad for the given unit.
     *
     * @param adUnitId the ad unit id
     * @param request the request
     */
    void loadAd(String adUnitId, AdRequest request);

    /**
     * Tells whether an ad is loaded and ready to show.
     *
     * @return true if loaded
     */
    boolean isLoaded();

    /** Shows the loaded ad. */
    void show();

    /**
     * Sets the listener for this ad's events.
     *
     * @param listener the listener
     */
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    /**
     * Pauses the ad with its host.
     *
     * @param context the host context
     */
    void pause(Context context);

    /**
     * Resumes the ad with its host.
     *
     * @param context the host context
     */
    void resume(Context context);

    /**
     * Releases the ad; no more events are delivered.
     *
     * @param context the host context
     */
    void destroy(Context context);
}
