// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
