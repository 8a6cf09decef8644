/*
 * Checks the coupon list opened from the user center, and the coupon count the user center shows
 * from the saved account, using the helpers of MyOrdersTest. A ride booked with one coupon leaves
 * two usable ones; the test shows that the saved count changes only once the list has been loaded.
 * A refresh pointed at a failing address shows that the pull spinner stops and a toast gives the
 * reason.
 */
package com.evvivio.bus.usercenter;

import static com.evvivio.bus.usercenter.MyOrdersTest.call;
import static com.evvivio.bus.usercenter.MyOrdersTest.day;
import static com.evvivio.bus.usercenter.MyOrdersTest.openUserCenter;
import static com.evvivio.bus.usercenter.MyOrdersTest.pull;
import static com.evvivio.bus.usercenter.MyOrdersTest.row;
import static com.evvivio.bus.usercenter.MyOrdersTest.rows;
import static com.evvivio.bus.usercenter.MyOrdersTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.network.Server;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.format.DateTimeFormatter;

/** My coupons from the user center: the usable coupons, and the count the user center shows. */
public class MyCouponsTest extends BusTestCase {

    @Test
    public void couponsListTheUsableOnesAndTheSavedCountFollows() throws Exception {
        loginAs("13900060004");
        // One of the three welcome coupons goes to a ride.
        JSONObject coupon = call(l -> Server.getCoupon(l, 0, 12.0)).getJSONArray("list").getJSONObject(0);
        // BASIC_ISO_DATE formats tomorrow as eight digits such as 20300102, and the order key is
        // "1:" followed by that date.
        String date = day(1).format(DateTimeFormatter.BASIC_ISO_DATE), id = coupon.getString("id");
        call(l -> Server.addOrder(l, "1:" + date, id, 1, 0));

        UserCenterAvt center = openUserCenter();
        // The user center still shows the saved count of 3 from the login, because the coupon
        // spent by the order is not yet reflected.
        assertEquals("3张", text(center, R.id.mycoupons_num));
        center.findViewById(R.id.mycoupons).performClick();
        MyCouponsAvt coupons = next(center, MyCouponsAvt.class);
        ListView list = coupons.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        // Only the two coupons still usable are listed, with the charter coupon in the second row.
        assertEquals(2, rows(list));
        View charter = row(list, 1);
        assertEquals("包车", text(charter, R.id.tv_coupons_type));
        assertEquals("100", text(charter, R.id.tv_coupons_price));
        assertEquals("包车优惠券", text(charter, R.id.tv_coupons_name));
        assertEquals("有效期：" + day(60), text(charter, R.id.tv_coupons_time));
        assertEquals("班车", text(row(list, 0), R.id.tv_coupons_type));

        // Loading the list wrote its count back to the saved account, so the user center now shows
        // 2.
        assertEquals(2, MSPreferenceManager.loadUserAccount().getCouponCount());
        assertEquals("2张", text(openUserCenter(), R.id.mycoupons_num));

        // A refresh that fails stops its spinner and says why.
        System.setProperty("bus.server", server.url() + "/down");
        pull(list, 10, 600);
        View spinner = list.findViewById(R.id.xlistview_header_progressbar);
        // Right after the pull the header spinner shows; it hides once the failure arrives.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitFor(() -> spinner.getVisibility() != View.VISIBLE);
        assertEquals("未知异常", ShadowToast.getTextOfLatestToast());
    }
}
