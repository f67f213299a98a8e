/*
 * Single no-argument callback for an action; it carries no data.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

public interface ActionCallback {
    void onAction();
}
