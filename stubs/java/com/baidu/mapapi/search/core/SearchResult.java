// Stand-in for the Baidu SDK (no maps, no network, no device here).
package com.baidu.mapapi.search.core;

/**
 * Base of every search answer; error is NO_ERROR when something was found.
 */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        AMBIGUOUS_ROURE_ADDR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
