// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.location;

/**
 * One fix: a point in bd09ll and the city of the nearest known place.
 */
public class BDLocation {
    /** A GPS fix; the stand-in always answers with a successful fix. */
    public static final int TypeGPSLocation = 61;
    /** A network fix. */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public int getLocType() {
        return TypeGPSLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    /**
     * Baidu's own city code; the place list has none, so this is null.
     */
    public String getCityCode() {
        return null;
    }
}
