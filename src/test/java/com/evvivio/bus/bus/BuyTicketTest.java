/*
 * Walks ticket buying through the app's screens (line detail, CalendarView, PayOrderAvt and
 * CouponAvt), checking totals, coupon tips and the orders the server records. Tests that order log
 * in with distinct phone numbers, so server.orders can be read per buyer. Payments are answered
 * rather than made. Alipay results are posted into PayOrderAvt's private mHandler by reflection.
 * WeChat's result arrives when WXPayEntryActivity is built from the intent the pay screen started.
 * Dates come from CalendarViewTest helpers so the chosen days are workdays. The last test presses
 * share on three screens and checks the WeChat request built from a screenshot.
 */
package com.evvivio.bus.bus;

import static com.evvivio.bus.calendar.ui.CalendarViewTest.firstWorkday;
import static com.evvivio.bus.calendar.ui.CalendarViewTest.line2;
import static com.evvivio.bus.calendar.ui.CalendarViewTest.tapDay;
import static com.evvivio.bus.calendar.ui.CalendarViewTest.ymd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.GlobalValue;
import com.evvivio.bus.R;
import com.evvivio.bus.calendar.ui.CalendarView;
import com.evvivio.bus.charteredbus.PayCharteredBusAvt;
import com.evvivio.bus.charteredbus.model.CharteredBusEntity;
import com.evvivio.bus.main.MainActivity;
import com.evvivio.bus.usercenter.MyOrderAvt;
import com.evvivio.bus.usercenter.UserCenterAvt;
import com.evvivio.bus.usercenter.model.MyCouponsEntity;
import com.evvivio.bus.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/** Buying a commute ticket from a line's detail: days, coupons, order and payment; and sharing to WeChat. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp")
public class BuyTicketTest extends BusTestCase {

    @Test
    public void buysADayACouponCoversAndLandsInMyOrders() throws Exception {
        loginAs("13900030001");
        LineDetailAvt detail = openLine2();
        detail.findViewById(R.id.btn_buy).performClick();
        CalendarView calendar = next(detail, CalendarView.class);
        assertTrue(tapDay(calendar, firstWorkday().getTime()));
        calendar.findViewById(R.id.tv_pay).performClick();

        PayOrderAvt pay = next(calendar, PayOrderAvt.class);
        assertEquals("1天", text(pay, R.id.tv_days));
        assertEquals("10.0元", text(pay, R.id.tv_total_price));
        useCoupons(pay, "10", "5");
        assertEquals("已达到选择上限了", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0元", text(pay, R.id.tv_total_price));
        assertEquals("已使用优惠券抵扣10.0元", text(pay, R.id.tv_tip));
        assertEquals(View.GONE, pay.findViewById(R.id.ll_tp_pay).getVisibility());
        // Advances the looper clock 100ms so pending UI work runs before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screenshot(pay, "pay_order_coupon_covers");

        // Nothing is owed: the order is complete without a payment, and the app goes to my orders.
        pay.findViewById(R.id.tv_pay).performClick();
        // Paying closes the pay, calendar and detail screens together. The first order stored for
        // this phone has money 0.0 and paid true.
        waitFor(pay::isFinishing);
        assertTrue(calendar.isFinishing() && detail.isFinishing());
        Map<String, String> order = server.orders("13900030001").get(0);
        assertEquals("0.0", order.get("money"));
        assertEquals("true", order.get("paid"));
        // A new main screen goes straight on to UserCenterAvt and then MyOrderAvt. GlobalValue's
        // go-to-order flag is false afterwards, so following it cleared the flag.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserCenterAvt center = next(main, UserCenterAvt.class);
        next(center, MyOrderAvt.class);
        assertFalse(GlobalValue.isGotoOrder());
    }

    @Test
    public void payResultsDecideTheOrderScreen() throws Exception {
        loginAs("13900030002");
        PayOrderAvt pay = openPayOrder(2);
        assertEquals("20.0元", text(pay, R.id.tv_total_price));

        // Alipay's stand-in answers 6001 (cancelled): the order stays open and unpaid.
        pay.findViewById(R.id.layout_zhifubao).performClick();
        // Alipay's answer arrives asynchronously, so the test waits for the failure toast rather
        // than checking at once.
        waitFor(() -> "支付失败或者取消！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        Map<String, String> order = server.orders("13900030002").get(0);
        assertEquals("20.0", order.get("money"));
        assertEquals("false", order.get("paid"));

        // WeChat answers through WXPayEntryActivity, cancelled (-2) as well.
        ShadowToast.reset();
        pay.findViewById(R.id.layout_weixinzhifu).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // The WeChat request is only captured, with its package value checked. The started
        // WXPayEntryActivity finishes at once. Its cancelOrder event makes the pay screen show the
        // same failure toast as Alipay and stay open.
        PayReq req = (PayReq) WXAPIFactory.lastRequest();
        assertEquals("Sign=WXPay", req.packageValue);
        WXPayEntryActivity answer = next(pay, WXPayEntryActivity.class);
        assertTrue(answer.isFinishing());
        assertEquals("支付失败或者取消！", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals("false", server.orders("13900030002").get(1).get("paid"));

        // Alipay's 8000 (being confirmed) leaves the screen; 9000 (paid) completes the order.
        alipayAnswers(pay, "8000");
        assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        // The first order is marked paid on the server before the 9000 answer is delivered. Then
        // the screen closes and the go-to-order flag is set.
        assertTrue(server.markPaid(order.get("order_no")));
        alipayAnswers(pay, "9000");
        assertTrue(pay.isFinishing());
        assertTrue(GlobalValue.isGotoOrder());
        // GlobalValue's flag is static state, so it is reset to keep later tests from being sent
        // to my orders.
        GlobalValue.setGotoOrder(false);
    }

    @Test
    public void couponsLowerThePriceButNotBelowZero() throws Exception {
        loginAs("13900030003");
        PayOrderAvt pay = openPayOrder(2);
        useCoupons(pay, "10", "5");
        assertEquals("5.0元", text(pay, R.id.tv_total_price));
        assertEquals("已使用优惠券抵扣15.0元", text(pay, R.id.tv_tip));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_tp_pay).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.tv_pay).getVisibility());

        // A single 25 coupon replaces the selection through the result path CouponAvt uses,
        // request code 1. The discount is capped at the 20.0 total, so the price stops at 0.0, the
        // tip reads 20.0 and the pay button shows.
        ArrayList<MyCouponsEntity> big = new ArrayList<>();
        big.add(new Gson().fromJson("{\"id\":\"99\",\"type\":\"0\",\"value\":\"25\"}", MyCouponsEntity.class));
        shadowOf(pay).receiveResult(new Intent(pay, CouponAvt.class), 1, new Intent().putExtra("selectCoupon", big));
        assertEquals("0.0元", text(pay, R.id.tv_total_price));
        assertEquals("已使用优惠券抵扣20.0元", text(pay, R.id.tv_tip));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_pay).getVisibility());
    }

    @Test
    public void sharesScreenshotsToWeChatMoments() throws Exception {
        // No login is done here. Shares are checked for line detail, a one-day pay screen and a
        // chartered-bus payment built from a JSON entity. Afterwards the detail screen's map view
        // is expected to be GONE.
        LineDetailAvt detail = openLine2();
        shareAndCheck(detail);
        shareAndCheck(openPayOrder(1));
        CharteredBusEntity charter = new Gson().fromJson("{\"start_station\":\"人民广场\",\"end_station\":\"浦东国际机场\","
                + "\"days\":\"1\",\"price\":\"600\",\"line_data\":\"1\"}", CharteredBusEntity.class);
        shareAndCheck(Robolectric.buildActivity(PayCharteredBusAvt.class,
                new Intent().putExtra("CharteredBusEntity", charter)).setup().get());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_map).getVisibility());
    }

    // ---- helpers ----

    private static LineDetailAvt openLine2() {
        // The stop list counts as loaded once it has a row beyond its headers and footers.
        Intent intent = new Intent().putExtra("busEntity", line2()).putExtra("cityName", "上海");
        LineDetailAvt detail = Robolectric.buildActivity(LineDetailAvt.class, intent).setup().get();
        ListView stops = detail.findViewById(R.id.lv_content);
        waitFor(() -> stops.getAdapter().getCount() > stops.getHeaderViewsCount() + stops.getFooterViewsCount());
        return detail;
    }

    /** The pay screen as CalendarView opens it, for line 2 on this many workdays a week apart. */
    private static PayOrderAvt openPayOrder(int days) {
        // Dates are a week apart, so each is the same weekday as firstWorkday. For days = 2 the
        // extra is the first workday and the day seven days later, joined by a comma.
        StringBuilder dates = new StringBuilder();
        Calendar day = firstWorkday();
        for (int i = 0; i < days; i++, day.add(Calendar.DAY_OF_MONTH, 7)) {
            dates.append(i > 0 ? "," : "").append(ymd(day.getTime()));
        }
        Intent intent = new Intent().putExtra("busLineEntity", line2()).putExtra("dates", dates.toString());
        return Robolectric.buildActivity(PayOrderAvt.class, intent).setup().get();
    }

    /** Opens the coupon list from the pay screen, taps the rows of these values, and confirms. */
    private static void useCoupons(PayOrderAvt pay, String... values) {
        pay.findViewById(R.id.layout_youhuiquan).performClick();
        // The coupon screen is built from the intent the pay screen started for a result, so it
        // gets the same extras. The list must reach two coupons before tapping starts.
        Intent request = shadowOf(pay).getNextStartedActivityForResult().intent;
        CouponAvt coupons = Robolectric.buildActivity(CouponAvt.class, request).setup().get();
        ListView list = coupons.findViewById(R.id.lv_coupon);
        waitFor(() -> list.getAdapter().getCount() == 2);
        for (String value : values) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Rows come from the adapter rather than the laid-out ListView, so taps work
                // without layout. Values are handled in the order given, and each one taps every
                // row whose price text matches.
                View row = list.getAdapter().getView(i, null, list);
                if (value.equals(((TextView) row.findViewById(R.id.tv_price)).getText().toString())) {
                    row.findViewById(R.id.layout_main).performClick();
                }
            }
        }
        coupons.findViewById(R.id.btn_right).performClick();
        ShadowActivity shadow = shadowOf(coupons);
        assertTrue(coupons.isFinishing());
        // The result code and intent CouponAvt set before finishing are delivered back to the pay
        // screen under the original request.
        shadowOf(pay).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Alipay's answer with this status, handed to the pay screen as its pay thread does. */
    private static void alipayAnswers(PayOrderAvt pay, String status) throws Exception {
        // Reflection reaches the private handler. The result string is posted as message what 1 in
        // the resultStatus={..};memo={..};result={..} form. Idling the looper makes the pay screen
        // handle it before the caller asserts.
        Field field = PayOrderAvt.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(pay);
        handler.obtainMessage(1, "resultStatus={" + status + "};memo={};result={}").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The share button sends the screen, and a 150x150 thumbnail of it, to WeChat Moments. */
    private static void shareAndCheck(Activity screen) {
        // A new request is detected by identity: the share is treated as sent once lastRequest
        // returns a different object.
        BaseReq before = WXAPIFactory.lastRequest();
        screen.findViewById(R.id.btn_share).performClick();
        waitFor(() -> WXAPIFactory.lastRequest() != before);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest();
        assertNotSame(before, req);
        // WXSceneTimeline is Moments. The full image must match the decor view's size, and the
        // thumbnail must decode to 150x150.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        byte[] image = ((WXImageObject) req.message.mediaObject).imageData;
        Bitmap shot = BitmapFactory.decodeByteArray(image, 0, image.length);
        View root = screen.getWindow().getDecorView();
        assertEquals(root.getWidth(), shot.getWidth());
        assertEquals(root.getHeight(), shot.getHeight());
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(150, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
