// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    String city;
    String keyword;
    int pageCapacity = 10;
    int pageNum;

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiCitySearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        return this;
    }

    /**
     * Pages count from 0.
     */
    public PoiCitySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }
}
