// Stand-in for the SmartRefreshLayout library, written for this project
// (not the library's code). Only the members this app calls are provided.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A layout that lets the user pull its content down to request a refresh.
 */
public interface RefreshLayout {

    /**
     * Sets the listener called when the user pulls to refresh.
     *
     * @param listener the listener
     * @return this layout
     */
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /**
     * Ends the refreshing state after the given delay.
     *
     * @param delayed delay in milliseconds; 0 ends it now
     * @return this layout
     */
    RefreshLayout finishRefresh(int delayed);
}
