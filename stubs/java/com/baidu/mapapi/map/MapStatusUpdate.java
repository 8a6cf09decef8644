// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.map;

/**
 * A change to the map status: the fields it sets replace the current ones.
 */
public class MapStatusUpdate {
    private final MapStatus change;

    MapStatusUpdate(MapStatus change) {
        this.change = change;
    }

    MapStatus applyTo(MapStatus current) {
        return new MapStatus(change.target != null ? change.target : current.target,
                Float.isNaN(change.zoom) ? current.zoom : change.zoom);
    }
}
