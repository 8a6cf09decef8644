/*
 * Loads a page of orders for a session and sends the result to the view given at construction.
 * getMyOrder passes the offset and status filter to Server along with the shared listener. On
 * success the listener parses the "list" array into MyOrderEntity objects; on failure it turns the
 * error code into a message with HttpCode.
 */
package com.evvivio.bus.usercenter.present;

import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.DataParse;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;
import com.evvivio.bus.usercenter.inteface.IMyOrderView;
import com.evvivio.bus.usercenter.model.MyOrderEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * 订单列表页的主持器
 */

public class MyOrderPresenter {
    private IMyOrderView myOrderView;

    public MyOrderPresenter(IMyOrderView myOrderView) {
        this.myOrderView = myOrderView;
    }

    // 获得订单数据
    public void getMyOrder(String session, int offset, String status) {
        // status is sent as given, so any filtering by order status happens on the server.
        Server.getMyOrder(getMyOrderListener, session, offset, status);
    }

    // 获取订单信息的监听
    private BasicHttpListener getMyOrderListener= new BasicHttpListener() {
        @Override
        public void onSuccess(JSONObject result) {
            // Whatever DataParse returns for a missing or empty "list" array goes to the view
            // unchanged.
            List<MyOrderEntity> myOrderList = DataParse.parseArrayJson(MyOrderEntity.class, result, "list");
            myOrderView.onGetMyOrderSucceed(myOrderList);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            String errorMessage = HttpCode.getCodeResString(errCode);
            myOrderView.onGetMyOrderFailure(errCode, errorMessage);
        }
    };
}
