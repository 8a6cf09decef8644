package com.evvivio.bus.bus.entities;

import java.io.Serializable;

/**
 * A commute line (a row of /line/list or /line/user_line_list). In the favourite list, id is
 * the favourite's id and line_id the line's; price is in yuan per ride, runtime in minutes.
 */
public class BusLineEntity implements Serializable {

    private long id;
    private long line_id;
    private String start_time;
    private int runtime;
    private double price;
    private String start_station;
    private String end_station;
    private int frequent;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLine_id() {
        return line_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public int getRuntime() {
        return runtime;
    }

    public double getPrice() {
        return price;
    }

    public String getStart_station() {
        return start_station;
    }

    public String getEnd_station() {
        return end_station;
    }

    public int getFrequent() {
        return frequent;
    }
}
