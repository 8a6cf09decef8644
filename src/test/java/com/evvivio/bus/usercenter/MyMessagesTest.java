/*
 * Checks the messages screen opened from the user center: tab 0 lists personal messages and tab 1
 * system messages. The icon helper reads which drawable a row's icon was made from, have_news for
 * unread and read for read. The test pages the system tab through its footer, once with success
 * and once against a failing address, then taps the unread welcome message and reopens the screen
 * until the server's answer also shows it as read.
 */
package com.evvivio.bus.usercenter;

import static com.evvivio.bus.usercenter.MyOrdersTest.openUserCenter;
import static com.evvivio.bus.usercenter.MyOrdersTest.row;
import static com.evvivio.bus.usercenter.MyOrdersTest.rows;
import static com.evvivio.bus.usercenter.MyOrdersTest.tab;
import static com.evvivio.bus.usercenter.MyOrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My messages from the user center: personal and system tabs, paging by timestamp, the unread mark. */
public class MyMessagesTest extends BusTestCase {

    private static MyMsgAvt openMessages() {
        UserCenterAvt center = openUserCenter();
        center.findViewById(R.id.mymsg).performClick();
        return next(center, MyMsgAvt.class);
    }

    private static int icon(View row) {
        // The resource id the drawable was created from, which tells have_news from read.
        return shadowOf(((ImageView) row.findViewById(R.id.msg_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingAnUnreadMessageMarksItReadOnTheServer() throws Exception {
        loginAs("13900060005");
        MyMsgAvt messages = openMessages();
        ListView personal = tab(messages, 0);
        assertEquals(1, rows(personal));
        View welcome = row(personal, 0);
        assertEquals("欢迎使用", text(welcome, R.id.msg_title));
        assertEquals("注册成功，优惠券已放入您的账户。", text(welcome, R.id.msg_content));
        assertEquals(R.drawable.have_news, icon(welcome));

        ListView system = tab(messages, 1);
        assertEquals(2, rows(system));
        assertEquals("系统维护通知", text(row(system, 0), R.id.msg_title));
        // More: only what is older than the last one shown, here nothing.
        View footer = system.getAdapter().getView(system.getAdapter().getCount() - 1, null, system);
        // More asks only for messages older than the last one shown; there are none, so the rows
        // stay at 2.
        footer.performClick();
        View spinner = footer.findViewById(R.id.xlistview_footer_progressbar);
        waitFor(() -> spinner.getVisibility() != View.VISIBLE);
        assertEquals(2, rows(system));
        // One that fails stops its spinner too, and says why.
        System.setProperty("bus.server", server.url() + "/down");
        footer.performClick();
        waitFor(() -> spinner.getVisibility() != View.VISIBLE);
        assertEquals("未知异常", ShadowToast.getTextOfLatestToast());
        // The server address is restored so that the mark-as-read request and the reopened screens
        // reach the test server.
        System.setProperty("bus.server", server.url());

        welcome.findViewById(R.id.rl_msg).performClick();
        // The row's icon changes at once on the screen, before the server is asked.
        assertEquals(R.drawable.read, icon(row(personal, 0)));
        // Opened again, the server's answer has it read; the system notices stay unread.
        waitFor(() -> icon(row(tab(openMessages(), 0), 0)) == R.drawable.read);
        assertEquals(R.drawable.have_news, icon(row(tab(openMessages(), 1), 0)));
    }
}
