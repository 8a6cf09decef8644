/*
 * Callbacks for a profile-editing screen, reporting the result of saving user details and of
 * requesting a photo upload token and key.
 */
package com.evvivio.bus.usercenter.inteface;

import com.evvivio.bus.charteredbus.inteface.IBaseView;

/**
 * SaveUserMsgPresenter 中的接口
 *
 */

public interface ISaveUserMsgView extends IBaseView {
    void onSaveUserMsgFailure(int errorCode, String errorMessage);

    void onSaveUserMsgSucceed(int status);

    void onGetPhotoTokenFailure(int errorCode, String errorMessage);

    void onGetPhotoTokenSucceed(int status, String token, String key);
}
