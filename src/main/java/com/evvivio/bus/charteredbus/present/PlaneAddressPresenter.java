/*
 * Fetches the airport addresses for a city and passes the parsed list, or an error code with its
 * mapped text, to the view. No loading dialog is shown or hidden around this request.
 */
package com.evvivio.bus.charteredbus.present;

import com.evvivio.bus.charteredbus.inteface.IPlaneAddressView;
import com.evvivio.bus.charteredbus.model.PlaneAddressEntity;
import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.DataParse;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;

import java.util.List;

import org.json.JSONObject;

public class PlaneAddressPresenter {
    private IPlaneAddressView planeAddressView;

    public PlaneAddressPresenter(IPlaneAddressView planeAddressView) {
        this.planeAddressView = planeAddressView;
    }

    public void getPlaneAddress(String city_id) {
        Server.getPlaneAddress(getPlaneAddressListener, city_id);
    }

    /**
     * A single listener field serves every call to getPlaneAddress.
     */
    private BasicHttpListener getPlaneAddressListener = new BasicHttpListener() {
        @Override
        public void onSuccess(JSONObject result) {
            List<PlaneAddressEntity> PlaneAddressList = DataParse.parseArrayJson(PlaneAddressEntity.class, result, "airport_data");
            planeAddressView.onGetPlaneAddressSucceed(PlaneAddressList);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            // Only the text mapped from errCode reaches the view; errMsg is dropped.
            String codeResString = HttpCode.getCodeResString(errCode);
            planeAddressView.onGetPlaneAddressFailure(errCode, codeResString);
        }
    };
}
