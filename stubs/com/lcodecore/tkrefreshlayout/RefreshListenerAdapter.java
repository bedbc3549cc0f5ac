/*
 * Stand-in for RefreshListenerAdapter (com.lcodecore.tkrefreshlayout, not served by any
 * registry): the refresh listener the screens extend; only onRefresh is overridden.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }
}
