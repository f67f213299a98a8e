/*
 * Takes a DoneCallback; HomeListFragment registers null each time its view is built.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

public interface ListenerRegistrar {
    void register(DoneCallback onLoaded);
}
