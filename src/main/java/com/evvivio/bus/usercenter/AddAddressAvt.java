/*
 * A form for creating a named address. Tapping the address field opens LocationSelectActivity with
 * request code 1, and its result fills in the place name and coordinates. Saving checks that both
 * a name and a place are present. It then packs them into a MyAddressEntity, returns it with
 * RESULT_OK and finishes, so the caller can read it from the result intent.
 */
package com.evvivio.bus.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.evvivio.bus.common.LocationSelectActivity;
import com.evvivio.bus.usercenter.model.MyAddressEntity;
import com.evvivio.bus.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AddAddressAvt extends BaseActivity {
    @ViewInject(R.id.tv_name)
    private EditText tv_name;

    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    /**
     * All three stay null until a location result arrives. They are always set together, and the
     * coordinates are kept as text.
     */
    String start_location_name;
    String start_location_lat;
    String start_location_lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_address);
        // Must follow setContentView so the @ViewInject fields and the @OnClick handler can find
        // their views.
        ViewUtils.inject(this);
        initTop();
    }

    /**
     * 初始化顶部项
     */
    private void initTop() {
        showTopLeftBtn( 0, 0);
        showTopTitle(R.string.addAddress2);
        // The save button in the top bar is the only path to save().
        showTopRightBtn(R.string.save, 0, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                save();
            }
        });
    }

    /**
     * 选择地址
     */
    @OnClick(
            R.id.tv_address
    )
    public void start(View view) {
        Intent locationselect = new Intent(AddAddressAvt.this, LocationSelectActivity.class);
        // Sends back the current selection. Before any selection the name is null and both
        // coordinates are 0.0.
        locationselect.putExtra("name", start_location_name);
        locationselect.putExtra("lat", start_location_lat == null ? 0d : Double.parseDouble(start_location_lat));
        locationselect.putExtra("lng", start_location_lon == null ? 0d : Double.parseDouble(start_location_lon));
        startActivityForResult(locationselect, 1);
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        // Without data there is nothing to read, so the fields keep their earlier values.
        if (data == null)
            return;
        switch (requestCode) {
            case 1:
                start_location_name = data.getExtras().getString("name");
                // A missing double reads as 0.0, and String.valueOf always yields parseable text,
                // such as 31.2 becoming "31.2".
                start_location_lat = String.valueOf(data.getExtras().getDouble("lat"));
                start_location_lon = String.valueOf(data.getExtras().getDouble("lng"));
                tv_address.setText(start_location_name);
                break;
            default:
                break;
        }
    }

    public void save() {
        // Checks the name first, then the place. The first failure shows a toast and keeps the
        // screen open.
        if (TextUtils.isEmpty(tv_name.getText().toString().trim())) {
            ToastUtils.show(this, "名称不能为空");
        } else if (start_location_name == null || start_location_name.isEmpty()) {
            ToastUtils.show(this, "地址不能为空");
        } else {
            Intent data = new Intent();
            MyAddressEntity myAddressEntity = new MyAddressEntity();
            myAddressEntity.setName(tv_name.getText().toString().trim());
            myAddressEntity.setAddress(start_location_name);
            // Cannot be null here, because a non-empty start_location_name means onActivityResult
            // also set both coordinates.
            myAddressEntity.setLatitude(Double.parseDouble(start_location_lat));
            myAddressEntity.setLongitude(Double.parseDouble(start_location_lon));
            // Read back elsewhere with getSerializable under this same key.
            data.putExtra("MyAddressEntity", myAddressEntity);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
