package com.evvivio.bus.bus;

/**
 * WeChat success passes the signed prepay fields, Alipay success the total and order number; both
 * share one order-failure callback.
 */
public interface IPayOrderView {
	
	void showLoadingDialog();
	
	void hideLoadingDialog();
	/**
	 * 获取微信支付成功
	 * @param appid
	 * @param noncestr
	 * @param timestamp
	 * @param partnerid
	 * @param prepayid
	 * @param sign
	 */
	void onGetWeiXinSucceed(String appid, String noncestr, long timestamp, String partnerid, String prepayid, String sign);
	/**
	 * 支付宝支付
	 * @param total
	 * @param orderNbr
	 */
	void onGetZhiFuBaoSucceed(int total, String orderNbr);
	/**
	 * 生成订单失败
	 * @param errCode
	 * @param errMsg
	 */
	void onAddOrderFailure(int errCode, String errMsg);

}
