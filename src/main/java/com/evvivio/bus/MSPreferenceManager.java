/*
 * Keeps the signed-in account, the login time and each city's airport names as key/value pairs in
 * a private SharedPreferences file, reached through the application object set in
 * ContactApplication.onCreate. loadUserAccount and saveUserAccount map each UserAccount field to
 * its own key. setPlaneAddress and getPlaneAddress store a city's airport names as one JSON array
 * string under a key built from a shared prefix and the city id. Every write commits
 * synchronously, so it is on disk when the call returns.
 */
package com.evvivio.bus;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvivio.bus.charteredbus.model.PlaneAddressEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's saved state, in one SharedPreferences file: the account, the login time and the
 * airport names of each city.
 */
public class MSPreferenceManager {

    private static final String PREFS_NAME = "bus_prefs";

    /**
     * Time (ms) of the last successful login, written by MemberPresenter, read by LoginUtil.
     */
    public static final String KEY_IS_LOGIN = "isLogin";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_PHONE_NUMBER = "phoneNumber";
    private static final String KEY_NAME = "name";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_COUPON_COUNT = "couponCount";
    private static final String KEY_HEAD_URL = "headUrl";
    private static final String KEY_AREA_CODE = "areaCode";
    private static final String KEY_AREA_NAME = "areaName";
    /**
     * The city id is appended to this prefix, so city "21" is stored under "planeAddress_21" and
     * cities never share an entry.
     */
    private static final String KEY_PLANE_ADDRESS = "planeAddress_";

    public static SharedPreferences getSharePreferences() {
        // Relies on ContactApplication.instance, which is only set in the application's onCreate;
        // calls made before then fail.
        return ContactApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getSharePreferencesEditor() {
        // Each call returns a new editor, so edits made through one editor are saved only when
        // that same editor is committed.
        return getSharePreferences().edit();
    }

    /**
     * Never null: values never saved come back null or 0.
     */
    public static UserAccount loadUserAccount() {
        SharedPreferences sp = getSharePreferences();
        UserAccount account = new UserAccount();
        account.setToken(sp.getString(KEY_TOKEN, null));
        account.setPhoneNumber(sp.getString(KEY_PHONE_NUMBER, null));
        account.setName(sp.getString(KEY_NAME, null));
        // An account that was never saved reads gender 0, which UserAccount treats as female.
        account.setGender(sp.getInt(KEY_GENDER, 0));
        account.setCouponCount(sp.getInt(KEY_COUPON_COUNT, 0));
        account.setHeadUrl(sp.getString(KEY_HEAD_URL, null));
        account.setAreaCode(sp.getString(KEY_AREA_CODE, null));
        account.setAreaName(sp.getString(KEY_AREA_NAME, null));
        return account;
    }

    /**
     * A null field removes its saved value.
     */
    public static void saveUserAccount(UserAccount account) {
        // All eight keys go through one editor and one commit, so they are saved together; gender
        // and coupon count are always written, even when 0.
        getSharePreferencesEditor()
                .putString(KEY_TOKEN, account.getToken())
                .putString(KEY_PHONE_NUMBER, account.getPhoneNumber())
                .putString(KEY_NAME, account.getName())
                .putInt(KEY_GENDER, account.getGender())
                .putInt(KEY_COUPON_COUNT, account.getCouponCount())
                .putString(KEY_HEAD_URL, account.getHeadUrl())
                .putString(KEY_AREA_CODE, account.getAreaCode())
                .putString(KEY_AREA_NAME, account.getAreaName())
                .commit();
    }

    /**
     * Saves the airport names under key (a city id). A null or empty list removes them.
     */
    public static void setPlaneAddress(List<PlaneAddressEntity> list, String key) {
        SharedPreferences.Editor editor = getSharePreferencesEditor();
        if (list == null || list.isEmpty()) {
            // Removing the entry, rather than storing "[]", makes getPlaneAddress return null, the
            // same result as a city that was never saved.
            editor.remove(KEY_PLANE_ADDRESS + key);
        } else {
            JSONArray names = new JSONArray();
            for (PlaneAddressEntity entity : list) {
                // Only the names are kept; the entities' other fields are not saved.
                names.put(entity.getName());
            }
            editor.putString(KEY_PLANE_ADDRESS + key, names.toString());
        }
        editor.commit();
    }

    /**
     * The airport names saved under key, or null when none are saved.
     */
    public static String[] getPlaneAddress(String key) {
        String saved = getSharePreferences().getString(KEY_PLANE_ADDRESS + key, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONArray names = new JSONArray(saved);
            // An empty array counts as nothing saved, so callers only need to check for null.
            if (names.length() == 0) {
                return null;
            }
            String[] result = new String[names.length()];
            for (int i = 0; i < names.length(); i++) {
                result[i] = names.getString(i);
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}
