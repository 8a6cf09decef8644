/*
 * Shows one ticket's date, departure time and stations, passed in the arguments under
 * "MyTicketEntity", together with a live clock. A Runnable writes the current time as HH:mm:ss and
 * reposts itself after 1000 ms through the fragment's handler. onPause removes the pending post,
 * and onResume posts the runnable again.
 */
package com.evvivio.bus.usercenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvivio.bus.BaseFragment;
import com.evvivio.bus.R;
import com.evvivio.bus.usercenter.model.MyTicketEntity;
import com.evvivio.bus.utils.DateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MyTictetFm extends BaseFragment{

	@ViewInject(R.id.tv_start_date)
	TextView tv_start_date;
	@ViewInject(R.id.tv_start_time)
	TextView tv_start_time;
	@ViewInject(R.id.time)
	TextView time;
	@ViewInject(R.id.tv_start_station)
	TextView tv_start_station;
	@ViewInject(R.id.tv_end_station)
	TextView tv_end_station;
	MyTicketEntity myTicketEntity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm_myticket, null);
		ViewUtils.inject(this, view);
		// newIntance is what puts the ticket here, and initdata reads it straight away.
		myTicketEntity = (MyTicketEntity) getArguments().getSerializable("MyTicketEntity");
		initdata();
		handler.post(runnable);
		return view;
	}
	/**
	 * Built in a field initialiser, so it posts to the looper of the thread that creates the
	 * fragment. Its handleMessage does nothing and it is used only for posting the runnable.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		};
	};
	// refreshes the clock every second
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each run schedules the next one 1000 ms later, so the chain keeps going until
			// removeCallbacks clears it.
			time.setText(DateUtils.getCurrtDoneTimeString("HH:mm:ss"));
			handler.postDelayed(runnable, 1000);
		}
	};
	private void initdata() {
		tv_start_date.setText(myTicketEntity.getStart_date());
		tv_start_time.setText(myTicketEntity.getStart_time());
		tv_start_station.setText(myTicketEntity.getStart_station());
		tv_end_station.setText(myTicketEntity.getEnd_station());
	}

	public static MyTictetFm newIntance(MyTicketEntity myTicketEntity){
		MyTictetFm myTictetFm = new MyTictetFm();
		Bundle bundle = new Bundle();
		bundle.putSerializable("MyTicketEntity", myTicketEntity);
		myTictetFm.setArguments(bundle);
		return myTictetFm;
	}
	
	@Override
	public void onPause() {
		// removeCallbacks drops every pending post of the runnable, so the clock stops while
		// paused.
		super.onPause();
		if (handler != null)
			handler.removeCallbacks(runnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (handler != null && runnable != null){
			handler.post(runnable);
		}
	}
	
	@OnClick(R.id.remind)
	public void remind(View view){
		
	}
}
