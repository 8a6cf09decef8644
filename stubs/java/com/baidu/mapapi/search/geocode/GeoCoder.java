// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.standin.MainThread;
import com.baidu.standin.Places;

/**
 * Answers from the place list, on the main thread. After destroy() nothing more is delivered.
 */
public class GeoCoder {
    private static final int NEAREST_COUNT = 5;

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the first place of option's city whose name or address contains option's address.
     */
    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        if (option.address != null && !option.address.isEmpty()) {
            for (Places.Place place : Places.all()) {
                if ((option.city == null || option.city.startsWith(place.city))
                        && place.mentions(option.address)) {
                    result.error = SearchResult.ERRORNO.NO_ERROR;
                    result.location = place.location;
                    result.address = place.address;
                    break;
                }
            }
        }
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /**
     * Answers the address of the nearest place and the few places nearest to the point.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        if (option.location != null) {
            for (Places.Place place : Places.nearest(option.location, NEAREST_COUNT)) {
                result.poiList.add(place.toPoiInfo());
            }
            if (!result.poiList.isEmpty()) {
                result.error = SearchResult.ERRORNO.NO_ERROR;
                result.address = result.poiList.get(0).address;
            }
        }
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
