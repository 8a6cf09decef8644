/*
 * Serializable saved address: name and address text with getters and setters, coordinates that can
 * only be set, and an int id with no accessor.
 */
package com.evvivio.bus.usercenter.model;

import java.io.Serializable;

/**
 * A saved address, kept in the local database (id is its key).
 */
public class MyAddressEntity implements Serializable {

    /**
     * A primitive int, so it reads 0 until assigned rather than null.
     */
    private int id;
    private String name;
    private String address;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
