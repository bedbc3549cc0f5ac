/*
 * Stand-in for SwipeBackPage (com.jude.swipbackhelper, not served by any registry): the page
 * returned by SwipeBackHelper.getCurrentPage. There is no edge-swipe gesture, so the switch is not kept.
 */
package com.jude.swipbackhelper;

public class SwipeBackPage {

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        return this;
    }
}
