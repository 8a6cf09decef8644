/*
 * Callback contract for a coupon list screen: its presenter reports either the parsed coupon list
 * or an error code with message.
 */
package com.evvivio.bus.usercenter.inteface;

import com.evvivio.bus.charteredbus.inteface.IBaseView;
import com.evvivio.bus.usercenter.model.MyCouponsEntity;

import java.util.List;

/**
 * MyCouponsPresenter 中的接口
 *
 */

public interface IMyCouponsView extends IBaseView {
    void onGetMyCouponsFailure(int errorCode, String errorMessage);
    void onGetMyCouponsSucceed(List<MyCouponsEntity> myCouponsList);
}
