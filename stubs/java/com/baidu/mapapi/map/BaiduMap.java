// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.mapapi.model.LatLng;
import com.baidu.standin.MainThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the overlays, map status and listeners it is given; getOverlays(), getMapStatus(),
 * getOnMarkerClickListener() and getOnMapClickListener() read them back.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus mapStatus = new MapStatus(null, 12f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    /**
     * There is no animation: the new status applies at once.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /**
     * The overlays on the map, oldest first.
     */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
    }

    public void clear() {
        overlays.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return mapClickListener;
    }

    /**
     * Calls back on the main thread with the map view drawn into a bitmap of its size (1x1 while
     * it has not been laid out).
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                int width = Math.max(1, mapView.getWidth());
                int height = Math.max(1, mapView.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
                    mapView.draw(new Canvas(bitmap));
                }
                callback.onSnapshotReady(bitmap);
            }
        });
    }
}
