/*
 * Lists overseas regions. onCreate builds an OverSeaPresenter with this activity as its
 * IOverSeaView and asks it for the list. The presenter answers through onGetOverSeaSucceed or
 * onGetOverSeaFailure, and on success the returned entities are wrapped in a new OverSeaAdapter
 * and shown in the list view.
 */
package com.evvivio.bus.oversea;

import android.os.Bundle;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.evvivio.bus.oversea.adapter.OverSeaAdapter;
import com.evvivio.bus.oversea.inteface.IOverSeaView;
import com.evvivio.bus.oversea.model.OverSeaEntity;
import com.evvivio.bus.oversea.present.OverSeaPresenter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class OverSeaAvt extends BaseActivity implements IOverSeaView {
    @ViewInject(R.id.listview)
    OSListView listview;

    OverSeaAdapter overSeaAdapter;
    OverSeaPresenter overSeaPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oversea);
        // Binds the @ViewInject fields, so it must follow setContentView and come before any use
        // of listview.
        ViewUtils.inject(this);
        showTopTitle(R.string.oversea);
        showTopLeftBtn(0, 0);
        overSeaPresenter = new OverSeaPresenter(this);
        overSeaPresenter.getOverSea();
    }

    @Override
    public void onGetOverSeaSucceed(List<OverSeaEntity> myOverSeaList) {
        // A new adapter is made for each result, replacing whatever the list showed before.
        overSeaAdapter = new OverSeaAdapter(this,myOverSeaList);

        listview.setAdapter(overSeaAdapter);


    }

    @Override
    public void onGetOverSeaFailure(int errCode, String errMsg) {

    }
}
