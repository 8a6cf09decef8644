// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.map;

/**
 * Something drawn on a BaiduMap.
 */
public abstract class Overlay {
}
