/*
 * Sends the auth-code request and the register-or-login request through Server, and reports each
 * outcome to the IRegisterOrLoginView given at construction. A successful login copies the
 * returned session and user fields into the saved UserAccount. It then writes the current time
 * under KEY_IS_LOGIN, which LoginUtil.isLogin later compares against to decide whether the user is
 * still logged in.
 */
package com.evvivio.bus.member.presenter;

import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.UserAccount;
import com.evvivio.bus.member.IRegisterOrLoginView;
import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberPresenter {
    private IRegisterOrLoginView registerOrLoginView;

    /**
     * One listener is shared by every getAuthCode call. Failures show the resource text that
     * HttpCode maps from the error code, not the server's errMsg.
     */
    private BasicHttpListener getAuthCodeListener = new BasicHttpListener() {

        @Override
        public void onSuccess(JSONObject result) {
            registerOrLoginView.onGetAuchCodeSucceed();
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            String errs = HttpCode.getCodeResString(errCode);
            registerOrLoginView.onGetAuthCodeFailure(errCode, errs);
        }
    };

    public MemberPresenter(IRegisterOrLoginView registerOrLoginView) {
        this.registerOrLoginView = registerOrLoginView;
    }

    public void getAuthCode(String phoneNum) {
        Server.getAutuCode(getAuthCodeListener, phoneNum, "3");
    }

    public void registerOrLogin(String phoneNum, String authCode, String session) {
        // A new listener is built for each call. The loading dialog shown below is hidden on both
        // the success path and the failure path.
        BasicHttpListener registerOrLoginListener = new BasicHttpListener() {

            @Override
            public void onSuccess(JSONObject result) {
                registerOrLoginView.hideLoadingDialog();
                try {
                    String session = result.getString("session");
                    String server_time = result.getString("server_time");
                    JSONObject user = result.getJSONObject("user");
                    final String nikeName = user.getString("nickname");
                    final int sex = user.getInt("gender");
                    final int couponNum = user.getInt("coupon");
                    final String headImg = user.getString("avatar");
                    // Loads the saved account, overwrites its token and profile fields with the
                    // response values, and saves it back.
                    UserAccount ua = MSPreferenceManager.loadUserAccount();
                    ua.setToken(session);
                    ua.setPhoneNumber(user.getString("mobilephone"));
                    ua.setName(nikeName);
                    ua.setGender(sex);
                    ua.setCouponCount(couponNum);
                    ua.setHeadUrl(headImg);
                    MSPreferenceManager.saveUserAccount(ua);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                long currentTime = System.currentTimeMillis();
                // commit() writes synchronously, so the login stamp is stored before the view is
                // told that login succeeded.
                MSPreferenceManager.getSharePreferencesEditor().putLong(MSPreferenceManager.KEY_IS_LOGIN, currentTime).commit();
                registerOrLoginView.onRegisterOrLoginSucceed();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                registerOrLoginView.hideLoadingDialog();
                String errs = HttpCode.getCodeResString(errCode);
                registerOrLoginView.onRegisterOrLoginFailure(errCode, errs);
            }
        };
        registerOrLoginView.showLoadingDialog();
        Server.registerOrLogin(registerOrLoginListener, "0", phoneNum, authCode, session);
    }
}
