// Stand-in for Umeng update's UmengUpdateAgent (every check answers "no update").
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        answerNoUpdate();
    }

    public static void forceUpdate(Context context) {
        answerNoUpdate();
    }

    /** Tells the listener set at the time of the check, later on the main thread. */
    private static void answerNoUpdate() {
        final UmengUpdateListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onUpdateReturned(UpdateStatus.No, null);
            }
        });
    }
}
