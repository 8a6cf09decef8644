/*
 * Lets the user pick a place on a map, either by searching for a name within a chosen city or by
 * tapping the map, and returns that place's name and coordinates. Keyword-search and
 * reverse-geocode replies both replace the same poiData list the adapter shows, and whichever
 * reply arrives last decides what is listed. isAutoSearch is lowered around each programmatic
 * setText, so filling the box does not start a search. The adapter holds the selection, which
 * resets on every refill, and OK reads the selected entry from poiData.
 */
package com.evvivio.bus.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.baidu.LocationUtils;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class LocationSelectActivity extends BaseActivity implements TextWatcher, OnGetPoiSearchResultListener, OnGetGeoCoderResultListener {

    @ViewInject(R.id.et_search)
    private EditText etSearch;
    @ViewInject(R.id.btn_ok)
    private Button btnOK;
    @ViewInject(R.id.lv_content)
    private ListView lvContent;
    @ViewInject(R.id.bmapView)
    private MapView mapView;
    @ViewInject(R.id.btn_right)
    private Button btnRight;

    private BaiduMap baiduMap;

    private PoiSearch mPoiSearch;
    private GeoCoder mGeoSearch;
    private List<PoiInfo> poiData;
    private LocationSelectAdapter adapter;

    /**
     * The city that keyword searches run in. It starts as the user account's area name and is
     * replaced by a pick from CitySelectActivity.
     */
    private String cityName;
    /**
     * When false, afterTextChanged does nothing. TextWatcher callbacks run during setText, so the
     * flag is lowered around each programmatic change of the search text.
     */
    private boolean isAutoSearch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_select);
        ViewUtils.inject(this);

        showTopLeftBtn(0, 0);
        showTopTitle(R.string.str_location_select);
        showTopRightBtn(R.string.str_ok, 0);

        mapView.showZoomControls(false);

        // The starting point is the location stored in ContactApplication.addressEntity.
        // getLocatioin below only updates that stored value and does not move this map.
        LatLng center = ContactApplication.addressEntity.getLocation();

        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pos_end);
        OverlayOptions option = new MarkerOptions().position(center).icon(bitmap);
        baiduMap.addOverlay(option);
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14f));
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(center));


        cityName = MSPreferenceManager.loadUserAccount().getAreaName();
        btnRight.setText(cityName);

        etSearch.setFocusable(true);
        etSearch.setFocusableInTouchMode(true);
        etSearch.setSelectAllOnFocus(true);
        etSearch.addTextChangedListener(this);

        btnOK.setFocusable(true);
        btnOK.setFocusableInTouchMode(true);

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        mGeoSearch = GeoCoder.newInstance();
        mGeoSearch.setOnGetGeoCodeResultListener(this);

        poiData = new ArrayList<PoiInfo>();
        // The adapter keeps this same list, so the rows change by clearing or filling poiData and
        // then notifying.
        adapter = new LocationSelectAdapter(this, poiData);
        lvContent.setAdapter(adapter);

        getLocatioin();

        initMapListener();


        //autoSearch
        afterTextChanged(etSearch.getEditableText());

        if (getIntent()!=null){
            String name =  getIntent().getStringExtra("name");
            double lat=getIntent().getDoubleExtra("lat",0.0);
            double lng=getIntent().getDoubleExtra("lng",0.0);


            // A previous result passed back in under the same name, lat and lng keys restores the
            // text without searching and moves the reverse-geocode point there. A point of exactly
            // 0.0, 0.0 counts as no point.
            if (name != null && !name.isEmpty() && (lat!=0.0|| lng!=0.0)){
                isAutoSearch=false;
                etSearch.setText(name);
                isAutoSearch=true;
                center=new LatLng(lat,lng);
            }

        }

        // Reverse geocoding the start point fills the list with nearby places and writes the
        // address into the search box when it is empty.
        ReverseGeoCodeOption opt=new ReverseGeoCodeOption();
        opt.location(center);
        mGeoSearch.reverseGeoCode(opt);

    }

    private void initMapListener(){
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng loc) {
                // A tap moves the marker and looks up places near the tapped point; the list is
                // replaced when the reply arrives.
                showMarker(loc);
                ReverseGeoCodeOption opt=new ReverseGeoCodeOption();
                opt.location(loc);
                mGeoSearch.reverseGeoCode(opt);
            }
        });
    }


    @OnClick(R.id.btn_right)
    public void onCityClick(View v){
        Log.v("...","onTopRightClick");
        Intent intent = new Intent(this, CitySelectActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        mPoiSearch.destroy();
        mGeoSearch.destroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
        mapView.onPause();
    }


    private void getLocatioin(){
        LocationUtils locationUtils = new LocationUtils(this);
        locationUtils.setmShowLocationListener(new LocationUtils.ShowLocationListener() {
            @Override
            public void showLocation(LocationUtils.AddressEntity entity) {
                // Only the shared static location is updated; the map and list on this screen stay
                // as they are.
                ContactApplication.addressEntity=entity;
            }
        });
        locationUtils.startSearch();
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!isAutoSearch) return;
        String keyword=etSearch.getText().toString();
        // An empty box clears the list, and setSelectedIndex(-1) always notifies, so the emptied
        // list is redrawn.
        if (keyword.isEmpty()){
            poiData.clear();
            adapter.setSelectedIndex(-1);
        } else {
            // Only the first page of up to 20 places is requested; the reply comes back in
            // onGetPoiResult.
            mPoiSearch.searchInCity((new PoiCitySearchOption())
                            .city(cityName)
                            .keyword(keyword)
                            .pageCapacity(20)
                            .pageNum(0)
            );
        }
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // The list is cleared first so that a reply with no places leaves it empty, and the
        // selection reset also triggers the redraw.
        poiData.clear();
        Log.v("...","result count:"+result.getTotalPoiNum());
        if (result.getTotalPoiNum() > 0){
            poiData.addAll(result.getAllPoi());
        }

        adapter.setSelectedIndex(-1);
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        poiData.clear();
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            if (result.getPoiList()!=null && result.getPoiList().size() > 0) {
                poiData.addAll(result.getPoiList());
            }

            // The address is written only into an empty box, so text the user typed or picked is
            // never overwritten.
            if (etSearch.getText().toString().isEmpty()) {
                isAutoSearch=false;
                etSearch.setText(result.getAddress());
                isAutoSearch=true;
            }
        }

        adapter.setSelectedIndex(-1);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }


    @OnItemClick(R.id.lv_content)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        adapter.setSelectedIndex(position);
        PoiInfo info = poiData.get(position);

        showMarker(info.location);

        // The name is set without searching so the list and selection stay; a search here would
        // refill poiData and reset the selection to -1.
        isAutoSearch=false;
        etSearch.setText(info.name);
        isAutoSearch=true;
    }

    private void showMarker(LatLng latLng){
        // clear removes every overlay, including the marker placed in onCreate, so only one marker
        // is shown at a time.
        baiduMap.clear();
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pos_end);
        OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap);
        baiduMap.addOverlay(option);

        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }


    @OnClick(R.id.btn_ok)
    public void onBtnOKClick(View v){
        // -1 means nothing is selected, which is the state after every list refill.
        if (adapter.getSelectedIndex()<0){
            Toast.makeText(this, "请先选择一个地点", Toast.LENGTH_SHORT).show();
            return;
        }

        PoiInfo info = poiData.get(adapter.getSelectedIndex());

        Intent data=new Intent();
        // The keys name, lat and lng match the extras onCreate reads, so a caller can pass this
        // result back in to reopen at the same place.
        data.putExtra("name",info.name);
        data.putExtra("lat",info.location.latitude);
        data.putExtra("lng",info.location.longitude);

        setResult(RESULT_OK, data);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is taken as a city pick without checking requestCode. The current text is
        // then searched again in the new city, and an empty box just clears the list.
        if (resultCode==RESULT_OK) {
            cityName = data.getExtras().getString("cityName");
            btnRight.setText(cityName);

            afterTextChanged(etSearch.getText());
        }
    }
}
