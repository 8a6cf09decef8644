// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
    int totalPoiNum;
    List<PoiInfo> allPoi = new ArrayList<PoiInfo>();

    /**
     * Matches over all pages.
     */
    public int getTotalPoiNum() {
        return totalPoiNum;
    }

    /**
     * The matches on the requested page.
     */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
