/*
 * Treats the user as logged in only while the stored login timestamp is less than one day away
 * from the current time.
 */
package com.evvivio.bus.member.presenter;

import com.evvivio.bus.MSPreferenceManager;

/**
 * 判断是否是登录状态
 */
public class LoginUtil {

    private static final long PER_DAY = 24 * 60 * 60 * 1000;

    public static boolean isLogin() {

        boolean isLogin = false;
        long tempTime = 0;
        tempTime = MSPreferenceManager.getSharePreferences().getLong(MSPreferenceManager.KEY_IS_LOGIN, 0);

        if (0 != tempTime) {
            long currentTime = System.currentTimeMillis();
            // Integer division floors the gap. A 23-hour gap gives 0 days and counts as logged in,
            // while 25 hours gives 1. The abs also accepts a stamp that lies ahead of the clock.
            long days = Math.abs(currentTime - tempTime) / PER_DAY;
            if (0 == days) {
                isLogin = true;
            }
        }
        return isLogin;
    }
}
