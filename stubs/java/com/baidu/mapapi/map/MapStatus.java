// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Where the map looks: its centre (null until one is set) and zoom level. In an update, a null
 * target or NaN zoom leaves the map's current value.
 */
public class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "target: " + target + ", zoom: " + zoom;
    }

    public static class Builder {
        private LatLng target;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /**
         * Only the target is set; applied to a map, the status keeps the map's zoom (and its
         * target too while none is given).
         */
        public MapStatus build() {
            return new MapStatus(target, Float.NaN);
        }
    }
}
