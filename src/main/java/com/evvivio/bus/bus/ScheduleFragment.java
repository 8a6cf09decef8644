/*
 * Lists the bus lines found between a start place and an end place, with a banner picture above
 * the list. On creation it builds the header and the adapter. When
 * ContactApplication.addressEntity is known, it then asks SchedulePresenter for lines starting
 * from that stored position. Tapping either place opens LocationSelectActivity, and each picked
 * result starts a new query with both current endpoints. The presenter answers through
 * onGetLineSucceed or onGetLineFailure, which refill or empty busLineList, the same list instance
 * the adapter was given. Tapping a row opens LineDetailAvt for that line along with cityName.
 */
package com.evvivio.bus.bus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivio.bus.BaseFragment;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.R;
import com.evvivio.bus.bus.entities.BusLineEntity;
import com.evvivio.bus.bus.present.SchedulePresenter;
import com.evvivio.bus.common.LocationSelectActivity;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.member.presenter.LoginUtil;
import com.evvivio.bus.network.HttpCode;
import com.evvivio.bus.usercenter.MyTicketAvt;
import com.evvivio.bus.utils.ToastUtils;
import com.evvivio.bus.utils.XBitmapUtil;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 班车时刻表
 * 
 */
public class ScheduleFragment extends BaseFragment implements IScheduleView {

	public final static int REQUEST_LOCATIION = 1;
	/**
	 * These are the request codes passed to startActivityForResult, so onActivityResult can tell
	 * which endpoint a picked place belongs to.
	 */
	public final static int LOCATION_START = 1;
	public final static int LOCATION_END = 2;

	@ViewInject(R.id.lv_content)
	private ListView lvContent;

	@ViewInject(R.id.tv_start)
	private TextView tvStart;
	@ViewInject(R.id.tv_end)
	private TextView tvEnd;

	/**
	 * Both endpoints start at latitude 0, longitude 0 and are sent that way until the user picks
	 * them; picking only an end, for example, sends the start as 0, 0.
	 */
	private LatLng locationStart = new LatLng(0, 0);
	private LatLng locationEnd = new LatLng(0, 0);

	@ViewInject(R.id.iv_picture)
	private ImageView ivPicture;

	private List<BusLineEntity> busLineList;
	private ScheduleAdapter scheduleAdapter;

	private SchedulePresenter schedulePresenter;

	private String cityName;// 城市名称，查询线路详情用到
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.md_main_schedule, null);
		ViewUtils.inject(this, view);

		// initView and initHead depend on the fields injected above. initHead must run before
		// initAdapter because the header is added before setAdapter, as older ListView versions
		// require.
		initView(view);
		initHead();
		initAdapter();

		schedulePresenter = new SchedulePresenter(this);

		// Without a stored address no query is made here and cityName stays null, so rows only
		// appear after a place is picked.
		if (ContactApplication.addressEntity != null) {
			cityName = ContactApplication.addressEntity.getCity();
			schedulePresenter.getBusLine(ContactApplication.addressEntity
					.getLatitude(),
					ContactApplication.addressEntity.getLongitude(), 0, 0, 1);
		}

		return view;
	}

	/**
	 * 初始化视图
	 */
	private void initView(View view) {
		showTopLeftBtn(view, 0, 0);
		showTopTitle(view, R.string.str_schedule_line);
		showTopRightBtn(view, 0, R.drawable.icon_ticket);
	}

	/**
	 * 初始化头部
	 */
	private void initHead() {
		// The header's own views, such as ivPicture, are bound by injecting this second inflated
		// layout into the same fragment.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.md_main_schedule_head, null);
		ViewUtils.inject(this, view);

		lvContent.addHeaderView(view);

		// Expects ContactApplication.banchePicture to be set already; LocationPresenter's
		// main-info handler assigns it.
		XBitmapUtil.diaPlay(ivPicture,
				ContactApplication.banchePicture.getPhoto(), null);
	}

	@OnClick(R.id.iv_picture)
	public void onPicture(View view) {
		// Opens the banner's link in whatever app handles ACTION_VIEW, and only when the link is
		// neither null nor empty.
		if (ContactApplication.banchePicture.getUrl() != null
				&& !ContactApplication.banchePicture.getUrl().equals("")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(ContactApplication.banchePicture.getUrl()));
			startActivity(intent);
		}
	}

	/**
	 * 初始化adapter
	 */
	private void initAdapter() {
		busLineList = new ArrayList<BusLineEntity>();
		scheduleAdapter = new ScheduleAdapter(getActivity(), busLineList);

		lvContent.setAdapter(scheduleAdapter);
	}

	@Override
	@OnClick(R.id.iv_top_right)
	public void onTopRightClick(View view) {
		super.onTopRightClick(view);

		// Without a login, the ticket icon leads to the register-or-login screen instead of the
		// ticket list.
		if (!LoginUtil.isLogin()) {
			Intent intent = new Intent(getActivity(), RegisterOrLoginAvt.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), MyTicketAvt.class);
			startActivity(intent);
		}
	}

	@OnClick(R.id.tv_start)
	public void onStartClick(View view) {
		Intent intent = new Intent(getActivity(), LocationSelectActivity.class);

		// The picker receives the current name and coordinates so it can start from them.
		intent.putExtra("name", tvStart.getText());
		intent.putExtra("lat", locationStart.latitude);
		intent.putExtra("lng", locationStart.longitude);

		startActivityForResult(intent, LOCATION_START);
	}

	@OnClick(R.id.tv_end)
	public void onEndClick(View view) {

		Intent intent = new Intent(getActivity(), LocationSelectActivity.class);

		intent.putExtra("name", tvEnd.getText());
		intent.putExtra("lat", locationEnd.latitude);
		intent.putExtra("lng", locationEnd.longitude);

		startActivityForResult(intent, LOCATION_END);
	}

	@OnItemClick(R.id.lv_content)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 0为头部，故position需要大于0
		if (position > 0) {
			Intent intent = new Intent(getActivity(), LineDetailAvt.class);
			// Positions count the header, so row position 3 maps to busLineList index 2.
			intent.putExtra("busEntity", busLineList.get(position - 1));
			intent.putExtra("cityName", cityName);
			startActivity(intent);
		}
	}

	/**
	 * 从地图选择具体位置返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker closed without returning data changes neither endpoint and starts no query.
		if (data != null) {
			switch (requestCode) {
			case LOCATION_START:
				tvStart.setText(data.getExtras().getString("name"));
				locationStart = new LatLng(data.getExtras()
						.getDouble("lat"), data.getExtras().getDouble("lng"));
				//获取线路
				schedulePresenter.getBusLine(locationStart.latitude,
						locationStart.longitude, locationEnd.latitude,
						locationEnd.longitude, 0);

				break;

			case LOCATION_END:
				tvEnd.setText(data.getExtras().getString("name"));
				locationEnd = new LatLng(data.getExtras()
						.getDouble("lat"), data.getExtras().getDouble("lng"));
				//获取线路
				schedulePresenter.getBusLine(locationStart.latitude,
						locationStart.longitude, locationEnd.latitude,
						locationEnd.longitude, 0);

				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onGetLineSucceed(List<BusLineEntity> busLineList) {
		// The parameter shadows the field, so this.busLineList is the adapter-backed list. It is
		// emptied first, so an empty answer clears the old rows as well as showing the toast.
		this.busLineList.clear();

		if (busLineList.size() == 0) {
			ToastUtils.show(getActivity(), "没有找到任何路线");
		} else {
			this.busLineList.addAll(busLineList);
		}

		scheduleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGetLineFailure(int errCode, String errMsg) {
		// A failure empties the list, whose rows were for the earlier places, and says why.
		Log.d("ScheduleFragment emo", "result=" + errMsg);
		this.busLineList.clear();
		scheduleAdapter.notifyDataSetChanged();
		ToastUtils.show(getActivity(), HttpCode.getCodeResString(errCode));
	}
}
