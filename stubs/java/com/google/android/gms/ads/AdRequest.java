// Stand-in for Google Mobile Ads (play-services-ads), written for this project
// (not the library's code). No ads are fetched or shown; only the app's flow is kept.
package com.google.android.gms.ads;

/**
 * A request for an ad. The stand-in carries no targeting data.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an ad request.
     */
    public static class Builder {

        /**
         * Creates a builder.
         */
        public Builder() {
        }

        /**
         * Builds the request.
         *
         * @return a new request
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
