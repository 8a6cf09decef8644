package com.evvivio.bus.bus.entities;

/**
 * A city: py is its pinyin, zm its initials (sorting and the A-Z index).
 */
public class CityEntity {

    private String id;
    private String name;
    private String py;
    private String zm;

    public CityEntity() {
    }

    public CityEntity(String id, String name, String py, String zm) {
        this.id = id;
        this.name = name;
        this.py = py;
        this.zm = zm;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPy() {
        return py;
    }

    public String getZm() {
        return zm;
    }
}
