/*
 * Checks the app's start: after its delay the splash hands over to MainActivity, whose city
 * spinner is filled from the server's main-info reply, including a reply that has no
 * announcements.
 */
package com.evvivio.bus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.Spinner;

import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The start: the splash moves on to the main screen, which fills its city spinner from the server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends BusTestCase {

    @Test
    public void splashReachesMainWithTheServersCities() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screenshot(splash, "splash");
        // Three seconds of looper time cover the splash's wait before it moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity main = next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());

        Spinner cities = main.findViewById(R.id.tv_location);
        // Polls until the spinner has an adapter; the server's reply lists two cities, with 上海
        // selected.
        waitFor(() -> cities.getAdapter() != null);
        assertEquals(2, cities.getAdapter().getCount());
        assertEquals("上海", cities.getSelectedItem());
        screenshot(main, "main");
    }

    /** Without banner pictures in the main info, the cities still arrive. */
    @Test
    public void mainInfoWithoutAnnouncementsStillFillsTheCities() throws Exception {
        String picture = "{\"photo\":\"p.png\",\"url\":\"\"}";
        // answerWith replaces the main-info reply with one that has a single city and banner
        // pictures but no announcement list.
        answerWith("{\"status\":0,\"city_id\":\"310100\",\"city_name\":\"上海\",\"domain\":\"\","
                + "\"citys\":[{\"id\":\"310100\",\"name\":\"上海\",\"py\":\"shanghai\",\"zm\":\"S\"}],"
                + "\"banner\":{\"banche\":" + picture + ",\"baoche\":" + picture + ",\"srdz\":" + picture + "}}");
        Spinner cities = openMain().findViewById(R.id.tv_location);
        // The single city in the reply gives a one-entry spinner.
        assertEquals(1, cities.getAdapter().getCount());
    }
}
