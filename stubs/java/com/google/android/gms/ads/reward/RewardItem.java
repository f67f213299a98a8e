// Stand-in for Google Mobile Ads (play-services-ads), written for this project
// (not the library's code). No ads are fetched or shown; only the app's flow is kept.
package com.google.android.gms.ads.reward;

/**
 * The reward granted for watching a rewarded video.
 */
public interface RewardItem {

    /**
     * Returns the kind of reward.
     *
     * @return the reward type
     */
    String getType();

    /**
     * Returns how much of the reward was granted.
     *
     * @return the amount
     */
    int getAmount();
}
