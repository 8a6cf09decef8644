package com.evvivio.bus.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.R;
import com.evvivio.bus.bus.entities.CityEntity;
import com.evvivio.bus.main.MainActivity;
import com.evvivio.bus.more.PrivateCustomAvt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The place picker and the city picker, as the 私人定制 form opens them from the main screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlacePickerTest extends BusTestCase {

    /** Main, once it has its city → 私人定制, the form whose place fields open the picker. */
    private static PrivateCustomAvt openForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ContactApplication.srdzPicture != null);
        main.findViewById(R.id.tv_bottom_more).performClick();
        return next(main, PrivateCustomAvt.class);
    }

    /** Starts the activity that {@code from} asked a result of, once its list has rows. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), asked.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, asked).setup().get();
        waitFor(() -> list(started).getCount() > 0);
        return started;
    }

    /** Hands what {@code started} finished with back to {@code from}. */
    private static void answer(Activity from, Activity started) {
        assertTrue(started.isFinishing());
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    private static LocationSelectActivity openPicker() {
        PrivateCustomAvt form = openForm();
        form.findViewById(R.id.tv_start).performClick();
        return opened(form, LocationSelectActivity.class);
    }

    private static ListView list(Activity picker) {
        return picker.findViewById(picker instanceof CitySelectActivity ? R.id.lv_city_list : R.id.lv_content);
    }

    private static String row(ListView list, int position, int textId) {
        waitFor(() -> list.getChildCount() > position);
        return ((TextView) list.getChildAt(position).findViewById(textId)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        waitFor(() -> true);
    }

    @Test
    public void pickAPlaceByMapAndSearch() throws Exception {
        PrivateCustomAvt form = openForm();
        form.findViewById(R.id.tv_start).performClick();
        LocationSelectActivity picker = opened(form, LocationSelectActivity.class);
        // Centred on the fix (人民广场), the list holds what is near it, the field its address.
        BaiduMap map = ((MapView) picker.findViewById(R.id.bmapView)).getMap();
        assertEquals(31.2304, map.getMapStatus().target.latitude, 1e-6);
        ListView list = list(picker);
        assertEquals("人民广场", row(list, 0, R.id.tv_place));
        assertEquals("黄浦区人民大道", ((EditText) picker.findViewById(R.id.et_search)).getText().toString());
        assertEquals("上海", ((Button) picker.findViewById(R.id.btn_right)).getText().toString());

        // A tap on the map lists what is there.
        map.getOnMapClickListener().onMapClick(new LatLng(31.2030, 121.5900));
        waitFor(() -> "张江高科".equals(row(list, 0, R.id.tv_place)));

        // Typing searches the city; the row picked and 确定 return it to the form.
        type(picker, R.id.et_search, "陆家嘴");
        assertEquals(1, list.getCount());
        assertEquals("浦东新区世纪大道", row(list, 0, R.id.tv_address));
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> list.getChildAt(0).findViewById(R.id.iv_select).getVisibility() == View.VISIBLE);
        screenshot(picker, "place_picker");
        picker.findViewById(R.id.btn_ok).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(31.2397, result.getDoubleExtra("lat", 0), 1e-6);
        assertEquals(121.4998, result.getDoubleExtra("lng", 0), 1e-6);
        answer(form, picker);
        assertEquals("陆家嘴", ((TextView) form.findViewById(R.id.tv_start)).getText().toString());
    }

    @Test
    public void okWithNothingPickedIsRefused() {
        LocationSelectActivity picker = openPicker();
        View ok = picker.findViewById(R.id.btn_ok);
        ok.performClick();
        assertEquals("请先选择一个地点", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // A pick is dropped when the list changes: a new search, or the search text cleared.
        ListView list = list(picker);
        list.performItemClick(list.getChildAt(1), 1, 1);
        type(picker, R.id.et_search, "机场");
        ShadowToast.reset();
        ok.performClick();
        assertEquals("请先选择一个地点", ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getChildAt(0), 0, 0);
        type(picker, R.id.et_search, "");
        assertEquals(0, list.getCount());
        ShadowToast.reset();
        ok.performClick();
        assertEquals("请先选择一个地点", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void pickTheSearchCityByInitials() throws Exception {
        LocationSelectActivity picker = openPicker();
        picker.findViewById(R.id.btn_right).performClick();
        CitySelectActivity cities = opened(picker, CitySelectActivity.class);

        // All cities of city.xml, in the order of their initials, each letter heading its first city.
        ListView list = list(cities);
        List<String> initials = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            initials.add(((CityEntity) list.getItemAtPosition(i)).getZm());
        }
        List<String> sorted = new ArrayList<>(initials);
        Collections.sort(sorted);
        assertEquals(35, initials.size());
        assertEquals(sorted, initials);
        assertEquals(Arrays.asList("B", "北京"), Arrays.asList(row(list, 0, R.id.catalogTv), row(list, 0, R.id.tv_city)));

        // The letter index jumps to the first city of a letter.
        View sideBar = cities.findViewById(R.id.sb_city_list);
        float s = (18 + 0.5f) * sideBar.getHeight() / 27f;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, s, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, s, 0));
        assertEquals("S", ((TextView) cities.findViewById(R.id.letterTv)).getText().toString());
        waitFor(() -> list.getFirstVisiblePosition() == initials.indexOf("sh"));
        assertEquals("上海", row(list, 0, R.id.tv_city));

        // Typed initials keep the cities whose initials start so; the pick goes back to the picker.
        type(cities, R.id.et_search_company, "bj");
        assertEquals(1, list.getCount());
        assertEquals("北京", row(list, 0, R.id.tv_city));
        screenshot(cities, "city_picker");
        list.performItemClick(list.getChildAt(0), 0, 0);
        answer(picker, cities);

        // The search now runs in 北京.
        assertEquals("北京", ((Button) picker.findViewById(R.id.btn_right)).getText().toString());
        type(picker, R.id.et_search, "国贸");
        assertEquals("朝阳区建国门外大街", row(list(picker), 0, R.id.tv_address));
    }
}
