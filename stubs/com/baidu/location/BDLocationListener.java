/*
 * Stand-in for BDLocationListener (Baidu location SDK, com.baidu.location, not served by any
 * registry): gets the locations a LocationClient reports. The hotspot message is never sent by
 * the stand-in; some callers override it and some don't, so it has an empty default.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    default void onConnectHotSpotMessage(String s, int i) {
    }
}
