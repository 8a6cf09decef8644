/*
 * Settings screen that toggles a reminder switch, opens the FAQ, user agreement and feedback
 * screens, and runs an on-demand update check. ViewUtils.inject binds bt_remind and the @OnClick
 * handlers, so it must run after setContentView. The update check registers a listener with
 * UmengUpdateAgent before triggering the check, and the listener reports some outcomes as toasts.
 */
package com.evvivio.bus.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class SettingAvt extends BaseActivity
{
	/**
	 * Reminder switch whose on/off state lives only in the view tag, "1" for on and "0" for off;
	 * this class does not save it anywhere.
	 */
	@ViewInject(R.id.bt_remind)
	TextView bt_remind;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        ViewUtils.inject(this);
        showTopLeftBtn(0, 0);
        showTopTitle(R.string.setting);
    }

    @OnClick(R.id.rl_remind)
    public void rl_remind(View v) {
    	// Any tag other than "0" turns the switch off, so "0" becomes "1" and "1" becomes "0". The
    	// tag must be set before the first click, because a null tag makes equals throw.
    	if(bt_remind.getTag().equals("0"))
    	{
    		bt_remind.setBackgroundResource(R.drawable.icon_open);
    		bt_remind.setTag("1");
    	}
    	else
    	{
    		bt_remind.setBackgroundResource(R.drawable.icon_close);
    		bt_remind.setTag("0");
    	}
    }
    
    @OnClick(R.id.rl_common_error)
    public void rl_common_error(View v) {
    	Intent intent=new Intent(this,FaqAvt.class);
		startActivity(intent);
    }
    
    @OnClick(R.id.rl_user_argreement)
    public void rl_user_argreement(View v) {
    	Intent intent=new Intent(this,UserAgreementAvt.class);
		startActivity(intent);
    }
    
    @OnClick(R.id.rl_contactus)
    public void rl_contactus(View v) {
    	Intent intent=new Intent(this,FeedBackAvt.class);
		startActivity(intent);
    }
    
    @OnClick(R.id.rl_check_update)
    public void rl_check_update(View v) {
    	// The listener is registered before forceUpdate starts the check, so the callback below
    	// receives this check's result.
    	UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Only No, NoneWifi and Timeout show a toast; every other status is left to the update
				// agent and shows nothing from here.
				switch (updateStatus) {
				case UpdateStatus.No:
					Toast.makeText(SettingAvt.this, "当前版本已经是最新的了！", Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.NoneWifi:
					Toast.makeText(SettingAvt.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.Timeout:
					Toast.makeText(SettingAvt.this, "超时", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(this);
    }

}
