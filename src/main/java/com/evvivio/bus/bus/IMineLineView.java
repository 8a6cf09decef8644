/*
 * Callbacks for fetching followed lines or an error, and for removing one line, whose success
 * carries that line's id.
 */
package com.evvivio.bus.bus;

import com.evvivio.bus.bus.entities.BusLineEntity;

import java.util.List;

/**
 * 
 * 我关注过的线路显示结果
 */
public interface IMineLineView {
	
	void onGetMineLineSucceed(List<BusLineEntity> busLineEntities);
	
	void onGetMineLineFailure(int errCode, String errMsg);
	
	void onRemoveLineSucceed(long lineId);
	
	void onRemoveLineFailure(int errCode, String errMsg);

}
