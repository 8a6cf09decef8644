/*
 * Form for requesting a custom bus line. The start and end points come back from a location picker
 * through onActivityResult. The departure and return times come from a shared time popup. The
 * submit handler checks that all four fields are filled, disables the button and hands the four
 * texts to the presenter. The success or failure callback then turns the button back on.
 * selectType records which field opened the time popup, and the popup's callback reads it when a
 * time is chosen.
 */
package com.evvivio.bus.bus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivio.bus.BaseFragment;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.R;
import com.evvivio.bus.bus.present.CustomMadePresenter;
import com.evvivio.bus.common.LocationSelectActivity;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.member.presenter.LoginUtil;
import com.evvivio.bus.timer.avt.SelectTime;
import com.evvivio.bus.usercenter.MyTicketAvt;
import com.evvivio.bus.utils.ToastUtils;
import com.evvivio.bus.utils.XBitmapUtil;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CustomMadeFragment extends BaseFragment implements ICustomMadeView {

    @ViewInject(R.id.iv_picture)
    private ImageView ivPicture;
    @ViewInject(R.id.tv_start)
    private TextView tvStart;
    @ViewInject(R.id.tv_end)
    private TextView tvEnd;
    @ViewInject(R.id.tv_start_time)
    private TextView tvStartTime;
    @ViewInject(R.id.tv_return_time)
    private TextView tvReturnTime;

    private int selectType;
    /**
     * These values also serve as request codes for startActivityForResult, which is how
     * onActivityResult tells a start result from an end result.
     */
    private final int SELECT_START = 1;
    private final int SELECT_END = 2;
    private final int SELECT_START_TIME = 3;
    private final int SELECT_RETURN_TIME = 4;
    @ViewInject(R.id.tv_submit_line)
    private TextView tvSubmitLine;

    @ViewInject(R.id.layout_main)
    private LinearLayout layoutMain;

    private SelectTime selectTime;

    private CustomMadePresenter customMadePresenter;

    /**
     * Starts at (0, 0) and is sent as the picker's first position until a pick comes back.
     */
    private LatLng locationStart = new LatLng(0, 0);
    private LatLng locationEnd = new LatLng(0, 0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.md_main_custom_made, null);

        ViewUtils.inject(this, view);

        customMadePresenter = new CustomMadePresenter(this);

        initView(view);

        initPicture();

        return view;
    }

    private void initView(View view) {
        showTopLeftBtn(view, 0, 0);

        showTopTitle(view, R.string.str_custom_made_line);

        showTopRightBtn(view, 0, R.drawable.icon_ticket);
    }

    private void initPicture() {
        XBitmapUtil.diaPlay(ivPicture, ContactApplication.banchePicture.getPhoto(), null);
    }

    @OnClick(R.id.iv_picture)
    public void onPicture(View view) {
        // Opens the banner link in an outside viewer only when a non-empty URL exists; otherwise a
        // tap does nothing.
        if (ContactApplication.banchePicture.getUrl() != null && !ContactApplication.banchePicture.getUrl().equals(""))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(ContactApplication.banchePicture.getUrl()));
            startActivity(intent);
        }
    }

    @OnClick(R.id.layout_top_right)
    @Override
    public void onTopRightClick(View view) {
        super.onTopRightClick(view);
        // Users who are not logged in go to the login or register screen instead of their tickets.
        if (!LoginUtil.isLogin()) {
            Intent intent = new Intent(getActivity(), RegisterOrLoginAvt.class);

            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), MyTicketAvt.class);

            startActivity(intent);
        }
    }

    @OnClick(R.id.tv_start)
    public void onStart(View view) {
        selectType = SELECT_START;
        Intent intent = new Intent(getActivity(), LocationSelectActivity.class);
        // Sends the current name and coordinates so the picker can open on the previous choice.
        intent.putExtra("name", tvStart.getText());
        intent.putExtra("lat", locationStart.latitude);
        intent.putExtra("lng", locationStart.longitude);
        startActivityForResult(intent, SELECT_START);
    }

    @OnClick(R.id.tv_end)
    public void onEnd(View view) {
        selectType = SELECT_END;
        Intent intent = new Intent(getActivity(), LocationSelectActivity.class);
        intent.putExtra("name", tvEnd.getText());
        intent.putExtra("lat", locationEnd.latitude);
        intent.putExtra("lng", locationEnd.longitude);
        startActivityForResult(intent, SELECT_END);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requests that return data are handled; resultCode is not checked, and other request
        // codes fall through the switch unchanged.
        if (data != null) {
            switch (requestCode) {
                case SELECT_START:
                    tvStart.setText(data.getExtras().getString("name"));
                    locationStart = new LatLng(data.getExtras().getDouble("lat"), data.getExtras().getDouble("lng"));
                    break;
                case SELECT_END:
                    tvEnd.setText(data.getExtras().getString("name"));
                    locationEnd = new LatLng(data.getExtras().getDouble("lat"), data.getExtras().getDouble("lng"));
                    break;
            }
        }
    }

    @OnClick(R.id.tv_start_time)
    public void onStartTime(View view) {
        selectType = SELECT_START_TIME;
        showTimeDialog();
    }

    @OnClick(R.id.tv_return_time)
    public void onReturnTime(View view) {
        selectType = SELECT_RETURN_TIME;
        showTimeDialog();
    }

    private void showTimeDialog() {
        // The popup is made once and reused for both time fields.
        if (selectTime == null) {
            selectTime = new SelectTime(getActivity());
        }

        if (selectType == SELECT_START_TIME) {
            // The field holds only a time, so a fixed date is put in front to give setTime a full
            // date-time string; an empty field opens at midnight.
            if (!"".equals(tvStartTime.getText().toString()))
            selectTime.setTime("2015-4-4 " + tvStartTime.getText().toString());
            else
                selectTime.setTime("2015-4-4 00:00");

        } else if (selectType == SELECT_RETURN_TIME) {
            if (!"".equals(tvReturnTime.getText().toString()))
            selectTime.setTime("2015-4-4 " + tvReturnTime.getText().toString());
            else
                selectTime.setTime("2015-4-4 00:00");
        }

        selectTime.showAtLocation(layoutMain, Gravity.BOTTOM, 0, 0);

        // A new listener is set on every show, but it reads selectType only when a time is picked,
        // so the field that opened the popup gets the value.
        selectTime.setOnGetTimeListener(new SelectTime.getTimeListener() {
            @Override
            public void selectTime(String time) {
                if (selectType == SELECT_START_TIME) {
                    tvStartTime.setText(time);
                } else if (selectType == SELECT_RETURN_TIME) {
                    tvReturnTime.setText(time);
                }
            }
        });
    }


    @OnClick(R.id.tv_submit_line)
    public void onSubmitLine(View view) {
        // Checks the fields in order and shows a toast for the first empty one only.
        if ("".equals(tvStart.getText().toString())) {
            ToastUtils.show(getActivity(), "请选择起起点");
        } else if ("".equals(tvEnd.getText().toString())) {
            ToastUtils.show(getActivity(), "请选择终点");
        } else if ("".equals(tvStartTime.getText().toString())) {
            ToastUtils.show(getActivity(), "请选择出发时间");
        } else if ("".equals(tvReturnTime.getText().toString())) {
            ToastUtils.show(getActivity(), "请选择返程时间");
        } else {
            // Disabling the button blocks repeat submits until a callback turns it back on.
            tvSubmitLine.setEnabled(false);
            customMadePresenter.customLine(tvStart.getText().toString(), tvEnd.getText().toString(), tvStartTime.getText().toString(), tvReturnTime.getText().toString());
        }
    }


    @Override
    public void onCustomLineSucceed() {
        ToastUtils.show(getActivity(), "定制成功！");
        // Clearing the texts means the next submit fails the empty checks until new values are
        // picked.
        tvStart.setText("");
        tvEnd.setText("");
        tvStartTime.setText("");
        tvReturnTime.setText("");
        tvSubmitLine.setEnabled(true);
    }

    @Override
    public void onCUstomLineFailure(int errCode, String errMsg) {
        ToastUtils.show(getActivity(), errMsg);
        // Only the button is turned back on, so the user can resubmit without entering the fields
        // again.
        tvSubmitLine.setEnabled(true);
    }
}
