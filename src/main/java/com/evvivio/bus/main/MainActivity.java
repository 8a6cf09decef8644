/*
 * Runs the home screen as a chain of steps. The device location is found first, and
 * LocationPresenter turns it into a city id. That id is then used to load the city list and the
 * pictures. The pictures become a clickable carousel and the cities fill a spinner. Choosing a
 * city in the spinner saves it to the application and to the stored user account. The static city
 * list is shared with getCityName, and the remaining handlers open other screens.
 */
package com.evvivio.bus.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.GlobalValue;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.UserAccount;
import com.evvivio.bus.autoviewpage.help.ViewPageHelp;
import com.evvivio.bus.baidu.LocationUtils;
import com.evvivio.bus.bus.ScheduleLineAvt;
import com.evvivio.bus.bus.entities.CityEntity;
import com.evvivio.bus.bus.entities.PictureEntity;
import com.evvivio.bus.bus.present.LocationPresenter;
import com.evvivio.bus.charteredbus.CharteredBusAvt;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.member.presenter.LoginUtil;
import com.evvivio.bus.more.PrivateCustomAvt;
import com.evvivio.bus.oversea.OverSeaAvt;
import com.evvivio.bus.usercenter.MyTicketAvt;
import com.evvivio.bus.usercenter.UserCenterAvt;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements IMainView {
	@ViewInject(R.id.tv_location)
	private Spinner spinner;
	@ViewInject(R.id.layout_pictures)
	private RelativeLayout layoutPictures;
	private LocationPresenter locationPresenter;
	/**
	 * Static so that getCityName works without an instance; it stays null until main info first
	 * arrives and is replaced each time main info arrives again.
	 */
	private static List<CityEntity> cityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Injection must run before anything touches spinner or layoutPictures, because those
		// fields are null until it does.
		ViewUtils.inject(this);
		
		UmengUpdateAgent.update(this);
		// Created before getLocatioin because the location listener calls the presenter.
		locationPresenter = new LocationPresenter(this);
		getLocatioin();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, including the first one after onCreate, so while the flag is
		// true each return to this screen opens the user center.
		if (GlobalValue.isGotoOrder()) {
			onMine(null);
		}
	}

	private void getLocatioin() {
		LocationUtils locationUtils = new LocationUtils(this);
		locationUtils.setmShowLocationListener(new LocationUtils.ShowLocationListener() {
			
			@Override
			public void showLocation(LocationUtils.AddressEntity addressEntity) {
				// The address is published through the static field before the presenter call,
				// which then leads on to onGetLocationSucceed.
				ContactApplication.addressEntity = addressEntity;
				locationPresenter.getMyLocation(addressEntity.getLatitude(), addressEntity.getLongitude());
			}
		});
		locationUtils.startSearch();
	}

	private void initPictures(final List<PictureEntity> pictureList) {
		// Photo strings are kept in the same order as pictureList, so the index reported by a
		// click selects the matching entity.
		List<String> imageList = new ArrayList<String>();
		for (PictureEntity e : pictureList) {
			imageList.add(e.getPhoto());
		}
		ViewPageHelp mPageHelp = new ViewPageHelp(this, layoutPictures, imageList);
		mPageHelp.hidePoints();
		mPageHelp.setOnPageItemClickListener(new ViewPageHelp.OnPageItemClickListener() {

			@Override
			public void onPageItemClick(int index) {
				Log.d("emo", "position="+index);
				// A null or empty URL makes the click do nothing; any other URL is handed to
				// ACTION_VIEW.
				if (pictureList.get(index).getUrl() != null && !pictureList.get(index).getUrl().equals("")) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse(pictureList.get(index).getUrl()));
					startActivity(it);
				}
			}
		});
	}

	private void initCity(final List<CityEntity> cityList) {
		// The listener below reads the static field rather than the parameter, so a later initCity
		// call changes which list an earlier listener indexes.
		MainActivity.cityList = cityList;
		// Names are kept in list order, so a spinner position is also an index into cityList.
		List<String> dateList = new ArrayList<String>();
		for (CityEntity e : cityList) {
			dateList.add(e.getName());
		}
		ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this, R.layout.md_bus_city_item, dateList);
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arr_adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.d("emo", "position="+position);
				// Each selection updates the application's selected city and the account's area id
				// and name, then persists the account.
				ContactApplication.contactApplication.setSelectCity(MainActivity.cityList.get(position));
				UserAccount userAccount = ContactApplication.getApplication().getUserAccount();
				userAccount.setAreaCode(MainActivity.cityList.get(position).getId());
				userAccount.setAreaName(MainActivity.cityList.get(position).getName());
				MSPreferenceManager.saveUserAccount(userAccount);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Restores the saved area name; the loop does not break, so if two cities share the name
		// the last index wins, and with no match the spinner keeps its default.
		String currentCityName = MSPreferenceManager.loadUserAccount().getAreaName();
		if (null != currentCityName) {
			for (int i = 0; i < cityList.size(); i++) {
				if (currentCityName.equals(cityList.get(i).getName())) {
					spinner.setSelection(i);
				}
			}
			
		}
	}

	@OnClick({ R.id.tv_ticket })
	public void onTicket(View v) {
		Intent intent;
		// LoginUtil.isLogin decides whether the tickets screen or the login screen opens.
		if (LoginUtil.isLogin()) {
			intent = new Intent(MainActivity.this, MyTicketAvt.class);
			startActivity(intent);
		} else {
			intent = new Intent(MainActivity.this, RegisterOrLoginAvt.class);
			startActivity(intent);
		}
	}

	@OnClick({ R.id.tv_bottom_mine })
	public void onMine(View v) {
		Intent intent;
		intent = new Intent(MainActivity.this, UserCenterAvt.class);
		startActivity(intent);
	}
	
	
	@OnClick({ R.id.ll_bus })
	public void onBanChe(View v) {
		Intent intent;
		intent = new Intent(MainActivity.this, ScheduleLineAvt.class);
		startActivity(intent);
	}

	@OnClick({ R.id.ll_bonche })
	public void onBonChe(View v) {
		Intent intent;
		intent = new Intent(MainActivity.this, CharteredBusAvt.class);
		startActivity(intent);
	}

	@OnClick({ R.id.ll_abroad })
	public void onAbroad(View v) {
		Intent intent;
		intent = new Intent(MainActivity.this, OverSeaAvt.class);
		startActivity(intent);
	}

	@OnClick({ R.id.tv_bottom_more })
	public void onMore(View v) {
		Intent intent;
		intent = new Intent(MainActivity.this, PrivateCustomAvt.class);
		startActivity(intent);
	}


	@Override
	public void onGetLocationSucceed(String cityId) {
		// Second step of the chain: the city id resolved from the coordinates is used to load the
		// city list and pictures.
		locationPresenter.getMainInfo(cityId);
	}

	@Override
	public void onGetLocationFailure(int code, String msg) {
	}

	@Override
	public void onGetMainInfoSucceed(List<CityEntity> cityList, List<PictureEntity> pictures) {
		// Pictures are set up before cities; each works on a different view.
		initPictures(pictures);
		initCity(cityList);
	}

	@Override
	public void onGetMainInfoFailure(int code, String msg) {
	}
	
	/**
	 * Linear search by id; returns "" when main info has not arrived yet (list null) or when no
	 * city matches, so callers never receive null.
	 */
	public static String getCityName(String cityId) {
		if (cityList != null) {
			for (CityEntity e : cityList) {
				if (e.getId().equals(cityId)) {
					return e.getName();
				}
			}
		}
		
		return "";
	}
}
