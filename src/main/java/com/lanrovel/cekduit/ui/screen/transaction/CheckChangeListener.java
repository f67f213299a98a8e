/*
 * Reports an account id turning checked or unchecked; HomeFragment records both states.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

public interface CheckChangeListener {
    void onChecked(long accountId);
    void onUnchecked(long accountId);
}
