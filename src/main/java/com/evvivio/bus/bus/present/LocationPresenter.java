/*
 * Resolves the city for a coordinate and loads the home page data for a city. A located city's id
 * and name are written into the saved UserAccount before the view hears of it. The main-info reply
 * fills ContactApplication statics, namely the photo domain and three banner pictures, which other
 * screens such as ScheduleFragment read. The view then gets the city list and the announcement
 * pictures. Every photo path is made absolute by prefixing the "domain" value.
 */
package com.evvivio.bus.bus.present;

import android.util.Log;

import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.UserAccount;
import com.evvivio.bus.bus.entities.CityEntity;
import com.evvivio.bus.bus.entities.PictureEntity;
import com.evvivio.bus.main.IMainView;
import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.DataParse;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页定位
 * 
 */
public class LocationPresenter {

	private IMainView mainView;

	public LocationPresenter(IMainView mainView) {
		this.mainView = mainView;
	}

	/**
	 * 获取当前城市定位
	 * 
	 * @param lat
	 * @param lng
	 */
	public void getMyLocation(double lat, double lng) {
		Server.getMyLocation(getMyLocationListener, lat, lng);
	}

	/**
	 * 根据定位获取首页各种信息，如地区列表、图片等
	 * 
	 * @param cityId
	 */
	public void getMainInfo(String cityId) {
		Server.getMainInfo(getMainInfoListener, cityId);
	}

	private BasicHttpListener getMyLocationListener = new BasicHttpListener() {

		@Override
		public void onSuccess(JSONObject result) {
			try {
				String cityCode = result.getString("city_id");
				String cityName = result.getString("city_name");

				// The stored account is loaded, changed and saved back, and the view is told only
				// after the save.
				UserAccount account = MSPreferenceManager.loadUserAccount();
				account.setAreaCode(cityCode);
				account.setAreaName(cityName);

				MSPreferenceManager.saveUserAccount(account);

				mainView.onGetLocationSucceed(cityCode);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			String errStr = HttpCode.getCodeResString(errCode);
			mainView.onGetLocationFailure(errCode, errStr);
		}
	};

	private BasicHttpListener getMainInfoListener = new BasicHttpListener() {

		@Override
		public void onSuccess(JSONObject result) {
			Log.d("emo", "result=" + result);
			try {
				String photoDomain = result.getString("domain");
				// basePhoto is assigned first, so it stays set even if a later field is missing.
				ContactApplication.basePhoto = photoDomain;

				List<CityEntity> cityList = DataParse.parseArrayJson(
						CityEntity.class, result, "citys");

				List<PictureEntity> pictureList = DataParse.parseArrayJson(
						PictureEntity.class, result, "announcements");
				// A missing or unreadable "announcements" array gives no banner pictures.
				if (pictureList == null) pictureList = new ArrayList<PictureEntity>();

				// "banner" must hold "banche", "baoche" and "srdz" objects, and each becomes its
				// own static.
				JSONObject pictuerObject = result.getJSONObject("banner");
				ContactApplication.banchePicture = DataParse.parseObjectJson(
						PictureEntity.class, pictuerObject, "banche");
				ContactApplication.baochePicture = DataParse.parseObjectJson(
						PictureEntity.class, pictuerObject, "baoche");
				ContactApplication.srdzPicture = DataParse.parseObjectJson(
						PictureEntity.class, pictuerObject, "srdz");

				// Prefixing joins the strings directly: domain D and photo p.png give Dp.png, so
				// the domain has to carry any separator the path needs.
				ContactApplication.banchePicture.setPhoto(photoDomain
						+ ContactApplication.banchePicture.getPhoto());
				ContactApplication.baochePicture.setPhoto(photoDomain
						+ ContactApplication.baochePicture.getPhoto());
				ContactApplication.srdzPicture.setPhoto(photoDomain
						+ ContactApplication.srdzPicture.getPhoto());

				for (PictureEntity pictureEntity : pictureList) {
					pictureEntity.setPhoto(photoDomain
							+ pictureEntity.getPhoto());
				}

				mainView.onGetMainInfoSucceed(cityList, pictureList);

			} catch (JSONException e) {
				// On a parse error, statics assigned before the failing field keep their new
				// values, and onGetMainInfoSucceed is not called.
				e.printStackTrace();
			}
		}

		// On failure the view gets no callback and the statics keep their earlier values.
		@Override
		public void onFailure(int errCode, String errMsg) {

		}
	};
}
