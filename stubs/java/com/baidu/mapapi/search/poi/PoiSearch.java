// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.standin.MainThread;
import com.baidu.standin.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the place list, answering on the main thread. After destroy() nothing more is
 * delivered.
 */
public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Places of the city (so "上海" or "上海市" for 上海) whose name or address contains the
     * keyword, one page of them.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> matches = new ArrayList<PoiInfo>();
        if (option.city != null && option.keyword != null && !option.keyword.isEmpty()) {
            for (Places.Place place : Places.all()) {
                if (option.city.startsWith(place.city)
                        && place.mentions(option.keyword)) {
                    matches.add(place.toPoiInfo());
                }
            }
        }
        final PoiResult result = new PoiResult();
        result.totalPoiNum = matches.size();
        int from = option.pageNum * option.pageCapacity;
        if (from >= 0 && from < matches.size()) {
            result.allPoi.addAll(matches.subList(from, Math.min(from + option.pageCapacity, matches.size())));
        }
        result.error = matches.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
