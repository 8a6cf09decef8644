package com.evvivio.bus.usercenter.model;

import java.io.Serializable;

/**
 * Base of the entities that carry a server id.
 */
public class BaseEntity implements Serializable {

    private String id;

    public String getId() {
        return id;
    }
}
