/*
 * Submits a custom line request with start and end places and start and return times. A loading
 * dialog stays up until the single shared listener answers. Success gives the view only a signal,
 * while failure passes the code and its resource string instead of the server's message.
 */
package com.evvivio.bus.bus.present;

import com.evvivio.bus.bus.ICustomMadeView;
import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;

import org.json.JSONObject;

/**
 * 定制线路
 * 
 */
public class CustomMadePresenter {

	private ICustomMadeView customMadeView;

	public CustomMadePresenter(ICustomMadeView customMadeView) {
		this.customMadeView = customMadeView;
	}

	/**
	 * 定制线路
	 * 
	 * @param startLocation
	 * @param endLocation
	 * @param startTime
	 * @param retutnTime
	 */
	public void customLine(String startLocation, String endLocation,
			String startTime, String retutnTime) {

		customMadeView.showLoadingDialog();
		Server.customLine(customLineListener, startLocation, endLocation,
				startTime, retutnTime);
	}

	private BasicHttpListener customLineListener = new BasicHttpListener() {

		@Override
		public void onSuccess(JSONObject result) {
			customMadeView.hideLoadingDialog();

			// The response body is not read; success alone is reported.
			customMadeView.onCustomLineSucceed();
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			customMadeView.hideLoadingDialog();

			String errStr = HttpCode.getCodeResString(errCode);
			customMadeView.onCUstomLineFailure(errCode, errStr);

		}
	};
}
