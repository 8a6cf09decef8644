/*
 * Lists the user's orders for one status in a pull-to-refresh list with load-more paging. The
 * status comes from the arguments, and the first request uses cursor 0. The presenter replies
 * through onGetMyOrderSucceed or onGetMyOrderFailure, and isMore decides whether the reply
 * replaces the list or is appended to it. Tapping a row opens MyOrderDetailAvt with that order.
 */
package com.evvivio.bus.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evvivio.bus.BaseFragment;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.R;
import com.evvivio.bus.usercenter.adapter.MyOrderAdapter;
import com.evvivio.bus.usercenter.inteface.IMyOrderView;
import com.evvivio.bus.usercenter.model.MyOrderEntity;
import com.evvivio.bus.usercenter.present.MyOrderPresenter;
import com.evvivio.bus.views.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyOrderFragment extends BaseFragment implements IMyOrderView,XListView.IXListViewListener {

	@ViewInject(R.id.listview)
	XListView listview;
	MyOrderAdapter myOrderAdapter;
	List<MyOrderEntity> myOrderEntitys;
	MyOrderPresenter myOrderPresenter;
	String status;
	boolean isMore = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.uncompleteorder, null);
			ViewUtils.inject(this, view);
			// newIntance stores this with putString. MyOrderAvt passes "1" or "2".
			status = getArguments().getString("status");
			myOrderPresenter = new MyOrderPresenter(this);
			// Cursor 0 asks for the first page. isMore is false here, so the reply goes through
			// initData.
			myOrderPresenter.getMyOrder(ContactApplication.getApplication().getUserAccount().getToken(), 0,status);
			listview.setXListViewListener(this);
			listview.setPullLoadEnable(true);
		return view;
	}

	public static MyOrderFragment newIntance(String status){
		MyOrderFragment myOrderFragment = new MyOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putString("status", status);
		myOrderFragment.setArguments(bundle);
		return myOrderFragment;
	}
	
	/**
	 * Replaces the held list and the adapter, and sets the click listener again each time.
	 */
	public void initData(List<MyOrderEntity> myOrderEntitys) {
		this.myOrderEntitys = myOrderEntitys;
		myOrderAdapter = new MyOrderAdapter(myOrderEntitys, getActivity());
		listview.setAdapter(myOrderAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping the first order row gives position 1, which reads entity 0.
				Intent intent = new Intent(getActivity(), MyOrderDetailAvt.class);
				// list positions are shifted by one for the header view
				intent.putExtra("MyOrderEntity", MyOrderFragment.this.myOrderEntitys.get(arg2-1));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onGetMyOrderSucceed(List<MyOrderEntity> myOrderList) {
		StopLoad();
		if (!isMore) {
			initData(myOrderList);
		}else {
			// Appends the page to the held list, then pushes the list to the adapter if one
			// exists.
			myOrderEntitys.addAll(myOrderList);
			if (myOrderAdapter!=null) {
				myOrderAdapter.setData(myOrderEntitys);
			}
		}
	}

	@Override
	public void onGetMyOrderFailure(int errCode, String errMsg) {
		StopLoad();
		showToast(errMsg);
	}
	@Override
	public void onRefresh() {
		myOrderPresenter.getMyOrder(ContactApplication.getApplication().getUserAccount().getToken(), 0,status);
		isMore = false;
	}

	@Override
	public void onLoadMore() {
		// An empty list, or none yet, gives no cursor, so the spinner is just stopped.
		if (myOrderEntitys != null && myOrderEntitys.size()>0) {
			isMore = true;
			// The cursor is the last order's number parsed as an int: an order numbered "1024"
			// sends 1024. A number that is not a plain int makes Integer.valueOf throw
			// NumberFormatException.
			myOrderPresenter.getMyOrder(ContactApplication.getApplication().getUserAccount().getToken(), Integer.valueOf(myOrderEntitys.get(myOrderEntitys.size()-1).getOrder_no()),status);
		}else {
			StopLoad();
		}
	}
	/**
	 * Stops both the refresh and the load-more indicator, and skips this if the list view is null.
	 */
	public void StopLoad(){
		
		if (listview!=null) {
			listview.stopRefresh();
			listview.stopLoadMore();
		}
	}
}
