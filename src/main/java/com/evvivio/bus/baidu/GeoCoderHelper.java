/*
 * Wraps a Baidu GeoCoder for forward and reverse geocoding. The two search overloads start a
 * request, and the SDK reports results to the listener field registered in the constructor. That
 * listener passes a null or errored result to GeoListener.onFailure and passes any other result to
 * the matching success callback. If no GeoListener is set, results are dropped. destory releases
 * the GeoCoder.
 */
package com.evvivio.bus.baidu;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class GeoCoderHelper {
	private GeoCoder geoCoder;

	private GeoListener geoListener;

	/**
	 * Both callbacks use one rule: a null result or any error code other than NO_ERROR counts as a
	 * failure, and the result itself is not passed on.
	 */
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				if (geoListener != null) {
					geoListener.onFailure();
				}
				return;
			}
			if (geoListener != null) {
				geoListener.onGetGeoCodeResult(result);
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				if (geoListener != null) {
					geoListener.onFailure();
				}
				return;
			}
			if (geoListener != null) {
				geoListener.onGetReverseGeoCodeResult(result);
			}
		}
	};

	public GeoCoderHelper() {
		geoCoder = GeoCoder.newInstance(); // 初始化搜索模块，注册事件监听
		// Registration happens once here, so any GeoListener set later still gets results from
		// searches made after it is set.
		geoCoder.setOnGetGeoCodeResultListener(listener);
	}

	/**
	 * 正向地理编码
	 * 
	 * @param option
	 */
	public void search(GeoCodeOption option) {
		// Results arrive later through the listener, not as a return value.
		geoCoder.geocode(option);
	}

	/**
	 * 逆向地理编码
	 * 
	 * @param option
	 */
	public void search(ReverseGeoCodeOption option) {
		geoCoder.reverseGeoCode(option);
	}

	/**
	 * 退出
	 */
	public void destory() {
		// Releases the GeoCoder created in the constructor.
		geoCoder.destroy();
	}

	public interface GeoListener {
		void onGetGeoCodeResult(GeoCodeResult result);

		void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);

		void onFailure();
	}

	/**
	 * 回调
	 * 
	 * @param geoListener
	 */
	public void setGeoListener(GeoListener geoListener) {
		this.geoListener = geoListener;
	}
}
