/*
 * A holder for the fields of a private trip request, all kept as strings, including the number of
 * people and the number of days. Every field except session has a setter.
 */
package com.evvivio.bus.more.model;

/**
 * A private custom trip request (/personal/add).
 */
public class PrivateCustomEntity {

    /**
     * There is no setter for session, so a request built and filled through this class returns
     * null for it.
     */
    private String session;
    private String start;
    private String end;
    private String phone;
    private String name;
    private String start_time;
    /**
     * The number of people and the number of days are plain text; nothing here checks that they
     * are numbers.
     */
    private String people;
    private String days;

    public String getSession() {
        return session;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }
}
