/*
 * Adapts a stop list for a list view: expanded shows every entry, collapsed only the first and
 * last. getCount and getItem both read isOpen, so after setOpen the list must be notified before
 * its rows change. Each row's ViewHandle fills itself through getItem and getCount.
 */
package com.evvivio.bus.bus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivio.bus.R;
import com.evvivio.bus.bus.entities.LineDetailEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class LineDetailAdapter extends BaseAdapter {
	
	private List<LineDetailEntity> lineDetailList;
	
	/**
	 * Rows shown while collapsed; a list of one stop still gives one row.
	 */
	private final int MAX_COUNT = 2;
	
	private boolean isOpen;
	
	private Context context;

	public LineDetailAdapter(Context context, List<LineDetailEntity> list) {
		this.context = context;
		this.lineDetailList = list;
	}

	@Override
	public int getCount() {
		// Collapsed with five stops: min(2, 5) gives two rows.
		return isOpen ? lineDetailList.size() : Math
				.min(MAX_COUNT, lineDetailList.size());
	}

	@Override
	public LineDetailEntity getItem(int position) {
		// Collapsed, position 1 maps to the last stop, so with five stops row 1 shows index 4;
		// position 0 stays index 0.
		return isOpen ? lineDetailList.get(position)
				: position == 1 ? lineDetailList.get(lineDetailList.size() - 1)
						: lineDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and view injection run once per new row; recycled rows reuse the handle stored
		// in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.md_main_line_detail_item, null);
			ViewHandle viewHandle = new ViewHandle();
			ViewUtils.inject(viewHandle, convertView);
			convertView.setTag(viewHandle);
		}
		
		ViewHandle viewHandle = (ViewHandle) convertView.getTag();
		viewHandle.initViewData(position);
		return convertView;
	}
	
	public boolean isOpen() {
		return isOpen;
	}
	
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	
	private class ViewHandle {
		
		private LineDetailEntity entity;
		@ViewInject(R.id.tv_address)
		private TextView tvAddress;
		@ViewInject(R.id.tv_descrip)
		private TextView tvDescrip;
		@ViewInject(R.id.iv_points_start)
		private ImageView ivPointsStart;
		@ViewInject(R.id.iv_points_end)
		private ImageView ivPointsEnd;
		@ViewInject(R.id.iv_tip)
		private ImageView ivTip;
		@ViewInject(R.id.tv_time)
		private TextView tvTime;

		
		public void initViewData(int position) {
			entity = getItem(position);
			/**
			 * 添加起始点标识
			 */
			if (position == 0) {
				// Row 0 is the start; the end test uses getCount, so when collapsed row 1 gets the
				// end icon.
				ivTip.setImageResource(R.drawable.iv_start);
			} else if (position == getCount() - 1) {
				ivTip.setImageResource(R.drawable.iv_end);
			} else {
				if (entity.getType() == 0) {
					ivTip.setImageResource(R.drawable.green);
				} else if (entity.getType() == 1) {
					ivTip.setImageResource(R.drawable.red);
				}
			}
			/**
			 * 添加上下线虚线
			 */
			if (isOpen) {
				ivPointsStart.setVisibility(View.GONE);
				ivPointsEnd.setVisibility(View.GONE);
			} else {
				// Collapsed, row 0 shows its lower dashed connector and row 1 its upper one,
				// bridging the hidden middle stops.
				if (position == 0) {
					ivPointsStart.setVisibility(View.GONE);
					ivPointsEnd.setVisibility(View.VISIBLE);
				} else {
					ivPointsStart.setVisibility(View.VISIBLE);
					ivPointsEnd.setVisibility(View.GONE);
				}
			}
			tvAddress.setText(entity.getName());
			tvDescrip.setText(entity.getDescription());
			tvTime.setText(entity.getTime());
		}
		
	}

}
