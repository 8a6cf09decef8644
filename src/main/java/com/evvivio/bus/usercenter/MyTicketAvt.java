/*
 * Fetches the user's tickets when the screen is created and shows each ticket as its own pager
 * page. initData creates the presenter and requests with 0. onGetMyTicketSucceed then builds one
 * MyTictetFm per ticket, in list order, and installs a new adapter.
 */
package com.evvivio.bus.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.R;
import com.evvivio.bus.bus.LinePageAdapter;
import com.evvivio.bus.usercenter.inteface.IMyTicketView;
import com.evvivio.bus.usercenter.model.MyTicketEntity;
import com.evvivio.bus.usercenter.present.MyTicketPresenter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyTicketAvt extends BaseActivity implements IMyTicketView{

	@ViewInject(R.id.view_page)
	ViewPager view_page;
	private List<Fragment> fragmentList;

	MyTicketPresenter myTicketPresenter;
	
	private LinePageAdapter linePageAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myticket);
		ViewUtils.inject(this);
		showTopLeftBtn(0, 0);
		showTopTitle(R.string.myticket);
		initData();
	}

	private void initData() {
		myTicketPresenter = new MyTicketPresenter(this);
		// The presenter replies to this activity through onGetMyTicketSucceed or
		// onGetMyTicketFailure.
		myTicketPresenter.getMyTicket(ContactApplication.getApplication().getUserAccount().getToken(), 0);
	}

	@Override
	public void onGetMyTicketSucceed(List<MyTicketEntity> myTicketList) {
		// Each success builds a fresh fragment list and adapter. An empty reply gives a pager with
		// no pages.
		fragmentList = new ArrayList<Fragment>();
		for (int i = 0; i < myTicketList.size(); i++) {
			fragmentList.add(MyTictetFm.newIntance(myTicketList.get(i)));
		}
		linePageAdapter = new LinePageAdapter(getSupportFragmentManager(), fragmentList);
		view_page.setAdapter(linePageAdapter);
	}

	@Override
	public void onGetMyTicketFailure(int errCode, String errMsg) {
		
	}
}
