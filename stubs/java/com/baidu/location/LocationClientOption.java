// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.location;

/**
 * Options are kept but change nothing: every fix is a bd09ll point with its city.
 */
public class LocationClientOption {
    boolean openGps;
    String coorType = "bd09ll";
    int scanSpan;
    boolean needAddress;
    boolean needDeviceDirect;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }
}
