// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private List<LatLng> points = new ArrayList<LatLng>();
    private int color = 0xFF000000;

    /**
     * This stub takes a list of any size, but Baidu's SDK throws when given fewer than two points.
     */
    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Polyline(points, color);
    }
}
