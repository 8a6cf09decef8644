/*
 * Creates an order and fetches what the chosen payment platform needs to start payment. A loading
 * dialog is shown before the request, and the reply is read according to platFrom. The
 * PLAT_ZHIFUBAO branch passes on the request string and the order's platform number; the
 * PLAT_WEIXIN branch passes the six fields from "wx_data". Every outcome reported through
 * onFailure hides the dialog first.
 */
package com.evvivio.bus.bus.present;

import android.util.Log;

import com.evvivio.bus.bus.IPayOrderView;
import com.evvivio.bus.bus.PayOrderAvt;
import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付订单
 * 
 */
public class PayOrderPresenter {

	private IPayOrderView payOrderView;

	public PayOrderPresenter(IPayOrderView payOrderView) {
		this.payOrderView = payOrderView;
	}

	/**
	 * 生成订单并获取支付相关信息 platFrom 获取支付宝必要信息时传1，微信2
	 * 
	 * @param lineData
	 * @param couponData
	 * @param platFrom
	 */
	public void addOrder(String lineData, String couponData, final int platFrom) {

		// Built on each call so the callback sees this call's platFrom.
		BasicHttpListener addOrderListener = new BasicHttpListener() {

			@Override
			public void onSuccess(JSONObject result) {
				payOrderView.hideLoadingDialog();
				Log.d("PayOrderPresenter", "result="+result);
				try {
					// A platFrom that matches neither constant hides the dialog and reports
					// nothing to the view.
					if (platFrom == PayOrderAvt.PLAT_ZHIFUBAO) {
						// 支付宝
						String alipayString = result
								.getString("alipay_request_string");

						// platform comes from the nested "order_data" object, not the top level.
						int platform = result.getJSONObject("order_data").getInt(
								"platform");

						payOrderView.hideLoadingDialog();

						payOrderView.onGetZhiFuBaoSucceed(platform, alipayString);

					} else if (platFrom == PayOrderAvt.PLAT_WEIXIN) {
						// 微信
						JSONObject weiXinObject = result.getJSONObject("wx_data");

						String sign = weiXinObject.getString("sign");
						String packageValue = weiXinObject.getString("package");
						// timestamp is read as a long; the other five fields are strings.
						long timestamp = weiXinObject.getLong("timestamp");
						String partnerId = weiXinObject.getString("partnerid");
						String nonceStr = weiXinObject.getString("noncestr");

						String prepayid = weiXinObject.getString("prepayid");

						payOrderView.onGetWeiXinSucceed(sign, packageValue,
								timestamp, partnerId, nonceStr, prepayid);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A missing or mistyped field fails the order, so the pay buttons come back.
					onFailure(HttpCode.UNKOWN_EXCEPTION, e.getMessage());
				}
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				payOrderView.hideLoadingDialog();

				String errStr = HttpCode.getCodeResString(errCode);
				payOrderView.onAddOrderFailure(errCode, errStr);
			}
		};

		// Shown here and hidden in every callback branch, including the parse-error path that goes
		// through onFailure.
		payOrderView.showLoadingDialog();

		Server.addOrder(addOrderListener, lineData, couponData, platFrom, 0);
	}
}
