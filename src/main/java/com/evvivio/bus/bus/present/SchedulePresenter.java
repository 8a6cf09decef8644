/*
 * Looks up bus lines between a start and an end coordinate for the stored account's area code, and
 * reports the outcome to the schedule view. getBusLine hands the listener field to Server, whose
 * callbacks either turn the reply's "list" array into BusLineEntity objects or forward the error
 * code and message.
 */
package com.evvivio.bus.bus.present;

import android.util.Log;

import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.bus.IScheduleView;
import com.evvivio.bus.bus.entities.BusLineEntity;
import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.DataParse;
import com.evvivio.bus.network.Server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SchedulePresenter {
    private IScheduleView scheduleView;

    public SchedulePresenter(IScheduleView scheduleView) {
        this.scheduleView = scheduleView;
    }

    public void getBusLine(double startLat, double startLng, double endLat, double endLng, int frequent) {
        String areaCode = MSPreferenceManager.loadUserAccount().getAreaCode();
        Server.getBusLine(getBusLineListener, areaCode, startLat, startLng, endLat, endLng, frequent);
    }

    private BasicHttpListener getBusLineListener = new BasicHttpListener() {
        @Override
        public void onSuccess(JSONObject obj) {
            List<BusLineEntity> list = DataParse.parseArrayJson(BusLineEntity.class, obj, "list");
            // A missing or unparsable list becomes empty, so the view always receives a non-null
            // list, which may hold no lines.
            if (list == null) list = new ArrayList<>();
            scheduleView.onGetLineSucceed(list);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            Log.d("SchedulePresenter emo", "errCode=" + errCode + ";errMsg=" + errMsg);
            scheduleView.onGetLineFailure(errCode, errMsg);
        }
    };
}
