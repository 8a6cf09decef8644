/*
 * Lists coupons from a List<MyCouponsEntity> that may be null. Each row shows a type label, a
 * description, a value and an expiry line, filled through a ViewHandle kept in the recycled row's
 * tag. setData swaps in a new list and asks the list view to redraw.
 */
package com.evvivio.bus.usercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivio.bus.R;
import com.evvivio.bus.usercenter.model.MyCouponsEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyCouponsAdapter extends BaseAdapter {

	List<MyCouponsEntity> myCouponses;
	Context context;

	public MyCouponsAdapter(List<MyCouponsEntity> myCouponses, Context context) {
		super();
		this.myCouponses = myCouponses;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getItem and getView
		// are not reached.
		return null == myCouponses ? 0 : myCouponses.size();
	}

	@Override
	public Object getItem(int position) {
		return myCouponses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mycoupons_item, null);
			ViewHandle viewHandle = new ViewHandle();
			ViewUtils.inject(viewHandle, convertView);
			convertView.setTag(viewHandle);
		}
		ViewHandle viewHandle = (ViewHandle) convertView.getTag();
		viewHandle.initViewData(position);
		return convertView;
	}

	private class ViewHandle {
		MyCouponsEntity myCouponsEntity;
		@ViewInject(R.id.tv_coupons_name)
		TextView tv_coupons_name;
		@ViewInject(R.id.tv_coupons_price)
		TextView tv_coupons_price;
		@ViewInject(R.id.tv_coupons_time)
		TextView tv_coupons_time;
		@ViewInject(R.id.tv_coupons_type)
		TextView tv_coupons_type;

		public void initViewData(int position) {
			myCouponsEntity = myCouponses.get(position);
			// getType() must not be null here. "0" shows "班车", and every other value shows "包车".
			if (myCouponsEntity.getType().equals("0")) {
				tv_coupons_type.setText("班车");
			} else {
				tv_coupons_type.setText("包车");
			}
			tv_coupons_name.setText(myCouponsEntity.getDescription());
			tv_coupons_price.setText(myCouponsEntity.getValue());
			// The expiry value is shown after the fixed prefix "有效期：".
			tv_coupons_time.setText("有效期：" + myCouponsEntity.getExpired_time());

		}
	}

	/**
	 * Replaces the reference rather than copying the contents, so later changes to the old list no
	 * longer show. Passing null empties the view through getCount's guard.
	 */
	public void setData(List<MyCouponsEntity> myCouponses) {
		this.myCouponses = myCouponses;
		notifyDataSetChanged();
	}
}
