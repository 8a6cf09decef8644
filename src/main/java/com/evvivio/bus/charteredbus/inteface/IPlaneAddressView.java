/*
 * Result callbacks for the plane address lookup; PlaneFragment stores a successful list and
 * ignores failures.
 */
package com.evvivio.bus.charteredbus.inteface;

import com.evvivio.bus.charteredbus.model.PlaneAddressEntity;

import java.util.List;

public interface IPlaneAddressView extends IBaseView {
	public void onGetPlaneAddressSucceed(List<PlaneAddressEntity> plane_address);
	public void onGetPlaneAddressFailure(int errCode, String errMsg);
}
