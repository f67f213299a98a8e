package com.lanrovel.cekduit.ui.screen.transaction;

public interface AccountUpdateListener {
    /**
     * Gets one highlight fade of the type nested in TransactionAdapter per call.
     */
    void onUpdate(TransactionAdapter.HighlightFade highlightFade);
}
