/*
 * Stand-in for LocationClientOption (Baidu location SDK, com.baidu.location, not served by any
 * registry): the settings handed to LocationClient. The stand-in reports one location per
 * start, so they change nothing.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
