// Stand-in for the Fast Android Networking library, written for this project
// (not the library's code). Only the members this app calls are provided.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

/**
 * Receives the raw OkHttp response of a request, or the error that stopped it.
 */
public interface OkHttpResponseListener {

    /**
     * Called with the response; the listener owns it and must read or close its body.
     *
     * @param response the OkHttp response
     */
    void onResponse(Response response);

    /**
     * Called when the request failed before a response was received.
     *
     * @param anError the failure
     */
    void onError(ANError anError);
}
