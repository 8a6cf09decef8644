/*
 * Draws one driving route through the library's DrivingRouteOverlay. The only change from the base
 * behaviour is an empty custom texture list. Every other override just delegates to the
 * superclass.
 */
package com.evvivio.bus.baidu;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示一个驾车路线方案
 */
public class MyDrivingRouteOverlay extends DrivingRouteOverlay {

	public MyDrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	@Override
	public BitmapDescriptor getStartMarker() {
		return super.getStartMarker();
	}

	@Override
	public BitmapDescriptor getTerminalMarker() {
		return super.getTerminalMarker();
	}

	@Override
	public int getLineColor() {
		return super.getLineColor();
	}

	@Override
	public List<BitmapDescriptor> getCustomTextureList() {
		// A new empty list is returned on each call, so the overlay is given no custom textures.
		return new ArrayList<BitmapDescriptor>();
		
	}

	@Override
	public boolean onRouteNodeClick(int i) {
		return super.onRouteNodeClick(i);
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {
		return super.onPolylineClick(polyline);
	}

	@Override
	public void setData(DrivingRouteLine line) {
		super.setData(line);
	}

	@Override
	public void setFocus(boolean isStart) {
		super.setFocus(isStart);
	}

}
