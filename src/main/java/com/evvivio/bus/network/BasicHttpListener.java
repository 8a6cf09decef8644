/*
 * Turns raw HTTP callbacks into two hooks. onSuccess is called for responses whose status field
 * equals HttpCode.OK. onFailure is called for everything else except 51008, which is broadcast as
 * an invalid token instead. The IHttpListener methods are final, so subclasses override only these
 * hooks.
 */
package com.evvivio.bus.network;

import android.content.Intent;
import android.util.Log;

import com.evvivio.bus.ContactApplication;

import org.json.JSONObject;

public abstract class BasicHttpListener implements IHttpListener {

    @Override
    public final void onHttpSuccess(JSONObject jsonObject) {
        // A missing status falls back to UNKOWN (-1), so an empty object reaches onFailure(-1,
        // "").
        int code = jsonObject.optInt(HttpCode.ERROR_CODE, HttpCode.UNKOWN);
        if (code == HttpCode.OK) {
            onSuccess(jsonObject);
            return;
        } else {
            // For 51008, neither onSuccess nor onFailure runs; only the application-wide broadcast
            // is sent.
            if (51008 == code) {
                Intent intent = new Intent(ContactApplication.ACTION_TOKEN_UNVALID);
                ContactApplication.instance.sendBroadcast(intent);
            } else {
                onFailure(code, "");
            }
        }
    }

    @Override
    public final void onHttpFailure(int errCode, String errMsg) {
        Log.d("Error message :", ",message : " + errMsg);
        this.onFailure(errCode, errMsg);
    }

    @Override
    public final void onHttpFailure(int errCode, Throwable err) {
        err.printStackTrace();
        this.onFailure(errCode, err.getMessage());
    }

    public abstract void onSuccess(JSONObject jsonObject);

    public void onFailure(int errCode, String errMsg) {
    }

}
