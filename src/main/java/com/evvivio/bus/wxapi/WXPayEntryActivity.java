package com.evvivio.bus.wxapi;

import android.os.Bundle;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.GlobalValue;
import com.evvivio.bus.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.simple.eventbus.EventBus;

/**
 * WeChat starts this screen with the answer to a payment the pay screens sent. It passes the
 * answer on as the Alipay path does: errCode 0 posts "completeOrder", anything else
 * "cancelOrder". Then it closes.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		showTopTitle(R.string.str_zhifu);
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		if (!iwxapi.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				GlobalValue.setGotoOrder(true);
				EventBus.getDefault().post("订单支付完成", "completeOrder");
			} else {
				EventBus.getDefault().post("订单支付失败", "cancelOrder");
			}
		}
		finish();
	}
}
