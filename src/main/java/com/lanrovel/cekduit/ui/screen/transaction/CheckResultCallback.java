/*
 * The three outcomes of a registered check: allowed, denied or error.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

public interface CheckResultCallback {
    void onAllowed();
    void onDenied();
    void onError();
}
