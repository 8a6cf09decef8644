/*
 * Backs a list of order rows from a caller-supplied List<MyOrderEntity>, inflating
 * R.layout.myorder_item for each row. getView reuses a recycled row when it is given one. A
 * ViewHandle stored in the row's tag holds the xUtils-injected TextViews, so initViewData can
 * refill them for the current position. The adapter keeps a reference to the caller's list, so
 * each bind reads the list as it is at that moment.
 */
package com.evvivio.bus.usercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivio.bus.R;
import com.evvivio.bus.usercenter.model.MyOrderEntity;
import com.evvivio.bus.utils.DateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CompleteAdapter extends BaseAdapter {

	List<MyOrderEntity> myOrderEntitys;
	Context context;

	public CompleteAdapter(List<MyOrderEntity> myOrderEntitys, Context context) {
		super();
		this.myOrderEntitys = myOrderEntitys;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since size() is called on it with no null check.
		return myOrderEntitys.size();
	}

	@Override
	public Object getItem(int position) {
		return myOrderEntitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row is inflated and injected. A recycled row already carries the ViewHandle
		// that this branch put in its tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myorder_item, null);
			ViewHandle viewHandle = new ViewHandle();
			ViewUtils.inject(viewHandle, convertView);
			convertView.setTag(viewHandle);
		}
		ViewHandle viewHandle = (ViewHandle) convertView.getTag();
		viewHandle.initViewData(position);
		return convertView;
	}

	private class ViewHandle {
		MyOrderEntity myOrderEntity;
		@ViewInject(R.id.tv_date)
		TextView tv_date;
		@ViewInject(R.id.tv_order_status)
		TextView tv_order_status;
		@ViewInject(R.id.tv_order_where)
		TextView tv_order_where;
		@ViewInject(R.id.tv_price)
		TextView tv_price;
		@ViewInject(R.id.tv_type)
		TextView tv_type;

		public void initViewData(int position) {
			myOrderEntity = myOrderEntitys.get(position);
			// The route is the start and end station names joined by "--".
			tv_order_where.setText(myOrderEntity.getStart_station() + "--" + myOrderEntity.getEnd_station());
			// The date, the weekday name from DateUtils.int2Weekday and the time are joined by tab
			// characters.
			tv_date.setText(myOrderEntity.getDate() + "	" + DateUtils.int2Weekday(myOrderEntity.getWeekday()) + "	"
					+ myOrderEntity.getTime());
			tv_price.setText(myOrderEntity.getMoney() + "元");
			// Because the comparison is written as "1".equals(...), a null type falls through to
			// the last branch and shows "私人定制" instead of throwing. Codes "2" and "3" map to "包车"
			// and "海外".
			if ("1".equals(myOrderEntity.getType())) {
				tv_type.setText("班车");
			} else if ("2".equals(myOrderEntity.getType())) {
				tv_type.setText("包车");
			} else if ("3".equals(myOrderEntity.getType())) {
				tv_type.setText("海外");
			} else {
				tv_type.setText("私人定制");
			}
			// getStatus() must not be null. Any status other than "1" and "2" is cancelled.
			if (myOrderEntity.getStatus().equals("1")) {
				tv_order_status.setText("已付款");
			} else if (myOrderEntity.getStatus().equals("2")) {
				tv_order_status.setText("有退款");
			} else {
				tv_order_status.setText("已取消");
			}
		}
	}
}
