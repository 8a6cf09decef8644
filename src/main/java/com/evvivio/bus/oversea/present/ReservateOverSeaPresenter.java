/*
 * Submits an overseas bus reservation and reports the server's answer to an IReservateOverSeaView.
 * reservateOverSea shows the loading dialog and sends the entity through Server. The listener
 * hides the dialog first, then calls either the success callback with the response's status or the
 * failure callback with a message looked up from the error code.
 */
package com.evvivio.bus.oversea.present;

import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;
import com.evvivio.bus.oversea.inteface.IReservateOverSeaView;
import com.evvivio.bus.oversea.model.ReservateOverSeaEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预订提交
 * 
 *
 */
public class ReservateOverSeaPresenter {
	
	private IReservateOverSeaView reservateOverSeaView;
	
	public ReservateOverSeaPresenter(IReservateOverSeaView reservateOverSeaView){
		this.reservateOverSeaView = reservateOverSeaView;
	}
	
	public void reservateOverSea(ReservateOverSeaEntity reservateOverSeaEntity){
		reservateOverSeaView.showLoadingDialog();
		Server.reservateOverSea(getReservateOverSeaListener, reservateOverSeaEntity);
	}
	
	private BasicHttpListener getReservateOverSeaListener = new BasicHttpListener(){

		@Override
		public void onSuccess(JSONObject result) {
			
			try {
				reservateOverSeaView.hideLoadingDialog();
				
				// If the response has no integer "status", getInt throws. The trace is then
				// printed and neither view callback runs, though the dialog is already hidden.
				reservateOverSeaView.onGetReservateOverSeaSucceed(result.getInt("status"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int errCode, String errMsg ) {
			reservateOverSeaView.hideLoadingDialog();
			
			String errModel = HttpCode.getCodeResString(errCode);
			reservateOverSeaView.onGetReservateOverSeaFailure(errCode, errModel);
		}
		
	};

}
