/*
 * Hosts three pages in a ViewPager (schedule, custom-made and mine) and keeps a RadioGroup in step
 * both ways: checking a button moves the pager, and swiping checks the matching button. The
 * activity listens on the default EventBus from onCreate to onDestroy. It finishes itself when an
 * event tagged "completeOrder" arrives.
 */
package com.evvivio.bus.bus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 班车时刻表 主页面
 * 
 */
public class ScheduleLineAvt extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	@ViewInject(R.id.rg_menu)
	private RadioGroup rgMenu;

	@ViewInject(R.id.view_page)
	private ViewPager viewPage;

	private List<Fragment> fragmentList;
	private LinePageAdapter linePageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.md_main_schedule_line);
		ViewUtils.inject(this);

		initViewPage();
		
		// Registration is paired with unregister in onDestroy, and tagged subscriber methods such
		// as completeOrder receive events only while registered.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
	}
	
	@Subscriber(tag="completeOrder")
	public void completeOrder(String msg){
		// The message string is not read; any "completeOrder" post closes this screen.
		finish();
	}
	
	/**
	 * 
	 * @Title: initViewPage
	 * @Description: 初始化ViewPage
	 * @return void
	 */
	private void initViewPage() {
		fragmentList = new ArrayList<Fragment>();
		// The order of this list fixes page indexes 0, 1 and 2 used by both switch statements
		// below, so reordering it means changing both.
		fragmentList.add(new ScheduleFragment());
		fragmentList.add(new CustomMadeFragment());
		fragmentList.add(new MineLineFragment());

		linePageAdapter = new LinePageAdapter(getSupportFragmentManager(),
				fragmentList);
		viewPage.setAdapter(linePageAdapter);

		viewPage.setOnPageChangeListener(this);
	}

	/**
	 * 
	 * @Title: onCheckedChanged
	 * @Description: 改变ViewPage状态
	 * @param group
	 * @param checkedId
	 * @return void
	 */
	@OnRadioGroupCheckedChange(R.id.rg_menu)
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
		case R.id.rbtn_schedule:
			viewPage.setCurrentItem(0);
			break;

		case R.id.rbtn_custom_made:
			viewPage.setCurrentItem(1);
			break;
		case R.id.rbtn_mine:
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
	public void onPageSelected(int position) {

		// Mirrors onCheckedChanged, mapping a page index back to its button id; an index outside 0
		// to 2 leaves the buttons as they are.
		switch (position) {
		case 0:
			rgMenu.check(R.id.rbtn_schedule);
			break;
		case 1:
			rgMenu.check(R.id.rbtn_custom_made);
			break;
		case 2:
			rgMenu.check(R.id.rbtn_mine);
			break;

		default:
			break;
		}
	}
}
