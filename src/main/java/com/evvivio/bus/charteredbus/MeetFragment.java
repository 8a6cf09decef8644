/*
 * Form for the airport pick-up and drop-off variant of a chartered-bus booking. It collects
 * departure time, start and end places, day and passenger counts, and a contact name and phone.
 * Places come back from LocationSelectActivity through onActivityResult and are held as name plus
 * latitude/longitude strings. The time comes from a DatePickerDialog callback. On reservation, a
 * signed-in user's input is packed into a CharteredBusEntity and checked field by field. Only a
 * valid entity is passed on to ChooseCharteredBusAvt; a signed-out user is sent to the login
 * screen instead.
 */
package com.evvivio.bus.charteredbus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivio.bus.BaseFragment;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.charteredbus.model.CharteredBusEntity;
import com.evvivio.bus.common.LocationSelectActivity;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.member.presenter.LoginUtil;
import com.evvivio.bus.utils.MobileUtils;
import com.evvivio.bus.utils.XBitmapUtil;
import com.evvivio.bus.views.wheelview.DatePickerDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;

import datetime.DateTime;

/**
 * 接送机
 * 
 */
public class MeetFragment extends BaseFragment {
	@ViewInject(R.id.et_day_num)
	EditText et_day_num;
	@ViewInject(R.id.et_people_num)
	EditText et_people_num;
	@ViewInject(R.id.tv_out_time)
	TextView tv_out_time;
	@ViewInject(R.id.et_contact)
	EditText et_contact;
	@ViewInject(R.id.et_mobile)
	EditText et_mobile;
	@ViewInject(R.id.tv_start)
	TextView tv_start;
	@ViewInject(R.id.tv_end)
	TextView tv_end;

	@ViewInject(R.id.iv_picture)
	private ImageView ivPicture;
	/**
	 * Time string from the picker that is sent as the start time; the human-readable dateStr is
	 * only displayed.
	 */
	String time;
	String start_location_name;
	String start_location_lat;
	String start_location_lon;
	String end_location_name;
	String end_location_lat;
	String end_location_lon;
	/**
	 * Last picked date, kept so that reopening the picker starts from the previous choice.
	 */
	DateTime datetime;
	
	/**
	 * Request codes that onActivityResult uses to tell the start-place result from the end-place
	 * result.
	 */
	private final int SELECT_START = 3;
	private final int SELECT_END = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.meet, null);
		// Injection must run before initView and initData because they use the @ViewInject fields.
		ViewUtils.inject(this, view);
		initView(view);
		initPicture();
		initData();
		return view;
	}

	private void initView(View view) {
		showTopLeftBtn(view, 0, 0);
		showTopTitle(view, R.string.str_meet);
	}

	private void initPicture() {
		// Depends on the static ContactApplication.baochePicture already being set when this
		// fragment is created.
		XBitmapUtil.diaPlay(ivPicture, ContactApplication.baochePicture.getPhoto(), null);
	}

	private void initData() {
		// Prefills contact and phone only for a signed-in user. selectAllOnFocus lets the first
		// tap replace the whole prefilled value, until editTextTouch turns it off.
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
	 * 打开图片对应的链接
	 */
	@OnClick(R.id.iv_picture)
	public void onPicture(View v) {
		// The link opens only when the URL is non-null and non-empty; otherwise the tap does
		// nothing.
		if (ContactApplication.baochePicture.getUrl() != null && !ContactApplication.baochePicture.getUrl().equals("")) {
			// 启动浏览器
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(ContactApplication.baochePicture.getUrl()));
			startActivity(intent); // 启动浏览器
		}

	}

	/**
	 * 选择出发时间
	 */
	
	@OnClick(R.id.tv_out_time)
	public void tv_out_time(View v) {
		DatePickerDialog picker = DatePickerDialog.show(getActivity(), new DatePickerDialog.DatePickerListener() {

			@Override
			public void getTime(DateTime datetime, String time, String dateStr) {
				// An empty dateStr is treated as no selection, and the previous time and date are
				// kept.
				if (!TextUtils.isEmpty(dateStr)) {
					MeetFragment.this.datetime = datetime;
					tv_out_time.setText(dateStr);
					MeetFragment.this.time = time;
				}
			}
		});
		if (datetime != null) {
			picker.setDateTime(datetime);
		}
	}

	/**
	 * 输入起点
	 */
	@OnClick(R.id.ll_start)
	public void start(View v) {
		Intent intent = new Intent(getActivity(), LocationSelectActivity.class);
		intent.putExtra("name", start_location_name);
		// The literal 0 is widened to double, so "lat" and "lng" are always double extras. With no
		// prior choice the picker receives 0.0, 0.0.
		intent.putExtra("lat", start_location_lat == null ? 0 : Double.parseDouble(start_location_lat));
		intent.putExtra("lng", start_location_lon == null ? 0 : Double.parseDouble(start_location_lon));
		startActivityForResult(intent, SELECT_START);
	}

	/**
	 * 输入终点
	 */
	
	@OnClick(R.id.ll_end)
	public void end(View v) {
		Intent intent = new Intent(getActivity(), LocationSelectActivity.class);
		intent.putExtra("name", end_location_name);
		intent.putExtra("lat", end_location_lat == null ? 0 : Double.parseDouble(end_location_lat));
		intent.putExtra("lng", end_location_lon == null ? 0 : Double.parseDouble(end_location_lon));
		startActivityForResult(intent, SELECT_END);
	}

	/**
	 * 根据是否获取焦点判断是否全选输入框内容
	 */
	
	@OnFocusChange({ R.id.et_contact, R.id.et_mobile })
	public void editTextTouch(View view, boolean hasFocus) {
		// After a field first loses focus, select-all is switched off, so later taps place the
		// cursor instead of selecting the text.
		if (view == et_contact) {
			if (!hasFocus)
				et_contact.setSelectAllOnFocus(false);
		}

		if (view == et_mobile) {
			if (!hasFocus)
				et_mobile.setSelectAllOnFocus(false);
		}
	}

	/**
	 * 预约
	 */
	@OnClick(R.id.bt_reservation)
	public void reservation(View v) {
		// A signed-out user goes to login and no entity is built, so the form is kept for a later
		// try.
		if (!LoginUtil.isLogin()) {
			Intent intent = new Intent(getActivity(), RegisterOrLoginAvt.class);
			startActivity(intent);
		} else {
			CharteredBusEntity charteredBusEntity = new CharteredBusEntity();
			charteredBusEntity.setStart_time(time);// 出发时间
			charteredBusEntity.setDays(et_day_num.getText().toString().trim());// 包车天数
			charteredBusEntity.setPeople_num(et_people_num.getText().toString().trim());// 乘车人数
			charteredBusEntity.setPeople_name(et_contact.getText().toString().trim());// 联系人
			charteredBusEntity.setPhone(et_mobile.getText().toString().trim());// 电话号码
			charteredBusEntity.setStart_station(tv_start.getText().toString().trim());// 欲前往的起点
			charteredBusEntity.setEnd_station(tv_end.getText().toString().trim());// 欲前往的终点
			charteredBusEntity.setStart_location_lat(start_location_lat);// 起点纬度
			charteredBusEntity.setStart_location_lon(start_location_lon);// 起点经度
			charteredBusEntity.setEnd_location_lat(end_location_lat);// 终点纬度
			charteredBusEntity.setEnd_location_lon(end_location_lon);// 终点经度
			// This form always sends chartered type "1".
			charteredBusEntity.setChartered_type("1");// 包车类型
			boolean flag = check(charteredBusEntity);
			if (flag == true) {
				Intent intent = new Intent(getActivity(), ChooseCharteredBusAvt.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("CharteredBusEntity", charteredBusEntity);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 * 验证输入框
	 */
	public boolean check(CharteredBusEntity charteredBusEntity) {
		// Checks fields in a fixed order and shows a toast only for the first problem. The order
		// is stations, passenger count, days, start time, contact, phone, then phone format. For
		// example, if only the time is missing, it shows "出发时间不能为空" and returns false. It returns
		// true only when every check passes.
		boolean flag = false;
		if (TextUtils.isEmpty(charteredBusEntity.getStart_station())
				|| TextUtils.isEmpty(charteredBusEntity.getEnd_station())) {
			showToast("起点或终点不能为空");
		} else {
			if (TextUtils.isEmpty(charteredBusEntity.getPeople_num())) {
				showToast("总人数不能为空");
			} else {
				if (TextUtils.isEmpty(charteredBusEntity.getDays())) {
					showToast("天数不能为空");
				} else {
					if (TextUtils.isEmpty(charteredBusEntity.getStart_time())) {
						showToast("出发时间不能为空");
					} else {
						if (TextUtils.isEmpty(charteredBusEntity.getPeople_name())) {
							showToast("联系人不能为空");
						} else {
							if (TextUtils.isEmpty(charteredBusEntity.getPhone())) {
								showToast("电话号码不能为空");
							} else {
								if (!MobileUtils.isPhoneNumValid(charteredBusEntity.getPhone())) {
									showToast("电话号码格式不正确");
								} else {
									flag = true;
								}
							}
						}
					}
				}
			}
		}
		return flag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the presence of data is checked. A null result leaves the previous selection and
		// label unchanged.
		if (data != null) {
			switch (requestCode) {
			case SELECT_START:
				start_location_name = data.getExtras().getString("name");
				// Coordinates are stored as text from Bundle.getDouble, which gives 0.0 when an
				// extra is absent, so a missing "lat" becomes "0.0".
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
	}

}
