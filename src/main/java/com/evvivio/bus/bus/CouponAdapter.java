/*
 * Shows a list of coupons, each row with a selected or unselected icon, and keeps the set of
 * coupons the user picked. getView recycles row views and rebinds a ViewHandle to the coupon at
 * each position. A tap on a row adds or removes that coupon from selectList, which holds at most
 * maxSelection entries. setSelectList restores an earlier selection by matching coupon ids against
 * the current list, so it only finds entries already loaded into couponList.
 */
package com.evvivio.bus.bus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivio.bus.R;
import com.evvivio.bus.usercenter.model.MyCouponsEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

    private Context context;
    /**
     * The same list object the caller passes in, so rows added to it by the caller show up after
     * notifyDataSetChanged.
     */
    private List<MyCouponsEntity> couponList;
    private List<MyCouponsEntity> selectList;
    /**
     * Stays 0 until setMaxSelection is called, and with 0 every tap on an unselected row shows the
     * limit toast.
     */
    private int maxSelection;
    String chartered_type;


    public CouponAdapter(Context context, List<MyCouponsEntity> couponList,String chartered_type) {
        this.context = context;
        this.couponList = couponList;
        this.chartered_type = chartered_type;
        selectList = new ArrayList<MyCouponsEntity>();
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public MyCouponsEntity getItem(int position) {
        return couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and injects views only for a new row; a recycled row reuses the ViewHandle kept
        // in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.md_bus_coupon_item, null);

            ViewHandle viewHandle = new ViewHandle();

            ViewUtils.inject(viewHandle, convertView);

            convertView.setTag(viewHandle);
        }

        ViewHandle viewHandle = (ViewHandle) convertView.getTag();

        // Runs for new and recycled rows alike, so the handle's entity always matches the row's
        // current position.
        viewHandle.initData(position);

        return convertView;
    }

    private class ViewHandle {

        @ViewInject(R.id.layout_main)
        private LinearLayout layoutMain;
        @ViewInject(R.id.iv_selection)
        private ImageView ivSelection;

        @ViewInject(R.id.tv_title)
        TextView tv_title;

        @ViewInject(R.id.tv_description)
        private TextView tvDescription;
        @ViewInject(R.id.tv_time)
        private TextView tvTime;
        @ViewInject(R.id.tv_price)
        private TextView tvPrice;

        private MyCouponsEntity entity;

        public void initData(int position) {
            entity = getItem(position);
            // The icon comes from selectList on every bind, so a recycled row never keeps the
            // previous coupon's icon.
            if (selectList.contains(entity)) {
                ivSelection.setImageResource(R.drawable.icon_choose);
            } else {
                ivSelection.setImageResource(R.drawable.icon_which);
            }
            // A type of "0" gets one fixed title text and any other value gets the other.
            if(entity.getType().equals("0")){
                tv_title.setText("班车");
            }else{
                tv_title.setText("包车");
            }

            tvDescription.setText(entity.getDescription());
            tvTime.setText(entity.getExpired_time());
            tvPrice.setText(entity.getValue());
        }

        @OnClick(R.id.layout_main)
        public void onSelect(View view) {
            if (selectList.contains(entity)) {
                selectList.remove(entity);
                ivSelection.setImageResource(R.drawable.icon_which);
            } else {
                // Refuses to add once the count reaches the limit; with a limit of 2 and two
                // coupons picked, a third tap shows the toast and changes nothing.
                if (maxSelection == selectList.size()) {
                    Toast.makeText(context, "已达到选择上限了", Toast.LENGTH_SHORT).show();
                } else {
                    selectList.add(entity);
                    ivSelection.setImageResource(R.drawable.icon_choose);
                }
            }
        }
    }

    public int getMaxSelection() {
        return maxSelection;
    }

    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    public List<MyCouponsEntity> getSelectList() {
        return selectList;
    }

    /**
     * Adds the instance found in couponList rather than the one passed in, so the contains checks
     * in ViewHandle match it even if equality is by reference.
     */
    public void setSelectList(List<MyCouponsEntity> selectList) {
        for (MyCouponsEntity entity : selectList) {
            for (MyCouponsEntity entity2 : couponList) {
                if (entity.getId().equals(entity2.getId())) {
                    this.selectList.add(entity2);
                    break;
                }
            }
        }
    }
}
