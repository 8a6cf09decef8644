/*
 * Receives HTTP results: parsed JSON body, or failure code with message or throwable.
 */
package com.evvivio.bus.network;

import org.json.JSONObject;

public interface IHttpListener {
    void onHttpSuccess(JSONObject jsonObject);

    void onHttpFailure(int errCode, String errMsg);

    void onHttpFailure(int errCode, Throwable throwable);
}
