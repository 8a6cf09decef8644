/*
 * Robolectric tests that drive the commute-line screens reached from the main screen's ll_bus,
 * against the test server that BusTestCase provides. Each test opens the line list through
 * openLines and finds the fragment it needs in the activity's fragment manager. Answers arrive
 * asynchronously, so tests poll list rows, drawables or toasts with waitFor instead of asserting
 * at once. The bus.server system property is process-wide, and a test that changes it must set it
 * back. List positions count the header as 0, so position 1 is the first line.
 */
package com.evvivio.bus.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.R;
import com.evvivio.bus.main.MainActivity;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.timer.widget.WheelView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Commute lines, reached from the main screen's ll_bus: browse, detail, collect, my lines, custom line. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommuteLinesTest extends BusTestCase {

    @Test
    public void browsesLinesNearMeAndBetweenPickedPlaces() throws Exception {
        ScheduleLineAvt lines = openLines();
        ScheduleFragment schedule = fragment(lines, ScheduleFragment.class);
        ListView list = schedule.getView().findViewById(R.id.lv_content);
        // Before any place is picked, the list holds every line near the user: five rows once the
        // answer arrives.
        waitFor(() -> rows(list) == 5);
        screenshot(lines, "lines_near_me");
        // text inflates a fresh row for the adapter position, so this reads the first line below
        // the header.
        assertEquals("07:00", text(list, 1, R.id.tv_time));
        assertEquals("¥12.0", text(list, 1, R.id.tv_money));
        assertEquals("莘庄", text(list, 1, R.id.tv_from));
        assertEquals("陆家嘴", text(list, 1, R.id.tv_destination));
        assertEquals("预计路程时间65分钟", text(list, 1, R.id.tv_duration));

        // Picking a start narrows the list to the two lines passing 徐家汇; adding an end then leaves
        // only the one that also reaches 陆家嘴.
        pick(lines, schedule, R.id.tv_start, "徐家汇", 31.1951, 121.4375);
        waitFor(() -> rows(list) == 2);
        pick(lines, schedule, R.id.tv_end, "陆家嘴", 31.2397, 121.4998);
        waitFor(() -> rows(list) == 1);
        assertEquals("莘庄", text(list, 1, R.id.tv_from));
        screenshot(lines, "lines_picked");

        // A failed query leaves no rows of the places before, and says so.
        System.setProperty("bus.server", server.url() + "/down");
        // With the server pointed at a failing path, the new start's query fails; the rows from
        // the earlier places must be cleared, not kept.
        pick(lines, schedule, R.id.tv_start, "人民广场", 31.2304, 121.4737);
        waitFor(() -> rows(list) == 0);
        assertEquals("未知异常", ShadowToast.getTextOfLatestToast());
        // Restored before the next pick, which must reach the real server to get its empty answer
        // rather than another failure.
        System.setProperty("bus.server", server.url());

        pick(lines, schedule, R.id.tv_end, "虹桥火车站", 31.1945, 121.3204);
        // Rows are already 0 from the failed query, so only the toast shows that this empty answer
        // has arrived.
        waitFor(() -> "没有找到任何路线".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(list));
    }

    @Test
    public void lineDetailShowsTimesStationsAndTheRouteOnTheMap() throws Exception {
        LineDetailAvt detail = openLine(openLines(), 1);
        ListView stations = detail.findViewById(R.id.lv_content);
        assertEquals("07:00", ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("¥12.0", ((TextView) detail.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("预计路程时间65分钟", ((TextView) detail.findViewById(R.id.tv_duration)).getText().toString());
        BaiduMap map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
        // The route is drawn after the line's data loads, so this waits for the polyline before
        // reading stations or the map.
        waitFor(() -> polyline(map) != null);
        assertEquals(2, rows(stations));
        screenshot(detail, "line_detail");
        // Folded: the first and the last stop; the route runs through all four.
        assertEquals("莘庄", text(stations, 1, R.id.tv_address));
        assertEquals("陆家嘴", text(stations, 2, R.id.tv_address));
        assertEquals(4, polyline(map).getPoints().size());
        assertEquals(31.1114, map.getMapStatus().target.latitude, 1e-6);

        // Tapping the second station row moves the map target to that stop's coordinates, the same
        // ones picked for 陆家嘴 above.
        stations.performItemClick(null, 2, 2);
        assertEquals(31.2397, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(121.4998, map.getMapStatus().target.longitude, 1e-6);

        // The checkbox unfolds the station list to all four stops and relabels itself; a second
        // click folds it back to two.
        CheckBox fold = detail.findViewById(R.id.cb_switch);
        fold.performClick();
        assertEquals("收起", fold.getText().toString());
        assertEquals(4, rows(stations));
        assertEquals("人民广场", text(stations, 3, R.id.tv_address));
        fold.performClick();
        assertEquals(2, rows(stations));

        // A line without stations shows no route, and no failure.
        answerWith("{\"status\":0,\"line\":{\"is_favorite\":1,\"city_id\":\"310100\",\"stations\":[]}}");
        // Cleared so the assertNull below sees only toasts raised by the bare activity.
        ShadowToast.reset();
        // A second detail built from the same intent asks for the line again and gets the
        // stationless answer queued above.
        LineDetailAvt bare = Robolectric.buildActivity(LineDetailAvt.class, detail.getIntent()).setup().get();
        TextView collected = bare.findViewById(R.id.tv_collect_line);
        // The collected icon shows that the answer with is_favorite 1 has been applied.
        waitFor(() -> drawable(collected) == R.drawable.collection_on);
        assertNull(ShadowToast.getLatestToast());

        // A stop marker on the way names its stop.
        Marker stop = null;
        // Scans the first detail's map, which has the route; the last marker at that exact
        // latitude is kept.
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && ((Marker) o).getPosition().latitude == 31.1951) {
                stop = (Marker) o;
            }
        }
        assertNotNull(stop);
        // The click listener is called directly, since no touch is dispatched to the map.
        map.getOnMarkerClickListener().onMarkerClick(stop);
        assertEquals("徐家汇", ShadowToast.getTextOfLatestToast());
    }

    /** Collecting asks for a login first; the collected line then leads the list near me, not a picked one. */
    @Test
    public void collectedLineLeadsTheListUntilPlacesArePicked() throws Exception {
        LineDetailAvt detail = openLine(openLines(), 5);
        TextView collect = detail.findViewById(R.id.tv_collect_line);
        // With no user logged in, the tap starts the login screen instead of collecting.
        collect.performClick();
        assertEquals(RegisterOrLoginAvt.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        loginAs("13900020001");
        collect.performClick();
        // After login the same tap collects, and the icon switches once the server confirms.
        waitFor(() -> drawable(collect) == R.drawable.collection_on);
        detail.finish();

        ScheduleLineAvt lines = openLines();
        ScheduleFragment schedule = fragment(lines, ScheduleFragment.class);
        ListView list = schedule.getView().findViewById(R.id.lv_content);
        waitFor(() -> rows(list) == 5);
        // The collected line, from 张江高科, now leads the list and alone shows the usual-use badge.
        assertEquals("张江高科", text(list, 1, R.id.tv_from));
        assertEquals(View.VISIBLE, visibility(list, 1, R.id.tv_usual_use));
        assertEquals(View.GONE, visibility(list, 2, R.id.tv_usual_use));
        screenshot(lines, "lines_frequent");

        // Picked places list only the lines that pass them, in their order; a collected one keeps its badge.
        pick(lines, schedule, R.id.tv_start, "徐家汇", 31.1951, 121.4375);
        // Checking the first row too makes sure the list shown is the picked-place answer, in the
        // server's order, not a leftover.
        waitFor(() -> rows(list) == 2 && text(list, 1, R.id.tv_from).equals("莘庄"));
        assertEquals(View.GONE, visibility(list, 1, R.id.tv_usual_use));
        // The collected line keeps its badge in second place, since picked results are not
        // reordered.
        assertEquals(View.VISIBLE, visibility(list, 2, R.id.tv_usual_use));
        pick(lines, schedule, R.id.tv_end, "陆家嘴", 31.2397, 121.4998);
        waitFor(() -> rows(list) == 1);
        assertEquals("莘庄", text(list, 1, R.id.tv_from));
    }

    /** My lines: open one, then delete it: the delete names the collected row, not the line. */
    @Test
    public void myLineOpensAndThenDeletes() throws Exception {
        // Logging in first means the first tap on collect succeeds.
        loginAs("13900020002");
        ScheduleLineAvt lines = openLines();
        LineDetailAvt detail = openLine(lines, 1);
        TextView collect = detail.findViewById(R.id.tv_collect_line);
        collect.performClick();
        waitFor(() -> drawable(collect) == R.drawable.collection_on);
        detail.finish();

        // The tab helper idles the looper so the pager settles on the my-lines page before its
        // fragment is read.
        tab(lines, R.id.rbtn_mine);
        MineLineFragment mine = fragment(lines, MineLineFragment.class);
        ListView list = mine.getView().findViewById(R.id.lv_content);
        waitFor(() -> rows(list) == 1);
        screenshot(lines, "my_lines");
        assertEquals("莘庄", text(list, 1, R.id.tv_from));

        list.performItemClick(null, 1, 1);
        LineDetailAvt opened = next(lines, LineDetailAvt.class);
        TextView openedCollect = opened.findViewById(R.id.tv_collect_line);
        waitFor(() -> drawable(openedCollect) == R.drawable.collection_on);
        assertEquals("陆家嘴", ((TextView) opened.findViewById(R.id.tv_destination)).getText().toString());
        opened.finish();

        // The long-click listener is called directly with the first row's position, as a long
        // press on it would.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除此路线吗？",
                ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        // Confirming sends the delete; the row leaves only after the server accepts it.
        confirm.findViewById(R.id.tv_ok).performClick();
        // The server knows the row by its own id only: had the line's id been sent, it would refuse
        // and the row would stay.
        waitFor(() -> rows(list) == 0);
    }

    @Test
    public void customLineNeedsPlacesAndTimes() throws Exception {
        loginAs("13900020003");
        ScheduleLineAvt lines = openLines();
        tab(lines, R.id.rbtn_custom_made);
        CustomMadeFragment custom = fragment(lines, CustomMadeFragment.class);
        View form = custom.getView();
        View submit = form.findViewById(R.id.tv_submit_line);

        // Each submit reports the first missing field, in order: start, end, start time, return
        // time.
        submit.performClick();
        assertEquals("请选择起起点", ShadowToast.getTextOfLatestToast());
        pick(lines, custom, R.id.tv_start, "人民广场", 31.2304, 121.4737);
        submit.performClick();
        assertEquals("请选择终点", ShadowToast.getTextOfLatestToast());
        pick(lines, custom, R.id.tv_end, "张江高科", 31.2028, 121.5907);
        submit.performClick();
        assertEquals("请选择出发时间", ShadowToast.getTextOfLatestToast());
        // The field shows hour and minute without zero padding, as 7:30.
        chooseTime(form.findViewById(R.id.tv_start_time), 7, 30);
        assertEquals("7:30", ((TextView) form.findViewById(R.id.tv_start_time)).getText().toString());
        submit.performClick();
        assertEquals("请选择返程时间", ShadowToast.getTextOfLatestToast());
        chooseTime(form.findViewById(R.id.tv_return_time), 18, 5);
        screenshot(lines, "custom_line");

        // The count before submitting indexes the request this submit makes, so earlier requests
        // are ignored.
        int requests = server.customLines().size();
        submit.performClick();
        waitFor(() -> server.customLines().size() > requests && "定制成功！".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = server.customLines().get(requests);
        assertEquals("人民广场", sent.get("start_station"));
        assertEquals("张江高科", sent.get("end_station"));
        assertEquals("7:30", sent.get("start_time"));
        // Minutes are sent unpadded, so 18 and 5 become 18:5.
        assertEquals("18:5", sent.get("return_time"));
        assertEquals("13900020003", sent.get("user"));
        // After success the form is cleared, and submit stays enabled for another line.
        assertEquals("", ((TextView) form.findViewById(R.id.tv_start)).getText().toString());
        assertTrue(submit.isEnabled());
    }

    // ---- helpers ----

    /** The main screen, once it has its city, then ll_bus. */
    private static ScheduleLineAvt openLines() {
        MainActivity main = openMain();
        main.findViewById(R.id.ll_bus).performClick();
        ScheduleLineAvt lines = next(main, ScheduleLineAvt.class);
        // The lookups below need the pager's fragments, so this waits until at least two are
        // attached.
        waitFor(() -> lines.getSupportFragmentManager().getFragments().size() >= 2);
        return lines;
    }

    /** Taps a tab of the bottom bar and lets the pager settle. */
    private static void tab(ScheduleLineAvt lines, int id) {
        lines.findViewById(id).performClick();
        // Advancing the main looper one second lets the pager's scroll finish before its page is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the first attached fragment of the type; with none, the test fails and names the
     * type.
     */
    private static <T extends Fragment> T fragment(ScheduleLineAvt lines, Class<T> type) {
        for (Fragment f : lines.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Rows below the list's header. */
    private static int rows(ListView list) {
        // A header-wrapped adapter counts headers and footers, so one header and five lines give 6
        // - 1 - 0 = 5.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(ListView list, int position, int id) {
        // A null convertView makes the adapter inflate a new row, leaving the visible list
        // untouched.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the field, which opens the place picker, and answers it with the place. */
    private static void pick(Activity activity, Fragment fragment, int field, String name, double lat, double lng) {
        place(activity, fragment.getView().findViewById(field), name, lat, lng);
    }

    /** Taps the row (the header is 0) and waits for the detail's stations. */
    private static LineDetailAvt openLine(ScheduleLineAvt lines, int row) {
        ListView list = fragment(lines, ScheduleFragment.class).getView().findViewById(R.id.lv_content);
        // Since the header is position 0, row n exists once there are at least n rows.
        waitFor(() -> rows(list) >= row);
        list.performItemClick(null, row, row);
        LineDetailAvt detail = next(lines, LineDetailAvt.class);
        ListView stations = detail.findViewById(R.id.lv_content);
        // Returns only after the stations are loaded, so callers can read the detail straight
        // away.
        waitFor(() -> rows(stations) > 0);
        return detail;
    }

    /**
     * Returns the first polyline or null, which lets waitFor poll until the route is drawn.
     */
    private static Polyline polyline(BaiduMap map) {
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Polyline) {
                return (Polyline) o;
            }
        }
        return null;
    }

    private static int visibility(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id).getVisibility();
    }

    private static int drawable(TextView view) {
        // Index 0 holds the left compound drawable; 0 when there is none, so waits for a resource
        // id keep polling.
        Drawable left = view.getCompoundDrawables()[0];
        return left == null ? 0 : shadowOf(left).getCreatedFromResId();
    }

    /** Taps the time field, turns the popup's hour and minute wheels and confirms. */
    private static void chooseTime(View field, int hour, int minute) {
        field.performClick();
        // Idling lets the popup window appear before the window roots are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View popup = null;
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Every window root is scanned, and the last shown one holding a submit view is taken as
        // the popup.
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.findViewById(R.id.submit) != null && root.isShown()) {
                popup = root;
            }
        }
        assertNotNull("no time popup", popup);
        // A device draws the popup as it shows; the hour wheel's selected row shows its number.
        Bitmap shown = Bitmap.createBitmap(popup.getWidth(), popup.getHeight(), Bitmap.Config.ARGB_8888);
        popup.draw(new Canvas(shown));
        // The hour wheel has the id month, and the minute wheel the id day.
        WheelView hours = popup.findViewById(R.id.month);
        int[] root = new int[2], at = new int[2];
        popup.getLocationInWindow(root);
        hours.getLocationInWindow(at);
        // The wheel's height is split into five rows and only the middle one is scanned: with
        // height 250, row is 50 and y runs 100 to 149 from the wheel's top.
        int row = hours.getHeight() / 5, textPixels = 0;
        for (int x = at[0] - root[0]; x < at[0] - root[0] + hours.getWidth(); x++) {
            for (int y = at[1] - root[1] + 2 * row; y < at[1] - root[1] + 3 * row; y++) {
                // Counts pixels exactly equal to 0xff333333 inside the selected row.
                textPixels += shown.getPixel(x, y) == 0xff333333 ? 1 : 0;
            }
        }
        assertTrue("the hour wheel's selected row shows no number", textPixels > 0);
        // The item index is used as the value itself; the 7:30 check confirms this for 7 and 30.
        hours.setCurrentItem(hour);
        ((WheelView) popup.findViewById(R.id.day)).setCurrentItem(minute);
        // Submitting writes the chosen time into the field, and idling lets that update run.
        popup.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
