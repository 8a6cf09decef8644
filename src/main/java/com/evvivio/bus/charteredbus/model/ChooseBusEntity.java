package com.evvivio.bus.charteredbus.model;

/**
 * A car type offered for a charter: people is its seat count, price the order total.
 */
public class ChooseBusEntity {

    private String id;
    private String name;
    private String photo;
    private String people;
    private String price;
    private String nums;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPeople() {
        return people;
    }

    public String getPrice() {
        return price;
    }

    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }
}
