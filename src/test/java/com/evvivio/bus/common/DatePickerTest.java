/*
 * Opens the 私人定制 form from MainActivity, taps its departure field and works the three-wheel picker
 * with real touch drags. It checks the 48-hour floor, the label, the compact string the form
 * stores, and that a reopened picker starts from the previous pick. The drag helper turns an item
 * count into a vertical swipe, then advances the main looper so the wheel comes to rest before it
 * is read. A second test has the hour-and-minute dialog report its initial time on OK.
 */
package com.evvivio.bus.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.R;
import com.evvivio.bus.main.MainActivity;
import com.evvivio.bus.more.PrivateCustomAvt;
import com.evvivio.bus.utils.DateUtils;
import com.evvivio.bus.views.wheelview.TimePickerDialog;
import com.evvivio.bus.views.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/** The day/hour/minute picker as the 私人定制 form opens it for its departure time. */
public class DatePickerTest extends BusTestCase {

    /** Drags the wheel by whole items (positive: later ones), slowly, and lets the next frame settle it. */
    private static void drag(WheelView wheel, int items) {
        // One item is taken as a fifth of the wheel's height, so one item moves the finger 20% of
        // the height upward, toward later items.
        float y = wheel.getHeight() / 2f, end = y - items * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, end, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, end, 0));
        View window = wheel.getRootView();
        // Drawing the whole window into a throwaway bitmap runs the wheel's draw pass, and 300 ms
        // of looper time then lets its settling finish.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static WheelView wheel(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void atLeast48HoursAheadAndReopenedOnThePick() throws Exception {
        TimeZone machine = TimeZone.getDefault();
        // The original zone is restored in finally, so later tests keep the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // where the app's users are
        try {
            MainActivity main = openMain();
            main.findViewById(R.id.tv_bottom_more).performClick();
            PrivateCustomAvt form = next(main, PrivateCustomAvt.class);
            TextView outTime = form.findViewById(R.id.tv_out_time);
            outTime.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Drags are sized from the wheel height, so nothing is dragged until layout has given
            // it one.
            waitFor(() -> wheel(dialog, R.id.wheel_view_date).getHeight() > 0);
            WheelView day = wheel(dialog, R.id.wheel_view_date);
            WheelView hour = wheel(dialog, R.id.wheel_view_hour);
            WheelView minute = wheel(dialog, R.id.wheel_view_minute);

            // It opens 48 hours ahead; a day earlier is refused and the wheel goes back.
            String[] days = DateUtils.getDays();
            Calendar floor = Calendar.getInstance();
            floor.add(Calendar.HOUR_OF_DAY, 48);
            // The picker opens on days[2], and floor, now plus 48 hours, supplies the hour the
            // hour wheel shows.
            assertEquals(days[2], day.getCurrentItemString());
            assertEquals(floor.get(Calendar.HOUR_OF_DAY), hour.getCurrentValue());
            drag(day, -1);
            assertEquals("必须选择48小时后的时间。", ShadowToast.getTextOfLatestToast());
            assertEquals(days[2], day.getCurrentItemString());

            // Three days ahead, at an hour on the other side of 08:00 (midnight UTC) from now.
            drag(day, 1);
            // If now+48h is 14:00, at is 1: 01:00 Shanghai is 17:00 UTC the day before; at 05:00
            // it is 20, i.e. 12:00 UTC the same day.
            int at = floor.get(Calendar.HOUR_OF_DAY) >= 8 ? 1 : 20;
            // The drag distance is the difference from the current hour, e.g. 14 to 1 is −13
            // items.
            drag(hour, at - hour.getCurrentValue());
            int min = minute.getCurrentValue();
            String label = String.format("%s\t%02d:%02d", days[3], at, min);
            dialog.findViewById(R.id.tv_ok).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(label, outTime.getText().toString());
            Calendar picked = Calendar.getInstance();
            picked.add(Calendar.DAY_OF_MONTH, 3);
            // The stored form is yyyyMMdd,HH:mm for the day three days ahead in the Shanghai zone.
            String sent = String.format("%1$tY%1$tm%1$td,%2$02d:%3$02d", picked, at, min);
            // time is a private field, so it is read by reflection.
            Field time = PrivateCustomAvt.class.getDeclaredField("time");
            time.setAccessible(true);
            assertEquals(sent, time.get(form));

            // Opened again, it stands on that pick.
            outTime.performClick();
            Dialog again = ShadowDialog.getLatestDialog();
            // The reopened dialog stands on days[3], and OK without a turn keeps the label and the
            // stored value unchanged.
            assertEquals(days[3], wheel(again, R.id.wheel_view_date).getCurrentItemString());
            again.findViewById(R.id.tv_ok).performClick();
            assertEquals(label, outTime.getText().toString());
            assertEquals(sent, time.get(form));
        } finally {
            TimeZone.setDefault(machine);
        }
    }

    /** The hour and minute picker of the same wheels: OK without a turn reports the time shown. */
    @Test
    public void timePickerReportsTheShownTimeWithoutATurn() {
        // A one-element array lets the lambda record the value, since the locals it captures must
        // be effectively final.
        String[] reported = new String[1];
        TimePickerDialog.show(openMain(), time -> reported[0] = time);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("00:00", reported[0]);
    }
}
