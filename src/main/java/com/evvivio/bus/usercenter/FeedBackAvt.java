/*
 * A feedback form with a required content field and an optional phone number. A phone number, when
 * given, must pass MobileUtils.isPhoneNumValid. Valid input goes to Server.submitContact.
 * contanctListener handles the reply: it toasts and closes on status 0, and on failure it shows a
 * message mapped from the error code.
 */
package com.evvivio.bus.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;
import com.evvivio.bus.utils.MobileUtils;
import com.evvivio.bus.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

//联系我们
public class FeedBackAvt extends BaseActivity {
    @ViewInject(R.id.et_contanct)
    EditText et_contanct;
    @ViewInject(R.id.et_phone)
    EditText et_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        ViewUtils.inject(this);
        showTopLeftBtn(0, 0);
        showTopTitle(R.string.contactus);
    }

    @OnClick(R.id.btn_submit)
    public void submit(View v) {
        String conteanct = et_contanct.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        // The phone is checked before the content. An empty phone skips validation, while a
        // non-empty invalid one stops the submit.
        if (!TextUtils.isEmpty(phone) && !MobileUtils.isPhoneNumValid(phone)) {
            ToastUtils.show(FeedBackAvt.this, "电话号码格式错误");
        } else if (TextUtils.isEmpty(conteanct)) {
            ToastUtils.show(FeedBackAvt.this, "反馈内容不能为空");
        } else {
            Server.submitContact(contanctListener, conteanct,
                    phone);
        }

    }

    /**
     * Created with the activity, so it is ready before any submit can happen.
     */
    private BasicHttpListener contanctListener = new BasicHttpListener() {
        public void onSuccess(JSONObject result) {
            try {
                // Any non-zero status leaves the screen open without a message. A reply with no
                // status field only logs the exception.
                if (result.getInt("status") == 0) {
                    ToastUtils.show(FeedBackAvt.this, "反馈成功");
                    FeedBackAvt.this.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void onFailure(int errCode, String errMsg) {
            // Maps the numeric error code to a display string before showing it.
            String codeResString = HttpCode.getCodeResString(errCode);
            ToastUtils.show(FeedBackAvt.this, codeResString);
        }
    };
}
