/*
 * Fetches a page of coupons for a session and relays the result to the view given at construction.
 * getMyCoupons hands Server the shared listener, and the request's outcome arrives through that
 * listener. On success the listener turns the response's "list" array into MyCouponsEntity
 * objects; on failure it builds the message from the error code alone.
 */
package com.evvivio.bus.usercenter.present;

import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.DataParse;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;
import com.evvivio.bus.usercenter.inteface.IMyCouponsView;
import com.evvivio.bus.usercenter.model.MyCouponsEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * 优惠券列表页的主持器
 */

public class MyCouponsPresenter {
    private IMyCouponsView myCouponsView;

    public MyCouponsPresenter(IMyCouponsView myCouponsView) {
        this.myCouponsView = myCouponsView;
    }

    // 获得优惠券数据
    public void getMyCoupons(String session, String offset) {
        // The offset is passed through unchanged as a string; paging is handled entirely by the
        // server call.
        Server.getMyCoupons(getMyCouponsListener, session, offset);
    }

    // 获取优惠券信息的监听
    private BasicHttpListener getMyCouponsListener= new BasicHttpListener() {
        @Override
        public void onSuccess(JSONObject result) {
            // Whatever DataParse returns for a missing or empty "list" array goes to the view
            // unchanged.
            List<MyCouponsEntity> myCouponsList = DataParse.parseArrayJson(MyCouponsEntity.class, result, "list");
            myCouponsView.onGetMyCouponsSucceed(myCouponsList);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            // The server's errMsg is ignored, so the text the view receives always comes from the
            // HttpCode lookup of errCode.
            String errorMessage = HttpCode.getCodeResString(errCode);
            myCouponsView.onGetMyCouponsFailure(errCode, errorMessage);
        }
    };
}
