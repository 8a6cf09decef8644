// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts one driving route on a BaiduMap: a start marker, a terminal marker and a polyline through
 * the route's points. Set it as the map's marker listener to get onRouteNodeClick for its
 * markers (0 for the start, the number of steps for the terminal).
 */
public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
    private static final int DEFAULT_LINE_COLOR = 0xAA3385FF;

    protected BaiduMap mBaiduMap;
    private DrivingRouteLine mRouteLine;
    private Marker startMarker;
    private Marker terminalMarker;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine line) {
        mRouteLine = line;
    }

    /**
     * Adds the route's markers and line to the map; does nothing before setData.
     */
    public void addToMap() {
        if (mRouteLine == null) {
            return;
        }
        startMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
                .position(mRouteLine.getStarting().getLocation()).icon(getStartMarker()));
        terminalMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
                .position(mRouteLine.getTerminal().getLocation()).icon(getTerminalMarker()));

        List<LatLng> points = new ArrayList<LatLng>();
        points.add(mRouteLine.getStarting().getLocation());
        for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep()) {
            List<LatLng> wayPoints = step.getWayPoints();
            points.addAll(wayPoints.subList(1, wayPoints.size()));
        }
        int color = getLineColor() != 0 ? getLineColor() : DEFAULT_LINE_COLOR;
        mBaiduMap.addOverlay(new PolylineOptions().points(points).color(color));
    }

    /**
     * Icon of the start marker; null gives the default.
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /**
     * Icon of the terminal marker; null gives the default.
     */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /**
     * Colour of the route line; 0 gives the default.
     */
    public int getLineColor() {
        return 0;
    }

    /**
     * Textures for the route line; nothing is drawn here, so they are not used.
     */
    public List<BitmapDescriptor> getCustomTextureList() {
        return null;
    }

    /**
     * Called for a click on one of this overlay's markers; true consumes the click.
     */
    public boolean onRouteNodeClick(int index) {
        return false;
    }

    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }

    /**
     * Would highlight the route line; the plain map draws no line, so this changes nothing.
     */
    public void setFocus(boolean focus) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker != null && marker == startMarker) {
            return onRouteNodeClick(0);
        }
        if (marker != null && marker == terminalMarker) {
            return onRouteNodeClick(mRouteLine.getAllStep().size());
        }
        return false;
    }
}
