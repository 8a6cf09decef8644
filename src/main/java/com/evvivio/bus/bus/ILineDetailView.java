package com.evvivio.bus.bus;

import com.evvivio.bus.bus.entities.LineDetailEntity;

import java.util.List;

/**
 * Callbacks for the line detail screen: loading the stop list, collected flag and city id, and
 * following or unfollowing the line, each reporting success or an error code and message.
 */
public interface ILineDetailView {
	
	void showLoadingDialog();
	
	void hideLoadingDialog();
	/**
	 * 获取线路详情成功
	 * @param entityList
	 * @param isCollected
	 * @param cityId
	 */
	void onGetDetailSucceed(List<LineDetailEntity> entityList, boolean isCollected, String cityId);
	/**
	 * 获取失败
	 * @param errCode
	 * @param errMsg
	 */
	void onGetDetailFailure(int errCode, String errMsg);
	/**
	 * 关注成功
	 */
	void onAddLineSucceed();
	/**
	 * 添加失败
	 * @param errCode
	 * @param errMsg
	 */
	void onAddLineFailure(int errCode, String errMsg);
	/**
	 * 取消关注成功
	 */
	void onRemoveLineSucceed();
	/**
	 * 取消关注失败
	 * @param errCode
	 * @param errMsg
	 */
	void onRemoveLineFailure(int errCode, String errMsg);
	

}
