/*
 * Read-only Serializable record of the salesman shown with an oversea offer: name, avatar,
 * describe text and language, all strings with getters only.
 */
package com.evvivio.bus.oversea.model;

import java.io.Serializable;

/**
 * The salesman of an oversea offer.
 */
public class SalesmaneEntity implements Serializable {

    private String name;
    private String avatar;
    private String describe;
    private String language;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDescribe() {
        return describe;
    }

    public String getLanguage() {
        return language;
    }
}
