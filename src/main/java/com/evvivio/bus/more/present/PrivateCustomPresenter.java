/*
 * Submits a private custom order and reports the outcome to an IPrivateCustomView. createOrder
 * shows the loading dialog, then hands createOrderListener to Server.createOrder. The listener
 * hides the dialog on both success and failure before calling the matching view callback.
 */
package com.evvivio.bus.more.present;

import com.evvivio.bus.more.inteface.IPrivateCustomView;
import com.evvivio.bus.more.model.PrivateCustomEntity;
import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateCustomPresenter {

    private IPrivateCustomView myPrivateCustomView;

    public PrivateCustomPresenter(IPrivateCustomView privateCustomView) {
        this.myPrivateCustomView = privateCustomView;
    }

    public void createOrder(PrivateCustomEntity privateCustomEntity) {
        myPrivateCustomView.showLoadingDialog();
        Server.createOrder(createOrderListener, privateCustomEntity);
    }

    /**
     * BasicHttpListener calls onSuccess only when status equals HttpCode.OK, so the value passed
     * here is OK's code, 0.
     */
    private BasicHttpListener createOrderListener = new BasicHttpListener() {
        @Override
        public void onSuccess(JSONObject result) {
            myPrivateCustomView.hideLoadingDialog();
            try {
                myPrivateCustomView.onCreateOrderSuccess(result.getInt("status"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            myPrivateCustomView.hideLoadingDialog();
            // The server message is discarded and replaced by localized text for errCode; a code
            // not listed in HttpCode.Code resolves to the NO_CODE string.
            String contentString = HttpCode.getCodeResString(errCode);
            myPrivateCustomView.onCreateOrderError(errCode, contentString);
        }
    };
}
