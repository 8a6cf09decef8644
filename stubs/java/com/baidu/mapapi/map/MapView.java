// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain view with a map-coloured background; its BaiduMap only records what it is given.
 */
public class MapView extends View {
    private static final int MAP_BACKGROUND = 0xFFEDEAE2;

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(MAP_BACKGROUND);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(MAP_BACKGROUND);
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        // There are no zoom controls to show.
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
