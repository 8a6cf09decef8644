// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    String address;
    List<PoiInfo> poiList = new ArrayList<PoiInfo>();

    public String getAddress() {
        return address;
    }

    /**
     * The known places nearest to the point, nearest first.
     */
    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
