/*
 * Screen where the user picks coupons for a purchase. The caller's extras set the selection limit,
 * a type and a price. The presenter fetches matching coupons, then the screen marks the ones the
 * caller had already chosen. The top-right button returns the current selection to the caller. The
 * adapter must exist before the fetch, because the success callback fills the adapter's list and
 * restores the selection into it.
 */
package com.evvivio.bus.bus;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.evvivio.bus.bus.present.CouponPresenter;
import com.evvivio.bus.usercenter.model.MyCouponsEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CouponAvt extends BaseActivity implements ICouponView {

    @ViewInject(R.id.lv_coupon)
    private ListView lvCoupon;

    private CouponPresenter couponPresenter;

    private CouponAdapter couponAdapter;

    private List<MyCouponsEntity> couponList;

    private int maxCount;
    int type = 0;
    int nums = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_bus_coupon);

        ViewUtils.inject(this);

        couponPresenter = new CouponPresenter(this);

        // Defaults to a single coupon when the caller gives no limit.
        maxCount = getIntent().getIntExtra("max", 1);

        Log.i("test", "maxCount:" + maxCount);

        type = getIntent().getIntExtra("type", 0);

        double price = getIntent().getDoubleExtra("price", 0);

        initUI();
        // Must run before getCoupon so the adapter and its list are ready when the result arrives.
        initAdapter();

        couponPresenter.getCoupon(type, price);
    }

    private void initUI() {
        showTopLeftBtn(0, 0);

        showTopTitle(R.string.str_coupon);

        showTopRightBtn(R.string.str_ok, 0);
    }

    @Override
    public void onTopRightClick(View view) {
        super.onTopRightClick(view);

        Intent intent = new Intent();
        // The cast holds because the adapter always creates selectList as an ArrayList.
        intent.putExtra("selectCoupon", (ArrayList<MyCouponsEntity>) couponAdapter.getSelectList());
        setResult(1, intent);

        finish();
    }

    private void initAdapter() {
        couponList = new ArrayList<MyCouponsEntity>();

        couponAdapter = new CouponAdapter(this, couponList,String.valueOf(type));

        lvCoupon.setAdapter(couponAdapter);

        couponAdapter.setMaxSelection(maxCount);
    }

    @Override
    public void onGetCouponSucceed(List<MyCouponsEntity> couponList) {
        // Fills the very list the adapter was built with, so the new rows appear after the refresh
        // below.
        this.couponList.addAll(couponList);

        // Runs after addAll because setSelectList can only match ids against coupons already in
        // the list.
        couponAdapter.setSelectList((List<MyCouponsEntity>) getIntent().getSerializableExtra("selectCoupon"));

        couponAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetCouponFailure(int errCode, String errMsg) {
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
    }
}
