/*
 * Binds a list of overseas city entities to rows that show a name and an icon, and opens
 * OverSeaBusAvt for the tapped city. getView inflates oversea_item only when no recycled view is
 * given. It lets xUtils fill a ViewHandle from its @ViewInject fields and keeps that handle as the
 * view's tag, so each later call only rebinds the handle to the requested position. The adapter
 * keeps the list reference it is given, so changes to that list show after the next rebind.
 */
package com.evvivio.bus.oversea.adapter;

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
import com.evvivio.bus.oversea.OverSeaBusAvt;
import com.evvivio.bus.oversea.model.OverSeaEntity;
import com.evvivio.bus.utils.XBitmapUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class OverSeaAdapter extends BaseAdapter {
	
	Context context;
	List<OverSeaEntity> overseas;
	

	public OverSeaAdapter(Context context, List<OverSeaEntity> overseas) {
		this.context = context;
		this.overseas = overseas;
	}

	@Override
	public int getCount() {
		return overseas.size();
	}

	@Override
	public Object getItem(int position) {
		return overseas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.oversea_item, null);
			ViewHandle handle = new ViewHandle();
			ViewUtils.inject(handle, convertView);
			convertView.setTag(handle);
		}
		
		ViewHandle handle = (ViewHandle) convertView.getTag();
		handle.initViewData(position);
		return convertView;
	}
	
	private class ViewHandle{
		@ViewInject(R.id.city_name)
		TextView city_name;
		@ViewInject(R.id.city_icon)
		ImageView city_icon;
		
		OverSeaEntity overSeaEntity;

		public void initViewData(final int position) {
			overSeaEntity = overseas.get(position);
			city_name.setText(overSeaEntity.getName());
			XBitmapUtil.diaPlay(city_icon, ContactApplication.basePhoto + overSeaEntity.getPhoto(), null);
			
			city_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The list is read again at click time, using the position captured when the
					// row was bound, so the extra holds whatever entity sits at that index when
					// the tap happens.
					OverSeaEntity overSeaEntity = overseas.get(position);
					Intent intent = new Intent(context, OverSeaBusAvt.class);
					intent.putExtra("OverSeaEntity", overSeaEntity);
					context.startActivity(intent);
				}
			});
		}
		
	}

}
