/*
 * Callback contract for an order list screen: its presenter delivers either the parsed order list
 * or an error code with a message.
 */
package com.evvivio.bus.usercenter.inteface;

import com.evvivio.bus.charteredbus.inteface.IBaseView;
import com.evvivio.bus.usercenter.model.MyOrderEntity;

import java.util.List;

/**
 * MyOrderPresenter 中的接口
 *
 */

public interface IMyOrderView extends IBaseView {
    void onGetMyOrderFailure(int errorCode, String errorMessage);
    void onGetMyOrderSucceed(List<MyOrderEntity> myOrderList);
}
