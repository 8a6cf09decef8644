/*
 * Shows a list of orders. onCreateView inflates the layout and injects listview. initData, called
 * from outside, wraps the given orders in a CompleteAdapter and attaches it. initData needs the
 * view created first, because listview is only set by the injection.
 */
package com.evvivio.bus.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvivio.bus.BaseFragment;
import com.evvivio.bus.R;
import com.evvivio.bus.usercenter.adapter.CompleteAdapter;
import com.evvivio.bus.usercenter.model.MyOrderEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CompleteOrderFragment extends BaseFragment {
    @ViewInject(R.id.listview)
    ListView listview;

    CompleteAdapter completeAdapter;
    List<MyOrderEntity> myOrderEntitys;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.completeorder, null);
        ViewUtils.inject(this, view);
        return view;
    }

    public void initData(List<MyOrderEntity> myOrderEntitys) {
        this.myOrderEntitys = myOrderEntitys;
        // Builds a new adapter on every call, so each call replaces the whole displayed list.
        completeAdapter = new CompleteAdapter(myOrderEntitys, getActivity());
        listview.setAdapter(completeAdapter);
    }

}
