/*
 * Shows one bus line's details, its stops on a list, and its route on a map. It opens from a
 * serialized BusLineEntity passed as the "busEntity" extra and asks LineDetailPresenter for the
 * stops by the line's id. onGetDetailSucceed fills the shared lineDetailList and starts a driving
 * search from the first stop to the last, passing through the ones between. The route listener
 * then draws the route and marks the intermediate stops. Buying, collecting and the ticket button
 * all send users who are not logged in to RegisterOrLoginAvt. Sharing captures the map and window
 * and posts the image to the WeChat timeline.
 */
package com.evvivio.bus.bus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.R;
import com.evvivio.bus.baidu.MyDrivingRouteOverlay;
import com.evvivio.bus.bus.entities.BusLineEntity;
import com.evvivio.bus.bus.entities.LineDetailEntity;
import com.evvivio.bus.bus.present.LineDetailPresenter;
import com.evvivio.bus.calendar.ui.CalendarView;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.member.presenter.LoginUtil;
import com.evvivio.bus.usercenter.MyTicketAvt;
import com.evvivio.bus.utils.BitmapUtils;
import com.evvivio.bus.utils.ToastUtils;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LineDetailAvt extends BaseActivity implements ILineDetailView {
	@ViewInject(R.id.bmapView)
	private MapView mapView;
	@ViewInject(R.id.iv_map)
	private ImageView ivMap;

	@ViewInject(R.id.tv_collect_line)
	private TextView tvCollectLine;
	@ViewInject(R.id.tv_money)
	private TextView tvMoney;

	@ViewInject(R.id.tv_from)
	private TextView tvFrom;

	@ViewInject(R.id.tv_destination)
	private TextView tvDestination;

	@ViewInject(R.id.lv_content)
	private ListView lvContent;

	@ViewInject(R.id.cb_switch)
	private CheckBox cbSwitch;
	
	@ViewInject(R.id.layout_main)
	private RelativeLayout layoutMain;

	@ViewInject(R.id.tv_duration)
	private TextView tvDuration;

	@ViewInject(R.id.tv_time)
	private TextView tvTime;

	private LineDetailAdapter lineDetailAdapter;

	private BusLineEntity busLineEntity;

	private List<LineDetailEntity> lineDetailList;

	private RoutePlanSearch routeSearch;

	private LineDetailPresenter lineDetailPresenter;

	private GlobalScreenShot screenshot;
	
	private ImageView ivShot;

	private IWXAPI iwxapi;

	private BaiduMap baiduMap;
	/**
	 * The order of calls matters. Injection comes first so that views exist. initAdapter creates
	 * lineDetailList, initMapLine creates routeSearch, and showMyLocation assigns baiduMap. All
	 * three must exist before getLineDetail's callbacks use them.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.md_main_line_detail);
		ViewUtils.inject(this);
		busLineEntity = (BusLineEntity) getIntent().getSerializableExtra("busEntity");
		lineDetailPresenter = new LineDetailPresenter(this);
		 screenshot = new GlobalScreenShot(this);
		 iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
			// 将该app注册到微信
			iwxapi.registerApp("YOUR_WECHAT_APP_ID");
		initUI();
		initHead();
		initFoot();
		initAdapter();
		initMapLine();
		showMyLocation();
		lineDetailPresenter.getLineDetail((int) busLineEntity.getId());
		EventBus.getDefault().register(this);
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// routeSearch is created in onCreate, so it is non-null here and its native search is
		// released along with the map.
		routeSearch.destroy();
		mapView.onDestroy();
	}

	@Override
	public void onTopRightClick(View v) {
		super.onTopRightClick(v);
		if (!LoginUtil.isLogin()) {
			Intent intent = new Intent(LineDetailAvt.this,RegisterOrLoginAvt.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(LineDetailAvt.this,MyTicketAvt.class);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Fired through EventBus with tag "completeOrder", which is registered in onCreate and
	 * unregistered in onDestroy. It closes this screen once an order is completed.
	 */
	@Subscriber(tag ="completeOrder")   
	public void completeOrder(String string){
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	private void initUI() {
		showTopLeftBtn(0, 0);
		showTopTitle(R.string.str_detail_line);
		showShareBtn(0, R.drawable.icon_share);
		showTopRightBtn(0, R.drawable.icon_ticket);
	}

	private void initHead() {
		// Inflated with no parent. tvTime, tvMoney, tvFrom, tvDestination and tvDuration are bound
		// by injecting against this header view, so they can only be set after that injection.
		View headView = LayoutInflater.from(this).inflate(R.layout.md_main_line_detail_head, null);
		ViewUtils.inject(this, headView);
		tvTime.setText(busLineEntity.getStart_time());
		tvMoney.setText("¥"+busLineEntity.getPrice());
		tvFrom.setText(busLineEntity.getStart_station());
		tvDestination.setText(busLineEntity.getEnd_station());
		tvDuration.setText("预计路程时间"+busLineEntity.getRuntime()+"分钟");
		// The header takes ListView position 0, which is why itemClick subtracts one from its
		// position.
		lvContent.addHeaderView(headView);
	}

	private void initFoot() {
		View footView = LayoutInflater.from(this).inflate(R.layout.md_main_line_detail_foot, null);
		ViewUtils.inject(this, footView);
		lvContent.addFooterView(footView);
		// An empty ImageView is added as a second footer after the inflated footer layout.
		ivShot = new ImageView(this);
		lvContent.addFooterView(ivShot);
	}

	@Override
	public void onShareClick(View v) {
		super.onShareClick(v);
		// The map is rendered into a bitmap asynchronously, and the rest of sharing runs in the
		// callback. The bitmap is shown in ivMap just long enough for the window screenshot to
		// include it, then hidden again.
		baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
			
			@Override
			public void onSnapshotReady(Bitmap bitmap) {
				ivMap.setImageBitmap(bitmap);
				ivMap.setVisibility(View.VISIBLE);
				Bitmap savePic = screenshot.takeScreenshot(
						getWindow().getDecorView(),
						new Runnable() {
							@Override
							public void run() {
								
							}
						}, true, true);
				ivMap.setVisibility(View.GONE);
				
				// The screenshot is compressed with the argument 200 before being wrapped. A
				// separate 150×150 thumbnail is built from the uncompressed screenshot.
				WXImageObject imgObj = new WXImageObject(BitmapUtils.compressImage(savePic, 200));

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				msg.description = "图片描述";
				
				Bitmap thumb = Bitmap.createScaledBitmap(savePic, THUMB_SIZE, THUMB_SIZE, true);
				msg.thumbData = BitmapUtils.bmpToByteArray(thumb, true);  // 设置缩略图

				msg.title = "abc-title";
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction is "img" plus the current milliseconds, which keeps each request
				// tag distinct per send.
				req.transaction = "img" + String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				// 调用api接口发送数据到微信
				iwxapi.sendReq(req);
			}
		});
	}
	private static final int THUMB_SIZE = 150;
	
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@OnCompoundButtonCheckedChange(R.id.cb_switch)
	public void onCheckedChanged(CompoundButton b, boolean isChecked) {
		// Whether the list is expanded is kept in the adapter. The checkbox label flips between
		// collapse and expand, and the list is redrawn to apply the change.
		lineDetailAdapter.setOpen(isChecked);
		if (isChecked) {
			cbSwitch.setText("收起");
		} else {
			cbSwitch.setText("展开");
		}
		lineDetailAdapter.notifyDataSetChanged();
	}

	@OnClick(R.id.btn_buy)
	public void onBuyTicket(View v) {
		if (LoginUtil.isLogin()) {
			Intent intent = new Intent(LineDetailAvt.this,CalendarView.class);
			// When stops are loaded, the description of the first stop is also sent as
			// "startAddress". Otherwise the calendar screen receives only the line.
			intent.putExtra("busLineEntity", busLineEntity);
			if (lineDetailList!=null&&lineDetailList.size()>0) {
				intent.putExtra("startAddress", lineDetailList.get(0).getDescription());
			}
			startActivity(intent);
		} else {
			Intent intent = new Intent(LineDetailAvt.this,RegisterOrLoginAvt.class);
			startActivity(intent);
		}
		
	}

	/**
	 * Holds the server's collected state for this line. It is set by onGetDetailSucceed and
	 * flipped by the add and remove success callbacks, and it decides which icon
	 * freshCollectionBtn shows.
	 */
	private boolean isCollected;

	@OnClick(R.id.tv_collect_line)
	public void onCollection(View v) {
		if (LoginUtil.isLogin()) {
			// A tap on a line that is already collected does nothing. Only addLine is ever
			// requested from this handler.
			if (!isCollected) {
				lineDetailPresenter.addLine((int) busLineEntity.getId());
			}
		} else {
			Intent intent = new Intent(LineDetailAvt.this,RegisterOrLoginAvt.class);
			startActivity(intent);
		}
		
	}

	private void initAdapter() {
		lineDetailList = new ArrayList<LineDetailEntity>();
		lineDetailAdapter = new LineDetailAdapter(this, lineDetailList);
		lvContent.setAdapter(lineDetailAdapter);
	}

	@OnItemClick(R.id.lv_content)
	public void itemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Position 0 is the header, so list position p maps to adapter index p-1. For example,
		// tapping position 1 centres the map on stop 0.
		if (pos!=0) {
			Log.v("pos", "pos:"+pos);
			LineDetailEntity ld = lineDetailAdapter.getItem(pos-1);
			if (ld != null) {
				LatLng point = new LatLng(ld.getLocation_lat(), ld.getLocation_lon());
				// 将地图中心移到所选站点
				MapStatus mapStatus = new MapStatus.Builder().target(point).build();
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
				baiduMap.animateMapStatus(mapStatusUpdate);
			}
		}
		
	}

	private void initMapLine() {
		// 搜索线路初始化
		routeSearch = RoutePlanSearch.newInstance();
		OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult result) {

			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				// A toast appears for a null result and for every error, including ambiguous
				// addresses. Only a null result or an ambiguous address returns before the stop
				// markers are drawn.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(LineDetailAvt.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				}

				if (result == null) {
					return;
				}

				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					// 起终点或途经点地址有岐义
					return;
				}

				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(baiduMap);
					baiduMap.setOnMarkerClickListener(overlay);
					// Only the first returned route line is drawn.
					overlay.setData(result.getRouteLines().get(0));
					overlay.addToMap();
				}
				showAllMarket();
			}
		};
		routeSearch.setOnGetRoutePlanResultListener(listener);
	}
	private void showAllMarket(){
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.start);
		LatLng latLng;
		OverlayOptions option;
		// Bounds 1 to size-2 mark only intermediate stops. With 5 stops, indices 1, 2 and 3 get
		// markers, and with 2 or fewer stops no marker is added.
		for (int i = 1;i<lineDetailList.size()-1;i++) {
			latLng = new LatLng(lineDetailList.get(i).getLocation_lat(), lineDetailList.get(i).getLocation_lon());
			option = new MarkerOptions().position(latLng).icon(bitmap);
			baiduMap.addOverlay(option);
		}
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				Log.e("emo", "x="+marker.getPosition());
				LatLng latLng = marker.getPosition();
				// Finds the stop whose coordinates exactly equal the marker's position and toasts
				// the first match's name.
				for (LineDetailEntity lineDetailEntity : lineDetailList) {
					if (latLng.latitude == lineDetailEntity.getLocation_lat() && latLng.longitude == lineDetailEntity.getLocation_lon()) {
						Toast.makeText(LineDetailAvt.this, lineDetailEntity.getName(), Toast.LENGTH_SHORT).show();
						break;
					}
				}
				
				return false;
			}
		});
	}
	
	private void drivingSearch(List<LineDetailEntity> lineDetailList){
		// l is the last index. With a single stop, start and end are the same point and no pass-by
		// nodes are added. An empty list would fail, so callers check for that first.
		int l = lineDetailList.size()-1;
		
		// 设置起终点信息
		PlanNode stNode = PlanNode.withLocation(new LatLng(lineDetailList.get(0).getLocation_lat(),lineDetailList.get(0).getLocation_lon()));
		PlanNode enNode = PlanNode.withLocation(new LatLng(lineDetailList.get(l).getLocation_lat(), lineDetailList.get(l).getLocation_lon()));
		List<PlanNode> planNodeList = new ArrayList<PlanNode>();
		for (int i = 1;i<lineDetailList.size()-1;i++) {
			planNodeList.add(PlanNode.withLocation(new LatLng(lineDetailList.get(i).getLocation_lat(), lineDetailList.get(i).getLocation_lon())));
		}
		routeSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).passBy(planNodeList).to(enNode));
	}
	private void showMyLocation() {
		// 设置地图不显示放大缩小控件
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// A fixed fallback coordinate, replaced by the application's stored address when
		// ContactApplication.addressEntity is set.
		LatLng latLng = new LatLng(40.081478, 116.419233);
		if (ContactApplication.addressEntity != null) {
			latLng = new LatLng(ContactApplication.addressEntity.getLatitude(), ContactApplication.addressEntity.getLongitude());
		}
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14.0f));
		showMarker(latLng);
	}

	private void showMarker(LatLng latLng) {
		// Clears every overlay before drawing the single location marker, so it must run before
		// the route and stop markers are added.
		baiduMap.clear();
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pos_end);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap);
		// 在地图上添加Marker，并显示
		baiduMap.addOverlay(option);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
		
	}

	private void freshCollectionBtn() {
		if (isCollected) {
			tvCollectLine.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collection_on, 0, 0, 0);
		} else {
			tvCollectLine.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collection_off, 0, 0, 0);
		}
	}

	@Override
	public void onGetDetailSucceed(List<LineDetailEntity> lineDetailList, boolean isCollected, String cityId) {
		// Appends to the field, not replaces it, because the adapter and showAllMarket both read
		// that same list. The parameter shadows the field name.
		this.lineDetailList.addAll(lineDetailList);
		lineDetailAdapter.notifyDataSetChanged();
		this.isCollected = isCollected;
		freshCollectionBtn();
		// A line without stations has no route to draw.
		if (lineDetailList.isEmpty()) return;
		drivingSearch(lineDetailList);
		LatLng latLng = new LatLng(lineDetailList.get(0).getLocation_lat(), lineDetailList.get(0).getLocation_lon());
		// After the route search is started, the map is recentred on the first stop.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
	}

	@Override
	public void onGetDetailFailure(int errCode, String errMsg) {
		ToastUtils.show(this, errMsg);
	}

	@Override
	public void onAddLineSucceed() {
		// Toggles the flag rather than setting it to true. The same toggle in onRemoveLineSucceed
		// reverses it.
		isCollected = !isCollected;
		freshCollectionBtn();
	}

	@Override
	public void onAddLineFailure(int errCode, String errMsg) {
		ToastUtils.show(this, errMsg);
	}

	@Override
	public void onRemoveLineSucceed() {
		isCollected = !isCollected;
		freshCollectionBtn();
	}

	@Override
	public void onRemoveLineFailure(int errCode, String errMsg) {
		ToastUtils.show(this, errMsg);
	}
}
