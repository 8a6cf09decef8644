/*
 * Read-only Serializable record of one ride's date, time, stations and price, each a String.
 */
package com.evvivio.bus.usercenter.model;

import java.io.Serializable;

/**
 * A ticket for one ride.
 */
public class MyTicketEntity implements Serializable {

    private String start_date;
    private String start_time;
    private String start_station;
    private String end_station;
    /**
     * Price is text; parse it before summing or comparing.
     */
    private String price;

    public String getStart_date() {
        return start_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getStart_station() {
        return start_station;
    }

    public String getEnd_station() {
        return end_station;
    }

    public String getPrice() {
        return price;
    }
}
