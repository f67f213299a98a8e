// Stand-in for Google Mobile Ads (play-services-ads), written for this project
// (not the library's code). No ads are fetched or shown; only the app's flow is kept.
package com.google.android.gms.ads;

/**
 * Size of a banner ad in density-independent pixels.
 */
public final class AdSize {

    /** The standard 320x50 banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int widthDp;
    private final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    int widthDp() {
        return widthDp;
    }

    int heightDp() {
        return heightDp;
    }
}
