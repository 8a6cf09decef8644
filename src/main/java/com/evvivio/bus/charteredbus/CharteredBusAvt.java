/*
 * Hosts three chartered-bus pages in a ViewPager alongside a RadioGroup of tabs, and keeps the two
 * in step. Checking a tab moves the pager, and settling on a page checks the matching tab. Both
 * directions use the same order, 0, 1 and 2, as the fragment list built in initViewPage. The
 * screen closes itself when a "completeOrder" event arrives on the default EventBus.
 */
package com.evvivio.bus.charteredbus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.evvivio.bus.bus.LinePageAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CharteredBusAvt extends  BaseActivity implements ViewPager.OnPageChangeListener{
	private List<Fragment> fragmentList;
	private LinePageAdapter linePageAdapter;

	@ViewInject(R.id.view_page)
	private ViewPager viewPage;
	
	@ViewInject(R.id.rg_menu)
	private RadioGroup rgMenu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chartered_bus);
		ViewUtils.inject(this);
		initViewPage();
		// Registering after the views are injected and the pager is set up means the subscriber
		// has a complete screen; onDestroy unregisters it so the bus does not keep a finished
		// activity.
		EventBus.getDefault().register(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Any screen in the booking flow that is still open closes when an order completes, so the
	 * user is not returned to stale forms.
	 */
	@Subscriber(tag = "completeOrder")
	public void completeOrder(String str) {
		finish();
	};
	/** 初始化viewPage */
	private void initViewPage() {
		fragmentList = new ArrayList<Fragment>();

		Fragment pathFragment = new PeripheryFragment();// 周边
		Fragment chooseFragment = new MeetFragment();// 接送
		Fragment screenFragment = new PlaneFragment();// 包车

		// The list order sets the page indices that onCheckedChanged and onPageSelected map to
		// tabs, so reordering here means changing both switches.
		fragmentList.add(pathFragment);
		fragmentList.add(chooseFragment);
		fragmentList.add(screenFragment);
		
		linePageAdapter = new LinePageAdapter(
				getSupportFragmentManager(), fragmentList);
		viewPage.setAdapter(linePageAdapter);
		viewPage.setOnPageChangeListener(this);
		
	}
	@OnRadioGroupCheckedChange(R.id.rg_menu)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_Periphery: // 周边游
			viewPage.setCurrentItem(0);
			break;
		case R.id.rbtn_meet:// 接送机
			viewPage.setCurrentItem(1);
			break;
		case R.id.rbtn_plane:// 包车
			viewPage.setCurrentItem(2);
			break;
		default:
			break;
		}

	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		// Mirrors onCheckedChanged, e.g. swiping to page 1 checks rbtn_meet, so tab highlight and
		// visible page always agree.
		switch (arg0) {
		case 0:
			rgMenu.check(R.id.rbtn_Periphery);
			break;
		case 1:
			rgMenu.check(R.id.rbtn_meet);
			break;
		case 2:
			rgMenu.check(R.id.rbtn_plane);
			break;
		default:
			break;
		}
		
	}
}
