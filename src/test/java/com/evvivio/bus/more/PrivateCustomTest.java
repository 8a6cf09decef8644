/*
 * Checks the private custom trip form reached from the main screen's more tab, against the
 * BusTestCase test server. Small helpers open the form, fill a place through the picker, confirm
 * the time dialog, set a text field and submit while returning the latest toast. The first test
 * books a trip and compares the order the server stored with what was entered, then follows both
 * buttons of the finish screen. The second test submits repeatedly, filling one field at a time,
 * to show the order in which the form checks its fields and that nothing is posted until all of
 * them pass.
 */
package com.evvivio.bus.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.R;
import com.evvivio.bus.main.MainActivity;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.oversea.OrderFinishAvt;
import com.evvivio.bus.usercenter.MyOrderAvt;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Private custom trip: main → 私人定制 form (places from the picker) → /personal/add → the finish screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateCustomTest extends BusTestCase {

    /**
     * The more tab of the main screen opens PrivateCustomAvt; next checks that start and returns
     * the new activity.
     */
    private static PrivateCustomAvt openForm() {
        MainActivity main = openMain();
        main.findViewById(R.id.tv_bottom_more).performClick();
        return next(main, PrivateCustomAvt.class);
    }

    /** Taps a place field and answers the place picker it opens as the picker does (name, lat, lng). */
    private static void pick(PrivateCustomAvt form, int field, String name, double lat, double lng) {
        // Delegates to the shared place helper with the tapped field's view, then checks that the
        // field shows the chosen place name.
        place(form, form.findViewById(field), name, lat, lng);
        assertEquals(name, ((TextView) form.findViewById(field)).getText().toString());
    }

    private static void pickTime(PrivateCustomAvt form) {
        // The out-time field opens a dialog; tapping its tv_ok accepts whatever time it shows,
        // which is enough for a non-empty departure time.
        form.findViewById(R.id.tv_out_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
    }

    private static void text(PrivateCustomAvt form, int id, String value) {
        ((TextView) form.findViewById(id)).setText(value);
    }

    /**
     * Returns the latest toast, which is the previous one again if this tap raised none.
     */
    private static String submit(PrivateCustomAvt form) {
        form.findViewById(R.id.tv_reservation).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void requestATripAndViewTheOrders() throws Exception {
        loginAs("13900050011");
        PrivateCustomAvt form = openForm();
        // The logged-in phone number is filled into the mobile field in advance.
        assertEquals("13900050011", ((TextView) form.findViewById(R.id.et_mobile)).getText().toString());
        pick(form, R.id.tv_start, "人民广场", 31.2304, 121.4737);
        pick(form, R.id.tv_end, "陆家嘴", 31.2397, 121.4998);
        pickTime(form);
        text(form, R.id.et_people_num, "12");
        text(form, R.id.et_day_num, "3");
        text(form, R.id.et_contact, "王五");
        screenshot(form, "privatecustom_form");
        form.findViewById(R.id.tv_reservation).performClick();
        waitFor(form::isFinishing);

        OrderFinishAvt finish = next(form, OrderFinishAvt.class);
        // The finish screen is started with a status extra of 2; a missing extra would read as 0.
        assertEquals(2, finish.getIntent().getIntExtra("status", 0));
        List<Map<String, String>> orders = server.orders("13900050011");
        assertEquals(1, orders.size());
        Map<String, String> order = orders.get(0);
        // Type 4 marks a private custom order; the overseas booking uses 3.
        assertEquals("4", order.get("type"));
        assertEquals("人民广场", order.get("start"));
        assertEquals("陆家嘴", order.get("end"));
        assertEquals("12", order.get("people"));
        assertEquals("3", order.get("days"));
        assertEquals("王五", order.get("name"));
        // The departure time is sent as eight date digits, a comma and hours:minutes, such as
        // 20300101,09:00.
        assertTrue(order.get("start_time").matches("\\d{8},\\d{2}:\\d{2}"));

        finish.findViewById(R.id.read_ticket).performClick();
        next(finish, MyOrderAvt.class);
        // Continue opens the form again and closes the finish screen.
        finish.findViewById(R.id.continue_ticket).performClick();
        next(finish, PrivateCustomAvt.class);
        assertTrue(finish.isFinishing());
    }

    /** Not logged in, submit asks for a login; then each empty field in form order and a bad phone stop it; the days may stay empty. */
    @Test
    public void formChecksEachFieldInTurn() {
        PrivateCustomAvt form = openForm();
        // Before any login, submit starts the login screen and the form stays open.
        form.findViewById(R.id.tv_reservation).performClick();
        next(form, RegisterOrLoginAvt.class);

        // Logging in after the form is open is enough: the check runs at submit time.
        loginAs("13900050012");
        assertEquals("起点不能为空", submit(form));
        pick(form, R.id.tv_start, "静安寺", 31.2235, 121.4453);
        assertEquals("终点不能为空", submit(form));
        pick(form, R.id.tv_end, "徐家汇", 31.1951, 121.4375);
        assertEquals("总人数不能为空", submit(form));
        text(form, R.id.et_people_num, "5");
        assertEquals("出发时间不能为空", submit(form));
        pickTime(form);
        assertEquals("联系人不能为空", submit(form));
        text(form, R.id.et_contact, "赵六");
        assertEquals("电话号码不能为空", submit(form));
        // Ten digits pass the empty check but fail the format check.
        text(form, R.id.et_mobile, "1390005001");
        assertEquals("电话号码格式不正确", submit(form));
        // A single pass of waitFor, whose condition holds at once, comes before the checks that
        // the form stayed open and no order reached the server.
        waitFor(() -> true);
        assertFalse(form.isFinishing());
        assertTrue(server.orders("13900050012").isEmpty());

        text(form, R.id.et_mobile, "13900050012");
        form.findViewById(R.id.tv_reservation).performClick();
        waitFor(form::isFinishing);
        next(form, OrderFinishAvt.class);
        // The number of days is never checked, and an empty field is posted as an empty string.
        assertEquals("", server.orders("13900050012").get(0).get("days"));
    }
}
