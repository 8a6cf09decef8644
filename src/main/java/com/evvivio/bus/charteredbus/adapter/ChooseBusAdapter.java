/*
 * Lists the bus options for one charter request, one row each. Each row works out how many buses
 * of that size are needed for the charter's passenger count and shows that number with the charter
 * date, days and price. A row's pay button copies the chosen option into the shared
 * CharteredBusEntity and opens PayCharteredBusAvt with it. Rows are recycled, and a ViewHandle
 * holder is kept in each view's tag.
 */
package com.evvivio.bus.charteredbus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.R;
import com.evvivio.bus.charteredbus.PayCharteredBusAvt;
import com.evvivio.bus.charteredbus.model.CharteredBusEntity;
import com.evvivio.bus.charteredbus.model.ChooseBusEntity;
import com.evvivio.bus.utils.DateUtils;
import com.evvivio.bus.utils.XBitmapUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ChooseBusAdapter extends BaseAdapter {

	private Context context;
	List<ChooseBusEntity> chooseBusList;
	/**
	 * One charter request shared by all rows; each pay click writes the chosen bus into it, so a
	 * later click overwrites an earlier choice.
	 */
	CharteredBusEntity chartereBusEntity;

	public ChooseBusAdapter(Context context,List<ChooseBusEntity> chooseBusList,CharteredBusEntity chartereBusEntity) {
		this.context=context;
		this.chooseBusList=chooseBusList;
		this.chartereBusEntity=chartereBusEntity;
	}

	@Override
	public int getCount() {
		return chooseBusList.size();
	}

	@Override
	public Object getItem(int position) {
		return chooseBusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and injection happen only for a new row; a recycled row already carries its
		// holder in the tag.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.choose_chartered_bus_item, null);
			ViewHandle viewHandle=new ViewHandle();
			ViewUtils.inject(viewHandle, convertView);
			convertView.setTag(viewHandle);
		}
		ViewHandle viewHandle=(ViewHandle) convertView.getTag();
		// Rebinding on every call is needed because a recycled holder still shows the data of its
		// previous position.
		viewHandle.initViewData(position);
		return convertView;
	}
	
	private class ViewHandle{
		@ViewInject(R.id.bus_icon) ImageView bus_icon;
		@ViewInject(R.id.tv_bus_name) TextView tv_bus_name;
		@ViewInject(R.id.tv_bus_num) TextView tv_bus_num;
		@ViewInject(R.id.tv_date) TextView tv_date;
		@ViewInject(R.id.tv_day_num) TextView tv_day_num;
		@ViewInject(R.id.tv_price) TextView tv_price;
		@ViewInject(R.id.tv_pay) TextView tv_pay;

		/**
		 * Set on each bind, and the pay listener reads it at click time, so a click uses the
		 * position last bound to this holder.
		 */
		ChooseBusEntity chooseBusEntity;
		public void initViewData(int position){
			chooseBusEntity=chooseBusList.get(position);
			// Buses needed is the passenger count divided by the seats per bus, rounded up: 45
			// people with 20-seat buses gives ceil(2.25) = 3. parseDouble throws if either string
			// is null or not numeric, and a seat count of 0 gives infinity, which the int cast
			// turns into Integer.MAX_VALUE.
			int nums = (int)Math.ceil(Double.parseDouble(chartereBusEntity.getPeople_num())/Double.parseDouble(chooseBusEntity.getPeople()));
			// Stored back on the option so the pay click can copy it into the charter request.
			chooseBusEntity.setNums(nums+"");
			XBitmapUtil.diaPlay(bus_icon, ContactApplication.basePhoto+chooseBusEntity.getPhoto(), null);
			// Label is the seat count, the seat suffix, then the bus name.
			tv_bus_name.setText(chooseBusEntity.getPeople()+"座"+chooseBusEntity.getName());
			tv_bus_num.setText(nums+"辆");
			tv_date.setText(DateUtils.getTimetoFormat(chartereBusEntity.getStart_time()));
			tv_day_num.setText(chartereBusEntity.getDays()+"天");
			tv_price.setText(chooseBusEntity.getPrice()+"元");
			tv_pay.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Copies the bus count, the option id (into line_data) and the price
							// onto the shared charter entity, then sends it as the
							// CharteredBusEntity extra. This putExtra call compiles only because
							// the entity is Serializable or Parcelable.
							chartereBusEntity.setNums(chooseBusEntity.getNums());
							chartereBusEntity.setLine_data(chooseBusEntity.getId());
							chartereBusEntity.setPrice(chooseBusEntity.getPrice());
							Intent intent=new Intent(context,PayCharteredBusAvt.class);
							intent.putExtra("CharteredBusEntity", chartereBusEntity);
							context.startActivity(intent);
						}
					}
			);
		}
	}

}
