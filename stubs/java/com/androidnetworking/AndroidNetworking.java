// Stand-in for the Fast Android Networking library, written for this project
// (not the library's code). Only the members this app calls are provided.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/**
 * Entry point that starts building GET and POST requests.
 */
public final class AndroidNetworking {

    private AndroidNetworking() {
    }

    /**
     * Starts building a GET request for the given URL.
     *
     * @param url the absolute URL to fetch
     * @return a builder for the request
     */
    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    /**
     * Starts building a POST request for the given URL.
     *
     * @param url the absolute URL to post to
     * @return a builder for the request
     */
    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
