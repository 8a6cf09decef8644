/*
 * Gets a single position fix through the Baidu LocationClient and passes it on as an
 * AddressEntity. The constructor sets up the client with GPS on, a coordinate type, a 1000 ms scan
 * span and no address or direction data, then registers the inner listener. startSearch starts the
 * client. The first non-null fix is copied into an AddressEntity, sent to ShowLocationListener if
 * one is set, and then the client is stopped.
 */
package com.evvivio.bus.baidu;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

public class LocationUtils {
	private Context mContext;
	private LocationClient locationClient;
	private ShowLocationListener mShowLocationListener;

	public LocationUtils(Context mContext) {
		this.mContext = mContext;
		initLocationClient();
	}

	private void initLocationClient() {
		locationClient = new LocationClient(mContext); // 声明LocationClient类

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setIsNeedAddress(false);
		option.setNeedDeviceDirect(false);

		locationClient.setLocOption(option);

		// The listener is registered before any start, so the first fix after startSearch is not
		// missed.
		locationClient.registerLocationListener(new MyLocationListenner());
	}

	public void startSearch() {
		locationClient.start();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				Log.d("", "LocType = " + location.getLocType());
				AddressEntity addressEntity = new AddressEntity();
				addressEntity.setLatitude(location.getLatitude());
				addressEntity.setLongitude(location.getLongitude());
				addressEntity.setCity(location.getCity());
				addressEntity.setCityCode(location.getCityCode());
				if (mShowLocationListener != null) {
					mShowLocationListener.showLocation(addressEntity);
				}
				// The client is stopped after the first non-null fix, so each startSearch gives at
				// most one delivered location. A null location leaves the client running.
				locationClient.stop();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Keeps latitude and longitude along with a LatLng built from them. The getters substitute
	 * fixed fallback values when the point or the city is missing.
	 */
	public class AddressEntity {
		private double latitude;
		private double longitude;
		private LatLng location;
		private String city;
		private String cityCode;

		@Override
		public String toString() {
			return "AddressEntity [latitude=" + latitude + ", longitude=" + longitude + ", radius=" + ", " + " city="
					+ city + ", cityCode=" + cityCode + "]";
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
			// The point is rebuilt from the current pair on every setter. Setting latitude 30
			// while longitude is still 0 gives (30, 0), and then setting longitude 120 gives (30,
			// 120). The setters must therefore both run before the point is read.
			location = new LatLng(latitude, longitude);
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
			location = new LatLng(latitude, longitude);
		}

		public LatLng getLocation() {
			// location stays null until a setter runs. Until then this returns the fixed fallback
			// coordinates.
			return location == null ? new LatLng(40.081478, 116.419233) : location;
		}

		public String getCity() {
			// A null city is reported as the fixed fallback city name.
			return city == null ? "北京" : city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getCityCode() {
			return cityCode;
		}

		public void setCityCode(String cityCode) {
			this.cityCode = cityCode;
		}
	}

	public interface ShowLocationListener {
		public void showLocation(AddressEntity address);
	}

	/**
	 * 设置显示地址的监听器
	 * 
	 * @param listener
	 */
	public void setmShowLocationListener(ShowLocationListener listener) {
		this.mShowLocationListener = listener;
	}
}
