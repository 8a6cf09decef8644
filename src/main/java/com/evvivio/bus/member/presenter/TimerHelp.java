/*
 * Counts down from a given total to zero at one step per second, passing each new value to the
 * TimeListener and calling stopTime when the count ends or is stopped. The java.util.Timer runs on
 * its own thread and only posts a message. The Handler, bound to the Looper of the thread that
 * created this object, decrements the count and calls the listener there.
 */
package com.evvivio.bus.member.presenter;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 时间管理类
 */
public class TimerHelp {
    private final int COUNT_TIME = 1;
    private int mTimeCount;

    private TimeListener mTimeListener;

    private Timer mTimer;
    private TimerTask mTimerTask;

    private boolean isCounting;

    public TimerHelp(TimeListener timeListener) {
        mTimeListener = timeListener;
    }

    /** 开始计时 */
    public void start(int total_count) {
        mTimeCount = total_count;
        // Clears any countdown already running, so a restart first reports stopTime and then shows
        // the new total.
        stop();
        mTimeListener.showTime(total_count);
        start();
    }

    private void start() {
        isCounting = true;
        mTimer = new Timer();
        mTimerTask = new CaculateTimeTask();
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    public void stop() {
        if (isCounting) {
            if (null != mTimerTask) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
            isCounting = false;
            mTimeListener.stopTime();
        }
    }

    public interface TimeListener {
        public void showTime(int mTimeCount);

        public void stopTime();
    }

    private class CaculateTimeTask extends TimerTask {
        @Override
        public void run() {
            timeHandle.sendEmptyMessage(COUNT_TIME);
        }
    }

    private Handler timeHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case COUNT_TIME:
                // With start(3), the value 3 is shown at once. The first tick follows immediately
                // and shows 2, then 1 and 0 come a second apart. The tick after that finds 0 and
                // calls stop().
                if (mTimeCount > 0) {
                    mTimeCount--;
                    mTimeListener.showTime(mTimeCount);
                    break;
                }
                if (mTimeCount <= 0) {
                    stop();
                }
                break;
            }
        }
    };
}
