// Stand-in for the Baidu location SDK's client (a device): reports the location a run or test
// gives it (setDeviceProvince, or the system property "sdk.location.province"; coordinates from
// setDeviceCoordinates) to its listeners.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** System property read when no province was set by setDeviceProvince. */
    public static final String PROVINCE_PROPERTY = "sdk.location.province";

    private static volatile String deviceProvince;
    private static volatile double deviceLatitude;
    private static volatile double deviceLongitude;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = new BDLocation(currentProvince(), deviceLatitude, deviceLongitude);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            // A scan span of 1000 ms or more asks for a new fix at that interval; less asks once.
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** Sets where the device is (a province name); null means the device has no location. */
    public static void setDeviceProvince(String province) {
        deviceProvince = province;
    }

    /** Sets the device's coordinates (latitude, longitude) reported with each fix. */
    public static void setDeviceCoordinates(double latitude, double longitude) {
        deviceLatitude = latitude;
        deviceLongitude = longitude;
    }

    private static String currentProvince() {
        String province = deviceProvince;
        return province != null ? province : System.getProperty(PROVINCE_PROPERTY);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(locate);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }
}
