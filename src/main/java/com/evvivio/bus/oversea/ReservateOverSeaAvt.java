/*
 * Booking form for an airport transfer on one overseas vehicle product. It reads the region and
 * product from its intent, shows the product and its salesman, and pre-fills contact details for a
 * logged-in user. It also asks PlaneAddressPresenter for the region's airports, which
 * onGetPlaneAddressSucceed stores in MSPreferenceManager under the region id for the start picker
 * to read back. reservate gathers the form into a ReservateOverSeaEntity, check validates it, and
 * ReservateOverSeaPresenter submits it; a result with status 0 moves on to OrderFinishAvt.
 */
package com.evvivio.bus.oversea;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.charteredbus.inteface.IPlaneAddressView;
import com.evvivio.bus.charteredbus.model.PlaneAddressEntity;
import com.evvivio.bus.charteredbus.present.PlaneAddressPresenter;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.member.presenter.LoginUtil;
import com.evvivio.bus.oversea.inteface.IReservateOverSeaView;
import com.evvivio.bus.oversea.model.OverSeaBusEntity;
import com.evvivio.bus.oversea.model.OverSeaEntity;
import com.evvivio.bus.oversea.model.ReservateOverSeaEntity;
import com.evvivio.bus.oversea.model.SalesmaneEntity;
import com.evvivio.bus.oversea.present.ReservateOverSeaPresenter;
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

import java.util.List;

public class ReservateOverSeaAvt extends BaseActivity implements IReservateOverSeaView,IPlaneAddressView {
    @ViewInject(R.id.tv_start)
    TextView tv_start;
    @ViewInject(R.id.et_contact)
    EditText et_contact;
    @ViewInject(R.id.et_mobile)
    EditText et_mobile;
    @ViewInject(R.id.overseabus_container)
    ScrollView overseabus_container;
    @ViewInject(R.id.overseabus_imageview)
    ImageView overseabus_imageview;
    @ViewInject(R.id.overseabus_title)
    TextView overseabus_title;
    @ViewInject(R.id.overseabus_describe)
    TextView overseabus_describe;
    @ViewInject(R.id.et_people_num)
    EditText et_people_num;
    @ViewInject(R.id.tv_out_time)
    TextView tv_out_time;
    @ViewInject(R.id.tv_end)
    EditText tv_end;

    @ViewInject(R.id.sales_icon)
    ImageView sales_icon;
    @ViewInject(R.id.sales_name)
    TextView sales_name;
    @ViewInject(R.id.sales_describe)
    TextView sales_describe;
    @ViewInject(R.id.sales_language)
    TextView sales_language;

    /**
     * Product chosen on the previous screen; its id becomes the order's product_id, and its photo,
     * text and salesman fill the header.
     */
    OverSeaBusEntity overSeaBusEntity;
    /**
     * Its id keys both the airport request and the stored airport list.
     */
    OverSeaEntity overSeaEntity;
    ReservateOverSeaPresenter reservateOverSeaPresenter;
    PlaneAddressPresenter planeAddressPresenter;
    /**
     * Last picked date, used to reopen the picker on that date; null until the first pick.
     */
    DateTime datetime;
    /**
     * Becomes the order's start_time; it stays null until a date is picked, and check rejects null
     * as empty.
     */
    String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservate_oversea);
        ViewUtils.inject(this);

        // Both extras must be present, because the title line, initView and the airport request
        // use them without a null check.
        overSeaBusEntity = (OverSeaBusEntity)getIntent().getSerializableExtra("OverSeaBusEntity");
        overSeaEntity = (OverSeaEntity)getIntent().getSerializableExtra("OverSeaEntity");
        showTopLeftBtn(0, 0);
        showTopTitle(overSeaEntity.getName() + "接送机");

        reservateOverSeaPresenter = new ReservateOverSeaPresenter(this);
        planeAddressPresenter = new PlaneAddressPresenter(this);

        // Sent before the user can open the start picker; until this result is stored, tv_start
        // gets whatever MSPreferenceManager returns for this region, which may be null.
        planeAddressPresenter.getPlaneAddress(overSeaEntity.getId());
        initView();
        initData();

        // Keep the initial focus on the image so no input field grabs it
        overseabus_imageview.setFocusable(true);
        overseabus_imageview.setFocusableInTouchMode(true);
        overseabus_imageview.requestFocus();
    }

    private void initView() {
        // Each photo URL is ContactApplication.basePhoto followed by the path held in the entity.
        XBitmapUtil.diaPlay(overseabus_imageview,ContactApplication.basePhoto + overSeaBusEntity.getCar_photo(),null);
        overseabus_title.setText(overSeaBusEntity.getTitle());
        overseabus_describe.setText(overSeaBusEntity.getDescribe());
        SalesmaneEntity salesmaneEntity = overSeaBusEntity.getSalesman();
        XBitmapUtil.diaPlay(sales_icon,ContactApplication.basePhoto + salesmaneEntity.getAvatar(),null);
        sales_name.setText(salesmaneEntity.getName());
        sales_describe.setText(salesmaneEntity.getDescribe());
        sales_language.setText(salesmaneEntity.getLanguage());
    }

    private void initData() {
        // Only a logged-in user gets the stored account's name and phone filled in.
        if(LoginUtil.isLogin()){
            et_contact.setText(MSPreferenceManager.loadUserAccount().getName());
            et_contact.setFocusable(true);
            et_contact.setFocusableInTouchMode(true);
            // With select-all-on-focus, the first tap selects the pre-filled text so typing
            // replaces it; editTextTouch turns this off once the field loses focus.
            et_contact.setSelectAllOnFocus(true);
            et_mobile.setText(MSPreferenceManager.loadUserAccount().getPhoneNumber());
            et_mobile.setFocusable(true);
            et_mobile.setFocusableInTouchMode(true);
            et_mobile.setSelectAllOnFocus(true);
        }
    }

    @OnClick(R.id.tv_out_time)
    public void tv_out_time(View v){
        DatePickerDialog dialog = DatePickerDialog.show(this, new DatePickerDialog.DatePickerListener() {
            @Override
            public void getTime(DateTime selected, String time, String date) {
                // A result with an empty date leaves the previous datetime, label and time
                // unchanged.
                if (!TextUtils.isEmpty(date)) {
                    datetime = selected;
                    tv_out_time.setText(date);
                    // Qualified with the outer class because the callback's own time parameter
                    // shadows the field.
                    ReservateOverSeaAvt.this.time = time;
                }

            }
        });
        if (datetime != null)
            dialog.setDateTime(datetime);
    }
    @OnFocusChange({R.id.et_contact,R.id.et_mobile})
    public void editTextTouch(View v, boolean hasFocus){
        // Only loss of focus is handled, so after a field's first visit, refocusing it keeps the
        // cursor instead of selecting all the text.
        if(v == et_contact){
            if(!hasFocus){
                et_contact.setSelectAllOnFocus(false);
            }
        }
        if(v == et_mobile){
            if(!hasFocus){
                et_mobile.setSelectAllOnFocus(false);
            }
        }
    }

    @OnClick(R.id.reservate)
    public void reservate(View v) {
        // A user who is not logged in is sent to RegisterOrLoginAvt and nothing is submitted; this
        // activity is not finished, so the filled form is still there afterwards.
        if(!LoginUtil.isLogin()){
            Intent intent = new Intent(this,RegisterOrLoginAvt.class);
            startActivity(intent);
        }else{
            ReservateOverSeaEntity reservateOverSeaEntity = new ReservateOverSeaEntity();
            reservateOverSeaEntity.setSession(ContactApplication.getApplication().getUserAccount().getToken());
            // Values are trimmed, so whitespace-only input counts as empty in check.
            reservateOverSeaEntity.setStart(tv_start.getText().toString().trim());
            reservateOverSeaEntity.setEnd(tv_end.getText().toString().trim());
            reservateOverSeaEntity.setStart_time(time);
            reservateOverSeaEntity.setPeople(et_people_num.getText().toString().trim());
            reservateOverSeaEntity.setName(et_contact.getText().toString().trim());
            reservateOverSeaEntity.setPhone(et_mobile.getText().toString().trim());
            reservateOverSeaEntity.setProduct_id(overSeaBusEntity.getId());

            if(check(reservateOverSeaEntity)){
                reservateOverSeaPresenter.reservateOverSea(reservateOverSeaEntity);
            }
        }
    }
    @OnClick(R.id.tv_start)
    public void tv_start(View v){
        // Reads the airports stored by onGetPlaneAddressSucceed; null means none are available for
        // this region, so a toast appears instead of the picker.
        String[] datas = MSPreferenceManager.getPlaneAddress(overSeaEntity.getId());
        if(datas == null){
            ToastUtils.show(this,"网络错误或本地无机场");
        }else {
            StringPickerDialog.show(this, new StringPickerDialog.StringPickerListener() {
                @Override
                public void getString(String data) {
                    if (data != null) {
                        tv_start.setText(data);
                    }
                }
            },datas);
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one toast and
     * returning false; it returns true only when every rule passes. Start, end, people, time,
     * contact and phone must be non-empty, and then the phone must pass
     * MobileUtils.isPhoneNumValid. For example, a form missing both the end and the phone shows
     * only the end message. TextUtils.isEmpty treats null as empty, so an unpicked time fails
     * here.
     */
    public boolean check(ReservateOverSeaEntity reservateOverSeaEntity){
        boolean result = false;
        if(TextUtils.isEmpty(reservateOverSeaEntity.getStart())){
            showToast("起点不能为空");
        }else if(TextUtils.isEmpty(reservateOverSeaEntity.getEnd())){
            showToast("终点不能为空");
        }else if(TextUtils.isEmpty(reservateOverSeaEntity.getPeople())){
            showToast("总人数不能为空");
        }else if(TextUtils.isEmpty(reservateOverSeaEntity.getStart_time())){
            showToast("出发时间不能为空");
        }else if(TextUtils.isEmpty(reservateOverSeaEntity.getName())){
            showToast("联系人不能为空");
        }else if(TextUtils.isEmpty(reservateOverSeaEntity.getPhone())){
            showToast("电话号码不能为空");
        }else if(!MobileUtils.isPhoneNumValid(reservateOverSeaEntity.getPhone())){
            showToast("电话号码格式不正确");
        }else{
            result = true;
        }
        return result;
    }

    @Override
    public void onGetReservateOverSeaSucceed(int status) {
        // Only status 0 moves on. OrderFinishAvt gets no "status" extra, so it falls back to
        // OVERSEA and its continue button leads to OverSeaAvt; any other status leaves the form
        // open with nothing shown.
        if(status==0){
            Intent intent = new Intent(this,OrderFinishAvt.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onGetReservateOverSeaFailure(int errCode, String errMsg) {
        ToastUtils.show(this, errMsg);
    }

    @Override
    public void onGetPlaneAddressSucceed(List<PlaneAddressEntity> planeAddressList) {
        // Stores the list under the region id, where tv_start reads it back as a string array.
        MSPreferenceManager.setPlaneAddress(planeAddressList,overSeaEntity.getId());
    }

    @Override
    public void onGetPlaneAddressFailure(int errCode, String errMsg) {

    }
}
