/*
 * Callback contract for a message list screen, which receives either the parsed message list or an
 * error code with its message.
 */
package com.evvivio.bus.usercenter.inteface;

import com.evvivio.bus.charteredbus.inteface.IBaseView;
import com.evvivio.bus.usercenter.model.MyMsgEntity;

import java.util.List;

/**
 * MyMsgPresenter 中的接口
 *
 */

public interface IMyMsgView extends IBaseView {
    void onGetMyMsgFailure(int errorCode, String errorMessage);
    void onGetMyMsgSucceed(List<MyMsgEntity> myMsgList);
}
