/*
 * Requests a page of notices for a session and passes the outcome to the view given at
 * construction. getMyMsg forwards its paging and filter arguments to Server with the shared
 * listener. On success the listener parses the "notice_list" array into MyMsgEntity objects; on
 * failure it maps the error code to a message with HttpCode.
 */
package com.evvivio.bus.usercenter.present;

import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.DataParse;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;
import com.evvivio.bus.usercenter.inteface.IMyMsgView;
import com.evvivio.bus.usercenter.model.MyMsgEntity;

import java.util.List;

import org.json.JSONObject;

/**
 *我的消息页数据主持器
 */

public class MyMsgPresenter {
    private IMyMsgView myMsgView;

    public MyMsgPresenter(IMyMsgView myMsgView) {
        this.myMsgView = myMsgView;
    }

    // 获得消息列表数据
    public void getMyMsg(String session, long offset, int is_new, String target_type) {
        // offset is a long here, and is_new and target_type are forwarded unchanged for the server
        // to interpret.
        Server.getMyMsg(getMyMsgListener, session, offset, is_new, target_type);
    }

    // 获得消息列表数据的监听
    private BasicHttpListener getMyMsgListener = new BasicHttpListener() {
        @Override
        public void onSuccess(JSONObject result) {
            // The array key is "notice_list", not the "list" key read by the other list
            // presenters.
            List<MyMsgEntity> MyMsgList = DataParse.parseArrayJson(MyMsgEntity.class, result, "notice_list");
            myMsgView.onGetMyMsgSucceed(MyMsgList);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            // The server's errMsg is dropped; only the code-derived text reaches the view.
            String errorMessage = HttpCode.getCodeResString(errCode);
            myMsgView.onGetMyMsgFailure(errCode, errorMessage);
        }
    };
}
