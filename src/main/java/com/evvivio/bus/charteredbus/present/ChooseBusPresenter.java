/*
 * Loads the buses a user can choose from for a city and a chartered-bus request, and hands the
 * result or an error to the view. getChooseBus shows the loading dialog and starts the request.
 * The shared listener field then parses the reply, passes it to the view and hides the dialog.
 */
package com.evvivio.bus.charteredbus.present;

import com.evvivio.bus.charteredbus.inteface.IChooseBusView;
import com.evvivio.bus.charteredbus.model.CharteredBusEntity;
import com.evvivio.bus.charteredbus.model.ChooseBusEntity;
import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.DataParse;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;

import java.util.List;

import org.json.JSONObject;

public class ChooseBusPresenter {
    private IChooseBusView chooseBusView;

    public ChooseBusPresenter(IChooseBusView chooseBusView) {
        this.chooseBusView = chooseBusView;
    }

    public void getChooseBus(String city_id, CharteredBusEntity charteredBusEntity) {
        chooseBusView.showLoadingDialog();

        Server.getChooseBus(getChooseBusListener, city_id, charteredBusEntity);
    }

    /**
     * One listener instance serves every call, so overlapping requests all report to the same view
     * in whatever order their replies arrive.
     */
    private BasicHttpListener getChooseBusListener = new BasicHttpListener() {
        @Override
        public void onSuccess(JSONObject result) {
            List<ChooseBusEntity> ChooseBusList = DataParse.parseArrayJson(ChooseBusEntity.class, result, "car_data");
            chooseBusView.onGetChooseBusSucceed(ChooseBusList);
            chooseBusView.hideLoadingDialog();
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            // The view gets the text HttpCode maps from errCode; the server's errMsg is not passed
            // on.
            String codeResString = HttpCode.getCodeResString(errCode);
            chooseBusView.onGetChooseBusFailure(errCode, codeResString);
            chooseBusView.hideLoadingDialog();
        }
    };
}
