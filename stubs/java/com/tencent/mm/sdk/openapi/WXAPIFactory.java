// Stand-in for the WeChat SDK's WXAPIFactory (no WeChat here: requests are kept, payments answered unpaid).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final int ERR_USER_CANCEL = -2;

    private static BaseReq lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    /** The last request any IWXAPI sent, or null. */
    public static synchronized BaseReq lastRequest() {
        return lastRequest;
    }

    private static synchronized void keep(BaseReq req) {
        lastRequest = req;
    }

    private static class StandInApi implements IWXAPI {

        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        /**
         * Keeps the request and reports it sent. A payment is answered as cancelled by the user,
         * the way WeChat answers an app: by starting its <package>.wxapi.WXPayEntryActivity, if
         * the app has one.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            keep(req);
            if (req instanceof PayReq) {
                String pkg = context.getPackageName();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
                intent.putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
                intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                    context.startActivity(intent);
                }
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }
    }
}
