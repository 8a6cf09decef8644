// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.location;

/**
 * Options are accepted and change nothing: every fix is a bd09ll point with its city.
 */
public class LocationClientOption {
    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }
}
