package com.evvivio.bus.bus;

/**
 * WeChat success passes the signed prepay fields, Alipay success the platform and the request
 * string; both share one order-failure callback.
 */
public interface IPayOrderView {
	
	void showLoadingDialog();
	
	void hideLoadingDialog();
	/**
	 * 获取微信支付成功
	 * @param sign
	 * @param packageValue
	 * @param timestamp
	 * @param partnerId
	 * @param nonceStr
	 * @param prepayId
	 */
	void onGetWeiXinSucceed(String sign, String packageValue, long timestamp, String partnerId, String nonceStr, String prepayId);
	/**
	 * 支付宝支付
	 * @param platform
	 * @param alipay
	 */
	void onGetZhiFuBaoSucceed(int platform, String alipay);
	/**
	 * 生成订单失败
	 * @param errCode
	 * @param errMsg
	 */
	void onAddOrderFailure(int errCode, String errMsg);

}
