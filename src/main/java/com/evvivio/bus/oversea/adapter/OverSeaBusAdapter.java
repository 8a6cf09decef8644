/*
 * Binds the bus offers for one overseas city to rows showing a photo, title, seat count and
 * salesman name, and opens ReservateOverSeaAvt for the tapped offer. Views are recycled through a
 * ViewHandle that xUtils fills by injection and that is kept as the row's tag. Each getView call
 * rebinds the handle to the requested position. The city entity given to the constructor is shared
 * by every row and is sent with each offer, so the reservation screen receives both.
 */
package com.evvivio.bus.oversea.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.R;
import com.evvivio.bus.oversea.ReservateOverSeaAvt;
import com.evvivio.bus.oversea.model.OverSeaBusEntity;
import com.evvivio.bus.oversea.model.OverSeaEntity;
import com.evvivio.bus.utils.XBitmapUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class OverSeaBusAdapter extends BaseAdapter {
	
	Context context;
	List<OverSeaBusEntity> overSeaBusEntitys;
	String city_name;
	OverSeaEntity overSeaEntity;
	
	public OverSeaBusAdapter(Context context,
			List<OverSeaBusEntity> overSeaBusEntitys,OverSeaEntity overSeaEntity) {
		this.context = context;
		this.overSeaBusEntitys = overSeaBusEntitys;
		this.overSeaEntity = overSeaEntity;
	}

	@Override
	public int getCount() {
		return overSeaBusEntitys.size();
	}

	@Override
	public Object getItem(int position) {
		return overSeaBusEntitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.overseabus_item, null);
			ViewHandle handle = new ViewHandle();
			ViewUtils.inject(handle, convertView);
			convertView.setTag(handle);
		}
		
		ViewHandle handle = (ViewHandle) convertView.getTag();
		handle.initViewData(position);
		return convertView;
	}
	
	private class ViewHandle{

		@ViewInject(R.id.overseabus)
		RelativeLayout overseabus;
		@ViewInject(R.id.bus_icon)
		ImageView bus_icon;
		@ViewInject(R.id.tv_bus_name)
		TextView tv_bus_name;
		@ViewInject(R.id.tv_bus_people)
		TextView tv_bus_people;
		@ViewInject(R.id.tv_sales)
		TextView tv_sales;
		
		/**
		 * Holds the offer last bound to this row. The click listener reads this field, not a
		 * captured value, so after the row is recycled a tap sends the offer currently shown.
		 */
		OverSeaBusEntity overSeaBusEntity;
		public void initViewData(int position) {
			overSeaBusEntity = overSeaBusEntitys.get(position);
			
			tv_bus_name.setText(overSeaBusEntity.getTitle());
			// The seat count text is followed by a tab and the seat character.
			tv_bus_people.setText(overSeaBusEntity.getPeople()+"\t座");
			// Each offer needs a non-null salesman, because a null one throws here while the row
			// is being bound.
			tv_sales.setText("by:"+overSeaBusEntity.getSalesman().getName());
			XBitmapUtil.diaPlay(bus_icon, ContactApplication.basePhoto + overSeaBusEntity.getCar_photo(), null);
			
			overseabus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ReservateOverSeaAvt.class);
					intent.putExtra("OverSeaEntity", overSeaEntity);
					intent.putExtra("OverSeaBusEntity", overSeaBusEntity);
					context.startActivity(intent);
				}
			});
		}
		
	}

}
