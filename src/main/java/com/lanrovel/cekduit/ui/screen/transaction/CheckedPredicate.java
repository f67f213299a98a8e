package com.lanrovel.cekduit.ui.screen.transaction;

/**
 * Tells whether the account with the given id is checked.
 */
public interface CheckedPredicate {
    /**
     * HomeFragment's version answers false for ids that were never stored.
     */
    boolean isChecked(long cardId);
}
