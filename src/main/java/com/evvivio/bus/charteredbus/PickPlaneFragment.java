/*
 * Collects an airport pick-up booking. The pick-up airport comes from a string list stored for the
 * user's area code, the drop-off point from LocationSelectActivity, and the departure time from a
 * date picker, plus the passenger count and contact details. reservation builds a
 * CharteredBusEntity of type "2" with days fixed at "1", and check gates the hand-off to
 * ChooseCharteredBusAvt. The drop-off is requested through the parent fragment with code 5, and
 * onActivityResult stores it when that result reaches this fragment.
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
import com.evvivio.bus.utils.ToastUtils;
import com.evvivio.bus.utils.XBitmapUtil;
import com.evvivio.bus.views.wheelview.DatePickerDialog;
import com.evvivio.bus.views.wheelview.StringPickerDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;

import datetime.DateTime;

public class PickPlaneFragment extends BaseFragment{
	@ViewInject(R.id.iv_picture)
	private ImageView ivPicture;
	@ViewInject(R.id.tv_out_time)
    TextView tv_out_time;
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
	 * time is the raw string sent as start_time; datetime only reopens the picker at the last
	 * choice.
	 */
	String time;
	DateTime datetime;
	String start_location_name;
	String end_location_name;
	String start_location_lat;
	String start_location_lon;
	String end_location_lat;
	String end_location_lon;
	/**
	 * Request code for the drop-off pick; onActivityResult handles no other code.
	 */
	private final int SELECT_END = 5;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pickplane, null);
		ViewUtils.inject(this, rootView);
		initPicture();
		initData();
		return rootView;
	}

	private void initPicture() {
		XBitmapUtil.diaPlay(ivPicture, ContactApplication.baochePicture.getPhoto(), null);
	}
	private void initData() {
		// The contact prefill matches the other booking tab: it runs only when logged in, with
		// select-all on focus.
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
				new DatePickerDialog.DatePickerListener(){
					@Override
					public void getTime(DateTime _datetime,String time,String show) {
						if(!TextUtils.isEmpty(show)) {
							datetime = _datetime;
							tv_out_time.setText(show);
							PickPlaneFragment.this.time = time;
						}
					}
				});
		// Reopens the picker at the previous choice.
		if(datetime != null ){
			dialog.setDateTime(datetime);
		}
	}

	@OnClick({ R.id.tv_start })
	public void start(View v) {
		// The pick-up point is one of the airports stored for the user's area
		String[] datas = MSPreferenceManager.getPlaneAddress(ContactApplication.getApplication().getUserAccount().getAreaCode());
		// A null list means no airports are stored for this area; the toast reports a network
		// error or no local airport, and no picker opens.
		if(datas == null){
			ToastUtils.show(getActivity(), "网络错误或本地无机场");
		}else{
			StringPickerDialog.show(getActivity(), new StringPickerDialog.StringPickerListener() {
				@Override
				public void getString(String data) {
					if (data != null) {
						// Only the label is set; no pick-up coordinates are recorded, so
						// start_location_lat and start_location_lon stay as they are.
						tv_start.setText(data);
					}
				}
			}, datas);
		}
	}

	@OnClick({ R.id.tv_end })
	public void end(View view) {
		Intent intent = new Intent(getActivity(),LocationSelectActivity.class);
		intent.putExtra("name", end_location_name);
		// 0.0 stands for no earlier choice; the stored strings are parsed back to doubles.
		intent.putExtra("lat", end_location_lat == null ? 0.0 : Double.parseDouble(end_location_lat));
		intent.putExtra("lng", end_location_lon == null ? 0.0 : Double.parseDouble(end_location_lon));
		// getParentFragment returns null when this fragment is not nested in another, so it must
		// be hosted as a child fragment.
		getParentFragment().startActivityForResult(intent, SELECT_END);
	}

	@OnFocusChange(value = { R.id.et_contact, R.id.et_mobile })
	public void editTextTouch(View v, boolean hasFocus) {
		// After focus leaves a field, select-all is switched off so later focusing keeps the
		// cursor.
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result is ignored; getDouble gives 0.0 when an extra is absent.
		if (data != null)
			switch (requestCode) {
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


	@OnClick({ R.id.bt_reservation })
	public void reservation(View v){
		// The booking needs a logged-in user; otherwise the login screen opens and nothing is
		// built.
		if(!LoginUtil.isLogin()) {
			Intent intent = new Intent(getActivity(), RegisterOrLoginAvt.class);
			startActivity(intent);
			return;
		}
		CharteredBusEntity charteredBusEntity = new CharteredBusEntity();
		charteredBusEntity.setStart_station(tv_start.getText().toString().trim());
		charteredBusEntity.setEnd_station(tv_end.getText().toString().trim());
		// This stays null until a time is picked; check then rejects the booking.
		charteredBusEntity.setStart_time(time);
		charteredBusEntity.setPeople_num(et_people_num.getText().toString().trim());
		charteredBusEntity.setPeople_name(et_contact.getText().toString().trim());
		charteredBusEntity.setPhone(et_mobile.getText().toString().trim());
		charteredBusEntity.setStart_location_lat(start_location_lat);
		charteredBusEntity.setStart_location_lon(start_location_lon);
		charteredBusEntity.setEnd_location_lat(end_location_lat);
		charteredBusEntity.setEnd_location_lon(end_location_lon);
		// Airport pick-ups always book one day and carry no end time.
		charteredBusEntity.setDays("1");
		charteredBusEntity.setChartered_type("2");
		if(check(charteredBusEntity)){
			Intent intent = new Intent(getActivity(),ChooseCharteredBusAvt.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("CharteredBusEntity", charteredBusEntity);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}


	/**
	 * The rules are tested in order, and the first failing one shows its toast and returns false.
	 * There is no return-time rule because no end time is ever set here.
	 */
	public boolean check(CharteredBusEntity charteredBusEntity){
		boolean result = false;
		if(TextUtils.isEmpty(charteredBusEntity.getStart_station()) || TextUtils.isEmpty(charteredBusEntity.getEnd_station())){
			showToast("起点或终点不能为空");
		}else if(TextUtils.isEmpty(charteredBusEntity.getPeople_num())){
			showToast("总人数不能为空");
		}else if(TextUtils.isEmpty(charteredBusEntity.getStart_time())){
			showToast("出发时间不能为空");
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

}
