/*
 * Shows a two-page screen that swaps between PickPlaneFragment and PackOffPlaneFragment in a
 * ViewPager, either by swiping or by tapping one of the two tab labels. When the view is built, it
 * also asks PlaneAddressPresenter for plane addresses for the current user's area code. On success
 * it stores them through MSPreferenceManager under that area code. onPageSelected restyles both
 * tabs so the selected one gets white text and the select drawable below it. Activity results
 * reach this fragment and are passed on to both child pages.
 */
package com.evvivio.bus.charteredbus;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvivio.bus.BaseFragment;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.bus.LinePageAdapter;
import com.evvivio.bus.charteredbus.inteface.IPlaneAddressView;
import com.evvivio.bus.charteredbus.model.PlaneAddressEntity;
import com.evvivio.bus.charteredbus.present.PlaneAddressPresenter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class PlaneFragment extends BaseFragment implements ViewPager.OnPageChangeListener
												   ,IPlaneAddressView	{

	@ViewInject(R.id.tv_pick_plane) TextView tv_pick_plane;
	@ViewInject(R.id.tv_packoff_plane) TextView tv_packoff_plane;
	@ViewInject(R.id.view_page) ViewPager view_page;
	
	/**
	 * Page order matters: index 0 is the pick page and index 1 the pack-off page, and the tab
	 * click handlers and onPageSelected rely on these indices.
	 */
	private List<Fragment> fragmentList;
	private LinePageAdapter linePageAdapter;
	/**
	 * Bottom drawables for the selected and unselected tab, loaded once in initViewPage and
	 * swapped by onPageSelected.
	 */
	Drawable select_draw,no_select_draw;
	PickPlaneFragment pickPlaneFragment;
	PackOffPlaneFragment packOffPlaneFragment;
	PlaneAddressPresenter planeAddressPresenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.plane, null);
		// Must run before initViewPage, because initViewPage uses view_page, which
		// ViewUtils.inject fills from the @ViewInject annotations.
		ViewUtils.inject(this, view);
		initViewPage();
		return view;
	}
	
	private void initViewPage(){
		planeAddressPresenter=new PlaneAddressPresenter(this);
		// The area code read here is the one the reply is meant for, and onGetPlaneAddressSucceed
		// reads it again as the storage key.
		planeAddressPresenter.getPlaneAddress(ContactApplication.getApplication().getUserAccount().getAreaCode());
		select_draw=getActivity().getResources().getDrawable(R.drawable.icon_biaoqian);
		no_select_draw=getActivity().getResources().getDrawable(R.drawable.icon_biaoqian_tra);
		fragmentList=new ArrayList<Fragment>();
		pickPlaneFragment=new PickPlaneFragment();
		packOffPlaneFragment=new PackOffPlaneFragment();
		fragmentList.add(pickPlaneFragment);
		fragmentList.add(packOffPlaneFragment);
		// The child fragment manager is used because the pages are nested inside this fragment.
		linePageAdapter=new LinePageAdapter(getChildFragmentManager(),fragmentList);
		view_page.setAdapter(linePageAdapter);
		// Without this listener onPageSelected would not run, and the tab styles would not follow
		// swipes.
		view_page.setOnPageChangeListener(this);
	}
	
	@OnClick(R.id.btn_left)
	public void btn_left(View v){
		// Closes the hosting activity as a whole, not just this fragment.
		getActivity().finish();
	}
	
	@OnClick(R.id.tv_pick_plane)
	public void tv_pick_plane(View v){
		// Moving the pager to another page triggers onPageSelected, which restyles the tabs.
		view_page.setCurrentItem(0);
	}
	
	@OnClick(R.id.tv_packoff_plane)
	public void tv_packoff_plane(View v){
		view_page.setCurrentItem(1);
	}

	/**
	 * Scroll progress is not used; only the final selected page matters.
	 */
	@Override
	public void onPageScrollStateChanged(int v) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int page) {
		// Any page other than 0 is styled as the pack-off page, which with two pages means index
		// 1.
		if(page==0){
			tv_pick_plane.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, select_draw);
			tv_pick_plane.setTextColor(getActivity().getResources().getColor(R.color.white));
			tv_packoff_plane.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, no_select_draw);
			tv_packoff_plane.setTextColor(getActivity().getResources().getColor(R.color.title_not_select));
		}else{
			tv_pick_plane.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, no_select_draw);
			tv_pick_plane.setTextColor(getActivity().getResources().getColor(R.color.title_not_select));
			tv_packoff_plane.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, select_draw);
			tv_packoff_plane.setTextColor(getActivity().getResources().getColor(R.color.white));
		}
	}

	@Override
	public void onGetPlaneAddressSucceed(List<PlaneAddressEntity> planeAddressList) {
		MSPreferenceManager.setPlaneAddress(planeAddressList, ContactApplication.getApplication().getUserAccount().getAreaCode());
	}

	@Override
	public void onGetPlaneAddressFailure(int errCode, String errMsg) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		pickPlaneFragment.onActivityResult(requestCode, resultCode, data);
		packOffPlaneFragment.onActivityResult(requestCode, resultCode, data);
	}

}
