/*
 * Collects a private-custom trip request (start and end places, departure time, head count, days,
 * contact name and phone) and submits it through PrivateCustomPresenter. The result comes back
 * through onCreateOrderSuccess or onCreateOrderError. Places come from LocationSelectActivity
 * results and the time from DatePickerDialog. The contact fields are prefilled from the saved
 * account when LoginUtil reports a current login. Submitting while logged out opens
 * RegisterOrLoginAvt instead of sending the order.
 */
package com.evvivio.bus.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.common.LocationSelectActivity;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.member.presenter.LoginUtil;
import com.evvivio.bus.more.inteface.IPrivateCustomView;
import com.evvivio.bus.more.model.PrivateCustomEntity;
import com.evvivio.bus.more.present.PrivateCustomPresenter;
import com.evvivio.bus.oversea.OrderFinishAvt;
import com.evvivio.bus.utils.MobileUtils;
import com.evvivio.bus.utils.ToastUtils;
import com.evvivio.bus.utils.XBitmapUtil;
import com.evvivio.bus.views.wheelview.DatePickerDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;

import datetime.DateTime;

public class PrivateCustomAvt extends BaseActivity implements IPrivateCustomView {

	@ViewInject(R.id.et_people_num)
	EditText et_people_num;
	@ViewInject(R.id.et_day_num)
	EditText et_day_num;
	@ViewInject(R.id.et_contact)
	EditText et_contact;	
	@ViewInject(R.id.et_mobile)
	EditText et_mobile;

	@ViewInject(R.id.tv_start)
	TextView tv_start;
	@ViewInject(R.id.tv_end)
	TextView tv_end;
	@ViewInject(R.id.tv_out_time)
	TextView tv_out_time;

	@ViewInject(R.id.iv_picture)
	private ImageView ivPicture;

	/**
	 * Request codes for LocationSelectActivity. onActivityResult uses them to tell which place a
	 * returned result fills.
	 */
	private final int SELECT_START = 0;
	private final int SELECT_END = 1;
	PrivateCustomPresenter privateCustomPresenter;
	DateTime datetime;
	String time;
	/**
	 * Coordinates are kept as strings once a result arrives and are parsed back to double when the
	 * picker is reopened. Null means nothing has been chosen yet.
	 */
	String start_location_name, start_location_lat, start_location_lon;
	String end_location_name, end_location_lat, end_location_lon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privatecustom);
		// Must run after setContentView, since the annotated views and handlers are looked up in
		// that layout.
		ViewUtils.inject(this);
		showTopLeftBtn(0, 0);
		showTopTitle(R.string.privatecustom);

		privateCustomPresenter = new PrivateCustomPresenter(this);
		initPicture();
		initData();
	}

	private void initPicture() {
		XBitmapUtil.diaPlay(ivPicture, ContactApplication.srdzPicture.getPhoto(), null);
	}

	// 初始化数据
	private void initData() {
		// Prefills only on a valid login. Select-all-on-focus lets the user replace the prefilled
		// text in one step until the field first loses focus.
		if (LoginUtil.isLogin()) {
			et_contact.setText(MSPreferenceManager.loadUserAccount().getName());
			et_contact.setFocusable(true);
			et_contact.setFocusableInTouchMode(true);
			et_contact.setSelectAllOnFocus(true);
			et_mobile.setText(MSPreferenceManager.loadUserAccount().getPhoneNumber());
			et_mobile.setFocusable(true);
			et_mobile.setFocusableInTouchMode(true);
			et_mobile.setSelectAllOnFocus(true);
		}
	}

	/**
	 * 点击跳转至网页
	 */
	@OnClick(R.id.iv_picture)
	public void onPicture(View v) {
		// Opens the link in whatever app handles ACTION_VIEW, and does nothing when the URL is
		// null or empty.
		if (ContactApplication.srdzPicture.getUrl() != null && !ContactApplication.srdzPicture.getUrl().equals("")) {
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(ContactApplication.srdzPicture.getUrl());
			intent2.setData(uri);

			startActivity(intent2);
		}
	}

	/**
	 * 点击选择出发时间
	 */
	@OnClick(R.id.tv_out_time)
	public void tv_out_time(View v) {
		DatePickerDialog picker = DatePickerDialog.show(this, new DatePickerDialog.DatePickerListener() {
			@Override
			public void getTime(DateTime dateTime, String time, String name) {
				// An empty name leaves the previous choice untouched. The chosen DateTime is kept
				// so that reopening the picker starts from it.
				if (!TextUtils.isEmpty(name)) {
					PrivateCustomAvt.this.datetime = dateTime;
					tv_out_time.setText(name);
					PrivateCustomAvt.this.time = time;
				}
			}
		});
		if (datetime != null) {
			picker.setDateTime(datetime);
		}
	}

	/**
	 * start选择集合地点
	 */
	@OnClick(R.id.tv_start)
	public void start(View v) {
		Intent intent = new Intent(this, LocationSelectActivity.class);
		intent.putExtra("name", start_location_name);
		// Before any selection, the picker opens with a null name and 0 for both coordinates.
		intent.putExtra("lat", start_location_lat == null ? 0d : Double.parseDouble(start_location_lat));
		intent.putExtra("lng", start_location_lon == null ? 0d : Double.parseDouble(start_location_lon));
		startActivityForResult(intent, SELECT_START);
	}

	/**
	 * end选择结束地点
	 */
	@OnClick(R.id.tv_end)
	public void end(View v) {
		Intent intent = new Intent(this, LocationSelectActivity.class);
		intent.putExtra("name", end_location_name);
		intent.putExtra("lat", end_location_lat == null ? 0d : Double.parseDouble(end_location_lat));
		intent.putExtra("lng", end_location_lon == null ? 0d : Double.parseDouble(end_location_lon));
		startActivityForResult(intent, SELECT_END);
	}

	/**
	 * Once a field loses focus, select-all is switched off, so later taps place the cursor instead
	 * of selecting the whole text.
	 */
	@OnFocusChange({ R.id.et_contact, R.id.et_mobile })
	public void editTextTouch(View view, boolean hasFocus) {
		if (view == et_contact && !hasFocus) {
			et_contact.setSelectAllOnFocus(false);
		}
		if (view == et_mobile && !hasFocus) {
			et_mobile.setSelectAllOnFocus(false);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Without a result Intent the current places are kept. resultCode is not consulted.
		if (data == null)
			return;

		switch (requestCode) {
		case SELECT_START:
			start_location_name = data.getExtras().getString("name");
			// getDouble yields 0.0 when the extra is absent, and that is then stored as the string
			// "0.0".
			start_location_lat = String.valueOf(data.getExtras().getDouble("lat"));
			start_location_lon = String.valueOf(data.getExtras().getDouble("lng"));
			tv_start.setText(start_location_name);
			break;
		case SELECT_END:
			end_location_name = data.getExtras().getString("name");
			end_location_lat = String.valueOf(data.getExtras().getDouble("lat"));
			end_location_lon = String.valueOf(data.getExtras().getDouble("lng"));
			tv_end.setText(end_location_name);
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.tv_reservation)
	public void reservation(View v) {
		// The login check runs before validation, so a logged-out user goes to RegisterOrLoginAvt
		// without seeing any field errors.
		if (!LoginUtil.isLogin()) {
			Intent intent2 = new Intent(PrivateCustomAvt.this, RegisterOrLoginAvt.class);
			startActivity(intent2);
			return;
		}
		PrivateCustomEntity privateCustomEntity = new PrivateCustomEntity();
		privateCustomEntity.setStart(tv_start.getText().toString().trim());
		privateCustomEntity.setEnd(tv_end.getText().toString().trim());
		// time is the string the date picker returned and stays null until one is chosen, so
		// check() rejects it as empty.
		privateCustomEntity.setStart_time(time);
		privateCustomEntity.setPeople(et_people_num.getText().toString().trim());
		privateCustomEntity.setName(et_contact.getText().toString().trim());
		privateCustomEntity.setPhone(et_mobile.getText().toString().trim());
		privateCustomEntity.setDays(et_day_num.getText().toString().trim());

		if (check(privateCustomEntity)) {
			privateCustomPresenter.createOrder(privateCustomEntity);
		}
	}

	/**
	 * Tests fields in a fixed order and toasts only the first problem. For example, with both the
	 * end place and the phone empty, only the end-place message appears and false is returned.
	 */
	public boolean check(PrivateCustomEntity entity) {
		boolean check = false;
		if (TextUtils.isEmpty(entity.getStart())) {
			showToast("起点不能为空");
		} else if (TextUtils.isEmpty(entity.getEnd())) {
			showToast("终点不能为空");
		} else if (TextUtils.isEmpty(entity.getPeople())) {
			showToast("总人数不能为空");
		} else if (TextUtils.isEmpty(entity.getStart_time())) {
			showToast("出发时间不能为空");
		} else if (TextUtils.isEmpty(entity.getName())) {
			showToast("联系人不能为空");
		} else if (TextUtils.isEmpty(entity.getPhone())) {
			showToast("电话号码不能为空");
		} else if (!MobileUtils.isPhoneNumValid(entity.getPhone())) {
			showToast("电话号码格式不正确");
		} else {
			check = true;
		}
		return check;
	}

	@Override
	public void onCreateOrderSuccess(int errno) {
		// Only errno 0 moves on to OrderFinishAvt with status 2 and closes this screen. Any other
		// value leaves the form open with no message.
		if (errno == 0) {
			Intent intent = new Intent(this, OrderFinishAvt.class);
			intent.putExtra("status", 2);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onCreateOrderError(int errno, String error) {
		ToastUtils.show(this, error);
	}

}
