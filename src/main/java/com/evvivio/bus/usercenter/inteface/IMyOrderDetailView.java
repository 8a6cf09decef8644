/*
 * Callbacks for order or ticket cancellation: the server's status value on success, or an error
 * code and message.
 */
package com.evvivio.bus.usercenter.inteface;

import com.evvivio.bus.charteredbus.inteface.IBaseView;

/**
 * MyOrderDetailPresenter中的接口
 *
 */

public interface IMyOrderDetailView extends IBaseView {
    void onCancelError(int errorCode, String errorMessage);
    void onCancelSuccess(int status);
}
