package com.evvivio.bus.bus;

import com.evvivio.bus.bus.entities.BusLineEntity;

import java.util.List;

/**
 * 站点时刻剩余结果回调
 */
public interface IScheduleView {
	/**
	 * 获取周围线路成功
	 * @param busLines
	 */
	void onGetLineSucceed(List<BusLineEntity> busLines);
	/**
	 * 获取周围线路失败
	 * @param errCode
	 * @param errMsg
	 */
	void onGetLineFailure(int errCode, String errMsg);

}
