/*
 * Lists saved addresses stored in a local database through DbUtils. The top-right button opens
 * AddAddressAvt with request code 18. When it returns an entity, this screen saves it and rebuilds
 * the list from the database. The same DbUtils instance is passed to the list adapter.
 */
package com.evvivio.bus.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.evvivio.bus.usercenter.adapter.MyAddressAdapter;
import com.evvivio.bus.usercenter.model.MyAddressEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用地址控制类
 */
public class MyCommonAddressAvt extends BaseActivity {
    @ViewInject(R.id.listview)
    ListView listview;
    List<MyAddressEntity> myAddressEntitys;
    MyAddressAdapter myAddressAdapter;
    DbUtils db;
    private final int SELECT_ADDRESS = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycommonaddress);
        ViewUtils.inject(this);
        initTop();
        // Must be created before initData, which queries it at once.
        db = DbUtils.create(this);
        initData();
    }

    /**
     * 初始化顶部项
     */
    private void initTop() {
        showTopLeftBtn(0, 0);
        showTopTitle(R.string.myaddress);
        showTopRightBtn(R.string.addAddress, 0, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MyCommonAddressAvt.this, AddAddressAvt.class);
                startActivityForResult(intent, SELECT_ADDRESS);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        try {
            myAddressEntitys = db.findAll(MyAddressEntity.class);
            // findAll may return null, for example before any address was stored. An empty list
            // keeps the adapter from receiving null.
            if (myAddressEntitys == null) {
                myAddressEntitys = new ArrayList<MyAddressEntity>();
            }
            myAddressAdapter = new MyAddressAdapter(myAddressEntitys, this, db);
            listview.setAdapter(myAddressAdapter);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AddAddressAvt only attaches data when save succeeds, so backing out sends no data and
        // adds nothing.
        if (data == null)
            return;
        switch (requestCode) {
            case SELECT_ADDRESS:
                MyAddressEntity myAddressEntity = (MyAddressEntity) data.getExtras().getSerializable("MyAddressEntity");
                try {
                    // saveBindingId inserts the row and writes the generated id back into the
                    // entity.
                    db.saveBindingId(myAddressEntity);
                    // Reloads every row and builds a new adapter rather than appending the one new
                    // item.
                    initData();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

}
