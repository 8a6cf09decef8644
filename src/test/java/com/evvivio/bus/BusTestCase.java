/*
 * Base for Robolectric tests that drive the app's screens against local HTTP servers whose address
 * goes into the bus.server system property. One BusServer is started on first use and pointed to
 * before each test. answerWith swaps in a single-reply server for one test, and stopScripted shuts
 * it down afterwards. The static helpers walk the app as a user would: log in through
 * MemberPresenter, open the main screen, follow started activities and answer the place picker.
 * waitFor pumps the main looper while replies arrive on other threads, and screenshot writes a
 * screen's drawing to a PNG.
 */
package com.evvivio.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.evvivio.bus.common.LocationSelectActivity;
import com.evvivio.bus.main.MainActivity;
import com.evvivio.bus.member.IRegisterOrLoginView;
import com.evvivio.bus.member.presenter.MemberPresenter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.BusServer;

/** Runs the app in Robolectric against the stand-in backend, which one server serves for all tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class BusTestCase {
    /**
     * Static, so the one server outlives each test instance and is shared by every subclass. The
     * shown code never stops it.
     */
    protected static BusServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = BusServer.start(0);
        }
        // Set before every test because answerWith points the property at its own server. Without
        // this reset, a later test would aim at a stopped scripted server.
        System.setProperty("bus.server", server.url());
    }

    /**
     * A server of the test's own that answers every request with one body (none at all, as 204,
     * when null) and keeps the forms and queries. It replaces the test's earlier one.
     */
    private HttpServer scripted;
    /**
     * Holds each request's decoded fields in arrival order. Handlers run on the server's threads,
     * so additions synchronize on the list. The list is never cleared, so a test that calls
     * answerWith twice sees requests to both servers.
     */
    protected final List<Map<String, String>> forms = new ArrayList<>();

    protected void answerWith(String body) throws Exception {
        // Stopping the previous scripted server first means only one runs at a time.
        stopScripted();
        // Port 0 takes a free port, which is read back after start to build the URL.
        scripted = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        scripted.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Body and raw query are joined with &, so fields from both land in one map, and a
            // query field overwrites a body field of the same name. With no query the text "null"
            // is appended; it has no =, so it is skipped like any other piece without one.
            for (String pair : (posted + "&" + exchange.getRequestURI().getRawQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            synchronized (forms) {
                forms.add(form);
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows. That happens for a null body
            // (204) and also for an empty string (200).
            exchange.sendResponseHeaders(body == null ? 204 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        scripted.start();
        System.setProperty("bus.server", "http://127.0.0.1:" + scripted.getAddress().getPort());
    }

    @After
    public void stopScripted() {
        if (scripted != null) {
            scripted.stop(0);
        }
    }

    /** Answers the place picker that {@code field}'s tap started with a place of places.txt. */
    protected static void place(Activity host, View field, String name, double lat, double lng) {
        // The click must start LocationSelectActivity. The host then receives RESULT_OK with name,
        // lat and lng extras, as if the picker had returned them.
        field.performClick();
        Intent asked = shadowOf(host).getNextStartedActivity();
        assertEquals(LocationSelectActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(host).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("name", name).putExtra("lat", lat).putExtra("lng", lng));
    }

    /** Lets the main looper run until the condition holds: answers come back from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds. Each round runs queued main-looper tasks, then sleeps 10ms so
        // background threads can post their results. The final idle runs anything queued alongside
        // the change that met the condition.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the app does (code, then login through MemberPresenter), so LoginUtil counts it. */
    protected static void loginAs(String phone) {
        // A one-element array lets the anonymous callbacks count successes. Either failure
        // callback throws with the server's message.
        final int[] answers = new int[1];
        IRegisterOrLoginView view = new IRegisterOrLoginView() {
            public void showLoadingDialog() {
            }

            public void hideLoadingDialog() {
            }

            public void onGetAuchCodeSucceed() {
                answers[0]++;
            }

            public void onGetAuthCodeFailure(int code, String msg) {
                throw new AssertionError(msg);
            }

            public void onRegisterOrLoginSucceed() {
                answers[0]++;
            }

            public void onRegisterOrLoginFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        };
        MemberPresenter presenter = new MemberPresenter(view);
        // The code reply must arrive (count 1) before the server is asked for this phone's code
        // through lastCode. The login reply then brings the count to 2.
        presenter.getAuthCode(phone);
        waitFor(() -> answers[0] == 1);
        presenter.registerOrLogin(phone, server.lastCode(phone), null);
        waitFor(() -> answers[0] == 2);
    }

    /** The main screen as a user opens it, once the server's cities (and banners) have arrived. */
    protected static MainActivity openMain() {
        // setup() takes the activity through create, start, resume and visible. The city spinner
        // getting an adapter is the sign that the cities have loaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner cities = main.findViewById(R.id.tv_location);
        waitFor(() -> cities.getAdapter() != null);
        return main;
    }

    /** Starts the activity that {@code from} asked for, checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the next started intent, so successive calls walk down a chain of screens. The
        // new activity is built from that intent, so its extras carry over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Saves what the screen shows as target/screens/NAME.png and prints where. */
    protected static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sizes of at least 1 keep createBitmap from failing on a screen that has not been laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screens.dir system property overrides the output folder.
        File file = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + ": " + file.getAbsolutePath());
    }
}
