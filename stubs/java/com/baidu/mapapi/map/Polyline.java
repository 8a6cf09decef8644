// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class Polyline extends Overlay {
    private final List<LatLng> points;
    private final int color;

    Polyline(List<LatLng> points, int color) {
        this.points = Collections.unmodifiableList(points);
        this.color = color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
