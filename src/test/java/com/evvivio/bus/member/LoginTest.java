/*
 * Drives the login flow through Robolectric activities against the test server from BusTestCase,
 * and checks what ends up in MSPreferenceManager. The first test walks from the main screen
 * through the login form and SMS code to submit, then reads back the saved UserAccount and login
 * timestamp. The other tests set KEY_IS_LOGIN directly to probe the one-day window of
 * LoginUtil.isLogin, start SplashActivity with a saved session, and put in a token the server
 * rejects. The helpers setLoginTime, reachMain and waitForStart hold the timing and activity-start
 * steps the tests share.
 */
package com.evvivio.bus.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.UserAccount;
import com.evvivio.bus.main.MainActivity;
import com.evvivio.bus.main.SplashActivity;
import com.evvivio.bus.member.presenter.LoginUtil;
import com.evvivio.bus.usercenter.MyTicketAvt;
import com.evvivio.bus.usercenter.UserAgreementAvt;
import com.evvivio.bus.usercenter.UserCenterAvt;
import com.evvivio.bus.usercenter.UserMsgAvt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Log in by phone and SMS code, the one-day login window, auto-login at start, an expired session. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest extends BusTestCase {

    /**
     * One hour in milliseconds, 3,600,000; the long literal keeps products such as 24 * HOUR in
     * long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;

    @Test
    public void ticketButtonOpensTheLoginWhichLogsInByCode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Not yet logged in, the ticket tab opens the login screen instead of the tickets; the
        // same tap at the end of the test checks the logged-in case.
        main.findViewById(R.id.tv_ticket).performClick();
        RegisterOrLoginAvt login = next(main, RegisterOrLoginAvt.class);
        EditText phone = login.findViewById(R.id.et_phone_num);
        EditText code = login.findViewById(R.id.et_auth_code);
        Button getCode = login.findViewById(R.id.btn_get_auth_code);
        Button submit = login.findViewById(R.id.btn_register_or_login);
        CheckBox agree = login.findViewById(R.id.cb_register_protocol);

        // Ten digits: the code button stays off, and a tap is refused without a request.
        phone.setText("139 0001 001");
        assertFalse(getCode.isEnabled());
        getCode.performClick();
        assertEquals("手机号码位数不足", ShadowToast.getTextOfLatestToast());
        // No request reached the server, so it holds no code for the ten-digit number.
        assertNull(server.lastCode("1390001001"));

        // Spaces in the field are accepted: eleven digits with spaces enable the button, and the
        // server records the code under the bare digits 13900010001.
        phone.setText("139 0001 0001");
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        // Once a code is requested, the button turns off and its label becomes a seconds
        // countdown.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("\\d+s后重新获取"));
        // The code request runs asynchronously, so the test polls until the server has issued a
        // code for the number.
        waitFor(() -> server.lastCode("13900010001") != null);

        code.setText(server.lastCode("13900010001"));
        // With phone and code filled, submit turns on; unticking the agreement box turns it off
        // and ticking it again turns it back on, so the box starts ticked.
        assertTrue(submit.isEnabled());
        agree.performClick();
        assertFalse(submit.isEnabled());
        agree.performClick();
        assertTrue(submit.isEnabled());
        screenshot(login, "login");

        login.findViewById(R.id.tv_register_protocol_title).performClick();
        next(login, UserAgreementAvt.class);

        // Lower bound for the saved login time, taken just before the tap.
        long before = System.currentTimeMillis();
        submit.performClick();
        waitFor(login::isFinishing);
        // MemberPresenter saved the server's answer and the time of the login.
        UserAccount account = MSPreferenceManager.loadUserAccount();
        assertEquals("13900010001", account.getPhoneNumber());
        // The displayed name is the phone number with its middle four digits masked.
        assertEquals("139****0001", account.getName());
        assertEquals(3, account.getCouponCount());
        assertTrue(account.getToken().length() > 0);
        // KEY_IS_LOGIN holds the login time in epoch milliseconds, not a flag, so it must fall
        // between before and now.
        long loginTime = MSPreferenceManager.getSharePreferences().getLong(MSPreferenceManager.KEY_IS_LOGIN, 0);
        assertTrue(loginTime >= before && loginTime <= System.currentTimeMillis());
        assertTrue(LoginUtil.isLogin());

        // Now logged in, the same tap starts MyTicketAvt directly.
        main.findViewById(R.id.tv_ticket).performClick();
        assertEquals(MyTicketAvt.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginCountsForOneDay() {
        // With no login time saved, isLogin is false.
        assertFalse(LoginUtil.isLogin());
        // A login 23 hours old still counts; one that is 24 hours and one minute old (86,460,000
        // ms) does not, so the window closes about a day after the saved time.
        setLoginTime(System.currentTimeMillis() - 23 * HOUR);
        assertTrue(LoginUtil.isLogin());
        setLoginTime(System.currentTimeMillis() - 24 * HOUR - 60000);
        assertFalse(LoginUtil.isLogin());
    }

    @Test
    public void splashLogsInAgainWithTheSavedSessionAndMovesOnEitherWay() {
        loginAs("13900010002");
        // Removing only the timestamp keeps the saved account and token, so isLogin is false until
        // the splash logs in again with that session and writes a new time.
        MSPreferenceManager.getSharePreferencesEditor().remove(MSPreferenceManager.KEY_IS_LOGIN).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(LoginUtil::isLogin);
        reachMain(splash);

        // A session the server no longer knows: the answer is a failure, and the splash moves on.
        UserAccount account = MSPreferenceManager.loadUserAccount();
        account.setToken("0000");
        MSPreferenceManager.saveUserAccount(account);
        MSPreferenceManager.getSharePreferencesEditor().remove(MSPreferenceManager.KEY_IS_LOGIN).commit();
        reachMain(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The failed answer leaves KEY_IS_LOGIN unset, so the login still does not count.
        assertFalse(LoginUtil.isLogin());
    }

    @Test
    public void aRequestAnsweredSessionExpiredOpensTheLogin() {
        loginAs("13900010003");
        // The server has dropped the session while the app still counts the login.
        UserAccount account = MSPreferenceManager.loadUserAccount();
        account.setToken("0000");
        MSPreferenceManager.saveUserAccount(account);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_bottom_mine).performClick();
        UserCenterAvt center = next(main, UserCenterAvt.class);
        center.findViewById(R.id.usermsg).performClick();
        UserMsgAvt profile = next(center, UserMsgAvt.class);
        // This button sends a request carrying the rejected token; the server's expired-session
        // answer is what opens the login.
        profile.findViewById(R.id.btn_right).performClick();

        Intent opened = waitForStart(profile);
        assertEquals(RegisterOrLoginAvt.class.getName(), opened.getComponent().getClassName());
        assertFalse(LoginUtil.isLogin());
        // Besides dropping the login, the expiry clears the saved token.
        assertNull(MSPreferenceManager.loadUserAccount().getToken());
    }

    /**
     * Writes the timestamp that LoginUtil.isLogin measures its one-day window from.
     */
    private static void setLoginTime(long time) {
        MSPreferenceManager.getSharePreferencesEditor().putLong(MSPreferenceManager.KEY_IS_LOGIN, time).commit();
    }

    /** Lets the splash's time run out and checks that it opens the main screen and closes. */
    private static void reachMain(SplashActivity splash) {
        // Each poll moves the main looper's clock on by 200 ms so the splash's delayed start can
        // fire; peek leaves the intent in place for next to check.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    /**
     * Waits until any start is recorded on the application, then takes the next started intent
     * through the given activity's shadow.
     */
    private static Intent waitForStart(android.app.Activity from) {
        // Polling the application rather than the activity lets this catch a start made from
        // outside that activity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }
}
