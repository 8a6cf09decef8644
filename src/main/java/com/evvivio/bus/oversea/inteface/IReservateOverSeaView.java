/*
 * Callbacks for a reservation submit: either the status read from the response, or an error code
 * and its message.
 */
package com.evvivio.bus.oversea.inteface;

import com.evvivio.bus.charteredbus.inteface.IBaseView;

public interface IReservateOverSeaView extends IBaseView{
	
	public void onGetReservateOverSeaSucceed(int status);
	public void onGetReservateOverSeaFailure(int errCode, String errModel);

}
