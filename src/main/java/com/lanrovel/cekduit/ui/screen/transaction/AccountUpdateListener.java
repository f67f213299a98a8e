package com.lanrovel.cekduit.ui.screen.transaction;

public interface AccountUpdateListener {
    /**
     * Gets one update of the type nested in AccountUpdates per call.
     */
    void onUpdate(AccountUpdates.AccountUpdate accountUpdate);
}
