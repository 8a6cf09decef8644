// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
    List<DrivingRouteLine> routeLines = new ArrayList<DrivingRouteLine>();

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
