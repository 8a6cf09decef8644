/*
 * Drives the chartered-bus flow end to end: each test logs in under its own phone number, opens
 * the charter screen from MainActivity, fills one of the periphery, meeting, airport pick-up or
 * airport drop-off forms, and checks either the validation toast or the ChooseCharteredBusAvt list
 * that follows. Helpers find form views by fragment type, accept the date picker and read text
 * back. Order tests go on to PayCharteredBusAvt, tap Alipay until its failure toast, and then
 * inspect the last order the server holds for that phone. The airport tabs need the area's
 * airports saved in preferences before their forms are used.
 */
package com.evvivio.bus.charteredbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.bus.CouponAvt;
import com.evvivio.bus.charteredbus.model.CharteredBusEntity;
import com.evvivio.bus.main.MainActivity;
import com.evvivio.bus.usercenter.model.MyCouponsEntity;
import com.evvivio.bus.views.wheelview.DatePickerDialog;
import com.evvivio.bus.views.wheelview.StringPickerDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import datetime.DateTime;

/** Chartered buses from MainActivity's 包车 tile: the four forms, the bus list, and the order with payment. */
public class CharterTest extends BusTestCase {

    /** The plane tab, once the city's airports have been saved. */
    private static CharteredBusAvt openPlaneTab(String phone) {
        // Tapping the plane radio button starts loading the airports; the wait below polls
        // preferences under the logged-in account's area code, so the returned screen already has
        // airports for its pickers.
        CharteredBusAvt charter = openCharter(phone);
        charter.findViewById(R.id.rbtn_plane).performClick();
        String area = MSPreferenceManager.loadUserAccount().getAreaCode();
        waitFor(() -> MSPreferenceManager.getPlaneAddress(area) != null);
        return charter;
    }

    /** Logs in, opens MainActivity and taps 包车. */
    private static CharteredBusAvt openCharter(String phone) {
        loginAs(phone);
        MainActivity main = openMain();
        main.findViewById(R.id.ll_bonche).performClick();
        return next(main, CharteredBusAvt.class);
    }

    private static View page(CharteredBusAvt charter, Class<? extends Fragment> type) {
        // Searches only the activity's own fragments, so the airport forms nested inside
        // PlaneFragment are reached through planePage instead; a missing type fails the test with
        // its simple name.
        for (Fragment f : charter.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static List<Fragment> pickPlanePages(CharteredBusAvt charter) {
        for (Fragment f : charter.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlaneFragment) {
                // The child fragments of PlaneFragment hold the pick-up and drop-off forms; the
                // empty list returned while PlaneFragment is not attached lets
                // noAirportListShowsTheNetworkError poll on it.
                return f.getChildFragmentManager().getFragments();
            }
        }
        return Collections.emptyList();
    }

    private static View planePage(CharteredBusAvt charter, Class<? extends Fragment> type) {
        for (Fragment c : pickPlanePages(charter)) {
            if (type.isInstance(c)) {
                return c.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the time field and takes {@code when} in the date picker, or its own default when null. */
    private static void time(View field, DateTime when) {
        field.performClick();
        // The latest dialog is the one this tap just opened; with null, OK accepts whatever date
        // the picker preset.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        if (when != null) {
            dialog.setDateTime(when);
        }
        dialog.findViewById(R.id.tv_ok).performClick();
    }

    private static DateTime daysAhead(int days) {
        DateTime t = new DateTime();
        t.addDay(days);
        return t;
    }

    /**
     * The cast to TextView also covers EditText fields such as et_people_num and et_contact.
     */
    private static void text(View page, int id, String value) {
        ((TextView) page.findViewById(id)).setText(value);
    }

    private static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String shown(Activity screen, int id) {
        // Going through the decor view lets one lookup serve both activities and fragment pages.
        return shown(screen.getWindow().getDecorView(), id);
    }

    /** The rows of the bus list, once /chartered/car_list has answered. */
    private static ListView buses(ChooseCharteredBusAvt choose) {
        ListView list = choose.findViewById(R.id.listview);
        // Calling getCount before the adapter exists would throw a NullPointerException, hence the
        // poll.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(ListView list, int position) {
        // Passing null as the convert view builds a fresh, unattached row on every call, so two
        // calls for one position give two separate views.
        return list.getAdapter().getView(position, null, list);
    }

    /** Pays the row's bus by Alipay; the stand-in answers unpaid, so the app shows its failure. */
    private static PayCharteredBusAvt payByAlipay(ChooseCharteredBusAvt choose, View row, String total) {
        // The row's own pay button carries that bus to PayCharteredBusAvt, and its total is
        // checked there before any payment step.
        row.findViewById(R.id.tv_pay).performClick();
        PayCharteredBusAvt pay = next(choose, PayCharteredBusAvt.class);
        assertEquals(total, shown(pay, R.id.tv_total_price));
        return pay;
    }

    private static void waitForFailureToast(PayCharteredBusAvt pay) {
        // The tests read the order only after this toast, the last visible step of the payment
        // path.
        pay.findViewById(R.id.layout_zhifubao).performClick();
        waitFor(() -> "支付失败或者取消！".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Map<String, String> lastOrder(String phone) {
        // The last entry is the newest order for that phone; with no orders, get(-1) throws
        // IndexOutOfBoundsException and the test fails.
        List<Map<String, String>> orders = server.orders(phone);
        return orders.get(orders.size() - 1);
    }

    private static String ymdHm(DateTime t) {
        // Renders a DateTime in the pattern that the order fields start_time and back_time are
        // compared against.
        return t.toString("YYYYMMDD,hh:mm");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void peripheryReturnTripListsBusesAndOrdersThroughAlipay() throws Exception {
        String phone = "13900040001";
        CharteredBusAvt charter = openCharter(phone);
        View form = page(charter, PeripheryFragment.class);
        // The mobile field is prefilled with the logged-in phone.
        assertEquals(phone, shown(form, R.id.et_mobile));
        place(charter, form.findViewById(R.id.tv_start), "人民广场", 31.2304, 121.4737);
        place(charter, form.findViewById(R.id.tv_end), "陆家嘴", 31.2397, 121.4998);
        DateTime out = daysAhead(3);
        time(form.findViewById(R.id.tv_out_time), out);
        time(form.findViewById(R.id.tv_return_time), null); // the picker offers the day after departure
        text(form, R.id.et_people_num, "20");
        text(form, R.id.et_contact, "张三");
        form.findViewById(R.id.bt_reservation).performClick();

        ChooseCharteredBusAvt choose = next(charter, ChooseCharteredBusAvt.class);
        ListView list = buses(choose);
        // Three bus types come back, in the order 7, 19 and 49 seats.
        assertEquals(3, list.getAdapter().getCount());
        // The row date is the departure day in month-day form, formatted from the same instant in
        // the JVM default zone.
        String day = new SimpleDateFormat("MM月dd日").format(new Date(out.getTimeInMillis()));
        // Bus counts round 20 people up by seats: 20/7 gives 3, 20/19 gives 2, 20/49 gives 1; each
        // total equals buses × 2 days × 600, 1200 or 2000, e.g. 2 × 2 × 1200 = 4800.
        String[][] expected = {{"7座商务车", "3辆", "3600.0元"}, {"19座中巴", "2辆", "4800.0元"}, {"49座大巴", "1辆", "4000.0元"}};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(expected[i][0], shown(row, R.id.tv_bus_name));
            assertEquals(expected[i][1], shown(row, R.id.tv_bus_num));
            assertEquals(expected[i][2], shown(row, R.id.tv_price));
            assertEquals(day, shown(row, R.id.tv_date));
            assertEquals("2天", shown(row, R.id.tv_day_num));
        }
        screenshot(choose, "charter_choose_bus");

        // Row 1 is the 19-seat bus, so the pay screen must show its 4800.0元 total.
        PayCharteredBusAvt pay = payByAlipay(choose, row(list, 1), "4800.0元");
        assertEquals("人民广场", shown(pay, R.id.tv_from));
        assertEquals("2天", shown(pay, R.id.tv_days));
        waitForFailureToast(pay);
        Map<String, String> order = lastOrder(phone);
        // The periphery form sends chartered_type 3; the meeting and pick-up tests expect 1 and 2.
        assertEquals("3", order.get("chartered_type"));
        // information carries the bus kind without its seat count.
        assertEquals("中巴", order.get("information"));
        assertEquals("4800.0", order.get("money"));
        assertEquals(ymdHm(out), order.get("start_time"));
        // The return the picker offered is one day after departure, so back_time is out plus one
        // day.
        DateTime back = new DateTime(out.getTimeInMillis());
        back.addDay(1);
        assertEquals(ymdHm(back), order.get("back_time"));
        // paid stays false because the Alipay step ended in the failure toast.
        assertEquals("false", order.get("paid"));
    }

    @Test
    public void peripheryRefusesAReturnBeforeDepartureAndSendsNoBackTimeOneWay() {
        String phone = "13900040002";
        CharteredBusAvt charter = openCharter(phone);
        View form = page(charter, PeripheryFragment.class);
        place(charter, form.findViewById(R.id.tv_start), "徐家汇", 31.1951, 121.4375);
        place(charter, form.findViewById(R.id.tv_end), "莘庄", 31.1114, 121.3853);
        DateTime out = daysAhead(4);
        time(form.findViewById(R.id.tv_out_time), out);
        time(form.findViewById(R.id.tv_return_time), daysAhead(3));
        text(form, R.id.et_people_num, "49");
        text(form, R.id.et_contact, "李四");
        form.findViewById(R.id.bt_reservation).performClick();
        // Departure on day 4 with a return on day 3 is refused before any screen opens.
        assertEquals("返程时间不能早于出发时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(charter).getNextStartedActivity());

        form.findViewById(R.id.bt_return).performClick(); // one way: the return time no longer counts
        assertEquals(View.GONE, form.findViewById(R.id.ll_return_time).getVisibility());
        // The refused return time is still set, but one-way ignores it.
        form.findViewById(R.id.bt_reservation).performClick();
        ChooseCharteredBusAvt choose = next(charter, ChooseCharteredBusAvt.class);
        ListView list = buses(choose);
        assertEquals("1天", shown(row(list, 2), R.id.tv_day_num));
        assertEquals("1辆", shown(row(list, 2), R.id.tv_bus_num)); // 49 people, 49 seats
        // 1 bus × 1 day × 2000 gives 2000.0元, half the round-trip row's 4000.0元.
        waitForFailureToast(payByAlipay(choose, row(list, 2), "2000.0元"));
        Map<String, String> order = lastOrder(phone);
        assertEquals("1", order.get("days"));
        // One-way sends no back_time at all rather than the refused earlier date.
        assertNull(order.get("back_time"));
    }

    @Test
    public void meetingNeedsAnEndAndDaysAndTakesTheCharterCoupon() {
        String phone = "13900040003";
        CharteredBusAvt charter = openCharter(phone);
        charter.findViewById(R.id.rbtn_meet).performClick();
        View form = page(charter, MeetFragment.class);
        place(charter, form.findViewById(R.id.ll_start), "静安寺", 31.2235, 121.4453);
        time(form.findViewById(R.id.tv_out_time), null);
        text(form, R.id.et_people_num, "5");
        text(form, R.id.et_contact, "王五");
        // With only a start set, the end check fires first.
        form.findViewById(R.id.bt_reservation).performClick();
        assertEquals("起点或终点不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(charter).getNextStartedActivity());

        place(charter, form.findViewById(R.id.ll_end), "张江高科", 31.2028, 121.5907);
        assertEquals("张江高科", shown(form, R.id.tv_end));
        // An end alone is not enough; the day count is checked next.
        form.findViewById(R.id.bt_reservation).performClick();
        assertEquals("天数不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(charter).getNextStartedActivity());

        text(form, R.id.et_day_num, "3");
        form.findViewById(R.id.bt_reservation).performClick();
        ChooseCharteredBusAvt choose = next(charter, ChooseCharteredBusAvt.class);
        ListView list = buses(choose);
        assertEquals("3天", shown(row(list, 0), R.id.tv_day_num));
        // Five people fit one 7-seat bus: 1 × 3 days × 600 = 1800.0元.
        PayCharteredBusAvt pay = payByAlipay(choose, row(list, 0), "1800.0元");

        pay.findViewById(R.id.layout_youhuiquan).performClick();
        // The coupon screen is built from the very intent pay started, so its result can be
        // matched back to that request.
        Intent asked = shadowOf(pay).getNextStartedActivity();
        CouponAvt coupons = Robolectric.buildActivity(CouponAvt.class, asked).setup().get();
        ListView rows = coupons.findViewById(R.id.lv_coupon);
        waitFor(() -> rows.getAdapter().getCount() == 1); // the charter coupon (type 1) only
        // Selecting the row and then btn_right makes CouponAvt set its result, which receiveResult
        // hands to pay.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.layout_main).performClick();
        coupons.findViewById(R.id.btn_right).performClick();
        shadowOf(pay).receiveResult(asked, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // The 100.0元 coupon comes off 1800.0, giving 1700.0.
        assertEquals("1700.0元", shown(pay, R.id.tv_total_price));
        assertEquals("已使用优惠券抵扣100.0元", shown(pay, R.id.tv_tip));

        waitForFailureToast(pay);
        Map<String, String> order = lastOrder(phone);
        assertEquals("1", order.get("chartered_type"));
        assertEquals("3", order.get("days"));
        // The order carries the discounted money, not the list price.
        assertEquals("1700.0", order.get("money"));
        assertEquals("false", order.get("paid"));

        // A coupon over the whole price: the zero-amount button is locked until the order answers.
        ArrayList<MyCouponsEntity> all = new ArrayList<>();
        // A hand-built type-1 coupon worth 2000 exceeds the 1700 total.
        all.add(new Gson().fromJson("{\"id\":\"99\",\"type\":\"1\",\"value\":\"2000\"}", MyCouponsEntity.class));
        // The list goes in as a Serializable extra under selectCoupon, reusing the earlier request
        // intent.
        shadowOf(pay).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("selectCoupon", all));
        View zero = pay.findViewById(R.id.tv_pay);
        zero.performClick();
        assertFalse(zero.isEnabled());
    }

    @Test
    public void airportPickUpTakesAnAirportAndAValidPhone() {
        String phone = "13900040004";
        CharteredBusAvt charter = openPlaneTab(phone);
        View form = planePage(charter, PickPlaneFragment.class);
        form.findViewById(R.id.tv_start).performClick();
        // OK without scrolling accepts the dialog's preselected airport.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("虹桥国际机场", shown(form, R.id.tv_start));
        place(charter, form.findViewById(R.id.tv_end), "五角场", 31.2990, 121.5140);
        assertEquals("五角场", shown(form, R.id.tv_end));
        time(form.findViewById(R.id.tv_out_time), null);
        text(form, R.id.et_people_num, "8");
        text(form, R.id.et_contact, "赵六");
        // Seven digits fail the phone format check even though every other field is filled.
        text(form, R.id.et_mobile, "1390004");
        form.findViewById(R.id.bt_reservation).performClick();
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(charter).getNextStartedActivity());

        text(form, R.id.et_mobile, phone);
        form.findViewById(R.id.bt_reservation).performClick();
        ChooseCharteredBusAvt choose = next(charter, ChooseCharteredBusAvt.class);
        // The request handed to the bus list travels as a Serializable extra under
        // CharteredBusEntity.
        CharteredBusEntity asked = (CharteredBusEntity) choose.getIntent().getSerializableExtra("CharteredBusEntity");
        assertEquals("2", asked.getChartered_type());
        // The end latitude is sent as text and reads 31.299, with the trailing zero of 31.2990
        // dropped.
        assertEquals("31.299", asked.getEnd_location_lat());
        ListView list = buses(choose);
        assertEquals("2辆", shown(row(list, 0), R.id.tv_bus_num)); // 8 people, 7 seats
        // Pick-up counts as a single day.
        assertEquals("1天", shown(row(list, 0), R.id.tv_day_num));
    }

    @Test
    public void airportDropOffNeedsItsStartAndTakesItThroughThePlanePage() {
        String phone = "13900040005";
        CharteredBusAvt charter = openPlaneTab(phone);
        View plane = page(charter, PlaneFragment.class);
        // The drop-off form also lives under PlaneFragment; tapping tv_packoff_plane brings it up
        // among its children.
        plane.findViewById(R.id.tv_packoff_plane).performClick();
        View form = planePage(charter, PackOffPlaneFragment.class);
        // Here the airport is the end, picked from a StringPickerDialog.
        form.findViewById(R.id.tv_end).performClick();
        StringPickerDialog airports = (StringPickerDialog) ShadowDialog.getLatestDialog();
        airports.findViewById(R.id.tv_ok).performClick();
        assertEquals("虹桥国际机场", shown(form, R.id.tv_end));
        time(form.findViewById(R.id.tv_out_time), null);
        text(form, R.id.et_people_num, "30");
        text(form, R.id.et_contact, "钱七");
        // This form submits with tv_confirm, not bt_reservation.
        form.findViewById(R.id.tv_confirm).performClick();
        assertEquals("起点或终点不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(charter).getNextStartedActivity());

        place(charter, form.findViewById(R.id.tv_start), "虹桥火车站", 31.1945, 121.3204);
        assertEquals("虹桥火车站", shown(form, R.id.tv_start));
        form.findViewById(R.id.tv_confirm).performClick();
        ChooseCharteredBusAvt choose = next(charter, ChooseCharteredBusAvt.class);
        ListView list = buses(choose);
        assertEquals("2辆", shown(row(list, 1), R.id.tv_bus_num)); // 30 people, 19 seats
        // 2 buses × 1 day × 1200 = 2400.0元.
        assertEquals("2400.0元", shown(row(list, 1), R.id.tv_price));
    }

    @Test
    public void noAirportListShowsTheNetworkError() {
        CharteredBusAvt charter = openCharter("13900040006");
        // Redirecting only after openCharter keeps login and the main screen on the working
        // address, so the plane tab's airport request is the one that hits the failing path.
        System.setProperty("bus.server", server.url() + "/down"); // the airport list fails (404)
        charter.findViewById(R.id.rbtn_plane).performClick();
        // No airports get saved, so the wait is on the plane forms being attached rather than on
        // preferences.
        waitFor(() -> !pickPlanePages(charter).isEmpty());
        View form = planePage(charter, PickPlaneFragment.class);
        form.findViewById(R.id.tv_start).performClick();
        // Tapping the start with no airport list gives the network-error toast.
        assertEquals("网络错误或本地无机场", ShadowToast.getTextOfLatestToast());
    }
}
