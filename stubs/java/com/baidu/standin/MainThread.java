// Stand-in for the Baidu SDK (no maps, no network, no device here): delivers its answers on the main thread.
package com.baidu.standin;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {

    private MainThread() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
