package com.evvivio.bus.charteredbus.model;

/**
 * An airport of a city (/chartered/airport "airport_data").
 */
public class PlaneAddressEntity {

    private String id;
    private String name;

    public String getName() {
        return name;
    }
}
