/*
 * Loads the list of overseas cities and reports it to an IOverSeaView. getOverSea starts the
 * Server request with the listener below, which passes the view either the parsed list or an error
 * message derived from the code. No loading dialog is shown or hidden here.
 */
package com.evvivio.bus.oversea.present;

import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.DataParse;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;
import com.evvivio.bus.oversea.inteface.IOverSeaView;
import com.evvivio.bus.oversea.model.OverSeaEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取海外城市列表
 *
 */
public class OverSeaPresenter {
	
	private IOverSeaView overSeaView;
	
	public OverSeaPresenter(IOverSeaView overSeaView){
		this.overSeaView = overSeaView;
	}
	
	public void getOverSea(){
		// Each call starts a new request, and the result arrives through the listener rather than
		// as a return value.
		Server.getOverSea(getOverSeaListener);
	}
	
	private BasicHttpListener getOverSeaListener = new BasicHttpListener(){

		@Override
		public void onSuccess(JSONObject result) {
			List<OverSeaEntity> OverSeaList = DataParse.parseArrayJson(OverSeaEntity.class, result, "list");
			overSeaView.onGetOverSeaSucceed(OverSeaList);
		}

		@Override
		public void onFailure(int errCode, String errMsg ) {
			String errModel = HttpCode.getCodeResString(errCode);
			overSeaView.onGetOverSeaFailure(errCode, errModel);
		}
		
	};

}
