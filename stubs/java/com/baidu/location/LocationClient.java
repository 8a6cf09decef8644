// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.location;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.standin.MainThread;
import com.baidu.standin.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * The device position is the system property "bus.location" ("lat,lng"), by default 人民广场,
 * 上海. Each start() posts one fix to the registered listeners on the main thread, unless stop()
 * comes first.
 */
public class LocationClient {
    public static final String LOCATION_PROPERTY = "bus.location";
    private static final String DEFAULT_LOCATION = "31.2304,121.4737";

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        String[] parts = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION).split(",");
        double lat = Double.parseDouble(parts[0].trim());
        double lng = Double.parseDouble(parts[1].trim());
        List<Places.Place> nearest = Places.nearest(new LatLng(lat, lng), 1);
        String city = nearest.isEmpty() ? null : nearest.get(0).city;
        final BDLocation location = new BDLocation(lat, lng, city);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    if (!started) {
                        return;
                    }
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
