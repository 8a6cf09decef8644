// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.map;

/**
 * A point of interest tapped on the map; the plain map has none, so this is never handed out.
 */
public class MapPoi {
}
