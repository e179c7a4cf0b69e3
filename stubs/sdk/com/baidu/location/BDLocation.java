// Stand-in for the Baidu location SDK's fix: the province of the device's location (null when
// the device has no location) and its coordinates (0 when none were given).
package com.baidu.location;

public class BDLocation {

    private final String province;
    private final double latitude;
    private final double longitude;

    BDLocation(String province, double latitude, double longitude) {
        this.province = province;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
