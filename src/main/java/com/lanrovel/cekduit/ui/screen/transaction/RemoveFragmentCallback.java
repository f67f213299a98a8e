package com.lanrovel.cekduit.ui.screen.transaction;

/**
 * Used for callback operation to remove a fragment.
 */
public interface RemoveFragmentCallback {
    /**
     * HomeFragment's version does nothing when it has no activity.
     */
    void onRemove();
}
