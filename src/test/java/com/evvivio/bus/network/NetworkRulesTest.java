/*
 * Tests the network layer below every screen: how a response status is mapped to the success or
 * failure callbacks, how empty, missing and non-JSON bodies are handled, the session-expired
 * status that logs the user out, and which fields each request carries. Two recorder listeners
 * turn every callback into a string so that a whole sequence of calls can be compared in one
 * assert. answerWith fixes the body the test server sends back, and the forms list records what
 * the server received. Requests go through Server, MoshiClient and ParseHttpRetrunHandler, and
 * each test waits for its callbacks before asserting, since these requests run asynchronously.
 */
package com.evvivio.bus.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.UserAccount;
import com.evvivio.bus.charteredbus.model.CharteredBusEntity;
import com.evvivio.bus.member.RegisterOrLoginAvt;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The transport rules every job rests on: statuses, odd bodies, what each post carries. */
public class NetworkRulesTest extends BusTestCase {

    /** Records what a BasicHttpListener is told. */
    private static class Recorder extends BasicHttpListener {
        /**
         * One entry per callback, such as "success 0", or "failure 1201 " followed by the message.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess(JSONObject jsonObject) {
            calls.add("success " + jsonObject.optInt("status"));
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            calls.add("failure " + errCode + " " + errMsg);
        }
    }

    /**
     * Replaces only the saved token, so the following requests send it as their session.
     */
    private static void saveToken(String token) {
        UserAccount account = MSPreferenceManager.loadUserAccount();
        account.setToken(token);
        MSPreferenceManager.saveUserAccount(account);
    }

    @Test
    public void statusZeroSucceedsAnyOtherFailsWithItsMessage() throws Exception {
        loginAs("13900000001");
        Recorder ok = new Recorder();
        Server.getCollectedLine(ok, 0);
        waitFor(() -> !ok.calls.isEmpty());
        // A status of 0 reaches onSuccess with the whole JSON answer.
        assertEquals("[success 0]", ok.calls.toString());

        // A wrong code: the server's status reaches onFailure, and HttpCode names it.
        Recorder refused = new Recorder();
        Server.registerOrLogin(refused, "0", "13900000001", "wrong", null);
        waitFor(() -> !refused.calls.isEmpty());
        // The message passed to onFailure is empty; the readable text comes from HttpCode, here
        // 登录失败(1201).
        assertEquals("[failure 1201 ]", refused.calls.toString());
        assertEquals("登录失败(1201)", HttpCode.getCodeResString(1201));

        // A status the app does not know gets the general message.
        answerWith("{\"status\":77777}");
        Recorder unknown = new Recorder();
        Server.getCollectedLine(unknown, 0);
        waitFor(() -> !unknown.calls.isEmpty());
        // An unknown status still reaches onFailure with its own code, and HttpCode falls back to
        // the general message.
        assertEquals("[failure 77777 ]", unknown.calls.toString());
        assertEquals("未知错误", HttpCode.getCodeResString(77777));
    }

    @Test
    public void status51008DropsTheLoginAndOpensLogin() {
        loginAs("13900000002");
        saveToken("no-longer-valid");
        Recorder stale = new Recorder();
        Server.getCollectedLine(stale, 0);
        // The test waits on the cleared token rather than on the listener, because the listener is
        // never called.
        waitFor(() -> MSPreferenceManager.loadUserAccount().getToken() == null);

        // This status reaches neither callback: the login time is removed and the token is
        // cleared, while the phone number stays.
        assertTrue(stale.calls.isEmpty());
        assertFalse(MSPreferenceManager.getSharePreferences().contains(MSPreferenceManager.KEY_IS_LOGIN));
        assertEquals("13900000002", MSPreferenceManager.loadUserAccount().getPhoneNumber());
        Intent login = shadowOf(ContactApplication.instance).getNextStartedActivity();
        assertEquals(RegisterOrLoginAvt.class.getName(), login.getComponent().getClassName());
        // The login is started from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Records what a plain IHttpListener is told. */
    private static class RawRecorder implements IHttpListener {
        final List<Object> calls = new ArrayList<>();

        public void onHttpSuccess(JSONObject jsonObject) {
            calls.add("success " + jsonObject);
        }

        public void onHttpFailure(int errCode, String errMsg) {
            calls.add("failure " + errCode + " " + errMsg);
        }

        public void onHttpFailure(int errCode, Throwable throwable) {
            calls.add("failure " + errCode + " " + throwable.getClass().getSimpleName());
        }
    }

    @Test
    public void emptyBodyIsNullAndNonJsonBodyFails() throws Exception {
        answerWith("");
        RawRecorder empty = new RawRecorder();
        // Constructing the handler sends the request; with no parameters given, an empty body
        // reaches onHttpSuccess as null.
        new ParseHttpRetrunHandler("/main/info", null, empty);
        waitFor(() -> !empty.calls.isEmpty());
        assertEquals("[success null]", empty.calls.toString());
        answerWith(null); // 204: no body at all
        RawRecorder none = new RawRecorder();
        new ParseHttpRetrunHandler("/main/info", null, none);
        waitFor(() -> !none.calls.isEmpty());
        assertEquals("[success null]", none.calls.toString());
        answerWith("");
        // A BasicHttpListener cannot read a null answer: it ends in onFailure as an unknown exception.
        Recorder basic = new Recorder();
        new ParseHttpRetrunHandler("/main/info", null, basic);
        waitFor(() -> !basic.calls.isEmpty());
        // The failure code is HttpCode.UNKOWN_EXCEPTION, and only the start of the entry is
        // checked, so the message text does not matter.
        assertTrue(basic.calls.get(0).startsWith("failure " + HttpCode.UNKOWN_EXCEPTION));

        answerWith("<html>502 Bad Gateway</html>");
        RawRecorder html = new RawRecorder();
        new ParseHttpRetrunHandler("/main/info", null, html);
        waitFor(() -> !html.calls.isEmpty());
        // An HTML error page fails to parse and arrives through the Throwable overload as a
        // JSONException.
        assertEquals("[failure " + HttpCode.UNKOWN_EXCEPTION + " JSONException]", html.calls.toString());
    }

    @Test
    public void queryValuesArriveWhole() throws Exception {
        answerWith("{\"status\":0}");
        Recorder r = new Recorder();
        List<NameValuePair> query = new ArrayList<>();
        // A value holding a space, an ampersand and an equals sign must reach the server as one
        // value, not split into a second key a.
        query.add(new BasicNameValuePair("name", "人民 广场&a=1"));
        MoshiClient.runHttpGet(r, "/main/info", query);
        waitFor(() -> !r.calls.isEmpty());
        assertEquals("[success 0]", r.calls.toString());
        assertEquals("人民 广场&a=1", forms.get(0).get("name"));
    }

    @Test
    public void postsCarrySessionDtVersionAndLeaveOutUnsetKeys() throws Exception {
        answerWith("{\"status\":0}");
        saveToken("tok-3");
        Recorder r = new Recorder();
        // A start latitude of 0 leaves out both start keys; an end latitude of 0 both end keys.
        Server.getBusLine(r, "310100", 0, 121.4737, 31.2397, 121.4998, 1);
        Server.getBusLine(r, "310100", 31.2304, 121.4737, 0, 121.4998, 0);
        CharteredBusEntity oneWay = new CharteredBusEntity();
        oneWay.setSession("from-entity");
        oneWay.setChartered_type("3");
        oneWay.setStart_time("20300101,09:00");
        oneWay.setEnd_time("");
        Server.getChooseBus(r, "310100", oneWay);
        // The three posts are matched by their fields below, so no order of arrival is assumed.
        waitFor(() -> r.calls.size() == 3);

        Map<String, String> start0 = forms.stream().filter(f -> "1".equals(f.get("show_frequent"))).findFirst().get();
        // Every post carries the saved token as session, dt 2 and version 1.0.
        assertEquals("tok-3", start0.get("session"));
        assertEquals("2", start0.get("dt"));
        assertEquals("1.0", start0.get("version"));
        assertFalse(start0.containsKey("start_location_lat") || start0.containsKey("start_location_lon"));
        assertEquals("31.2397", start0.get("end_location_lat"));
        assertEquals("121.4998", start0.get("end_location_lon"));

        Map<String, String> end0 = forms.stream().filter(f -> "0".equals(f.get("show_frequent"))).findFirst().get();
        assertEquals("31.2304", end0.get("start_location_lat"));
        assertFalse(end0.containsKey("end_location_lat") || end0.containsKey("end_location_lon"));

        Map<String, String> charter = forms.stream().filter(f -> f.containsKey("chartered_type")).findFirst().get();
        // The session sent is the saved token, not the one set on the entity, and an empty end
        // time leaves back_time out.
        assertEquals("tok-3", charter.get("session"));
        assertEquals("20300101,09:00", charter.get("start_time"));
        assertFalse(charter.containsKey("back_time"));
    }
}
