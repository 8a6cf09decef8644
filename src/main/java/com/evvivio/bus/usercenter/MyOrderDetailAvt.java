/*
 * Shows one order, taken from the launching Intent under "MyOrderEntity", and lets the user cancel
 * it. initView turns the status and type codes into labels and decides which sections are visible.
 * The cancel button is shown only for status "1". The cancel click picks the presenter call by
 * order type, and the presenter answers through onCancelSuccess or onCancelError.
 */
package com.evvivio.bus.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.R;
import com.evvivio.bus.UserAccount;
import com.evvivio.bus.usercenter.inteface.IMyOrderDetailView;
import com.evvivio.bus.usercenter.model.CarEntity;
import com.evvivio.bus.usercenter.model.MyOrderEntity;
import com.evvivio.bus.usercenter.present.MyOrderDetailPresenter;
import com.evvivio.bus.utils.TextUtil;
import com.evvivio.bus.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MyOrderDetailAvt extends BaseActivity implements IMyOrderDetailView{

	@ViewInject(R.id.tv_order_no)
	TextView tv_order_no;
	@ViewInject(R.id.tv_order_status)
	TextView tv_order_status;
	@ViewInject(R.id.tv_order_type)
	TextView tv_order_type;
	@ViewInject(R.id.tv_order_date)
	TextView tv_order_date;
	@ViewInject(R.id.tv_start)
	TextView tv_start;
	@ViewInject(R.id.tv_end)
	TextView tv_end;
	@ViewInject(R.id.tv_booking_people)
	TextView tv_booking_people;
	@ViewInject(R.id.tv_phone)
	TextView tv_phone;
	@ViewInject(R.id.tv_car_type)
	TextView tv_car_type;
	@ViewInject(R.id.tv_drive_name)
	TextView tv_drive_name;
	@ViewInject(R.id.tv_drive_phone)
	TextView tv_drive_phone;
	@ViewInject(R.id.tv_card_num)
	TextView tv_card_num;
	@ViewInject(R.id.tv_start_time)
	TextView tv_start_time;
	@ViewInject(R.id.tv_people_num)
	TextView tv_people_num;
	@ViewInject(R.id.tv_price)
	TextView tv_price;
	@ViewInject(R.id.ll_banche)
	LinearLayout ll_banche;
	@ViewInject(R.id.ll_baoche)
	LinearLayout ll_baoche;
	@ViewInject(R.id.ll_book_people)
	LinearLayout ll_book_people;
	@ViewInject(R.id.read_ticket)
	TextView read_ticket;
	@ViewInject(R.id.cancel_ticket)
	TextView cancel_ticket;
	@ViewInject(R.id.ll_bottom)
	LinearLayout ll_bottom;
	@ViewInject(R.id.tv_jiantou)
	TextView tv_jiantou;
	
	MyOrderEntity myOrderEntity;
	
	MyOrderDetailPresenter myOrderDetailPresenter;
	
	private UserAccount userAccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorderdetail);
		ViewUtils.inject(this);
		showTopLeftBtn(0, 0);
		showTopTitle(R.string.myorderdetail);
		// initView reads this entity at once, so the launching code must put it in the Intent.
		myOrderEntity = (MyOrderEntity) getIntent().getSerializableExtra("MyOrderEntity");
		myOrderDetailPresenter = new MyOrderDetailPresenter(this);
		userAccount = ContactApplication.getApplication().getUserAccount();
		initView();
	}

	private void initView() {
		// The price is set for every order. Types other than "1" and "2" hide it further down.
		tv_price.setText(myOrderEntity.getMoney()+"元");
		// Status "1" is unfinished or unprocessed, "2" cancelled, "3" completed or processed, "4"
		// refunded, and "6" completed. For "1" and "3" the wording depends on whether the type is
		// "1". Any other status keeps the label from the layout.
		if (myOrderEntity.getStatus().equals("1")) {
			if(myOrderEntity.getType().equals("1")){
				tv_order_status.setText("订单状态：未完成");
			}else {
				tv_order_status.setText("订单状态：未处理");
			}
			cancel_ticket.setVisibility(View.VISIBLE);
		}else if(myOrderEntity.getStatus().equals("2")){
			tv_order_status.setText("订单状态：已取消");
		}else if(myOrderEntity.getStatus().equals("3")){
			if(myOrderEntity.getType().equals("1")){
				tv_order_status.setText("订单状态：已完成");
			}else {
				tv_order_status.setText("订单状态：已处理");
			}
		}else if(myOrderEntity.getStatus().equals("4")){
			tv_order_status.setText("订单状态：已退款");
		}else if (myOrderEntity.getStatus().equals("6")) {
			tv_order_status.setText("订单状态：已完成");
		}
		
		// Type "1" is a shuttle order and shows the shuttle block. Type "2" is a charter and shows
		// the charter block. Any other type hides both blocks and is labelled overseas for "3" and
		// custom for the rest.
		if(myOrderEntity.getType().equals("1")){
			//订单为班车
			tv_order_type.setText("订单类型：班车");
			ll_banche.setVisibility(View.VISIBLE);
			ll_baoche.setVisibility(View.GONE);
			tv_order_no.setText("订单编号："+myOrderEntity.getOrder_no());
			tv_order_date.setText("预定日期："+myOrderEntity.getDate());
			tv_start.setText(myOrderEntity.getStart_station());
			tv_end.setText(myOrderEntity.getEnd_station());
			tv_people_num.setVisibility(View.GONE);
		}else if (myOrderEntity.getType().equals("2")) {
			tv_order_type.setText("订单类型：包车");
			ll_baoche.setVisibility(View.VISIBLE);
			ll_banche.setVisibility(View.GONE);
			read_ticket.setVisibility(View.GONE);
			// A chartered_type of 1 is a meeting and 2 an airport transfer. Any other value,
			// including 0, is shown as a trip.
			if (myOrderEntity.getChartered_type()==1) {
				tv_car_type.setText("包车类型：会议");
			}else if (myOrderEntity.getChartered_type()==2) {
				tv_car_type.setText("包车类型：接送机");
			}
			else {
				tv_car_type.setText("包车类型：出游");
			}
			// Driver name and phone come from the first car only, while the count uses the whole
			// list. For example, three cars show the first car's driver and "车牌数量：3".
			if (myOrderEntity.getCar_data()!=null&&myOrderEntity.getCar_data().size()>0) {
				CarEntity carEntity = myOrderEntity.getCar_data().get(0);
				tv_drive_name.setText("司机姓名："+carEntity.getDriver_name());
				tv_drive_phone.setText("司机电话："+carEntity.getDriver_phone());
				tv_card_num.setText("车牌数量："+myOrderEntity.getCar_data().size());
				tv_drive_phone.setVisibility(View.VISIBLE);
				tv_drive_name.setVisibility(View.VISIBLE);
				tv_card_num.setVisibility(View.VISIBLE);
			}else {
				tv_drive_phone.setVisibility(View.GONE);
				tv_drive_name.setVisibility(View.GONE);
				tv_card_num.setVisibility(View.GONE);
			}
			tv_start.setText(myOrderEntity.getStart());
			// An empty end hides both the arrow and the end label, leaving only the start.
			if (TextUtil.isEmpty(myOrderEntity.getEnd())) {
				tv_jiantou.setVisibility(View.GONE);
				tv_end.setVisibility(View.GONE);
			}else {
				tv_end.setText(myOrderEntity.getEnd());
			}
			tv_people_num.setText("人\t\t数："+myOrderEntity.getPeople());
		}
		else {
			if (myOrderEntity.getType().equals("3")) {
				tv_order_type.setText("订单类型：海外");
			}else {
				tv_order_type.setText("订单类型：私人定制");
			}
			ll_banche.setVisibility(View.GONE);
			ll_baoche.setVisibility(View.GONE);
			tv_price.setVisibility(View.GONE);
			tv_start.setText(myOrderEntity.getStart());
			if (TextUtil.isEmpty(myOrderEntity.getEnd())) {
				tv_jiantou.setVisibility(View.GONE);
				tv_end.setVisibility(View.GONE);
			}else {
				tv_end.setText(myOrderEntity.getEnd());
			}
			tv_people_num.setText("人\t\t数："+myOrderEntity.getPeople());
		}
		// Shuttle orders hide the booker row. All other types fill in the booker's name and phone.
		if(myOrderEntity.getType().equals("1")){
			ll_book_people.setVisibility(View.GONE);
		}else {
			tv_booking_people.setText("预订人："+myOrderEntity.getName());
			tv_phone.setText("联系电话："+myOrderEntity.getPhone());
		}
		tv_start_time.setText("出发时间："+myOrderEntity.getTime());
		
		// This must run after every visibility change above. For example, a status "1" order
		// always shows the bar, because its cancel button was made visible.
		if (read_ticket.getVisibility()==View.VISIBLE||cancel_ticket.getVisibility()==View.VISIBLE) {
			ll_bottom.setVisibility(View.VISIBLE);
		}else {
			ll_bottom.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.read_ticket)
	public void read_ticket(View view){
		Intent intent = new Intent(this, MyTicketAvt.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.cancel_ticket)
	public void cancel_ticket(View view){
		// Type "1" goes to cancelBus and every other type to cancelCar. Both are keyed by the
		// order number.
		if (myOrderEntity.getType().equals("1")) {
			//班车
			myOrderDetailPresenter.cancelBus(userAccount.getToken(), myOrderEntity.getOrder_no());
		}else {
			//包车
			myOrderDetailPresenter.cancelCar(userAccount.getToken(), myOrderEntity.getOrder_no());
		}
	}
	
	@Override
	public void onCancelSuccess(int status) {
		// Only status 0 shows the refund message and closes the screen. Any other status leaves
		// the screen open with no message.
		if (status==0) {
			ToastUtils.show(this, "退票成功");
			finish();
		}
	}

	@Override
	public void onCancelError(int errCode, String errMsg) {
		ToastUtils.show(this, errMsg);
	}
}
