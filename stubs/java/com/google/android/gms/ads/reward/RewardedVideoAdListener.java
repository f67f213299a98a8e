// Stand-in for Google Mobile Ads (play-services-ads), written for this project
// (not the library's code). No ads are fetched or shown; only the app's flow is kept.
package com.google.android.gms.ads.reward;

/**
 * Receives the events of a rewarded video ad.
 */
public interface RewardedVideoAdListener {

    /**
     * Called when the user has earned the reward.
     *
     * @param reward the reward
     */
    void onRewarded(RewardItem reward);

    /**
     * Called when an ad could not be loaded.
     *
     * @param errorCode the reason
     */
    void onRewardedVideoAdFailedToLoad(int errorCode);

    /** Called when the ad is closed. */
    void onRewardedVideoAdClosed();

    /** Called when an ad has loaded. */
    void onRewardedVideoAdLoaded();

    /** Called when the ad is opened. */
    void onRewardedVideoAdOpened();

    /** Called when the video starts playing. */
    void onRewardedVideoStarted();

    /** Called when the user leaves the app through the ad. */
    void onRewardedVideoAdLeftApplication();

    /** Called when the video has played to the end. */
    void onRewardedVideoCompleted();
}
