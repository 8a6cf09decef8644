/*
 * Shows saved addresses from a caller's list, with a name and an address on each row, and a delete
 * label that removes that entry. A delete first goes through the xUtils DbUtils passed in. It then
 * drops the entity from the same in-memory list and redraws, so the stored rows and the shown rows
 * stay in step. addObject appends to the list and redraws without writing to the database. Rows
 * are recycled through a tagged ViewHandle that holds the injected views.
 */
package com.evvivio.bus.usercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivio.bus.R;
import com.evvivio.bus.usercenter.model.MyAddressEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyAddressAdapter extends BaseAdapter {
	List<MyAddressEntity> myAddressEntities;
	Context context;
	DbUtils db;

	public MyAddressAdapter(List<MyAddressEntity> myAddressEntities, Context context, DbUtils db) {
		super();
		this.myAddressEntities = myAddressEntities;
		this.context = context;
		this.db = db;
	}

	@Override
	public int getCount() {
		return myAddressEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return myAddressEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myaddress_item, null);
			ViewHandle viewHandle = new ViewHandle();
			ViewUtils.inject(viewHandle, convertView);
			convertView.setTag(viewHandle);
		}
		ViewHandle viewHandle = (ViewHandle) convertView.getTag();
		viewHandle.initViewData(position);
		return convertView;
	}

	private class ViewHandle {
		MyAddressEntity myAddressEntity;
		@ViewInject(R.id.tv_address)
		TextView tv_address;
		@ViewInject(R.id.tv_delete)
		TextView tv_delete;
		@ViewInject(R.id.tv_name)
		TextView tv_name;

		public void initViewData(int position) {
			myAddressEntity = myAddressEntities.get(position);
			tv_name.setText(myAddressEntity.getName());
			tv_address.setText(myAddressEntity.getAddress());
			// The listener is replaced on every bind. It reads the handle's myAddressEntity field,
			// which is reassigned on each rebind, so it acts on the entity most recently bound to
			// this row.
			tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The database delete runs first. If it throws DbException, the list is
						// left unchanged, the row stays visible, and only a stack trace is
						// printed.
						db.delete(myAddressEntity);
						// List.remove(Object) removes the first element that equals this entity.
						myAddressEntities.remove(myAddressEntity);
						MyAddressAdapter.this.notifyDataSetChanged();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}


	/**
	 * The caller's list must be modifiable, because both this method and the delete handler change
	 * it in place.
	 */
	public void addObject(MyAddressEntity myAddressEntity) {
		myAddressEntities.add(myAddressEntity);
		if (null != MyAddressAdapter.this) {
			MyAddressAdapter.this.notifyDataSetChanged();
		}
	};
}
