/*
 * Checks a string against the mobile-number pattern, rejecting null before matching.
 */
package com.evvivio.bus.utils;

import java.util.regex.Pattern;

public class MobileUtils {

    /**
     * A China mobile number: 11 digits, "1" then 3-9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNumValid(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
