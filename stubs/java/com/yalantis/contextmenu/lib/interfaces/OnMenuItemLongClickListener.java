// Stand-in for the Yalantis Context-Menu library, written for this project
// (not the library's code). Only the members this app calls are provided.
package com.yalantis.contextmenu.lib.interfaces;

import android.view.View;

/**
 * Called when a context menu entry is long-pressed.
 */
public interface OnMenuItemLongClickListener {

    /**
     * Called with the long-pressed row and its position.
     *
     * @param clickedView the row view
     * @param position the entry's position, from 0
     */
    void onMenuItemLongClick(View clickedView, int position);
}
