// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.map;

/**
 * An icon for a marker, named by its drawable resource id.
 */
public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
