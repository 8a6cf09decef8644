package com.evvivio.bus;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evvivio.bus.baidu.LocationUtils;
import com.evvivio.bus.bus.entities.CityEntity;
import com.evvivio.bus.bus.entities.PictureEntity;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.network.MoshiClient;
import com.evvivio.bus.utils.XBitmapUtil;

public class ContactApplication extends Application {

    /**
     * Sent by BasicHttpListener and HttpRestClient when the server answers 51008.
     */
    public static final String ACTION_TOKEN_UNVALID = "com.token.unvalid";

    public static ContactApplication instance;
    public static ContactApplication contactApplication;

    /**
     * The last location fix; null until the first one arrives.
     */
    public static LocationUtils.AddressEntity addressEntity;
    /**
     * Image url prefix ("domain" of main/info), ending with '/'.
     */
    public static String basePhoto;
    public static PictureEntity banchePicture;
    public static PictureEntity baochePicture;
    public static PictureEntity srdzPicture;
    private CityEntity selectCity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        contactApplication = this;
        XBitmapUtil.initBitmapUtil(this);
        registerReceiver(tokenUnvalidReceiver, new IntentFilter(ACTION_TOKEN_UNVALID));
    }

    public static ContactApplication getApplication() {
        return instance;
    }

    public static ContactApplication getInstance() {
        return instance;
    }

    /**
     * The saved account, never null.
     */
    public UserAccount getUserAccount() {
        return MSPreferenceManager.loadUserAccount();
    }

    /**
     * The app's versionName, "1.0" if it cannot be read.
     */
    public String getVersion() {
        return MoshiClient.getVersionName();
    }

    /**
     * The city picked on the main screen; the caller saves it as the account's area.
     */
    public void setSelectCity(CityEntity city) {
        selectCity = city;
    }

    /**
     * The session is no longer valid: forget the saved login and ask for a new one.
     */
    private BroadcastReceiver tokenUnvalidReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            UserAccount account = MSPreferenceManager.loadUserAccount();
            account.setToken(null);
            MSPreferenceManager.saveUserAccount(account);
            MSPreferenceManager.getSharePreferencesEditor()
                    .remove(MSPreferenceManager.KEY_IS_LOGIN).commit();

            Intent login = new Intent(context, RegisterOrLoginAvt.class);
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(login);
        }
    };
}
