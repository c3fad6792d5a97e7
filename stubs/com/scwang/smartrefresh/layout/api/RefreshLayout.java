// Working replacement of SmartRefreshLayout 1.x: the pull-to-refresh layout as its listener sees it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Has three of SmartRefreshLayout's many RefreshLayout methods.
 */
public interface RefreshLayout {

    /** Sets the listener told when the user pulls the content down to refresh. */
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Allows or forbids the pull gesture. */
    RefreshLayout setEnableRefresh(boolean enabled);

    /** Ends a refresh: the spinner is hidden. */
    RefreshLayout finishRefresh();
}
