/*
 * Robolectric tests of the user center's order list and order detail, driven against the base test
 * case's server. Orders are created through the app's own Server calls. `call` blocks until a
 * listener fills its one-slot array, and `busOrder` builds the line:date string for a commute
 * booking. Each test then walks MainActivity, the user center and MyOrderAvt, and reads each tab's
 * ListView through the fragment at that index. Row positions are shifted by one for the pull
 * header. A cancel is checked twice: by the toast it raises and by the status the server keeps for
 * that order number.
 */
package com.evvivio.bus.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.R;
import com.evvivio.bus.charteredbus.model.CharteredBusEntity;
import com.evvivio.bus.main.MainActivity;
import com.evvivio.bus.more.model.PrivateCustomEntity;
import com.evvivio.bus.network.BasicHttpListener;
import com.evvivio.bus.network.Server;
import com.evvivio.bus.oversea.model.ReservateOverSeaEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** My orders from the user center: the two tabs, paging, the detail by order type, and cancelling. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyOrdersTest extends BusTestCase {

    /** Sends one of the app's Server calls and waits for its answer. */
    static JSONObject call(Consumer<BasicHttpListener> request) {
        // A one-slot array is used because the anonymous listener may only capture effectively
        // final locals, but it still needs to hand its result back.
        JSONObject[] answer = new JSONObject[1];
        request.accept(new BasicHttpListener() {
            public void onSuccess(JSONObject result) {
                answer[0] = result;
            }

            public void onFailure(int errCode, String errMsg) {
                // A failure callback raises an AssertionError carrying the error code instead of
                // filling the slot.
                throw new AssertionError("failed: " + errCode);
            }
        });
        // The wait ends only once onSuccess has stored a non-null reply, so a success that
        // delivers null would never end it.
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Books a commute ride on the line for each of the days from now, as PayOrderPresenter does; the order number. */
    static String busOrder(int line, int... days) throws Exception {
        // The joined string is comma-separated line:yyyyMMdd pairs. For example, busOrder(1, 1, 2)
        // gives "1:<tomorrow>,1:<the day after>". With no days the string is empty.
        StringBuilder lineData = new StringBuilder();
        for (int d : days) {
            // The comma goes in only when the builder already holds a pair, so the first pair has
            // none in front of it.
            lineData.append(lineData.length() > 0 ? "," : "").append(line).append(':')
                    .append(day(d).format(DateTimeFormatter.BASIC_ISO_DATE));
        }
        // The remaining addOrder arguments ("", 1, 0) are passed as they stand. The order number
        // is read from order_data.order_no in the reply.
        return call(l -> Server.addOrder(l, lineData.toString(), "", 1, 0))
                .getJSONObject("order_data").getString("order_no");
    }

    /**
     * Offsets count from the machine's current date. Tests use the same helper to book and to
     * check the dates shown, so both sides agree.
     */
    static LocalDate day(int fromNow) {
        return LocalDate.now().plusDays(fromNow);
    }

    /** MainActivity's 我的 tab. */
    static UserCenterAvt openUserCenter() {
        // setup() takes MainActivity through its full start-up before the bottom tab is clicked.
        // `next` then yields the UserCenterAvt that the click started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_bottom_mine).performClick();
        return next(main, UserCenterAvt.class);
    }

    static ListView tab(BaseActivity orders, int index) {
        // Fragments are taken in the manager's order. The tests treat index 0 as the open-orders
        // tab and index 1 as the other tab.
        Fragment page = orders.getSupportFragmentManager().getFragments().get(index);
        ListView list = page.getView().findViewById(R.id.listview);
        // rows() and row() both read through the adapter, so the helper waits until the page has
        // attached one.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** A finger's pull on the list from one height to another: down refreshes, up loads more. */
    static void pull(ListView list, float fromY, float toY) {
        // All three events share the down time t, with the move at +100 ms and the up at +200 ms.
        // x stays at 10. A fromY larger than toY is an upward pull, as with 300 to 0.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    static int rows(ListView list) {
        // The list's adapter wraps the real one. The wrapped count covers only the orders, not the
        // header or the footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The row's view; row 0 is the first under the pull header. */
    static View row(ListView list, int row) {
        // Position row + 1 skips the pull header, so row 0 is the newest order.
        return list.getAdapter().getView(row + 1, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static MyOrderDetailAvt open(MyOrderAvt orders, ListView list, int row) {
        // The same shifted value is passed as both position and id, matching row().
        list.performItemClick(row(list, row), row + 1, row + 1);
        return next(orders, MyOrderDetailAvt.class);
    }

    private static void cancel(MyOrderDetailAvt detail) {
        // Clearing earlier toasts stops a toast from a previous cancel from ending the wait at
        // once.
        ShadowToast.reset();
        detail.findViewById(R.id.cancel_ticket).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    private static String status(String phone, String orderNo) {
        // The server's copy of the orders for that phone is searched by order number. An unknown
        // number fails loudly rather than returning null.
        for (Map<String, String> o : server.orders(phone)) {
            if (o.get("order_no").equals(orderNo)) {
                return o.get("status");
            }
        }
        throw new AssertionError("no order " + orderNo);
    }

    @Test
    public void ordersPageByOrderNumberAndABusOrderIsCancelled() throws Exception {
        loginAs("13900060001");
        String first = busOrder(1, 1);
        for (int i = 0; i < 9; i++) {
            busOrder(2, 1);
        }
        String last = busOrder(1, 1, 2);
        UserCenterAvt center = openUserCenter();
        center.findViewById(R.id.myorder).performClick();
        MyOrderAvt orders = next(center, MyOrderAvt.class);

        ListView open = tab(orders, 0);
        assertEquals(10, rows(open));
        View newest = row(open, 0);
        assertEquals("班车", text(newest, R.id.tv_type));
        assertEquals("莘庄-陆家嘴", text(newest, R.id.tv_order_where));
        assertEquals("未完成", text(newest, R.id.tv_order_status));
        // `last` covers two rides, tomorrow and the day after.
        assertEquals("24.0元", text(newest, R.id.tv_price));
        // None of the new orders appears on the second tab.
        assertEquals(0, rows(tab(orders, 1)));
        screenshot(orders, "my_orders");

        // The footer asks for the orders older than the last one shown.
        View footer = open.getAdapter().getView(open.getAdapter().getCount() - 1, null, open);
        // Before the click there are 10 rows; afterwards there are 11. Row 9 is the oldest line-2
        // order and row 10 is `first`.
        footer.performClick();
        waitFor(() -> rows(open) == 11);
        assertEquals("虹桥火车站-人民广场", text(row(open, 9), R.id.tv_order_where));
        assertEquals("莘庄-陆家嘴", text(row(open, 10), R.id.tv_order_where));

        // Row 0 is `last`, so the detail shows its number and its first day.
        MyOrderDetailAvt detail = open(orders, open, 0);
        assertEquals("订单类型：班车", text(detail, R.id.tv_order_type));
        assertEquals("订单状态：未完成", text(detail, R.id.tv_order_status));
        assertEquals("订单编号：" + last, text(detail, R.id.tv_order_no));
        // The reserved date is day(1) in LocalDate's ISO form.
        assertEquals("预定日期：" + day(1), text(detail, R.id.tv_order_date));
        assertEquals("出发时间：07:00", text(detail, R.id.tv_start_time));
        // A commute order hides the booker section and the ll_baoche section.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_book_people).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_baoche).getVisibility());
        detail.findViewById(R.id.read_ticket).performClick();
        assertEquals(MyTicketAvt.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        cancel(detail);
        assertEquals("退票成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // Only the cancelled order changes to status "2"; `first` keeps "1".
        assertEquals("2", status("13900060001", last));
        assertEquals("1", status("13900060001", first));
    }

    /** Orders that cannot load say why, and a pull for more before any page neither hangs nor crashes. */
    @Test
    public void ordersThatCannotLoadSayWhy() {
        loginAs("13900060003");
        UserCenterAvt center = openUserCenter();
        // The address is switched only after the user center is open, so only the order screen's
        // later requests meet the /down path.
        System.setProperty("bus.server", server.url() + "/down");
        center.findViewById(R.id.myorder).performClick();
        MyOrderAvt orders = next(center, MyOrderAvt.class);
        waitFor(() -> "未知异常".equals(ShadowToast.getTextOfLatestToast()));
        // tab() is not used here, because it waits for an adapter that this failed load is not
        // expected to attach.
        ListView list = orders.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listview);
        // There is no assertion: the test passes as long as the pull raises nothing.
        pull(list, 300, 0); // asks for more with no page to go on from
    }

    @Test
    public void detailFollowsTheOrderTypeAndCancelsThroughTheCharterEndpoint() throws Exception {
        String phone = "13900060002";
        loginAs(phone);
        // Three orders of different types are made for one phone. The charter reply carries its
        // number under order_data, while the overseas and private replies carry order_no at the
        // top level.
        CharteredBusEntity charter = new CharteredBusEntity();
        charter.setChartered_type("2");
        charter.setLine_data("1");
        charter.setStart_station("浦东国际机场");
        charter.setPeople_num("5");
        charter.setDays("1");
        charter.setPeople_name("王先生");
        charter.setPhone("13900060099");
        charter.setStart_time("2030-01-01 10:00");
        String charterNo = call(l -> Server.addBus(l, charter, 1, 0)).getJSONObject("order_data").getString("order_no");
        // The server attaches a driver and phone to the charter, which the detail later shows.
        assertTrue(server.assignCar(charterNo, "张师傅", "13800000001"));
        ReservateOverSeaEntity oversea = new ReservateOverSeaEntity();
        oversea.setProduct_id("101");
        oversea.setStart("成田国际机场");
        oversea.setEnd("新宿");
        oversea.setPeople("3");
        oversea.setName("李女士");
        oversea.setPhone("13900060098");
        oversea.setStart_time("2030-02-01 09:30");
        String overseaNo = call(l -> Server.reservateOverSea(l, oversea)).getString("order_no");
        PrivateCustomEntity custom = new PrivateCustomEntity();
        custom.setStart("人民广场");
        // An empty end goes with the hidden tv_jiantou checked in the private order's detail.
        custom.setEnd("");
        custom.setPeople("8");
        custom.setDays("2");
        custom.setName("赵先生");
        custom.setPhone("13900060097");
        custom.setStart_time("2030-03-01 08:00");
        String customNo = call(l -> Server.createOrder(l, custom)).getString("order_no");

        UserCenterAvt center = openUserCenter();
        center.findViewById(R.id.myorder).performClick();
        MyOrderAvt orders = next(center, MyOrderAvt.class);
        ListView open = tab(orders, 0);
        // The list is newest first, the reverse of creation order: private in row 0, overseas in
        // row 1, charter in row 2.
        assertEquals(3, rows(open));
        assertEquals("私人定制", text(row(open, 0), R.id.tv_type));
        assertEquals("海外", text(row(open, 1), R.id.tv_type));
        assertEquals("浦东国际机场", text(row(open, 2), R.id.tv_order_where));

        // A charter: its car type, driver and cars, no end, no ticket to read.
        MyOrderDetailAvt detail = open(orders, open, 2);
        assertEquals("订单类型：包车", text(detail, R.id.tv_order_type));
        assertEquals("订单状态：未处理", text(detail, R.id.tv_order_status));
        assertEquals("包车类型：接送机", text(detail, R.id.tv_car_type));
        assertEquals("司机姓名：张师傅", text(detail, R.id.tv_drive_name));
        assertEquals("司机电话：13800000001", text(detail, R.id.tv_drive_phone));
        assertEquals("车牌数量：1", text(detail, R.id.tv_card_num));
        assertEquals("人\t\t数：5", text(detail, R.id.tv_people_num));
        assertEquals("预订人：王先生", text(detail, R.id.tv_booking_people));
        assertEquals("联系电话：13900060099", text(detail, R.id.tv_phone));
        assertEquals("600.0元", text(detail, R.id.tv_price));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_end).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.read_ticket).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_banche).getVisibility());
        screenshot(detail, "my_order_charter");
        cancel(detail);
        assertEquals("退票成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", status(phone, charterNo));
        // The list still shows it pending; a second cancel is refused by the server.
        detail = open(orders, open, 2);
        cancel(detail);
        assertEquals(detail.getString(R.string.code_1307), ShadowToast.getTextOfLatestToast());
        assertTrue(!detail.isFinishing());

        // Overseas and private orders: no price, no car part, and the charter endpoint cancels them.
        detail = open(orders, open, 1);
        assertEquals("订单类型：海外", text(detail, R.id.tv_order_type));
        assertEquals("成田国际机场", text(detail, R.id.tv_start));
        assertEquals("新宿", text(detail, R.id.tv_end));
        assertEquals("出发时间：09:30", text(detail, R.id.tv_start_time));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_price).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_baoche).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cancel_ticket).getVisibility());
        cancel(detail);
        assertEquals("退票成功", ShadowToast.getTextOfLatestToast());

        detail = open(orders, open, 0);
        assertEquals("订单类型：私人定制", text(detail, R.id.tv_order_type));
        assertEquals("人\t\t数：8", text(detail, R.id.tv_people_num));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_jiantou).getVisibility());
        cancel(detail);
        assertEquals("退票成功", ShadowToast.getTextOfLatestToast());
        // Both orders reach status "2" on the server.
        assertEquals("2", status(phone, overseaNo));
        assertEquals("2", status(phone, customNo));
    }
}
