package com.evvivio.bus.usercenter.model;

import java.io.Serializable;

/**
 * A car assigned to a charter order.
 */
public class CarEntity implements Serializable {

    private String driver_name;
    private String driver_phone;

    public String getDriver_name() {
        return driver_name;
    }

    public String getDriver_phone() {
        return driver_phone;
    }
}
