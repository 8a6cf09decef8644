/*
 * Loads the bus offers for one city and reports them to an IOverSeaBusView. getOverSeaBus shows
 * the view's loading dialog, then starts the Server request with the listener below. That listener
 * parses or maps the result, calls the matching view callback, and only then hides the dialog.
 */
package com.evvivio.bus.oversea.present;

import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.DataParse;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;
import com.evvivio.bus.oversea.inteface.IOverSeaBusView;
import com.evvivio.bus.oversea.model.OverSeaBusEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取包车数据
 *
 */
public class OverSeaBusPresenter {
	
	private IOverSeaBusView OverSeaBusView;
	
	public OverSeaBusPresenter(IOverSeaBusView OverSeaBusView){
		this.OverSeaBusView = OverSeaBusView;
	}
	
	public void getOverSeaBus(String city_id){
		OverSeaBusView.showLoadingDialog();
		Server.getOverSeaBus(getOverSeaBusListener, city_id);
	}
	
	private BasicHttpListener getOverSeaBusListener = new BasicHttpListener(){

		@Override
		public void onSuccess(JSONObject result) {
			List<OverSeaBusEntity> OverSeaBusList = DataParse.parseArrayJson(OverSeaBusEntity.class, result, "list");
			OverSeaBusView.onGetOverSeaBusSucceed(OverSeaBusList);
			OverSeaBusView.hideLoadingDialog();
		}

		@Override
		public void onFailure(int errCode, String errMsg ) {
			// The view gets a message looked up from the error code; the listener's errMsg is not
			// passed on.
			String errModel = HttpCode.getCodeResString(errCode);
			OverSeaBusView.onGetOverSeaBusFailure(errCode, errModel);
			OverSeaBusView.hideLoadingDialog();
		}
		
	};

}
