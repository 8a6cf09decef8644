/*
 * Lets the user pick a city from a list read out of an XML resource, filter it by typing, and jump
 * through it with a letter side bar. mCitys keeps the full list unsorted. mShowCitys holds the
 * filtered, sorted entries that the list shows and that clicks and letter lookups index into, and
 * every path that changes it re-sorts it. Picking an entry ends the screen with that city's id and
 * name as the result.
 */
package com.evvivio.bus.common;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.evvivio.bus.bus.entities.CityEntity;
import com.evvivio.bus.views.SideBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class CitySelectActivity extends BaseActivity implements TextWatcher, SideBar.OnTouchingLetterChangedListener {

    @ViewInject(R.id.lv_city_list)
    ListView lv_city_list;

    @ViewInject(R.id.sb_city_list)
    SideBar sb_city_list;

    @ViewInject(R.id.et_search_company)
    EditText et_search_company;

    @ViewInject(R.id.letterTv)
    TextView letterTv;

    /**
     * Every city read from the resource, in file order; cities are only added here by getCitys and
     * never filtered.
     */
    private List<CityEntity> mCitys;
    /**
     * The entries currently listed, in PinyinComparator order; list positions index into this
     * list.
     */
    private List<CityEntity> mShowCitys;
    CitySelectAdapter mAdapter;

    private Handler _handler = new Handler();
    /**
     * Hides the large letter shown while the side bar is touched; it is posted with a delay from
     * onTouchingLetterChanged.
     */
    private Runnable letterThread = new Runnable() {

        @Override
        public void run() {
            letterTv.setVisibility(View.GONE);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        ViewUtils.inject(this);

        showTopTitle("选择地区");

        mCitys = getCitys();
        mShowCitys = new ArrayList<CityEntity>();
        mShowCitys.addAll(mCitys);
        Collections.sort(mShowCitys, new PinyinComparator());

        sb_city_list.setOnTouchingLetterChangedListener(this);
        mAdapter = new CitySelectAdapter(this, mShowCitys);
        lv_city_list.setAdapter(mAdapter);
        lv_city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                // The result extras are cityCode and cityName, and the code carries the city's id.
                intent.putExtra("cityCode", mShowCitys.get(position).getId());
                intent.putExtra("cityName", mShowCitys.get(position).getName());
                setResult(RESULT_OK, intent);
                CitySelectActivity.this.finish();
            }

        });

        et_search_company.addTextChangedListener(this);

    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

        // The field's text is read and trimmed instead of using s, so leading or trailing spaces
        // never stop a match.
        String key = et_search_company.getText().toString().trim();
        int keyLen = key.length();

        mShowCitys.clear();
        if (keyLen > 0) {
            for (int i = 0; i < mCitys.size(); i++) {
                CityEntity _city = mCitys.get(i);
                String name = _city.getName();
                String py = _city.getPy();
                String zm = _city.getZm();

                int nameLen = name.length();
                int pyLen = py.length();
                int zmLen = zm.length();

                // A key longer than all three fields cannot be a prefix of any of them.
                if (keyLen > nameLen && keyLen > pyLen && keyLen > zmLen) {
                    // 跳过此次循环
                    continue;
                }
                // A field shorter than the key leaves its prefix null, and key.equals(null) is
                // false, so that field just fails to match.
                String _name = null;
                String _py = null;
                String _zm = null;

                if (keyLen <= nameLen) {
                    _name = name.substring(0, keyLen);
                }

                if (keyLen <= pyLen) {
                    _py = py.substring(0, keyLen);
                }

                if (keyLen <= zmLen) {
                    _zm = zm.substring(0, keyLen);
                }

                // Matching is a case-sensitive prefix test on any of the three fields. For key
                // "ab", a py of "abc" gives the substring "ab" and the city is kept, while a py of
                // "Abc" would not match.
                if (key.equals(_name) || key.equals(_py) || key.equals(_zm)) {
                    mShowCitys.add(_city);
                }
            }
        } else {
            mShowCitys.addAll(mCitys);
        }

        Collections.sort(mShowCitys, new PinyinComparator());
        mAdapter = new CitySelectAdapter(this, mShowCitys);
        lv_city_list.setAdapter(mAdapter);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onTouchingLetterChanged(String s) {
        letterTv.setText(s);
        letterTv.setVisibility(View.VISIBLE);
        // Removing the pending hide first restarts the 500 ms timer, so the letter stays visible
        // while the finger keeps moving and disappears 500 ms after the last change.
        _handler.removeCallbacks(letterThread);
        _handler.postDelayed(letterThread, 500);
        // alphaIndexer returns -1 for no match, which leaves the list where it is.
        if (alphaIndexer(s) >= 0) {
            int position = alphaIndexer(s);
            lv_city_list.setSelection(position);
        }
    }

    /**
     * Returns the index of the first shown city whose upper-cased zm starts with s, or -1 if there
     * is none. s itself is not upper-cased.
     */
    public int alphaIndexer(String s) {
        int position = -1;
        for (int i = 0; i < mShowCitys.size(); i++) {
            String py = mShowCitys.get(i).getZm();
            py = py.toUpperCase();
            if (py.startsWith(s)) {
                position = i;
                break;
            }
        }
        return position;
    }

    public List<CityEntity> getCitys() {
        List<CityEntity> mCitys = new ArrayList<CityEntity>();
        // Each city element is read by attribute position, 0 to 3 as id, name, py and zm, so the
        // resource has to list its attributes in that order.
        XmlResourceParser xrp = this.getResources().getXml(R.xml.city);
        try {
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    String name = "";
                    String py = "";
                    String zm = "";
                    String id = "";
                    if (xrp.getName().equals("city")) {
                        id = xrp.getAttributeValue(0);
                        name = xrp.getAttributeValue(1);
                        py = xrp.getAttributeValue(2);
                        zm = xrp.getAttributeValue(3);
                        // Entries missing any of the four values are dropped, so the filter and
                        // alphaIndexer can call length and toUpperCase on every kept entry.
                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)
                                && !TextUtils.isEmpty(py)
                                && !TextUtils.isEmpty(zm)) {
                            mCitys.add(new CityEntity(id, name, py, zm));
                        }
                    }
                }
                // next() runs for every event, so the loop always advances; a read or parse error
                // ends it, and the cities read so far are returned.
                xrp.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        xrp.close();
        return mCitys;
    }

}
