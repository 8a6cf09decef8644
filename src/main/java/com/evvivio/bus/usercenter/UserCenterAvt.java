/*
 * Personal center screen that shows the current account's name, phone, avatar and coupon count,
 * and sends each row to its screen. The account fields are read in onResume, not onCreate, so
 * changes made on other screens appear on return. Every row except settings first calls
 * LoginUtil.isLogin() and sends a logged-out user to RegisterOrLoginAvt instead. Another screen
 * can set a GlobalValue flag to make this one open the order list as soon as it resumes.
 */
package com.evvivio.bus.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.GlobalValue;
import com.evvivio.bus.R;
import com.evvivio.bus.UserAccount;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.member.presenter.LoginUtil;
import com.evvivio.bus.utils.XBitmapUtil;
import com.evvivio.bus.views.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 功能简述：个人中心
 */
public class UserCenterAvt extends BaseActivity
{
	@ViewInject(R.id.usericon)
	CircleImageView usericon;
	@ViewInject(R.id.username)
	TextView username;
	@ViewInject(R.id.phone)
	TextView phone;
	@ViewInject(R.id.mycoupons_num)
	TextView mycoupons_num;
	/**
	 * Account read from ContactApplication on each resume and used only to fill the header views.
	 */
	UserAccount userAccount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter);
        ViewUtils.inject(this);
        showTopLeftBtn(0, 0);
        showTopTitle(R.string.usercenter);
    }

    @Override
	public void onResume() {
		super.onResume();
		// These fields are filled on every return, so a login or edits saved in UserMsgAvt or
		// MyCouponsAvt show at once. There is no login check first, so getUserAccount() must
		// return an account here.
		userAccount = ContactApplication.getApplication().getUserAccount();
		username.setText(userAccount.getName());
		phone.setText(userAccount.getPhoneNumber());
		// The avatar URL is basePhoto followed by the stored head key, the same key that
		// UserMsgAvt stores after an upload.
		XBitmapUtil.diaPlay(usericon, ContactApplication.basePhoto+userAccount.getHeadUrl(), null);
		mycoupons_num.setText(userAccount.getCouponCount()+"张");
		// The flag is cleared before myorder runs, so the redirect happens once. Without that,
		// every later resume, including the return from the order list, would open the list again.
		// Passing a null view works because myorder never reads it.
		if(GlobalValue.isGotoOrder())
		{
			GlobalValue.setGotoOrder(false);
			myorder(null);
		}
	}
    
    /**
     * Each guarded handler follows the same pattern: a logged-out user goes to RegisterOrLoginAvt,
     * and the target screen opens only when the user is logged in.
     */
    @OnClick(R.id.usermsg)
    public void usermsg(View v) {
    	if(!LoginUtil.isLogin())
    	{
			Intent intent=new Intent(this,RegisterOrLoginAvt.class);
			startActivity(intent);
    	}
    	else
    	{
    		Intent intent=new Intent(this,UserMsgAvt.class);
			startActivity(intent);
    	}
    	
    }
    
    @OnClick(R.id.mycoupons)
    public void mycoupons(View v) {
    	if(!LoginUtil.isLogin())
    	{
			Intent intent=new Intent(this,RegisterOrLoginAvt.class);
			startActivity(intent);
    	}
    	else
    	{
    		Intent intent=new Intent(this,MyCouponsAvt.class);
			startActivity(intent);
    	}
    }
    
    @OnClick(R.id.myticket)
    public void myticket(View v) {
    	if(!LoginUtil.isLogin())
    	{
			Intent intent=new Intent(this,RegisterOrLoginAvt.class);
			startActivity(intent);
    	}
    	else
    	{
    		Intent intent=new Intent(this,MyTicketAvt.class);
			startActivity(intent);
    	}
    	
    }
    
    @OnClick(R.id.myorder)
    public void myorder(View v) {
    	if(!LoginUtil.isLogin())
    	{
			Intent intent=new Intent(this,RegisterOrLoginAvt.class);
			startActivity(intent);
    	}
    	else
    	{
    		Intent intent=new Intent(this,MyOrderAvt.class);
			startActivity(intent);
    	}
    	
    }
    
    /**
     * Settings is the only row with no login check.
     */
    @OnClick(R.id.setting)
    public void setting(View v) {
    	Intent intent=new Intent(this,SettingAvt.class);
		startActivity(intent);
    }
    
    @OnClick(R.id.myaddress)
    public void myaddress(View v) {
    	if(!LoginUtil.isLogin())
    	{
			Intent intent=new Intent(this,RegisterOrLoginAvt.class);
			startActivity(intent);
    	}
    	else
    	{
    		Intent intent=new Intent(this,MyCommonAddressAvt.class);
			startActivity(intent);
    	}
    }
    
    @OnClick(R.id.mymsg)
    public void mymsg(View v) {
    	if(!LoginUtil.isLogin())
    	{
			Intent intent=new Intent(this,RegisterOrLoginAvt.class);
			startActivity(intent);
    	}
    	else
    	{
    		Intent intent=new Intent(this,MyMsgAvt.class);
			startActivity(intent);
    	}
    }
    
    
}
