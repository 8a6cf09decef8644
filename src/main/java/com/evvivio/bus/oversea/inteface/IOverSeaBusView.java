/*
 * Callbacks for a screen that loads bus offers: either the parsed offer list, or an error code
 * with a message derived from it.
 */
package com.evvivio.bus.oversea.inteface;

import com.evvivio.bus.charteredbus.inteface.IBaseView;
import com.evvivio.bus.oversea.model.OverSeaBusEntity;

import java.util.List;

public interface IOverSeaBusView extends IBaseView{
	
	public void onGetOverSeaBusSucceed(List<OverSeaBusEntity> overSeaBusEntitys);
	public void onGetOverSeaBusFailure(int errCode, String errModel);

}
