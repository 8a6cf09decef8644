/*
 * Lists tickets from a non-null List<MyTicketEntity>, with each row showing the route, the start
 * date and time, and the price. Those views use ids with a coupons prefix. Rows are recycled
 * through a ViewHandle kept in the tag of the inflated R.layout.myticket_item view. The list is
 * set only through the constructor.
 */
package com.evvivio.bus.usercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivio.bus.R;
import com.evvivio.bus.usercenter.model.MyTicketEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyTicketAdapter extends BaseAdapter {

	List<MyTicketEntity> myTicketEntitys;
	Context context;

	public MyTicketAdapter(List<MyTicketEntity> myTicketEntitys, Context context) {
		super();
		this.myTicketEntitys = myTicketEntitys;
		this.context = context;
	}

	@Override
	public int getCount() {
		// There is no null check, so the list given to the constructor must be non-null.
		return myTicketEntitys.size();
	}

	@Override
	public Object getItem(int position) {
		return myTicketEntitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// Inflating with a null parent means the layout_* attributes on the item's root are
			// not applied against the list view.
			convertView = LayoutInflater.from(context).inflate(R.layout.myticket_item, null);
			ViewHandle viewHandle = new ViewHandle();
			ViewUtils.inject(viewHandle, convertView);
			convertView.setTag(viewHandle);
		}
		ViewHandle viewHandle = (ViewHandle) convertView.getTag();
		viewHandle.initViewData(position);
		return convertView;
	}

	private class ViewHandle {
		MyTicketEntity myTicketEntity;
		@ViewInject(R.id.tv_coupons_where)
		TextView tv_coupons_where;
		@ViewInject(R.id.tv_coupons_price)
		TextView tv_coupons_price;
		@ViewInject(R.id.tv_coupons_time)
		TextView tv_coupons_time;

		public void initViewData(int position) {
			myTicketEntity = myTicketEntitys.get(position);
			// The route is the start and end stations joined by "--". On the next line, the date
			// and time are separated by a tab character.
			tv_coupons_where.setText(myTicketEntity.getStart_station() + "--" + myTicketEntity.getEnd_station());
			tv_coupons_time.setText(myTicketEntity.getStart_date() + "	" + myTicketEntity.getStart_time());
			tv_coupons_price.setText(myTicketEntity.getPrice());

		}
	}
}
