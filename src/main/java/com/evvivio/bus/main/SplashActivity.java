/*
 * Shows a splash screen for about three seconds before opening MainActivity. When a saved token
 * exists, a login with that token runs while the splash is shown. Both login outcomes subtract the
 * time already spent from the delay. For example, a login taking 1200 ms leaves 1800 ms to wait. A
 * login taking 3000 ms or more brings the delay to zero or below, so MainActivity opens at once.
 */
package com.evvivio.bus.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.UserAccount;
import com.evvivio.bus.member.IRegisterOrLoginView;
import com.evvivio.bus.member.presenter.MemberPresenter;

public class SplashActivity extends BaseActivity implements IRegisterOrLoginView{
	/**
	 * Start of the splash, taken in onCreate; the login callbacks measure elapsed time from this
	 * value.
	 */
	private long startTime = 0;
	/**
	 * Total splash time in milliseconds; the login callbacks reduce it.
	 */
	private int delayTime = 3000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		startTime = System.currentTimeMillis();
		MemberPresenter memberPresenter = new MemberPresenter(this);
		UserAccount userAccount = MSPreferenceManager.loadUserAccount();
		String token = userAccount.getToken();
		// Only a non-null, non-empty token triggers the login; otherwise the full delay is waited.
		if (token != null && !"".equals(token)) {
			memberPresenter.registerOrLogin(userAccount.getPhoneNumber(), null, token);
		} else {
			jumpToMain();
		}
	}
	
	protected void jumpToMain() {
		// A delay reduced to zero or below skips the Handler and jumps immediately.
		if (delayTime <= 0) {
			directJumpToMain();
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					directJumpToMain();
				}
			}, delayTime);
		}
	}

    protected void directJumpToMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash, so Back from MainActivity does not return to it.
        finish();
    }
	
	@Override
    public void showLoadingDialog() {

    }

    @Override
    public void hideLoadingDialog() {

    }
	
	/**
	 * Nothing is needed here because this screen never requests an auth code.
	 */
	@Override
	public void onGetAuchCodeSucceed() {
		
	}

	@Override
	public void onGetAuthCodeFailure(int code, String msg) {
		
	}

	@Override
	public void onRegisterOrLoginSucceed() {
		// The delay is reduced by the elapsed time, and failure below does the same, so
		// MainActivity opens whatever the login result.
		delayTime -= (int)(System.currentTimeMillis() - startTime);
		jumpToMain();
	}

	@Override
	public void onRegisterOrLoginFailure(int code, String msg) {
		delayTime -= (int)(System.currentTimeMillis() - startTime);
		jumpToMain();
	}
}
