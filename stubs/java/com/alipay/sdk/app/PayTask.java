// Stand-in for the Alipay SDK's PayTask (no Alipay here: every payment is answered unpaid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers as Alipay does when the user cancels (status 6001). */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
