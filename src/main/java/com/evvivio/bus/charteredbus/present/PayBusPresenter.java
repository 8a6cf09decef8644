/*
 * Places a chartered-bus order and turns the server's reply into the data that one of two payment
 * paths needs. addOrder builds a listener that keeps the chosen platform, shows the loading dialog
 * and sends the order. On success the listener reads that platform's fields from the reply and
 * hands them to the view. On any failure, including a reply that fails to parse, the view gets an
 * error code and its mapped text.
 */
package com.evvivio.bus.charteredbus.present;

import android.util.Log;

import com.evvivio.bus.charteredbus.PayCharteredBusAvt;
import com.evvivio.bus.charteredbus.inteface.IPayBusView;
import com.evvivio.bus.charteredbus.model.CharteredBusEntity;
import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBusPresenter {
    private IPayBusView payBusView;

    public PayBusPresenter(IPayBusView view) {
        this.payBusView = view;
    }

    public void addOrder(CharteredBusEntity entity, final int platFrom) {
        // A new listener is built for each call so that each request keeps its own platFrom, which
        // picks the reply fields to read.
        BasicHttpListener addOrderListener = new BasicHttpListener() {
            @Override
            public void onSuccess(JSONObject result) {
                payBusView.hideLoadingDialog();
                Log.d("PayBusPresenter", "result=" + result);
                try {
                    // Any platFrom other than these two hides the dialog and reports nothing more
                    // to the view.
                    if (platFrom == PayCharteredBusAvt.PLAT_ZHIFUBAO) {
                        String alipayRequestString = result.getString("alipay_request_string");
                        int platform = result.getJSONObject("order_data").getInt("platform");
                        payBusView.onGetZhiFuBaoSucceed(platform, alipayRequestString);
                    } else if (platFrom == PayCharteredBusAvt.PLAT_WEIXIN) {
                        JSONObject jsonObject = result.getJSONObject("wx_data");

                        String sign = jsonObject.getString("sign");
                        String packag = jsonObject.getString("package");
                        long timestamp = jsonObject.getLong("timestamp");
                        String partnerId = jsonObject.getString("partnerid");
                        String noncestr = jsonObject.getString("noncestr");
                        String prepayId = jsonObject.getString("prepayid");


                        payBusView.onGetWeiXinSucceed(sign, packag, timestamp, partnerId, noncestr, prepayId);
                    }
                } catch (JSONException e) {

                    // A missing or mistyped field fails the order, so the pay buttons come back.
                    e.printStackTrace();
                    onFailure(HttpCode.UNKOWN_EXCEPTION, e.getMessage());
                }

            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                payBusView.hideLoadingDialog();
                // errMsg is not shown, including the exception text passed from the parse path;
                // the view gets the text HttpCode maps from errCode.
                String codeResString = HttpCode.getCodeResString(errCode);

                payBusView.onAddOrderFailure(errCode, codeResString);
            }
        };

        payBusView.showLoadingDialog();
        Server.addBus(addOrderListener, entity, platFrom, 0);

    }
}
