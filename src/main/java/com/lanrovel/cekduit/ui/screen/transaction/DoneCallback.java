/*
 * No-argument callback; ListenerRegistrar takes one as its onLoaded signal.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

public interface DoneCallback {
    void onDone();
}
