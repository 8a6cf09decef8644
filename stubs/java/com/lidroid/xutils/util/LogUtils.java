// Stand-in for xUtils 2's LogUtils.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void e(String content) {
        // Tagged with the calling class, as the library does.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        Log.e(className.substring(className.lastIndexOf('.') + 1), content);
    }
}
