/*
 * Cancels either an order or a ticket and reports the server's answer to the view given at
 * construction. cancelBus and cancelCar differ only in the Server call and the id they send. Both
 * use the same listener, so the view gets the same callbacks for either kind of cancellation and
 * cannot tell from them which one ran.
 */
package com.evvivio.bus.usercenter.present;

import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;
import com.evvivio.bus.usercenter.inteface.IMyOrderDetailView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页的主持器
 */

public class MyOrderDetailPresenter {
    private IMyOrderDetailView myOrderDetailView;

    public MyOrderDetailPresenter(IMyOrderDetailView myOrderDetailView) {
        this.myOrderDetailView = myOrderDetailView;
    }

    //    取消（精品）订单
    public void cancelBus(String session, String order_id) {
        Server.cancelBus(cancelListener, session, order_id);
    }

    //    取消（拼车）车票
    public void cancelCar(String session, String ticket_id) {
        Server.cancelCar(cancelListener, session, ticket_id);
    }


    // 取消订单的监听
    private BasicHttpListener cancelListener = new BasicHttpListener() {
        @Override
        public void onSuccess(JSONObject result) {
            try {
                // Reads an int "status" from the response; if that key is missing or not an int,
                // the JSONException is only printed and neither view callback runs.
                myOrderDetailView.onCancelSuccess(result.getInt("status"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            // The message comes from the HttpCode lookup of errCode; the server's errMsg is not
            // used.
            String errorMessage = HttpCode.getCodeResString(errCode);
            myOrderDetailView.onCancelError(errCode, errorMessage);
        }
    };
}
