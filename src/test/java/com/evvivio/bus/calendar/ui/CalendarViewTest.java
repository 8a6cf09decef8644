package com.evvivio.bus.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewFlipper;

import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.R;
import com.evvivio.bus.bus.PayOrderAvt;
import com.evvivio.bus.bus.entities.BusLineEntity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/** The day picker of a commute ticket: workdays of the coming week only, at least one day. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp")
public class CalendarViewTest extends BusTestCase {

    /** Line 2 of the seed as the line list sends it: 虹桥火车站 → 人民广场, 10 yuan. */
    public static BusLineEntity line2() {
        return new Gson().fromJson("{\"id\":2,\"city_id\":\"310100\",\"start_time\":\"07:20\",\"runtime\":55,"
                + "\"price\":10.0,\"start_station\":\"虹桥火车站\",\"end_station\":\"人民广场\",\"frequent\":0}",
                BusLineEntity.class);
    }

    @Test
    public void picksOnlyWorkdaysOfTheComingWeek() throws Exception {
        Intent start = new Intent().putExtra("busLineEntity", line2());
        CalendarView calendar = Robolectric.buildActivity(CalendarView.class, start).setup().get();
        assertEquals("虹桥火车站", text(calendar, R.id.tv_start_location));

        calendar.findViewById(R.id.tv_pay).performClick();
        assertEquals("请至少选择一天才能购票", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(calendar).getNextStartedActivity());

        // Today and a weekend day are no choice, and say nothing; the first workday after today is one.
        ShadowToast.reset();
        Calendar first = firstWorkday();
        tapDay(calendar, new Date());
        tapDay(calendar, find(calendar, Calendar.SATURDAY, new Date()));
        assertTrue(tapDay(calendar, first.getTime()));
        assertNull(ShadowToast.getTextOfLatestToast());
        screenshot(calendar, "calendar_day_picked");

        // A workday more than a week ahead (in the next month shown) is refused with a toast.
        calendar.findViewById(R.id.right_img).performClick();
        flipperAnimationEnds(calendar);
        Calendar next = (Calendar) first.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM").format(next.getTime()), text(calendar, R.id.day_message));
        Calendar far = (Calendar) first.clone();
        far.add(Calendar.DAY_OF_MONTH, 8);
        assertTrue(tapDay(calendar, find(calendar, Calendar.MONDAY, far.getTime())));
        assertEquals("只能选择将来一周的工作日", ShadowToast.getTextOfLatestToast());

        // The today button shows its month in place of the calendar shown, not over it.
        ViewGroup main = calendar.findViewById(R.id.calendar_main);
        int children = main.getChildCount();
        calendar.findViewById(R.id.today_btn).performClick();
        assertEquals(children, main.getChildCount());

        calendar.findViewById(R.id.tv_pay).performClick();
        Intent pay = shadowOf(calendar).getNextStartedActivity();
        assertEquals(PayOrderAvt.class.getName(), pay.getComponent().getClassName());
        assertEquals(ymd(first.getTime()), pay.getStringExtra("dates"));
    }

    // ---- helpers, also used by the ticket tests ----

    /** The day CalendarView starts its week from: tomorrow, or Monday after a Friday or Saturday. */
    public static Calendar firstWorkday() {
        Calendar first = Calendar.getInstance();
        int dow = first.get(Calendar.DAY_OF_WEEK);
        first.add(Calendar.DAY_OF_MONTH, dow == Calendar.FRIDAY ? 3 : dow == Calendar.SATURDAY ? 2 : 1);
        return first;
    }

    public static String ymd(Date day) {
        return new SimpleDateFormat("yyyyMMdd").format(day);
    }

    /** Taps the day's cell in the month shown, as a finger does; false if the month shows no such day. */
    public static boolean tapDay(CalendarView calendar, Date day) {
        for (View cell : cells(calendar)) {
            if (day != null && cell.getTag() != null && ymd((Date) cell.getTag()).equals(ymd(day))) {
                View grid = (View) cell.getParent();
                float x = cell.getLeft() + cell.getWidth() / 2f;
                float y = cell.getTop() + cell.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                // Past the double-tap time, so the next tap is a tap of its own.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return true;
            }
        }
        return false;
    }

    /** The first day of the month shown that falls on the weekday and not before the date, or null. */
    private static Date find(CalendarView calendar, int weekday, Date from) {
        for (View cell : cells(calendar)) {
            Calendar day = Calendar.getInstance();
            if (cell.getTag() != null) {
                day.setTime((Date) cell.getTag());
                if (day.get(Calendar.DAY_OF_WEEK) == weekday && ymd(day.getTime()).compareTo(ymd(from)) >= 0) {
                    return day.getTime();
                }
            }
        }
        return null;
    }

    /**
     * Robolectric's ViewAnimator shows the next month without playing the slide, whose end
     * rebuilds the grids; this plays the flipper's slide-in to its end.
     */
    private static void flipperAnimationEnds(CalendarView calendar) {
        ViewGroup main = calendar.findViewById(R.id.calendar_main);
        Animation slide = ((ViewFlipper) main.getChildAt(0)).getInAnimation();
        long now = SystemClock.uptimeMillis();
        slide.initialize(1, 1, 1, 1);
        slide.setStartTime(now);
        slide.getTransformation(now + slide.getDuration(), new Transformation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The day cells of the month grid shown (Robolectric's ViewAnimator keeps its own current child). */
    private static View[] cells(CalendarView calendar) {
        ViewGroup main = calendar.findViewById(R.id.calendar_main);
        ViewGroup flipper = (ViewGroup) main.getChildAt(0);
        ViewGroup grid = null;
        for (int i = 0; i < flipper.getChildCount(); i++) {
            if (flipper.getChildAt(i).getVisibility() == View.VISIBLE) {
                grid = (ViewGroup) flipper.getChildAt(i);
            }
        }
        View[] cells = new View[grid.getChildCount()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = grid.getChildAt(i);
        }
        return cells;
    }

    private static String text(CalendarView calendar, int id) {
        return ((android.widget.TextView) calendar.findViewById(id)).getText().toString();
    }
}
