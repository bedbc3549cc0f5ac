/*
 * Stand-in for SwipeBackPage (com.jude.swipbackhelper, not served by any registry): the page
 * returned by SwipeBackHelper.getCurrentPage, holding its swipe-back switch.
 */
package com.jude.swipbackhelper;

public class SwipeBackPage {

    private boolean swipeBackEnable = true;

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        return this;
    }
}
