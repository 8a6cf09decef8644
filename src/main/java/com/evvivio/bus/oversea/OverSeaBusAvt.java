/*
 * Shows the vehicle products of one overseas region. The region arrives as the serializable extra
 * "OverSeaEntity"; its name becomes the title and its id is passed to OverSeaBusPresenter, which
 * reports back through onGetOverSeaBusSucceed or onGetOverSeaBusFailure. The region is kept in a
 * field so the adapter built on success receives it along with the product list.
 */
package com.evvivio.bus.oversea;

import android.os.Bundle;
import android.widget.ListView;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.evvivio.bus.oversea.adapter.OverSeaBusAdapter;
import com.evvivio.bus.oversea.inteface.IOverSeaBusView;
import com.evvivio.bus.oversea.model.OverSeaBusEntity;
import com.evvivio.bus.oversea.model.OverSeaEntity;
import com.evvivio.bus.oversea.present.OverSeaBusPresenter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class OverSeaBusAvt extends BaseActivity implements IOverSeaBusView {
    @ViewInject(R.id.listview)
    ListView listview;

    OverSeaBusAdapter overSeaBusAdapter;
    OverSeaBusPresenter overSeaBusPresenter;
    OverSeaEntity overSeaEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overseabus);
        ViewUtils.inject(this);
        // The extra is required: without it the cast yields null and the getName call below
        // throws.
        overSeaEntity = (OverSeaEntity)getIntent().getSerializableExtra("OverSeaEntity");

        showTopTitle(overSeaEntity.getName());
        showTopLeftBtn(0, 0);
        overSeaBusPresenter = new OverSeaBusPresenter(this);
        overSeaBusPresenter.getOverSeaBus(overSeaEntity.getId());
    }

    @Override
    public void onGetOverSeaBusSucceed(List<OverSeaBusEntity> overSeaBusEntities) {
        // The adapter gets both the region and the product list; ReservateOverSeaAvt expects a
        // region and a product under the extra keys "OverSeaEntity" and "OverSeaBusEntity".
        overSeaBusAdapter = new OverSeaBusAdapter(this,overSeaBusEntities,overSeaEntity);

        listview.setAdapter(overSeaBusAdapter);

    }

    @Override
    public void onGetOverSeaBusFailure(int errCode, String errMsg) {

    }

}
