/*
 * Callbacks for phone login: loading-dialog control, the auth-code request result, and the
 * register-or-login result.
 */
package com.evvivio.bus.member;

public interface IRegisterOrLoginView {
	void showLoadingDialog();

	void hideLoadingDialog();

	void onGetAuchCodeSucceed();

	void onGetAuthCodeFailure(int code, String msg);

	void onRegisterOrLoginSucceed();

	void onRegisterOrLoginFailure(int code, String msg);
}
