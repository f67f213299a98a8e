/*
 * The three outcomes of a registered result: accept, reject or failure.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

public interface ResultCallback {
    void onAccept();
    void onReject();
    void onFailure();
}
