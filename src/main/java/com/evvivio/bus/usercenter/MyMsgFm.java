/*
 * Shows a paged list of messages for one target type in a pull-to-refresh list. onCreateView reads
 * the target type from the arguments, registers the fragment as the list listener and asks the
 * presenter for the first page with a zero cursor. The presenter answers through onGetMyMsgSucceed
 * or onGetMyMsgFailure. The isMore flag, set by onRefresh or onLoadMore, tells the success
 * callback whether to rebuild the adapter from the new list or append to the held one.
 */
package com.evvivio.bus.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvivio.bus.BaseFragment;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.R;
import com.evvivio.bus.usercenter.adapter.MyMsgAdapter;
import com.evvivio.bus.usercenter.inteface.IMyMsgView;
import com.evvivio.bus.usercenter.model.MyMsgEntity;
import com.evvivio.bus.usercenter.present.MyMsgPresenter;
import com.evvivio.bus.views.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyMsgFm extends BaseFragment implements XListView.IXListViewListener,IMyMsgView{

	@ViewInject(R.id.listview)
	XListView listview;
	String target_type;
	MyMsgAdapter myMsgAdapter;
	List<MyMsgEntity> myMsgEntities;
	boolean isMore = false;
	MyMsgPresenter myMsgPresenter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm_mymsg, null);
		ViewUtils.inject(this, view);
		// newIntance stores the value with putSerializable, but it is a String, so getString
		// returns it.
		target_type = getArguments().getString("target_type");
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		myMsgPresenter = new MyMsgPresenter(this);
		// A zero timestamp asks for the first page. isMore is still false, so the reply goes
		// through initData and builds a fresh adapter.
		myMsgPresenter.getMyMsg(ContactApplication.getApplication().getUserAccount().getToken(), 0L,0,target_type);
		return view;
	}
	
	/**
	 * 返回一个自己的实例
	 */
	public static MyMsgFm	newIntance(String target_type){
		MyMsgFm msgFm = new MyMsgFm();
		Bundle bundle = new Bundle();
		bundle.putSerializable("target_type", target_type);
		msgFm.setArguments(bundle);
		return msgFm;
	}
	
	/**
	 * Replaces both the held list and the adapter, so any earlier pages are dropped. The first
	 * load and every refresh come through here.
	 */
	public void initData(List<MyMsgEntity> myMsgEntities){
		this.myMsgEntities = myMsgEntities;
		myMsgAdapter = new MyMsgAdapter(myMsgEntities, getActivity());
		listview.setAdapter(myMsgAdapter);
	}

	/**
	 * Hands the grown list to the existing adapter, and does nothing before initData has created
	 * one.
	 */
	public void setData(List<MyMsgEntity> myMsgEntities){
		if (myMsgAdapter!=null) {
			myMsgAdapter.setList(myMsgEntities);
		}
	}
	
	@Override
	public void onRefresh() {
		myMsgPresenter.getMyMsg(ContactApplication.getApplication().getUserAccount().getToken(), 0L,0,target_type);
		isMore = false;
	}

	@Override
	public void onLoadMore() {
		if (myMsgEntities != null && myMsgEntities.size()>0) {
			// The cursor is the timestamp of the last held message: if that message has timestamp
			// 1500, the request sends 1500. isMore is then true, so the reply is appended rather
			// than replacing the list.
			myMsgPresenter.getMyMsg(ContactApplication.getApplication().getUserAccount().getToken(), myMsgEntities.get(myMsgEntities.size()-1).getTimestamp(), 0,target_type);
			isMore = true;
		}else {
			// With no messages, or none yet, there is no cursor, so only the footer spinner is
			// stopped.
			StopLoad();
		}
	}

	@Override
	public void onGetMyMsgSucceed(List<MyMsgEntity> myMsgList) {
		StopLoad();
		// The flag comes from whichever of onRefresh or onLoadMore ran last.
		if (!isMore) {
			this.myMsgEntities = myMsgList;
			initData(myMsgEntities);
		}else {
			// Appends the new page to the held list, then passes the whole list to the adapter.
			myMsgEntities.addAll(myMsgList);
			setData(myMsgEntities);
		}
	}

	@Override
	public void onGetMyMsgFailure(int errCode, String errMsg) {
		StopLoad();
		showToast(errMsg);
	}
	
	/**
	 * Stops both the header and the footer indicator, whichever one started, and skips this if the
	 * list view was never injected.
	 */
	public void StopLoad(){
		if (listview!=null) {
			listview.stopRefresh();
			listview.stopLoadMore();
		}
	}
}
