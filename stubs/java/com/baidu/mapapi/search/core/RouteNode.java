// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * A point a route starts, ends or turns at.
 */
public class RouteNode {
    private LatLng location;

    public static RouteNode location(LatLng location) {
        RouteNode node = new RouteNode();
        node.location = location;
        return node;
    }

    public LatLng getLocation() {
        return location;
    }
}
