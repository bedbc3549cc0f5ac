/*
 * A thin wrapper that passes listener registration, options, start and stop to one Baidu
 * LocationClient built from the given Context. getOption() builds a default option once and caches
 * it. The option takes effect only after a caller passes it to setLocationOption.
 */
package cn.torvenia.app.ui.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务 包装百度定位的LocationClient
 */
public class LocationService {
    private LocationClient client;
    private LocationClientOption option;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    /**
     * 默认定位参数：高精度、百度经纬度、只定位一次、需要地址
     */
    public LocationClientOption getOption() {
        // The same cached object is returned on every call, so changes one caller makes to it are
        // seen by later callers.
        if (option == null) {
            option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            option.setScanSpan(0);
            option.setIsNeedAddress(true);
        }
        return option;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
