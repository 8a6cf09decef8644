/*
 * Runs an airport transfer booking form: it shows a promotional picture, fills in the contact name
 * and phone from the stored account when the user is logged in, and collects a departure time, an
 * airport and a starting point. The time and airport come from wheel dialogs, and the starting
 * point comes back from LocationSelectActivity through onActivityResult. The chosen values wait in
 * fields until the confirm tap, when reservation copies them with the text fields into a
 * CharteredBusEntity. After check passes, that entity goes to ChooseCharteredBusAvt.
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

/**
 *
 * 接送机
 *
 */
public class PackOffPlaneFragment extends BaseFragment {
    /**
     * Request code for the starting-point picker; onActivityResult only acts on results that carry
     * this same code.
     */
    private final int SELECT_START = 6;
    @ViewInject(R.id.iv_picture)
    private ImageView ivPicture;

    @ViewInject(R.id.tv_start)
    TextView tv_start;
    @ViewInject(R.id.tv_end)
    TextView tv_end;
    @ViewInject(R.id.tv_out_time)
    TextView tv_out_time;
    @ViewInject(R.id.et_people_num)
    EditText et_people_num;
    @ViewInject(R.id.et_contact)
    EditText et_contact;
    @ViewInject(R.id.et_mobile)
    EditText et_mobile;

    /**
     * Coordinates are kept as decimal strings taken from the picker result and stay null until a
     * start is picked; start() parses them back to doubles.
     */
    String start_location_lat;
    String start_location_lon;
    String start_location_name;
    String end_location_lat;
    String end_location_lon;
    String end_location_name;
    /**
     * datetime is the last date chosen, used to reopen the dialog there; time is the first string
     * from the listener and becomes start_time, while the second string is only displayed.
     */
    DateTime datetime;
    String time;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.packoffplane, null);
        // Binds the @ViewInject fields and the @OnClick/@OnFocusChange handlers to this view, so
        // it must run before initPicture and initData touch any field.
        ViewUtils.inject(this, view);

        initPicture();
        initData();
        return view;
    }

    private void initPicture() {
        XBitmapUtil.diaPlay(ivPicture, ContactApplication.baochePicture.getPhoto(), null);
    }

    private void initData() {
        // Prefill happens only for a logged-in user; otherwise the fields keep what the layout
        // gives them.
        if (LoginUtil.isLogin()) {
            et_contact.setText(MSPreferenceManager.loadUserAccount().getName());
            et_contact.setFocusable(true);
            et_contact.setFocusableInTouchMode(true);
            // 获得焦点时全选
            et_contact.setSelectAllOnFocus(true);
            // The account is loaded again rather than reused, so each value is read from
            // MSPreferenceManager separately.
            et_mobile.setText(MSPreferenceManager.loadUserAccount().getPhoneNumber());
            et_mobile.setFocusable(true);
            et_mobile.setFocusableInTouchMode(true);
            et_mobile.setSelectAllOnFocus(true);
        }
    }

    /**
     * 查看包车用户预览大图
     */
    @OnClick(R.id.iv_picture)
    public void onPicture(View v) {
        // Opens the picture link with ACTION_VIEW so the system chooses a viewer; a null or empty
        // URL makes the tap do nothing.
        if (ContactApplication.baochePicture.getUrl() != null && !ContactApplication.baochePicture.getUrl().equals("")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(ContactApplication.baochePicture.getUrl());
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    /**
     * 选择时间
     */
    @OnClick(R.id.tv_out_time)
    public void tv_out_time(View v) {
        DatePickerDialog dialog = DatePickerDialog.show(getActivity(),
                new DatePickerDialog.DatePickerListener() {
                    @Override
                    public void getTime(DateTime _datetime, String time1, String time2) {
                        // An empty display string is ignored, so the earlier choice and label stay
                        // as they were.
                        if (!TextUtils.isEmpty(time2)) {
                            datetime = _datetime;
                            tv_out_time.setText(time2);
                            time = time1;
                        }
                    }
                });
        // Reopens the dialog on the previously chosen date, if any, instead of its default.
        if (datetime != null) {
            dialog.setDateTime(datetime);
        }
    }

    /**
     * 选择机场
     */
    @OnClick(R.id.tv_end)
    public void end(View v) {
        // Airport names are looked up by the user's area code; null means none are available and
        // only a toast is shown, while a null pick from the dialog leaves the label unchanged.
        String[] datas = MSPreferenceManager.getPlaneAddress(ContactApplication.getApplication().getUserAccount().getAreaCode());
        if (datas == null) {
            ToastUtils.show(getActivity(), "网络错误或本地无机场");
        } else {
            StringPickerDialog.show(getActivity(), new StringPickerDialog.StringPickerListener() {

                @Override
                public void getString(String str) {
                    if (str != null) {
                        tv_end.setText(str);
                    }
                }
            }, datas);
        }


    }

    /**
     * 选择出发地
     */

    @OnClick(R.id.tv_start)
    public void start(View v) {
        // Passes the current choice so the picker can open there; before any pick, name is null
        // and both coordinates are 0.
        Intent intent = new Intent(getActivity(), LocationSelectActivity.class);
        intent.putExtra("name", start_location_name);
        intent.putExtra("lat", start_location_lat == null ? 0
                : Double.parseDouble(start_location_lat));
        intent.putExtra("lng", start_location_lon == null ? 0
                : Double.parseDouble(start_location_lon));
        // The request is sent through the parent fragment, so its result reaches that parent first
        // and must arrive here with SELECT_START to update the start fields.
        getParentFragment().startActivityForResult(intent, SELECT_START);// requestcode=6
    }

    /**
     * 联系人和电话失去焦点后，不再全选。
     */
    @OnFocusChange({R.id.et_contact, R.id.et_mobile})
    public void editTextTouch(View v, boolean focus) {
        // Select-all applies only to the first focus, when the prefilled text is likely to be
        // replaced; after the first blur, later taps no longer select everything the user typed.
        if (v == et_contact && !focus) {
            et_contact.setSelectAllOnFocus(false);
        }
        if (v == et_mobile && !focus) {
            et_mobile.setSelectAllOnFocus(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result, for example when the picker is closed without choosing, keeps the
        // previous start point.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case SELECT_START:
                start_location_name = data.getExtras().getString("name");
                // Stored as strings; for instance a returned 31.2 becomes "31.2", and a missing
                // key gives the Bundle default of 0.0.
                start_location_lat = String.valueOf(data.getExtras().getDouble("lat"));
                start_location_lon = String.valueOf(data.getExtras().getDouble("lng"));
                tv_start.setText(start_location_name);
                break;

            default:
                break;
        }
    }

    /**
     * 提交预约信息进入选车页面
     */
    @OnClick(R.id.tv_confirm)
    public void reservation(View v) {
        // A user who is not logged in is only sent to login; nothing is built, so confirm has to
        // be tapped again afterwards.
        if (!LoginUtil.isLogin()) {
            Intent intent = new Intent(getActivity(), RegisterOrLoginAvt.class);
            startActivity(intent);
        } else {
            // All text is trimmed before validation, so a field of only spaces counts as empty in
            // check.
            CharteredBusEntity charteredBusEntity = new CharteredBusEntity();
            charteredBusEntity.setStart_station(tv_start.getText().toString().trim());
            charteredBusEntity.setEnd_station(tv_end.getText().toString().trim());
            charteredBusEntity.setStart_time(time);
            charteredBusEntity.setPeople_num(et_people_num.getText().toString().trim());
            charteredBusEntity.setPeople_name(et_contact.getText().toString().trim());
            charteredBusEntity.setPhone(et_mobile.getText().toString().trim());
            charteredBusEntity.setStart_location_lat(start_location_lat);
            charteredBusEntity.setStart_location_lon(start_location_lon);
            charteredBusEntity.setEnd_location_lat(end_location_lat);
            charteredBusEntity.setEnd_location_lon(end_location_lon);
            // This form always books one day with chartered type "2".
            charteredBusEntity.setDays("1");
            charteredBusEntity.setChartered_type("2");

            if (check(charteredBusEntity)) {
                Intent intent = new Intent(getActivity(), ChooseCharteredBusAvt.class);
                Bundle bundle = new Bundle();
                // The entity travels as a Serializable extra under "CharteredBusEntity", the same
                // key PayCharteredBusAvt reads.
                bundle.putSerializable("CharteredBusEntity", charteredBusEntity);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    public boolean check(CharteredBusEntity charteredBusEntity) {
        // Checks run in a fixed order and stop at the first failure, so only one toast appears;
        // for example, with every field filled except the head count, the head-count message shows
        // and false is returned. The phone format is checked only once the phone is non-empty.
        boolean result = false;
        if (TextUtils.isEmpty(charteredBusEntity.getStart_station())
                || TextUtils.isEmpty(charteredBusEntity.getEnd_station())) {
            showToast("起点或终点不能为空");
        } else if (TextUtils.isEmpty(charteredBusEntity.getEnd_station())) {
            showToast("终点不能为空");
        } else if (TextUtils.isEmpty(charteredBusEntity.getPeople_num())) {
            showToast("总人数不能为空");
        } else if (TextUtils.isEmpty(charteredBusEntity.getStart_time())) {
            showToast("出发时间不能为空");
        } else if (TextUtils.isEmpty(charteredBusEntity.getPeople_name())) {
            showToast("联系人不能为空");
        } else if (TextUtils.isEmpty(charteredBusEntity.getPhone())) {
            showToast("电话号码不能为空");
        } else if (!MobileUtils.isPhoneNumValid(charteredBusEntity.getPhone())) {
            showToast("电话号码格式不正确");
        } else {
            result = true;
        }
        return result;
    }
}
