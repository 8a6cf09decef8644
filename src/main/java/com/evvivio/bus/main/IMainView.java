/*
 * Callbacks for a view: first the location lookup result, then the city and picture lists, each
 * with a code-and-message failure.
 */
package com.evvivio.bus.main;

import com.evvivio.bus.bus.entities.CityEntity;
import com.evvivio.bus.bus.entities.PictureEntity;

import java.util.List;

public interface IMainView {
	void onGetLocationSucceed(String cityId);

	void onGetLocationFailure(int code, String msg);

	void onGetMainInfoSucceed(List<CityEntity> cityList,  List<PictureEntity> pictures);

	void onGetMainInfoFailure(int code, String msg);
}
