/*
 * Fetches coupons for a type and a price and hands the parsed list to ICouponView. A loading
 * dialog is shown before the request and hidden in both the success and failure callbacks. Errors
 * are reported with the resource string for the code rather than the server's own message.
 */
package com.evvivio.bus.bus.present;

import android.util.Log;

import com.evvivio.bus.bus.ICouponView;
import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.DataParse;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;
import com.evvivio.bus.usercenter.model.MyCouponsEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * 优惠券
 */
public class CouponPresenter {

	private ICouponView couponView;
	
	public CouponPresenter(ICouponView couponView){
		this.couponView = couponView;
	}
	
	public void getCoupon(int type, double price){
		couponView.showLoadingDialog();
		
		Server.getCoupon(getCouponListener, type, price);
	}
	
	private BasicHttpListener getCouponListener = new BasicHttpListener() {

		@Override
		public void onSuccess(JSONObject result) {
			couponView.hideLoadingDialog();
			
			Log.d("CouponPresenter", "result="+result);
			
			// Entries of the result's "list" array become MyCouponsEntity objects, which are
			// passed straight to the view.
			List<MyCouponsEntity> couponList = DataParse.parseArrayJson(MyCouponsEntity.class, result, "list");
			
			couponView.onGetCouponSucceed(couponList);
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			couponView.hideLoadingDialog();
			
			String errStr = HttpCode.getCodeResString(errCode);
			
			couponView.onGetCouponFailure(errCode, errStr);
		}
	};
	
}
