/*
 * A read-only record of one stop: its type, name, description, time and coordinates. It has no
 * setters, so the shown code can only read these values.
 */
package com.evvivio.bus.bus.entities;

/**
 * A stop of a line (/line/detail "stations").
 */
public class LineDetailEntity {

    private int type;
    private String name;
    private String description;
    private String time;
    /**
     * These are primitive doubles, so a stop whose coordinates were never set reads 0.0, 0.0.
     */
    private double location_lat;
    private double location_lon;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public double getLocation_lat() {
        return location_lat;
    }

    public double getLocation_lon() {
        return location_lon;
    }
}
