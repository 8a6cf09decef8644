/*
 * Collects a chartered-bus booking for this tab. It takes a departure time and an optional return
 * time from wheel date pickers, start and end points from LocationSelectActivity results, and the
 * passenger count and contact details from edit texts. Picker callbacks and onActivityResult store
 * each pick in fields. reservation reads those fields and the view texts into a CharteredBusEntity
 * of type "3". It passes the entity on to ChooseCharteredBusAvt only when check accepts it; a user
 * who is not logged in is sent to RegisterOrLoginAvt instead. The isReturn flag, toggled by
 * bt_return, decides whether the return time counts at all.
 */
package com.evvivio.bus.charteredbus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivio.bus.BaseFragment;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.charteredbus.model.CharteredBusEntity;
import com.evvivio.bus.common.LocationSelectActivity;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.member.presenter.LoginUtil;
import com.evvivio.bus.utils.DateUtils;
import com.evvivio.bus.utils.MobileUtils;
import com.evvivio.bus.utils.XBitmapUtil;
import com.evvivio.bus.views.wheelview.DatePickerDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;

import datetime.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PeripheryFragment extends BaseFragment {
	@ViewInject(R.id.iv_picture)
	private ImageView ivPicture;
	@ViewInject(R.id.bt_return)
	Button bt_return;
	@ViewInject(R.id.tv_out_time)
	TextView tv_out_time;

	@ViewInject(R.id.ll_return_time)
	LinearLayout ll_return_time;
	@ViewInject(R.id.tv_return_time)
	TextView tv_return_time;
	@ViewInject(R.id.tv_start)
	TextView tv_start;
	@ViewInject(R.id.et_people_num)
	EditText et_people_num;
	@ViewInject(R.id.tv_end)
	TextView tv_end;
	@ViewInject(R.id.et_contact)
	EditText et_contact;
	@ViewInject(R.id.et_mobile)
	EditText et_mobile;
	/**
	 * The DateTime fields only reopen a picker at its last choice; the raw time strings are what
	 * reservation sends and parses.
	 */
	DateTime startDatetime;
	DateTime endDatetime;
	/**
	 * True means a round trip, so endTime is used; bt_return flips it and shows or hides the
	 * return-time row to match.
	 */
	boolean isReturn = true;
	String startTime;
	String endTime;
	String startStr;
	String endStr;

	/**
	 * Request codes that tell onActivityResult which of the two location picks came back.
	 */
	private final int SELECT_START = 1;
	private final int SELECT_END = 2;
	String start_location_name;
	String end_location_name;
	/**
	 * Coordinates are kept as strings and stay null until a location result arrives; start() and
	 * end() send 0.0 while they are null.
	 */
	String start_location_lat;
	String start_location_lon;
	String end_location_lat;
	String end_location_lon;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.periphery, null);
		// Injection must run before initData, because the injected view fields are null until
		// then.
		ViewUtils.inject(this, rootView);
		initView(rootView);
		initPicture();
		initData();
		return rootView;
	}

	private void initView(View view) {
		showTopLeftBtn(view, 0, 0);
		showTopTitle(view, R.string.str_periphery);

	}

	private void initPicture() {
		XBitmapUtil.diaPlay(ivPicture, ContactApplication.baochePicture.getPhoto(), null);
	}

	private void initData() {
		// Prefills the contact from the saved account only when logged in; select-all on focus
		// lets the first keystroke replace the prefilled text.
		if(LoginUtil.isLogin()) {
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

	@OnClick(R.id.iv_picture)
	public void onPicture(View view) {
		// With no link set, tapping the picture does nothing.
		if(ContactApplication.baochePicture.getUrl() == null || ContactApplication.baochePicture.getUrl().equals("")){
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(ContactApplication.baochePicture.getUrl()));
		startActivity(intent);
	}

	@OnClick({ R.id.tv_out_time })
	public void tv_out_time(View v) {
		DatePickerDialog dialog = DatePickerDialog.show(getActivity(),
				new DatePickerDialog.DatePickerListener() {
					@Override
					public void getTime(DateTime datetime, String time, String show) {
						// An empty display string means nothing was chosen, so the earlier pick is
						// kept.
						if (!TextUtils.isEmpty(show)) {
							startDatetime = datetime;
							startStr = show;
							startTime = time;
							tv_out_time.setText(show);

						}
					}
				});
		if (startDatetime != null) {
			dialog.setDateTime(startDatetime);
		}
	}

	@OnClick({ R.id.tv_return_time })
	public void tv_return_time(View v) {
		DatePickerDialog dialog = DatePickerDialog.show(getActivity(),
				new DatePickerDialog.DatePickerListener() {
					@Override
					public void getTime(DateTime datetime, String time, String show) {
						if (!TextUtils.isEmpty(show)) {
							endDatetime = datetime;
							endStr = show;
							endTime = time;
							tv_return_time.setText(show);

						}
					}
				});
		// With no return picked yet but a departure set, the dialog opens one day after the
		// departure.
		if (endDatetime != null) {
			dialog.setDateTime(endDatetime);
		}else if(startDatetime != null){
			// Default the return date to the day after departure
			DateTime dt = new DateTime(startDatetime.getDateTimeStamp());
			dt.addDay(1);
			dialog.setDateTime(dt);
		}
	}

	@OnClick({ R.id.tv_start })
	public void start(View view) {
		Intent intent = new Intent(getActivity(),LocationSelectActivity.class);
		intent.putExtra("name", start_location_name);
		// The stored string is parsed back to a double for the picker; 0.0 stands for no earlier
		// choice.
		intent.putExtra("lat", start_location_lat == null ? 0.0 : Double.parseDouble(start_location_lat));
		intent.putExtra("lng", start_location_lon == null ? 0.0 : Double.parseDouble(start_location_lon));
		startActivityForResult(intent, SELECT_START);
	}

	@OnClick({ R.id.tv_end })
	public void end(View view) {
		Intent intent = new Intent(getActivity(),LocationSelectActivity.class);
		intent.putExtra("name", end_location_name);
		intent.putExtra("lat", end_location_lat == null ? 0.0 : Double.parseDouble(end_location_lat));
		intent.putExtra("lng", end_location_lon == null ? 0.0 : Double.parseDouble(end_location_lon));
		startActivityForResult(intent, SELECT_END);
	}

	@OnClick({ R.id.bt_return })
	public void bt_return(View v) {
		// Flipping to one-way hides the return row; reservation then ignores endTime even if one
		// was picked.
		if (isReturn) {

			ll_return_time.setVisibility(View.GONE);

			bt_return.setBackgroundResource(R.drawable.icon_one_way);

			isReturn = false;

		} else {

			ll_return_time.setVisibility(View.VISIBLE);
			bt_return.setBackgroundResource(R.drawable.icon_return);

			isReturn = true;

		}
	}

	@OnFocusChange(value = { R.id.et_contact, R.id.et_mobile })
	public void editTextTouch(View v, boolean hasFocus) {
		// Once a field loses focus, select-all is switched off, so later focusing keeps the cursor
		// instead of selecting the user's edits.
		if(v == et_contact){
            if(!hasFocus) {
			    et_contact.setSelectAllOnFocus(false);
            }
		}else if(v == et_mobile){
            if(!hasFocus) {
                et_mobile.setSelectAllOnFocus(false);
            }
		}
	}

	@OnClick({ R.id.bt_reservation })
	public void reservation(View v) throws ParseException {
		// The booking needs a logged-in user; otherwise the login screen opens and nothing is
		// built.
		if(!LoginUtil.isLogin()) {
			Intent intent = new Intent(getActivity(), RegisterOrLoginAvt.class);
			startActivity(intent);
			return;
		}
		CharteredBusEntity charteredBusEntity = new CharteredBusEntity();
		charteredBusEntity.setStart_time(startTime);
		// One-way trips, or a missing time, book a single day with no end_time.
		if(TextUtils.isEmpty(endTime) || !isReturn || TextUtils.isEmpty(startTime)){
			charteredBusEntity.setDays("1");
		}else {
			charteredBusEntity.setEnd_time(endTime);
			// Number of days, counting both the departure and the return day
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// Only the part before the first comma is read, as yyyyMMdd; a ParseException leaves
			// the click handler.
			Date dt1 = sdf.parse(startTime.split(",")[0]);
			Date dt2 = sdf.parse(endTime.split(",")[0]);
			// isReturn is always true in this branch, so 1 is always added. For example, a return
			// two calendar days after departure gives 172800000 / 86400000 = 2, plus 1 = 3 days.
			// Integer division drops any remainder.
			int days = (int) ((dt2.getTime() - dt1.getTime()) / 86400000L) + (isReturn ? 1 : 0);
			charteredBusEntity.setDays("" + days);
		}
		charteredBusEntity.setStart_station(tv_start.getText().toString().trim());
		charteredBusEntity.setEnd_station(tv_end.getText().toString().trim());
		charteredBusEntity.setPeople_num(et_people_num.getText().toString().trim());
		charteredBusEntity.setPeople_name(et_contact.getText().toString().trim());
		charteredBusEntity.setPhone(et_mobile.getText().toString().trim());
		charteredBusEntity.setStart_location_lat(start_location_lat);
		charteredBusEntity.setStart_location_lon(start_location_lon);
		charteredBusEntity.setEnd_location_lat(end_location_lat);
		charteredBusEntity.setEnd_location_lon(end_location_lon);
		charteredBusEntity.setChartered_type("3");
		// This toast does not stop the flow; check repeats the same test and is what blocks
		// navigation.
		if(!TextUtils.isEmpty(charteredBusEntity.getEnd_time())){
			if(!DateUtils.compareTimeString(charteredBusEntity.getStart_time(), charteredBusEntity.getEnd_time(), null)){
				showToast("返程时间不能早于出发时间");
			}
		}
		// The entity reaches the next screen as a Serializable extra under the key
		// "CharteredBusEntity".
		if(check(charteredBusEntity)){
			Intent intent = new Intent(getActivity(),ChooseCharteredBusAvt.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("CharteredBusEntity", charteredBusEntity);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * The rules are tested in order, and only the first failing one shows its toast and returns
	 * false. Return-before-departure is tested only when an end time is set.
	 */
	public boolean check(CharteredBusEntity charteredBusEntity){
		boolean result = false;
		if(TextUtils.isEmpty(charteredBusEntity.getStart_station()) || TextUtils.isEmpty(charteredBusEntity.getEnd_station())){
			showToast("起点或终点不能为空");
		}else if(TextUtils.isEmpty(charteredBusEntity.getPeople_num())){
			showToast("总人数不能为空");
		}else if(TextUtils.isEmpty(charteredBusEntity.getStart_time())){
			showToast("出发时间不能为空");
		}else if(!TextUtils.isEmpty(charteredBusEntity.getEnd_time())&& !DateUtils.compareTimeString(charteredBusEntity.getStart_time(), charteredBusEntity.getEnd_time(), null)){
			showToast("返程时间不能早于出发时间");
		}else if(TextUtils.isEmpty(charteredBusEntity.getPeople_name())){
			showToast("联系人不能为空");
		}else if(TextUtils.isEmpty(charteredBusEntity.getPhone())){
			showToast("电话号码不能为空");
		}else if(!MobileUtils.isPhoneNumValid(charteredBusEntity.getPhone())){
			showToast("电话号码格式不正确");
		}else {
			result = true;
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result (for example, a cancelled pick) is ignored; getDouble gives 0.0 when an
		// extra is absent.
		if (data != null)
			switch (requestCode) {
				case SELECT_START:
					start_location_name = data.getExtras().getString("name");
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
