/*
 * Fills rows from the md_main_schedule_item layout with each BusLineEntity's start and end
 * station, start time, runtime and price. Each row is bound to the entity at its list index. Row
 * views are reused through a ViewHandle kept as the view's tag, so inflation and injection happen
 * only for new rows.
 */
package com.evvivio.bus.bus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivio.bus.R;
import com.evvivio.bus.bus.entities.BusLineEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MineLineAdapter extends BaseAdapter {
	private Context context;
	private List<BusLineEntity> busLineList;

	public MineLineAdapter(Context context, List<BusLineEntity> lineList) {
		this.context = context;
		this.busLineList = lineList;
	}

	@Override
	public int getCount() {
		return busLineList.size();
	}

	@Override
	public BusLineEntity getItem(int pos) {
		return busLineList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is the row position itself, not an id from the entity.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Only new rows are inflated and injected. Recycled rows carry their ViewHandle in the tag
		// and are simply rebound.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.md_main_schedule_item, null);
			ViewHandle viewHandle = new ViewHandle();
			ViewUtils.inject(viewHandle, convertView);
			convertView.setTag(viewHandle);
		}
		ViewHandle viewHandle = (ViewHandle) convertView.getTag();
		viewHandle.initViewData(pos);
		return convertView;
	}

	private class ViewHandle {
		@ViewInject(R.id.tv_from)
		TextView tvFrom;
		@ViewInject(R.id.tv_destination)
		TextView tvDestination;
		@ViewInject(R.id.tv_time)
		TextView tvTime;
		@ViewInject(R.id.tv_duration)
		TextView tvDuration;
		@ViewInject(R.id.tv_money)
		TextView tvMoney;
		@ViewInject(R.id.tv_can_buy)
		TextView tvCanBuy;
		@ViewInject(R.id.tv_usual_use)
		TextView tvUsualUse;
		private BusLineEntity entity;

		public void initViewData(int pos) {
			entity = getItem(pos);
			tvFrom.setText(entity.getStart_station());
			tvDestination.setText(entity.getEnd_station());
			tvTime.setText(entity.getStart_time());
			// Concatenating with "" turns the runtime and the price into text for display.
			tvDuration.setText(entity.getRuntime()+"");
			tvMoney.setText(entity.getPrice()+"");
			
		}
	}

}
