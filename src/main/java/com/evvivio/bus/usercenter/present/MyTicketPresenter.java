/*
 * Loads a page of tickets for a session and sends the result to the view given at construction.
 * getMyTicket passes the offset to Server along with the shared listener. On success the listener
 * parses the "list" array into MyTicketEntity objects; on failure it maps the error code to a
 * message with HttpCode.
 */
package com.evvivio.bus.usercenter.present;

import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.DataParse;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;
import com.evvivio.bus.usercenter.inteface.IMyTicketView;
import com.evvivio.bus.usercenter.model.MyTicketEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的车票页面的主持器
 */

public class MyTicketPresenter {
    private IMyTicketView myTicketView;

    public MyTicketPresenter(IMyTicketView myTicketView) {
        this.myTicketView = myTicketView;
    }

    // 获得列表数据
    public void getMyTicket(String session, int offset) {
        // Each call to getMyTicket sends one request with the given offset, and its result arrives
        // only through getMyTicketListener.
        Server.getMyTicket(getMyTicketListener, session, offset);
    }

    // 获得列表的监听
    private BasicHttpListener getMyTicketListener= new BasicHttpListener() {
        @Override
        public void onSuccess(JSONObject result) {
            List<MyTicketEntity> myTicketList = DataParse.parseArrayJson(MyTicketEntity.class, result, "list");
            myTicketView.onGetMyTicketSucceed(myTicketList);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            // The server's errMsg is ignored in favour of the text looked up from errCode.
            String errorMessage = HttpCode.getCodeResString(errCode);
            myTicketView.onGetMyTicketFailure(errCode, errorMessage);
        }
    };
}
