/*
 * Callbacks for a screen that loads overseas cities: either the parsed city list, or an error code
 * with its derived message.
 */
package com.evvivio.bus.oversea.inteface;

import com.evvivio.bus.charteredbus.inteface.IBaseView;
import com.evvivio.bus.oversea.model.OverSeaEntity;

import java.util.List;

public interface IOverSeaView extends IBaseView{
	
	public void onGetOverSeaSucceed(List<OverSeaEntity> overseas);
	public void onGetOverSeaFailure(int errCode, String errModel);

}
