// Stand-in for the Fast Android Networking library, written for this project
// (not the library's code). Only the members this app calls are provided.
package com.androidnetworking.error;

/**
 * Error handed to a listener when a request could not be completed.
 */
public class ANError extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Wraps the failure, keeping its message.
     *
     * @param throwable the cause of the failure
     */
    public ANError(Throwable throwable) {
        super(throwable == null ? null : throwable.getMessage(), throwable);
    }
}
