// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.map;

/**
 * What BaiduMap.addOverlay builds an Overlay from.
 */
public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
