/*
 * Handles two requests for a profile screen: saving the user's details from a UserAccount, and
 * getting a token and key for uploading a photo sized by width and height. Each request has its
 * own listener that reads fields from the JSON response and calls the matching view method. Only
 * the failure paths hide the loading dialog here; on success the dialog is left for the view to
 * handle.
 */
package com.evvivio.bus.usercenter.present;

import com.evvivio.bus.UserAccount;
import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;
import com.evvivio.bus.usercenter.inteface.ISaveUserMsgView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户个人信息页的主持器
 */

public class SaveUserMsgPresenter {
    private ISaveUserMsgView saveUserMsgView;

    public SaveUserMsgPresenter(ISaveUserMsgView saveUserMsgView) {
        this.saveUserMsgView = saveUserMsgView;
    }

    //提交用户头像地址以及个人信息
    public void SaveUserMsg(UserAccount userAccount) {
        // The whole UserAccount goes to Server, so whatever fields it holds at this moment are
        // what gets submitted.
        Server.SaveUserMsg(saveUserMsgListener, userAccount);
    }

    // 提交用户信息的监听
    private BasicHttpListener saveUserMsgListener= new BasicHttpListener() {
        @Override
        public void onSuccess(JSONObject result) {
            try {
                // Passes the int "status" on; a missing or non-int value is printed as a
                // JSONException and no view callback follows.
                saveUserMsgView.onSaveUserMsgSucceed(result.getInt("status"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            // The dialog is hidden before the error is reported, so the failure callback runs with
            // the dialog already closed.
            saveUserMsgView.hideLoadingDialog();
            String errorMessage = HttpCode.getCodeResString(errCode);
            saveUserMsgView.onSaveUserMsgFailure(errCode, errorMessage);
        }
    };

    // 获取上传头像的Token
    public void getPhotoToken(String session, int width, int height) {
        // width and height are sent with the session when the token is requested.
        Server.getPhotoToken(getPhotoTokenListener,session, width, height );
    }

    // 获取上传头像Token的监听
    private BasicHttpListener getPhotoTokenListener= new BasicHttpListener() {
        @Override
        public void onSuccess(JSONObject result) {
            try {
                // All three values are read before the callback, so if "status", "token" or "key"
                // is missing, the exception is printed and the view gets nothing.
                saveUserMsgView.onGetPhotoTokenSucceed(result.getInt("status"), result.getString("token"),
                        result.getString("key"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            // As with saving, the dialog is closed first and the message comes only from the
            // HttpCode lookup of errCode.
            saveUserMsgView.hideLoadingDialog();
            String errorMessage = HttpCode.getCodeResString(errCode);
            saveUserMsgView.onGetPhotoTokenFailure(errCode, errorMessage);
        }
    };
}
