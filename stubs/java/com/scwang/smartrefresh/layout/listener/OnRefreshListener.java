// Stand-in for the SmartRefreshLayout library, written for this project
// (not the library's code). Only the members this app calls are provided.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Called when the user pulls a refresh layout down far enough.
 */
public interface OnRefreshListener {

    /**
     * Called once when a refresh starts.
     *
     * @param refreshLayout the layout that is refreshing
     */
    void onRefresh(RefreshLayout refreshLayout);
}
