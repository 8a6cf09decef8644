/*
 * Hosts two order lists in a pager with a title strip, one for unfinished orders and one for
 * completed orders. initData builds the titles and two MyOrderFragment instances in the same
 * order, so tab i shows fragment i.
 */
package com.evvivio.bus.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.evvivio.bus.bus.LinePageAdapter;
import com.evvivio.bus.views.ViewPagerTitle;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAvt extends BaseActivity {

	@ViewInject(R.id.viewpagertitle)
	ViewPagerTitle viewpagertitle;
	@ViewInject(R.id.viewpager)
	ViewPager viewpager;
	List<Fragment> fragments;
	LinePageAdapter LinePageAdapter;
	MyOrderFragment myOrderFragment,completeOrderFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder);
		ViewUtils.inject(this);
		showTopLeftBtn(0, 0);
		showTopTitle(R.string.myorder);
		initData();
	}
	private void initData() {
		List<String> titles = new ArrayList<String>();
		titles.add("未完成订单");
		titles.add("已完成订单");
		viewpagertitle.initData(titles, viewpager, 0);
		fragments = new ArrayList<Fragment>();
		// Status "1" feeds the first tab and status "2" the second. The titles above must stay in
		// this same order.
		myOrderFragment = MyOrderFragment.newIntance("1");
		fragments.add(myOrderFragment);
		completeOrderFragment = MyOrderFragment.newIntance("2");
		fragments.add(completeOrderFragment);
		LinePageAdapter = new LinePageAdapter(getSupportFragmentManager(), fragments);
		viewpager.setAdapter(LinePageAdapter);
	}
}
