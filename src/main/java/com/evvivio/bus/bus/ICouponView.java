/*
 * Callbacks for loading coupons: toggle a loading dialog, then deliver the coupon list or an
 * error.
 */
package com.evvivio.bus.bus;

import com.evvivio.bus.usercenter.model.MyCouponsEntity;

import java.util.List;

public interface ICouponView {
	
	void showLoadingDialog();
	
	void hideLoadingDialog();
	
	void onGetCouponSucceed(List<MyCouponsEntity> myCouponsEntities);
	
	void onGetCouponFailure(int errCode, String errMsg);

}
