// Stand-in for Google Mobile Ads (play-services-ads), written for this project
// (not the library's code). No ads are fetched or shown; only the app's flow is kept.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Global set-up of the ads stand-in.
 */
public final class MobileAds {

    private static volatile String applicationId;

    private MobileAds() {
    }

    /**
     * Initialises ads for the app; the stand-in only remembers the app id.
     *
     * @param context the context
     * @param appId the app id
     */
    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }

    /**
     * Returns a new rewarded video ad.
     *
     * @param context the context
     * @return a rewarded video ad
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new SimpleRewardedVideoAd(context);
    }
}
