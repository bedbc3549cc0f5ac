/*
 * Stand-in for LocationClient (Baidu location SDK, com.baidu.location, not served by any
 * registry), a device: each start reports one location on the main thread to the registered
 * listeners. The location comes from system properties location.latitude, location.longitude,
 * location.country, location.province, location.city and location.district, with fixed
 * defaults.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation(BDLocation.TypeNetWorkLocation,
                    Double.parseDouble(System.getProperty("location.latitude", "39.9042")),
                    Double.parseDouble(System.getProperty("location.longitude", "116.4074")),
                    System.getProperty("location.country", "中国"),
                    System.getProperty("location.province", "北京市"),
                    System.getProperty("location.city", "北京市"),
                    System.getProperty("location.district", "东城区"));
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        handler.removeCallbacks(report);
    }
}
