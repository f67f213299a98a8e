// Stand-in for the Yalantis Context-Menu library, written for this project
// (not the library's code). Only the members this app calls are provided.
package com.yalantis.contextmenu.lib.interfaces;

import android.view.View;

/**
 * Called when a context menu entry is tapped.
 */
public interface OnMenuItemClickListener {

    /**
     * Called with the tapped row and its position.
     *
     * @param clickedView the row view
     * @param position the entry's position, from 0
     */
    void onMenuItemClick(View clickedView, int position);
}
