/*
 * Callback that is told the id of an account the user has picked.
 */
package com.lanrovel.cekduit.ui.screen.transaction;

public interface AccountSelectListener {
    void onAccountSelected(long accountId);
}
