/*
 * Stand-in for BDLocation (Baidu location SDK, com.baidu.location, not served by any registry):
 * one reported location with its address parts.
 */
package com.baidu.location;

/**
 * Unlike the Baidu SDK, where apps use BDLocation.TypeNetWorkLocation and can build a location
 * themselves, here that constant and the constructor are package-private, so only LocationClient
 * can create one.
 */
public class BDLocation {

    static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String country;
    private final String province;
    private final String city;
    private final String district;

    BDLocation(int locType, double latitude, double longitude,
               String country, String province, String city, String district) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return country + province + city + district;
    }
}
