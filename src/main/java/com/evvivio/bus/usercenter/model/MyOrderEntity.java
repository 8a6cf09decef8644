/*
 * Read-only Serializable order record whose field names mirror the server's underscored keys. All
 * values are strings except chartered_type and the list of assigned cars.
 */
package com.evvivio.bus.usercenter.model;

import java.io.Serializable;
import java.util.List;

/**
 * An order: type "1" bus, "2" charter, "3" oversea, other private custom; chartered_type 1
 * meeting, 2 airport. weekday is "1" (Monday) to "7".
 */
public class MyOrderEntity implements Serializable {

    private String order_no;
    private String type;
    private String status;
    private String date;
    private String weekday;
    private String time;
    /**
     * Amount kept as text; parse it before any arithmetic.
     */
    private String money;
    private String start_station;
    private String end_station;
    private String start;
    private String end;
    /**
     * Passenger count kept as text.
     */
    private String people;
    private String name;
    private String phone;
    /**
     * A primitive int, so a missing value reads as 0, which matches neither 1 nor 2.
     */
    private int chartered_type;
    /**
     * Null rather than empty when no car list was set, so check it before iterating.
     */
    private List<CarEntity> car_data;

    public String getOrder_no() {
        return order_no;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getWeekday() {
        return weekday;
    }

    public String getTime() {
        return time;
    }

    public String getMoney() {
        return money;
    }

    public String getStart_station() {
        return start_station;
    }

    public String getEnd_station() {
        return end_station;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getPeople() {
        return people;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getChartered_type() {
        return chartered_type;
    }

    public List<CarEntity> getCar_data() {
        return car_data;
    }
}
