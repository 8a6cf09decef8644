/*
 * Result callbacks for the charter payment flow: a quoted price with its bus count, failures for
 * pricing and order creation, and the parameters returned for each of the two payment methods.
 */
package com.evvivio.bus.charteredbus.inteface;

public interface IPayBusView extends IBaseView {
	public void onGetBaochePriceSucceed(int price,int nums);
	public void onGetBaochePriceFailure(int errCode, String errMsg) ;
	public void onAddOrderFailure(int errCode, String errMsg);
	public void onGetZhiFuBaoSucceed(int platform,String alipay);
	public void onGetWeiXinSucceed(String sign, String packag,long timestamp, String partnerId, String noncestr, String prepayId);
}
