/*
 * Mutable bean holding the fields of one oversea pick-up request, each a String with a plain
 * getter and setter. The field names keep their underscored form (product_id, start_time), so a
 * serializer that matches field names, such as Gson, writes those keys unchanged.
 */
package com.evvivio.bus.oversea.model;

/**
 * An oversea pick-up request (/oversea/add).
 */
public class ReservateOverSeaEntity {

    private String session;
    private String product_id;
    private String start;
    private String end;
    /**
     * Passenger count kept as text, so no numeric check happens when it is set.
     */
    private String people;
    /**
     * Start time kept as text in whatever format the caller supplies.
     */
    private String start_time;
    private String name;
    private String phone;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
