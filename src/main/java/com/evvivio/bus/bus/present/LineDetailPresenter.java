/*
 * Loads a line's stations and favourite state, and adds the line to or removes it from the user's
 * collection. Each call is paired with its own listener field that reports to ILineDetailView. No
 * loading dialog is shown here, and failures pass the code's resource string rather than the
 * server's message.
 */
package com.evvivio.bus.bus.present;

import com.evvivio.bus.bus.ILineDetailView;
import com.evvivio.bus.bus.entities.LineDetailEntity;
import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.DataParse;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.network.Server;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路详情
 * 
 */
public class LineDetailPresenter {

	private ILineDetailView detailView;

	public LineDetailPresenter(ILineDetailView detailView) {
		this.detailView = detailView;
	}

	/**
	 * 获取线路详情
	 * 
	 * @param lineId
	 */
	public void getLineDetail(int lineId) {
		Server.getLineDetail(lineDetailListener, lineId);
	}

	/**
	 * 添加路线
	 * 
	 * @param lineId
	 */
	public void addLine(int lineId) {
		// Add and remove use separate listeners, so their results reach separate view callbacks;
		// overlapping calls of the same kind share one listener.
		Server.addCollectionLine(addLineListener, lineId);
	}

	/**
	 * 移除路线
	 * 
	 * @param lineId
	 */
	public void removeLine(int lineId) {
		Server.removeCollectionLine(removeLineListener, lineId);
	}

	private BasicHttpListener lineDetailListener = new BasicHttpListener() {

		@Override
		public void onSuccess(JSONObject result) {
			try {
				JSONObject lineObject = result.getJSONObject("line");

				// Only 1 counts as collected; 0 or any other value gives false.
				int hasCollection = lineObject.getInt("is_favorite");

				boolean isCollection = false;

				if (hasCollection == 1) {
					isCollection = true;
				}

				// city_id is read as a string and passed to the view together with the stations.
				String cityId = lineObject.getString("city_id");

				// Stations come from the "stations" array nested inside the "line" object, not
				// from the top level.
				List<LineDetailEntity> detailList = DataParse
						.parseArrayJson(LineDetailEntity.class, lineObject,
								"stations");

				detailView
						.onGetDetailSucceed(detailList, isCollection, cityId);

			} catch (JSONException e) {
				// A missing "line", "is_favorite" or "city_id" ends here, and neither detail
				// callback runs.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			String errStr = HttpCode.getCodeResString(errCode);
			detailView.onGetDetailFailure(errCode, errStr);
		}
	};

	private BasicHttpListener addLineListener = new BasicHttpListener() {

		@Override
		public void onSuccess(JSONObject result) {
			detailView.onAddLineSucceed();
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			String errStr = HttpCode.getCodeResString(errCode);
			detailView.onAddLineFailure(errCode, errStr);
		}
	};

	private BasicHttpListener removeLineListener = new BasicHttpListener() {

		@Override
		public void onSuccess(JSONObject result) {
			detailView.onRemoveLineSucceed();
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			String errStr = HttpCode.getCodeResString(errCode);
			detailView.onRemoveLineFailure(errCode, errStr);
		}
	};

}
