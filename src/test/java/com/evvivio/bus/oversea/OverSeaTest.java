/*
 * Checks the overseas transfer path: from the main screen to the city list, a city's products, the
 * booking form and the finish screen, against the BusTestCase test server. openForm waits at each
 * list for the server's answer and, last, for the airports of city 990001 to be cached, since the
 * start field's picker draws on that cache. The first test books with the default airport and
 * compares the stored order with the entries. The second test submits after each field is filled
 * to show the order of the checks, then clears the airport cache to show that the start picker
 * refuses to open.
 */
package com.evvivio.bus.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.main.MainActivity;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.usercenter.MyOrderAvt;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Overseas transfer: main → cities → a city's products → the booking form → /oversea/add → the finish screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverSeaTest extends BusTestCase {

    /** Opens the booking form for 东京机场接送 from the main screen, waiting for the airports. */
    private ReservateOverSeaAvt openForm() {
        // Each list fills asynchronously, so the test waits for both rows to be drawn before
        // tapping the first.
        MainActivity main = openMain();
        main.findViewById(R.id.ll_abroad).performClick();
        OverSeaAvt cities = next(main, OverSeaAvt.class);
        ListView cityList = cities.findViewById(R.id.listview);
        waitFor(() -> cityList.getChildCount() == 2);
        assertEquals("东京", ((TextView) cityList.getChildAt(0).findViewById(R.id.city_name)).getText().toString());
        cityList.getChildAt(0).findViewById(R.id.city_icon).performClick();

        OverSeaBusAvt products = next(cities, OverSeaBusAvt.class);
        ListView productList = products.findViewById(R.id.listview);
        waitFor(() -> productList.getChildCount() == 2);
        assertEquals("by:王敏", ((TextView) productList.getChildAt(0).findViewById(R.id.tv_sales)).getText().toString());
        productList.getChildAt(0).performClick();

        ReservateOverSeaAvt form = next(products, ReservateOverSeaAvt.class);
        // The start picker reads the airports from this cache, so the form is used only after they
        // are stored.
        waitFor(() -> MSPreferenceManager.getPlaneAddress("990001") != null);
        return form;
    }

    /**
     * Confirms the latest dialog with its tv_ok and checks that the tap closed it.
     */
    private static void clickOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        assertTrue(!dialog.isShowing());
    }

    private static void text(ReservateOverSeaAvt form, int id, String value) {
        ((TextView) form.findViewById(id)).setText(value);
    }

    @Test
    public void bookATransferAndViewTheOrders() throws Exception {
        loginAs("13900050001");
        ReservateOverSeaAvt form = openForm();
        assertEquals("东京机场接送", ((TextView) form.findViewById(R.id.overseabus_title)).getText().toString());
        // The logged-in phone number is filled into the mobile field in advance.
        assertEquals("13900050001", ((TextView) form.findViewById(R.id.et_mobile)).getText().toString());

        form.findViewById(R.id.tv_start).performClick();
        clickOk();
        // Confirming the start picker without a choice takes the first airport.
        assertEquals("成田国际机场", ((TextView) form.findViewById(R.id.tv_start)).getText().toString());
        text(form, R.id.tv_end, "新宿华盛顿酒店");
        text(form, R.id.et_people_num, "3");
        text(form, R.id.et_contact, "张三");
        form.findViewById(R.id.tv_out_time).performClick();
        clickOk();
        screenshot(form, "oversea_form");
        form.findViewById(R.id.reservate).performClick();
        waitFor(form::isFinishing);

        OrderFinishAvt finish = next(form, OrderFinishAvt.class);
        List<Map<String, String>> orders = server.orders("13900050001");
        assertEquals(1, orders.size());
        Map<String, String> order = orders.get(0);
        // Type 3 marks an overseas order; the private custom trip uses 4.
        assertEquals("3", order.get("type"));
        assertEquals("成田国际机场", order.get("start"));
        assertEquals("新宿华盛顿酒店", order.get("end"));
        assertEquals("张三", order.get("name"));
        // The product title the form shows is sent as the order's information.
        assertEquals("东京机场接送", order.get("information"));
        assertTrue(order.get("start_time").matches("\\d{8},\\d{2}:\\d{2}"));

        finish.findViewById(R.id.read_ticket).performClick();
        next(finish, MyOrderAvt.class);
        finish.findViewById(R.id.continue_ticket).performClick();
        // Continue goes back to the city list and closes the finish screen.
        next(finish, OverSeaAvt.class);
        assertTrue(finish.isFinishing());
    }

    /** Not logged in, submit asks for a login; then each empty field, in form order, and a bad phone stop the booking. */
    @Test
    public void formChecksEachFieldInTurn() {
        ReservateOverSeaAvt form = openForm();
        // Before any login, submit starts the login screen and the form stays open.
        form.findViewById(R.id.reservate).performClick();
        next(form, RegisterOrLoginAvt.class);

        // Logging in after the form is open is enough, because the login is checked at submit
        // time.
        loginAs("13900050002");
        form.findViewById(R.id.reservate).performClick();
        assertEquals("起点不能为空", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.tv_start).performClick();
        clickOk();
        form.findViewById(R.id.reservate).performClick();
        assertEquals("终点不能为空", ShadowToast.getTextOfLatestToast());
        text(form, R.id.tv_end, "新宿");
        form.findViewById(R.id.reservate).performClick();
        assertEquals("总人数不能为空", ShadowToast.getTextOfLatestToast());
        text(form, R.id.et_people_num, "2");
        form.findViewById(R.id.reservate).performClick();
        assertEquals("出发时间不能为空", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.tv_out_time).performClick();
        clickOk();
        form.findViewById(R.id.reservate).performClick();
        assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
        text(form, R.id.et_contact, "李四");
        form.findViewById(R.id.reservate).performClick();
        assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
        // Eleven digits starting with 12 pass the empty check but fail the format check.
        text(form, R.id.et_mobile, "12900050002");
        form.findViewById(R.id.reservate).performClick();
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());

        // With no airports cached (the list failed to load) the start picker does not open.
        MSPreferenceManager.setPlaneAddress(null, "990001");
        form.findViewById(R.id.tv_start).performClick();
        assertEquals("网络错误或本地无机场", ShadowToast.getTextOfLatestToast());
        // A single pass of waitFor, whose condition holds at once, comes before the checks that
        // the form stayed open and no order reached the server.
        waitFor(() -> true);
        assertFalse(form.isFinishing());
        assertTrue(server.orders("13900050002").isEmpty());
    }
}
