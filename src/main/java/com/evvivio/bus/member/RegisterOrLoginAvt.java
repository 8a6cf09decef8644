/*
 * Login screen that uses a phone number and a four-character auth code. Text watchers track
 * whether the phone and code fields are valid. canLogin combines those flags with the agreement
 * checkbox to enable the login button. Requesting a code disables its button and starts a
 * 60-second TimerHelp countdown shown on that button; stopping the timer restores the button's
 * label and state. A saved phone number and token log in without a code, and a successful login
 * finishes the screen.
 */
package com.evvivio.bus.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.UserAccount;
import com.evvivio.bus.member.presenter.MemberPresenter;
import com.evvivio.bus.member.presenter.TimerHelp;
import com.evvivio.bus.usercenter.UserAgreementAvt;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RegisterOrLoginAvt extends BaseActivity implements IRegisterOrLoginView {
	@ViewInject(R.id.btn_get_auth_code)
	private Button btnGetAuthCode;
	@ViewInject(R.id.btn_register_or_login)
	private Button btnRegisterOrLogin;
	@ViewInject(R.id.et_phone_num)
	private EditText etPhoneNum;
	@ViewInject(R.id.et_auth_code)
	private EditText etAuthCode;
	@ViewInject(R.id.cb_register_protocol)
	private CheckBox cbAgree;
	private MemberPresenter memberPresenter;
	/**
	 * Set only by the phone watcher: true when the text has 11 characters once spaces are removed.
	 */
	private boolean isValidPhone;
	/**
	 * Set only by the code watcher: true when the text has exactly 4 characters.
	 */
	private boolean isValidAuthCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.md_member_register_or_login);
		ViewUtils.inject(this);
		memberPresenter = new MemberPresenter(this);
		initUI();
		quickLogin();
	}

	private void initUI() {
		showTopLeftBtn(0, 0);
		showTopTitle(R.string.str_login);
		etPhoneNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Spaces are stripped first, so "123 4567 8901" counts as 11 characters and is
				// valid.
				if (s.toString().replace(" ", "").length() == 11) {
					setBtnEnable(btnGetAuthCode, true);
					isValidPhone = true;
				} else {
					setBtnEnable(btnGetAuthCode, false);
					isValidPhone = false;
				}
				// Any edit to the phone number stops the countdown; stopTime then restores the
				// button according to the new length.
				timerHelp.stop();
				canLogin();
			}
		});
		etAuthCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Unlike the phone number, spaces are not stripped here.
				if (s.toString().length() == 4) {
					isValidAuthCode = true;
				} else {
					isValidAuthCode = false;
				}
				canLogin();
			}
		});
	}

	private void canLogin() {
		// All three conditions must hold, so the checkbox click handler also calls this method.
		if (isValidAuthCode && isValidPhone && cbAgree.isChecked()) {
			setBtnEnable(btnRegisterOrLogin, true);
		} else {
			setBtnEnable(btnRegisterOrLogin, false);
		}
	}

	/**
	 * Changes the enabled state and the background colour together, so the colour always matches
	 * the state.
	 */
	private void setBtnEnable(Button btn, boolean enable) {
		btn.setEnabled(enable);
		if (enable) {
			btn.setBackgroundResource(R.color.head_color);
		} else {
			btn.setBackgroundResource(R.color.line_sepera);
		}
	}

	private void quickLogin() {
		UserAccount userAccount = MSPreferenceManager.loadUserAccount();
		String phoneNum = userAccount.getPhoneNumber();
		String token = userAccount.getToken();
		// Both values must be non-null and non-empty; the token replaces the auth code, which is
		// passed as null.
		if (phoneNum != null && token != null && !"".equals(phoneNum) && !"".equals(token)) {
			memberPresenter.registerOrLogin(phoneNum, null, token);
		}
	}

	@OnClick({ R.id.btn_get_auth_code })
	public void onGetAuthCode(View v) {
		String phoneNum = etPhoneNum.getText().toString().replace(" ", "");
		// The button is enabled only at 11 characters, but the length is checked again here.
		if (phoneNum.length() != 11) {
			Toast.makeText(this, "手机号码位数不足", Toast.LENGTH_SHORT).show();
		} else {
			// Disabling the button before the timer starts blocks repeated requests until stopTime
			// re-enables it.
			setBtnEnable(btnGetAuthCode, false);
			timerHelp.start(60);
			memberPresenter.getAuthCode(phoneNum);
		}
	}

	@OnClick({ R.id.cb_register_protocol })
	public void onAgreeClick(View v) {
		canLogin();
	}
	
	@OnClick({ R.id.tv_register_protocol_title })
	public void onProtocoClick(View v) {
		Intent intent = new Intent(RegisterOrLoginAvt.this, UserAgreementAvt.class);
		startActivity(intent);
	}

	@OnClick({ R.id.btn_register_or_login })
	public void onRegisterOrLogin(View v) {
		String phoneNum = etPhoneNum.getText().toString().replace(" ", "");
		String authCode = etAuthCode.getText().toString();
		// Only codes shorter than 4 characters are rejected here; otherwise the typed code is sent
		// and the token is null.
		if (authCode.length() < 4) {
			Toast.makeText(this, "验证码位数不足", Toast.LENGTH_SHORT).show();
		} else {
			memberPresenter.registerOrLogin(phoneNum, authCode, null);
		}
	}

	@Override
	public void onGetAuchCodeSucceed() {

	}

	@Override
	public void onGetAuthCodeFailure(int code, String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		// Stopping the timer restores the button at once, so the user can ask for a code again.
		timerHelp.stop();
	}

	@Override
	public void onRegisterOrLoginSucceed() {
		// The countdown is stopped before finishing, so it no longer updates this screen's button.
		timerHelp.stop();
		finish();
	}

	@Override
	public void onRegisterOrLoginFailure(int code, String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Field initializers run at construction, before onCreate, so the timer already exists when
	 * the watchers call stop; its callbacks use the injected views.
	 */
	private TimerHelp timerHelp = new TimerHelp(new TimerHelp.TimeListener() {

		@Override
		public void showTime(int sec) {
			// For example, sec 45 puts "45s" followed by the suffix text on the button.
			btnGetAuthCode.setText(sec + "s后重新获取");
		}

		@Override
		public void stopTime() {
			// The button is re-enabled only if the phone field still holds 11 characters once
			// spaces are removed.
			if (etPhoneNum.getText().toString().replace(" ", "").length() == 11) {
				setBtnEnable(btnGetAuthCode, true);
			} else {
				setBtnEnable(btnGetAuthCode, false);
			}
			btnGetAuthCode.setText("获取验证码");
		}
	});
}
