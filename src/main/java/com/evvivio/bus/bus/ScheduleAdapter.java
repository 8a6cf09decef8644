/*
 * Turns a list of bus line entries into schedule rows: start time, travel minutes, price, stations
 * and a "frequently used" badge. getView inflates a row only when none is recycled, injects its
 * views into a ViewHandle once and keeps it in the row's tag; each later call just refills that
 * holder for the new position. The list is held by reference, so changes the caller makes appear
 * after notifyDataSetChanged.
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

/**
 * 班期表适配器
 * 
 */
public class ScheduleAdapter extends BaseAdapter {

	private Context context;
	private List<BusLineEntity> busLineList;

	public ScheduleAdapter(Context context, List<BusLineEntity> busLineList) {
		this.context = context;
		this.busLineList = busLineList;
	}

	@Override
	public int getCount() {
		return busLineList.size();
	}

	@Override
	public BusLineEntity getItem(int position) {
		return busLineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, not any id carried by the entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Injection happens only for newly inflated rows; recycled rows reuse the holder already
		// stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.md_main_schedule_item, null);
			ViewHandle viewHandle = new ViewHandle();
			ViewUtils.inject(viewHandle, convertView);
			convertView.setTag(viewHandle);

		}
		ViewHandle viewHandle = (ViewHandle) convertView.getTag();
		viewHandle.initViewData(position);
		return convertView;
	}

	private class ViewHandle {
		// 是否经常使用
		@ViewInject(R.id.tv_usual_use)
		private TextView tvUsualUse;
		// 出发时间
		@ViewInject(R.id.tv_time)
		private TextView tvTime;
		// 路程用时
		@ViewInject(R.id.tv_duration)
		private TextView tvDuration;
		// 费用
		@ViewInject(R.id.tv_money)
		private TextView tvMoney;
		// 客人是否可以预定
		@ViewInject(R.id.tv_can_buy)
		private TextView tvCanBuy;
		// 出发地起点
		@ViewInject(R.id.tv_from)
		private TextView tvFrom;
		// 目的地
		@ViewInject(R.id.tv_destination)
		private TextView tvDestination;
		// 班车信息
		private BusLineEntity entity;

		/**
		 * 初始化控件
		 * 
		 * @param position
		 */
		public void initViewData(int position) {
			entity = getItem(position);

			// Only frequent values 1 and 0 set the badge; any other value keeps whatever
			// visibility the recycled row last had.
			if (entity.getFrequent() == 1) {
				tvUsualUse.setVisibility(View.VISIBLE);
			} else if (entity.getFrequent() == 0) {
				tvUsualUse.setVisibility(View.GONE);
			}
			
			tvTime.setText(entity.getStart_time());
			tvDuration.setText("预计路程时间" + entity.getRuntime() + "分钟");
			tvMoney.setText("¥" + entity.getPrice());
			// The "can buy" label is shown on every row, whatever the entry holds.
			tvCanBuy.setVisibility(View.VISIBLE);
			tvFrom.setText(entity.getStart_station());
			tvDestination.setText(entity.getEnd_station());
		}

	}
}
