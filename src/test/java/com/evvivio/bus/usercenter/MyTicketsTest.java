package com.evvivio.bus.usercenter;

import static com.evvivio.bus.usercenter.MyOrdersTest.busOrder;
import static com.evvivio.bus.usercenter.MyOrdersTest.day;
import static com.evvivio.bus.usercenter.MyOrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.R;
import com.evvivio.bus.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** My tickets from MainActivity's ticket button: a page for each ride of the paid commute orders. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTicketsTest extends BusTestCase {

    /**
     * The helper waits until the fragment's view exists, so the field reads that follow do not hit
     * a null view.
     */
    private static View page(MyTicketAvt tickets, int index) {
        Fragment page = tickets.getSupportFragmentManager().getFragments().get(index);
        waitFor(() -> page.getView() != null);
        return page.getView();
    }

    @Test
    public void ticketButtonShowsAPageForEachPaidRideWithItsClock() throws Exception {
        loginAs("13900060003");
        // The days are given as 2 then 1, so the soonest-first order on the pager cannot come
        // merely from the booking order.
        String paid = busOrder(3, 2, 1);
        assertTrue(server.markPaid(paid));
        busOrder(2, 1); // unpaid: no ticket

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_ticket).performClick();
        MyTicketAvt tickets = next(main, MyTicketAvt.class);
        ViewPager pager = tickets.findViewById(R.id.view_page);
        waitFor(() -> pager.getAdapter() != null);
        // The two rides of the paid order make two pages; the unpaid order adds none.
        assertEquals(2, pager.getAdapter().getCount());

        // Soonest first.
        View first = page(tickets, 0);
        assertEquals(day(1).toString(), text(first, R.id.tv_start_date));
        assertEquals("07:30", text(first, R.id.tv_start_time));
        assertEquals("五角场", text(first, R.id.tv_start_station));
        assertEquals("张江高科", text(first, R.id.tv_end_station));
        // The clock text changes over time, so only its hh:mm:ss shape is checked.
        assertTrue(text(first, R.id.time).matches("\\d\\d:\\d\\d:\\d\\d"));
        screenshot(tickets, "my_tickets");
        assertEquals(day(2).toString(), text(page(tickets, 1), R.id.tv_start_date));
    }
}
