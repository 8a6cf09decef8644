/*
 * Thin static wrapper around Android's TextUtils.isEmpty.
 */
package com.evvivio.bus.utils;

import android.text.TextUtils;

public class TextUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }
}
