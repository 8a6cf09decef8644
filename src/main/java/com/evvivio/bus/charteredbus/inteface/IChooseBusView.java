/*
 * Result callbacks for loading bus options: a list on success, or an error code and message on
 * failure.
 */
package com.evvivio.bus.charteredbus.inteface;

import com.evvivio.bus.charteredbus.model.ChooseBusEntity;

import java.util.List;

public interface IChooseBusView extends IBaseView {
	public void onGetChooseBusSucceed(List<ChooseBusEntity> chooseBusList) ;
	public void onGetChooseBusFailure(int errCode, String errMsg) ;
}
