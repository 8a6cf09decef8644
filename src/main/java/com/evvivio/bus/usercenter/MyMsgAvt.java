/*
 * Shows personal and system messages as two tabs of a ViewPager, with a title strip bound to the
 * same pager. Each tab is a MyMsgFm created with its own type argument, "1" or "2".
 */
package com.evvivio.bus.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.evvivio.bus.bus.LinePageAdapter;
import com.evvivio.bus.views.ViewPagerTitle;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息
 */
public class MyMsgAvt extends BaseActivity {

    @ViewInject(R.id.viewpagertitle)
    ViewPagerTitle viewpagertitle;
    @ViewInject(R.id.viewpager)
    ViewPager viewpager;
    MyMsgFm userMsgFm, systemMsgFm;
    LinePageAdapter LinePageAdapter;
    List<Fragment> fragments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mymsg);
        ViewUtils.inject(this);
        showTopLeftBtn(0, 0);
        showTopTitle(R.string.mymsg);
        initData();
    }

    private void initData() {
        List<String> titles = new ArrayList<String>();
        titles.add("个人消息");
        titles.add("系统消息");
        // The title order has to match the fragment order added below, and tab 0 starts selected.
        viewpagertitle.initData(titles, viewpager, 0);
        fragments = new ArrayList<Fragment>();
        userMsgFm = MyMsgFm.newIntance("1");
        fragments.add(userMsgFm);
        systemMsgFm = MyMsgFm.newIntance("2");
        fragments.add(systemMsgFm);
        // Here the field shares its name with its class. After new, the name is read as the class,
        // so this line still constructs a LinePageAdapter.
        LinePageAdapter = new LinePageAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(LinePageAdapter);
    }
}
