/*
 * Shows the buses that can serve a chartered-bus request built on a previous form. onCreate takes
 * the request from the intent and stamps it with the signed-in user's token. It then asks
 * ChooseBusPresenter for matching buses in the user's area. The presenter answers through the
 * IChooseBusView callbacks, and a success fills the list. Like the other booking screens, it
 * finishes on a "completeOrder" event.
 */
package com.evvivio.bus.charteredbus;

import android.os.Bundle;
import android.widget.ListView;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.R;
import com.evvivio.bus.charteredbus.adapter.ChooseBusAdapter;
import com.evvivio.bus.charteredbus.inteface.IChooseBusView;
import com.evvivio.bus.charteredbus.model.CharteredBusEntity;
import com.evvivio.bus.charteredbus.model.ChooseBusEntity;
import com.evvivio.bus.charteredbus.present.ChooseBusPresenter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 选择包车
 * 
 */
public class ChooseCharteredBusAvt extends BaseActivity implements IChooseBusView {
	@ViewInject(R.id.listview)
	ListView listview;

	ChooseBusAdapter chooseBusAdapter;

	ChooseBusPresenter chooseBusPresenter;
	CharteredBusEntity charteredBusEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_chartered_bus);
		ViewUtils.inject(this);
		showTopLeftBtn(0, 0);
		showTopTitle(R.string.str_choose_bus);
		// The caller must put a CharteredBusEntity under this exact key, as
		// MeetFragment.reservation does. It is read without a null check, and a user account must
		// also be present for the token and area code.
		charteredBusEntity = (CharteredBusEntity) getIntent().getSerializableExtra("CharteredBusEntity");
		charteredBusEntity.setSession(ContactApplication.getApplication().getUserAccount().getToken());
		chooseBusPresenter = new ChooseBusPresenter(this);
		chooseBusPresenter.getChooseBus(ContactApplication.getApplication().getUserAccount().getAreaCode(),
				charteredBusEntity);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscriber(tag = "completeOrder")
	public void completeOrder(String str) {
		finish();
	};

	@Override
	public void onGetChooseBusSucceed(List<ChooseBusEntity> list) {
		// The same request entity is handed to the adapter so a chosen bus can be tied back to
		// this booking.
		chooseBusAdapter = new ChooseBusAdapter(this, list, charteredBusEntity);
		listview.setAdapter(chooseBusAdapter);
	}

	/**
	 * On failure nothing is shown and the list stays empty.
	 */
	@Override
	public void onGetChooseBusFailure(int errCode, String result) {

	}

}
