// Stand-in for the Baidu location SDK's fix: the province of the device's location (null when
// the device has no location).
package com.baidu.location;

public class BDLocation {

    private final String province;

    BDLocation(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }
}
