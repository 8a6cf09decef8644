/*
 * Loads the user's collected lines page by page and removes lines from that collection, reporting
 * to IMineLineView. Listing uses one shared listener field. Each removal builds its own listener,
 * so the result names the line it concerns.
 */
package com.evvivio.bus.bus.present;

import com.evvivio.bus.bus.IMineLineView;
import com.evvivio.bus.bus.entities.BusLineEntity;
import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.DataParse;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的线路
 * 
 */
public class MineLinePresenter {

	private IMineLineView mineLineView;

	public MineLinePresenter(IMineLineView mineLineView) {
		this.mineLineView = mineLineView;
	}

	/**
	 * 
	 * @Title: getMineLine
	 * @Description: 加载我的线路列表
	 * @param offset
	 * @return void
	 */
	public void getMineLine(int offset) {
		// offset goes to the server unchanged as the paging position.
		Server.getCollectedLine(getMineLineListener, offset);
	}

	/**
	 * 移除路线
	 * 
	 * @param lineId
	 */
	public void removeLine(final long lineId) {

		// Capturing lineId here lets onRemoveLineSucceed say which row to drop, even when several
		// removals are in flight.
		BasicHttpListener removeLineListener = new BasicHttpListener() {

			@Override
			public void onSuccess(JSONObject result) {
				mineLineView.onRemoveLineSucceed(lineId);
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				String errStr = HttpCode.getCodeResString(errCode);
				mineLineView.onRemoveLineFailure(errCode, errStr);
			}
		};

		Server.removeCollectionLine(removeLineListener, lineId);
	}

	private BasicHttpListener getMineLineListener = new BasicHttpListener() {

		@Override
		public void onSuccess(JSONObject result) {

			List<BusLineEntity> busLineList = DataParse.parseArrayJson(
					BusLineEntity.class, result, "list");

			// A missing or unreadable "list" array becomes an empty list, so this path hands the
			// view a non-null list.
			if (busLineList == null) {
				busLineList = new ArrayList<BusLineEntity>();
			}

			mineLineView.onGetMineLineSucceed(busLineList);
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			String errStr = HttpCode.getCodeResString(errCode);
			mineLineView.onGetMineLineFailure(errCode, errStr);
		}
	};

}
