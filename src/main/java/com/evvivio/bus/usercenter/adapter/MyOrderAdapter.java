/*
 * Lists orders with a date, a price, a type label, a route and a status label. Both the route text
 * and the status wording depend on the order's type code. Rows are recycled through a ViewHandle
 * kept in the tag. setData swaps the backing list and redraws. The list must be non-null, because
 * getCount calls size() on it directly.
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
import com.evvivio.bus.utils.TextUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	List<MyOrderEntity> myOrderEntitys;
	Context context;

	public MyOrderAdapter(List<MyOrderEntity> myOrderEntitys, Context context) {
		super();
		this.myOrderEntitys = myOrderEntitys;
		this.context = context;
	}

	@Override
	public int getCount() {
		return myOrderEntitys.size();
	}

	@Override
	public Object getItem(int position) {
		return myOrderEntitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myorder_item, null);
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

			// The date, the weekday name and the time are joined by tab characters.
			tv_date.setText(myOrderEntity.getDate()
					+ "	"
					+ DateUtils.int2Weekday(myOrderEntity.getWeekday()) + "	"
					+ myOrderEntity.getTime());
			tv_price.setText(myOrderEntity.getMoney() + "元");
			// getType() must not be null. Types "1" and "2" show the price, while "3" and any
			// other type hide it with GONE. Visibility is set on every bind because a recycled row
			// may still carry the other setting.
			if (myOrderEntity.getType().equals("1")) {
				tv_price.setVisibility(View.VISIBLE);
				tv_type.setText("班车");
				// Type "1" builds the route from the station fields joined by a single "-". Type
				// "2" uses getStart and getEnd joined by "--".
				tv_order_where.setText(myOrderEntity.getStart_station() + "-"
						+ myOrderEntity.getEnd_station());
			} else if (myOrderEntity.getType().equals("2")) {
				tv_price.setVisibility(View.VISIBLE);
				tv_type.setText("包车");
				// When TextUtil.isEmpty reports no end, only the start is shown.
				if (TextUtil.isEmpty(myOrderEntity.getEnd())) {
					tv_order_where.setText(myOrderEntity.getStart());
				} else {
					tv_order_where.setText(myOrderEntity.getStart() + "--"
							+ myOrderEntity.getEnd());
				}
			} else if (myOrderEntity.getType().equals("3")) {
				tv_price.setVisibility(View.GONE);
				tv_type.setText("海外");
				tv_order_where.setText(myOrderEntity.getStart());
			} else {
				tv_price.setVisibility(View.GONE);
				tv_type.setText("私人定制");
				tv_order_where.setText(myOrderEntity.getStart());
			}
			// getStatus() must not be null. For status "1" and status "3", the wording depends on
			// whether the type is "1" ("未完成"/"已完成") or any other type ("未处理"/"已处理").
			if (myOrderEntity.getStatus().equals("1")) {
				if (myOrderEntity.getType().equals("1")) {
					tv_order_status.setText("未完成");
				} else {
					tv_order_status.setText("未处理");
				}
			} else if (myOrderEntity.getStatus().equals("2")) {
				tv_order_status.setText("已取消");
			} else if (myOrderEntity.getStatus().equals("3")) {
				if (myOrderEntity.getType().equals("1")) {
					tv_order_status.setText("已完成");
				} else {
					tv_order_status.setText("已处理");
				}
			} else if (myOrderEntity.getStatus().equals("4")) {
				tv_order_status.setText("已退款");
			} else if (myOrderEntity.getStatus().equals("6")) {
				tv_order_status.setText("已完成");
			}
		}
	}

	/**
	 * The new list must be non-null, since getCount calls size() on it.
	 */
	public void setData(List<MyOrderEntity> myOrderEntitys) {
		this.myOrderEntitys = myOrderEntitys;
		this.notifyDataSetChanged();
	}
}
