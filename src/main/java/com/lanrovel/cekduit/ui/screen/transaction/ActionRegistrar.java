/*
 * Accepts a CheckResultCallback; HomeListFragment uses it before opening bank registration.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

public interface ActionRegistrar {
    void register(CheckResultCallback callback);
}
