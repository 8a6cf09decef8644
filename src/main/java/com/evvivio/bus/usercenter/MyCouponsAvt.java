/*
 * Lists the user's coupons. MyCouponsPresenter fetches them with the current account token and
 * calls back through the IMyCouponsView methods. Pulling down to refresh repeats the same request.
 * On success the list is replaced or appended to, depending on isMore. The resulting coupon count
 * is then written into the user account and persisted through MSPreferenceManager.
 */
package com.evvivio.bus.usercenter;

import android.os.Bundle;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.UserAccount;
import com.evvivio.bus.usercenter.adapter.MyCouponsAdapter;
import com.evvivio.bus.usercenter.inteface.IMyCouponsView;
import com.evvivio.bus.usercenter.model.MyCouponsEntity;
import com.evvivio.bus.usercenter.present.MyCouponsPresenter;
import com.evvivio.bus.views.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 我的优惠券
 */
public class MyCouponsAvt extends BaseActivity implements IMyCouponsView, XListView.IXListViewListener {
    MyCouponsPresenter myCouponsPresenter;
    MyCouponsAdapter  myCouponsAdapter;
    List<MyCouponsEntity> myCouponsList;

    @ViewInject(R.id.listview)
    XListView listview;
    /**
     * Chooses between replacing and appending in the success callback. onRefresh sets it back to
     * false.
     */
    boolean isMore = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycoupons);
        ViewUtils.inject(this);
        showTopLeftBtn(0, 0);
        showTopTitle(R.string.mycoupons);
        initData();
    }

    private void initData() {
        listview.setXListViewListener(this);
        // Pull-to-load is off, so only refresh and the first load fetch data.
        listview.setPullLoadEnable(false);
        myCouponsPresenter = new MyCouponsPresenter(this);
        myCouponsPresenter.getMyCoupons(ContactApplication.getApplication().getUserAccount().getToken(), "0");
    }

    @Override
    public void onGetMyCouponsSucceed(List<MyCouponsEntity> myCouponsList) {
        // Runs first on both success and failure, so the list's refresh and load indicators always
        // stop.
        StopLoad();
        if(!isMore){
            this.myCouponsList = myCouponsList;
            myCouponsAdapter = new MyCouponsAdapter(myCouponsList, this);
            listview.setAdapter(myCouponsAdapter);
        }else{
            this.myCouponsList.addAll(myCouponsList);
            if(myCouponsAdapter!= null)
                myCouponsAdapter.setData(this.myCouponsList);
        }
        UserAccount userAccount = ContactApplication.getApplication().getUserAccount();
        // Counts the list after merging. For example, 3 existing plus 2 appended stores 5.
        userAccount.setCouponCount(this.myCouponsList.size());
        MSPreferenceManager.saveUserAccount(userAccount);
    }

    @Override
    public void onGetMyCouponsFailure(int errCode, String errMsg) {
        StopLoad();
        showToast(errMsg);
    }

    @Override
    public void onRefresh() {
        myCouponsPresenter.getMyCoupons(ContactApplication.getApplication().getUserAccount().getToken(), "0");
        isMore = false;
    }

    @Override
    public void onLoadMore() {
    }
    /**
     * Checks for null because listview is only set once injection has run.
     */
    public void StopLoad(){
        if(listview!= null){
            listview.stopRefresh();
            listview.stopLoadMore();
        }
    }
}
