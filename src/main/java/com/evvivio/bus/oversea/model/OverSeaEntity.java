/*
 * Read-only Serializable record of one oversea city: id, name and photo, all strings.
 */
package com.evvivio.bus.oversea.model;

import java.io.Serializable;

/**
 * An oversea city.
 */
public class OverSeaEntity implements Serializable {

    private String id;
    private String name;
    private String photo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
