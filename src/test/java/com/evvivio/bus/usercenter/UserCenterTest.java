/*
 * Robolectric tests of the user center and the screens it opens. Clicks are driven on real views,
 * and the tests check the intents recorded by the activity shadows, the toasts and dialogs shown,
 * and what the base test case's server holds. userCenter() goes through MainActivity's mine tab,
 * then rebuilds UserCenterAvt from the captured intent, so a test keeps its controller and can
 * stop and restart it around a login. Server state is read back in two ways: serverUser() logs in
 * with the saved session, and server.feedback() lists stored feedback. The camera flow needs
 * MediaStoreScan registered under the media store authority before the avatar click.
 */
package com.evvivio.bus.usercenter;

import static com.evvivio.bus.usercenter.MyOrdersTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.evvivio.bus.BusTestCase;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.main.MainActivity;
import com.evvivio.bus.member.RegisterOrLoginAvt;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** The user center and what it opens: profile and avatar, settings, feedback, common addresses. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterTest extends BusTestCase {

    @Test
    public void userCenterShowsTheAccountOnReturnFromTheLoginAndOpensItsEntries() throws Exception {
        // The controller is kept so the screen can be paused and stopped, logged in behind its
        // back, then restarted and resumed.
        ActivityController<UserCenterAvt> shown = userCenter();
        UserCenterAvt center = shown.get();
        // Before any login, the profile entry leads to RegisterOrLoginAvt.
        assertEquals(RegisterOrLoginAvt.class.getName(), startedBy(center, R.id.usermsg));
        shown.pause().stop();
        loginAs("13900010011");
        shown.restart().resume();
        // After the resume, the name shows the phone masked in the middle, while the phone field
        // shows it in full.
        assertEquals("139****0011", text(center, R.id.username));
        assertEquals("13900010011", text(center, R.id.phone));
        assertEquals("3张", text(center, R.id.mycoupons_num));
        screenshot(center, "user_center");

        // entries and screens are parallel arrays: index i pairs a clicked view with the screen it
        // must start, so both arrays change together.
        int[] entries = {R.id.usermsg, R.id.myorder, R.id.myticket, R.id.mycoupons, R.id.mymsg, R.id.myaddress,
                R.id.setting};
        Class<?>[] screens = {UserMsgAvt.class, MyOrderAvt.class, MyTicketAvt.class, MyCouponsAvt.class,
                MyMsgAvt.class, MyCommonAddressAvt.class, SettingAvt.class};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(screens[i].getName(), startedBy(center, entries[i]));
        }
        // A login older than a day: every entry but the settings asks for a login.
        MSPreferenceManager.getSharePreferencesEditor().remove(MSPreferenceManager.KEY_IS_LOGIN).commit();
        for (int i = 0; i < entries.length; i++) {
            // Removing KEY_IS_LOGIN sends every entry except R.id.setting to the login screen.
            Class<?> expected = entries[i] == R.id.setting ? SettingAvt.class : RegisterOrLoginAvt.class;
            assertEquals(expected.getName(), startedBy(center, entries[i]));
        }
    }

    @Test
    public void profileTakesANewNameGenderAndAvatarFromTheCamera() throws Exception {
        // External storage is reported as mounted, so the photo file can be written under the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("13900010012");
        UserCenterAvt center = openUserCenter();
        center.findViewById(R.id.usermsg).performClick();
        UserMsgAvt profile = next(center, UserMsgAvt.class);

        // Camera: the photo goes to the file the app names (Android hands the camera that file
        // through the media store), then the app asks for a square crop of it.
        Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
        profile.findViewById(R.id.rl_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.picture).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // PNG bytes are written into temp.jpg, standing in for what the camera would have saved.
        File photoFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        try (OutputStream out = new FileOutputStream(photoFile)) {
            square(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera's result carries no data. The app then starts a crop of the file it had
        // named.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photoFile), crop.getData());
        // The crop asks for equal width and height, giving a square result.
        assertEquals(crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0));
        // The crop's result hands the app its bitmap in the "data" extra.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square(Color.BLUE)));

        ((EditText) profile.findViewById(R.id.tv_name)).setText("小王");
        profile.findViewById(R.id.rl_sex).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Dragging the gender wheel up one row selects its second item, which shows as 女.
        dragOneItemUp(picker.findViewById(R.id.wheel_view_string));
        picker.findViewById(R.id.tv_ok).performClick();
        assertEquals("女", text(profile, R.id.tv_sex));
        screenshot(profile, "profile");

        profile.findViewById(R.id.btn_right).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject user = serverUser();
        assertEquals("小王", user.getString("nickname"));
        // The server stores the 女 choice as gender 0.
        assertEquals(0, user.getInt("gender"));
        String avatar = user.getString("avatar");
        // The avatar name the server returns is the same one saved as the local account's head
        // URL.
        assertEquals(avatar, MSPreferenceManager.loadUserAccount().getHeadUrl());
        // The upload went to this machine's server, which now serves the cropped picture.
        byte[] cropped = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "testImg.png").toPath());
        try (InputStream in = new URL(server.url() + "/img/" + avatar).openStream()) {
            assertArrayEquals(cropped, in.readAllBytes());
        }
    }

    @Test
    public void profileChecksItsFieldsAndReportsAFailedUploadToken() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("13900010013");
        // The profile screen is built directly here, without going through the user center.
        UserMsgAvt profile = Robolectric.buildActivity(UserMsgAvt.class).setup().get();
        EditText name = profile.findViewById(R.id.tv_name);
        EditText phone = profile.findViewById(R.id.tv_phone);
        View save = profile.findViewById(R.id.btn_right);

        // A name of only whitespace is rejected as empty.
        name.setText(" ");
        save.performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("小李");
        // A seven-digit phone fails the format check. No progress dialog stays open, and the
        // server's nickname keeps its default, the masked phone.
        phone.setText("1390001");
        save.performClick();
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("139****0013", serverUser().getString("nickname"));

        // Gallery, then crop; the token request fails when there is no network.
        phone.setText("13900010013");
        profile.findViewById(R.id.rl_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_picture).performClick();
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The picked URI is only handed to the crop step; the crop result supplies the actual
        // bitmap.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square(Color.GREEN)));

        ConnectivityManager network = (ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, saving shows the code_net_error message and closes the dialog.
        shadowOf(network).setActiveNetworkInfo(null);
        save.performClick();
        assertEquals(profile.getString(R.string.code_net_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsShowTheFaqAndAgreementCheckForUpdatesAndToggleTheReminder() throws Exception {
        UserCenterAvt center = openUserCenter();
        center.findViewById(R.id.setting).performClick();
        SettingAvt settings = next(center, SettingAvt.class);
        screenshot(settings, "settings");

        View remind = settings.findViewById(R.id.bt_remind);
        // Each click on rl_remind flips the button's tag between "1" and "0".
        settings.findViewById(R.id.rl_remind).performClick();
        assertEquals("1", remind.getTag());
        settings.findViewById(R.id.rl_remind).performClick();
        assertEquals("0", remind.getTag());

        settings.findViewById(R.id.rl_check_update).performClick();
        waitFor(() -> "当前版本已经是最新的了！".equals(ShadowToast.getTextOfLatestToast()));

        settings.findViewById(R.id.rl_common_error).performClick();
        assertPage(next(settings, FaqAvt.class), "faq.html");
        settings.findViewById(R.id.rl_user_argreement).performClick();
        assertPage(next(settings, UserAgreementAvt.class), "user_agreement.html");
    }

    @Test
    public void feedbackChecksItsFieldsAndReachesTheServer() throws Exception {
        UserCenterAvt center = openUserCenter();
        center.findViewById(R.id.setting).performClick();
        SettingAvt settings = next(center, SettingAvt.class);
        settings.findViewById(R.id.rl_contactus).performClick();
        FeedBackAvt feedback = next(settings, FeedBackAvt.class);
        EditText content = feedback.findViewById(R.id.et_contanct);
        EditText phone = feedback.findViewById(R.id.et_phone);
        View submit = feedback.findViewById(R.id.btn_submit);

        // A ten-digit phone is rejected before the content is checked. An empty phone gets past
        // that check, and the empty content is reported instead.
        phone.setText("1390001002");
        submit.performClick();
        assertEquals("电话号码格式错误", ShadowToast.getTextOfLatestToast());
        phone.setText("");
        submit.performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        // The count taken before submitting puts the new entry at index `before` of the server's
        // list.
        int before = server.feedback().size();

        phone.setText("13900010021");
        content.setText("早班车太挤");
        submit.performClick();
        // The screen finishes once the submission succeeds.
        waitFor(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.feedback().get(before);
        assertEquals("早班车太挤", sent.get("content"));
        assertEquals("13900010021", sent.get("phone"));
    }

    @Test
    public void commonAddressesAreAddedKeptAndDeleted() throws Exception {
        loginAs("13900010014");
        UserCenterAvt center = openUserCenter();
        center.findViewById(R.id.myaddress).performClick();
        MyCommonAddressAvt addresses = next(center, MyCommonAddressAvt.class);
        ListView list = addresses.findViewById(R.id.listview);
        // The number of addresses already saved for this account; the new one must add exactly
        // one.
        int before = list.getAdapter().getCount();

        addresses.findViewById(R.id.btn_right).performClick();
        // peek leaves the intent queued for next(), and the same intent is later used to deliver
        // the add screen's result.
        Intent toAdd = shadowOf(addresses).peekNextStartedActivityForResult().intent;
        AddAddressAvt add = next(addresses, AddAddressAvt.class);
        // Saving checks the name before the address.
        add.findViewById(R.id.btn_right).performClick();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.tv_name)).setText("公司");
        add.findViewById(R.id.btn_right).performClick();
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());

        // place gets the add screen, its address view, a name and a latitude/longitude pair.
        // Afterwards the view shows the name.
        place(add, add.findViewById(R.id.tv_address), "陆家嘴", 31.2397, 121.4998);
        assertEquals("陆家嘴", text(add, R.id.tv_address));
        add.findViewById(R.id.btn_right).performClick();
        assertTrue(add.isFinishing());
        // The add screen's result code and intent are passed back to the list screen by hand.
        shadowOf(addresses).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        assertEquals(before + 1, savedAddresses());
        list = addresses.findViewById(R.id.listview);
        assertEquals(before + 1, list.getAdapter().getCount());
        // The new address appears last, at position `before`.
        View row = list.getAdapter().getView(before, null, list);
        assertEquals("公司", text(row, R.id.tv_name));
        assertEquals("陆家嘴", text(row, R.id.tv_address));

        // Deleting removes the row both from the list and from what a fresh screen loads.
        row.findViewById(R.id.tv_delete).performClick();
        assertEquals(before, list.getAdapter().getCount());
        assertEquals(before, savedAddresses());
    }

    /** What the database keeps: the rows of a list opened afresh. */
    private static int savedAddresses() {
        // A newly built screen loads only what was stored, so its count reflects the saved
        // addresses.
        MyCommonAddressAvt fresh = Robolectric.buildActivity(MyCommonAddressAvt.class).setup().get();
        return ((ListView) fresh.findViewById(R.id.listview)).getAdapter().getCount();
    }

    /** The media store's answer to a scan of the camera's output file. */
    public static class MediaStoreScan extends ContentProvider {
        /**
         * Every call answers with the same media URI under EXTRA_STREAM, whatever method or
         * arguments are passed. The other provider methods return null, 0 or true.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static UserCenterAvt openUserCenter() {
        return userCenter().get();
    }

    /** Main screen, its "mine" tab, the user center, whose controller can leave it and come back. */
    private static ActivityController<UserCenterAvt> userCenter() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait for ContactApplication.basePhoto comes before the mine tab is clicked.
        waitFor(() -> ContactApplication.basePhoto != null);
        main.findViewById(R.id.tv_bottom_mine).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterAvt.class.getName(), intent.getComponent().getClassName());
        // The user center is built from the captured intent, so it starts with the same extras
        // MainActivity gave it.
        return Robolectric.buildActivity(UserCenterAvt.class, intent).setup();
    }

    private static String startedBy(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Each call takes the next started activity from the shadow's queue, so checks made one
        // after another see one click each.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void assertPage(Activity page, String asset) throws Exception {
        WebView web = page.findViewById(R.id.webview);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = page.getAssets().open(asset)) {
            assertTrue(in.available() > 0);
        }
    }

    /** A slow drag by one row: the wheel settles on its second item and reports it. */
    private static void dragOneItemUp(View wheel) {
        // Idling the main looper first lets the dialog lay out, so the wheel has a real size to
        // measure.
        shadowOf(Looper.getMainLooper()).idle();
        // A row is taken as a fifth of the wheel's height. For example, a height of 500 gives a
        // 100-pixel row, and the drag runs from y 250 to 150.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, row = wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move comes at +500 ms and the release at +1000 ms, keeping the drag slow.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - row, 0));
        // The next frame: drawing the dialog lets the wheel finish its scroll.
        View window = wheel.getRootView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // The looper is then run for 300 ms, letting the wheel settle and report its item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static Bitmap square(int color) {
        // A solid 300×300 bitmap of one color serves as both photo and crop result.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The user as the server holds it, read through a login with the saved session. */
    private static JSONObject serverUser() throws Exception {
        // The saved session token is posted to /account/login, and the reply's "user" object is
        // returned.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/account/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("session=" + MSPreferenceManager.loadUserAccount().getToken())
                .getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("user");
        }
    }
}
