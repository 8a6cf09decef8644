/*
 * Read-only Serializable coupon record; every field, including value and expiry time, is a String,
 * so callers parse them before arithmetic or date comparison.
 */
package com.evvivio.bus.usercenter.model;

import java.io.Serializable;

/**
 * A coupon: type "0" for bus tickets, otherwise charters; value in yuan.
 */
public class MyCouponsEntity implements Serializable {

    private String id;
    /**
     * Compared as text, so it must be exactly "0" to count as a bus-ticket coupon.
     */
    private String type;
    private String value;
    private String description;
    private String expired_time;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    public String getExpired_time() {
        return expired_time;
    }
}
