/*
 * A popup that picks an hour and a minute on two wheels. It inflates a layout and wraps it in a
 * ViewFlipper that becomes the popup content. The constructor runs initUI before initData, because
 * initData attaches adapters and listeners to wheels that initUI looks up. setTime moves the
 * wheels to a given "date time" string. Confirm passes the wheels' current items to the registered
 * listener, and both buttons dismiss the popup.
 */
package com.evvivio.bus.timer.avt;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.evvivio.bus.R;
import com.evvivio.bus.timer.widget.OnWheelChangedListener;
import com.evvivio.bus.timer.widget.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 选择时间
 */
public class SelectTime extends PopupWindow implements OnClickListener {
    private View mMenuView;
    private ViewFlipper mViewfipper;

    private WheelView mWheelHour, mWheelMin;
    private Activity mContext;

    private Button mBtnConfirm;
    private Button mBtnCancel;

    private TimeWheelAdapter mWheelHourAdapter;
    private TimeWheelAdapter mWheelMinAdapter;

    private String mCurrentTime = "2015-3-24 18:00";
    /**
     * Hour and minute last parsed by setTime; they are overwritten on each valid call.
     */
    private int mCurHour = 5;
    private int mCurMin = 14;
    private getTimeListener mGetTimeListener;

    /**
     * initUI creates mViewfipper and the wheels, so it must come before initData and before
     * addView on the flipper.
     */
    public SelectTime(Activity context) {
        super(context);
        mContext = context;
        initUI();
        initData();
        mViewfipper.addView(mMenuView);
        // 100 × 60 × 1000 = 6,000,000 ms, so the flipper waits 100 minutes between flips.
        mViewfipper.setFlipInterval(100 * 60 * 1000);
        // 设置SelectPicPopupWindow的View
        this.setContentView(mViewfipper);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Applies the size, focus and background just set to the popup.
        this.update();
    }

    /**
     * Expects a date, a single space, then "H:M". For example "... 18:05" sets hour item 18 and
     * minute item 5. Null or empty input leaves the wheels as they are.
     */
    public void setTime(String curTime) {
        if (null == curTime || "".equals(curTime)) {
            return;
        }
        String[] str = curTime.split(" ");
        mCurrentTime = str[0];
        // Milliseconds from now until local midnight of the given date. With 36 hours left,
        // 129,600,000 / 86,400,000 = 1 whole day, so date becomes 2. A past or current date keeps
        // it at 1.
        long time = getTime(mCurrentTime) - System.currentTimeMillis();
        int date = 1;
        if (time > 0) {
            date = (int) (time / (24 * 60 * 60 * 1000)) + 1;
        }
        String[] strTime = str[1].split(":");
        mCurHour = Integer.parseInt(strTime[0]);
        mCurMin = Integer.parseInt(strTime[1]);
        // Both wheels start at 0, so an item index equals the hour or minute value itself.
        mWheelHour.setCurrentItem(mCurHour);
        mWheelMin.setCurrentItem(mCurMin);
    }

    private void initData() {

        // Shared by both wheels, so a change on either one calls updateDays.
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(null, mWheelHour, mWheelMin);
            }
        };

        // The hour wheel spans 0 to 23, giving 24 items.
        mWheelHourAdapter = new TimeWheelAdapter(mContext, 0, 23, 4);
        mWheelHour.setViewAdapter(mWheelHourAdapter);
        mWheelHour.addChangingListener(wheelListener);

        // The minute wheel spans 0 to 59, giving 60 items.
        mWheelMinAdapter = new TimeWheelAdapter(mContext, 0, 59, 44);
        mWheelMin.setViewAdapter(mWheelMinAdapter);
        mWheelMin.addChangingListener(wheelListener);

    }

    private void updateDays(WheelView year, WheelView month, WheelView day) {

    }

    /**
     * 显示PopupWindow
     *
     * @param parent  parent view
     * @param gravity gravity of distribution
     * @param x       coord x
     * @param y       coord y
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Flipping starts only once the popup is on screen.
        super.showAtLocation(parent, gravity, x, y);
        mViewfipper.startFlipping();
    }

    private void initUI() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.birthday, null);

        mViewfipper = new ViewFlipper(mContext);
        mViewfipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The hour and minute wheels are looked up under the layout's ids month and day.
        mWheelHour = (WheelView) mMenuView.findViewById(R.id.month);
        mWheelMin = (WheelView) mMenuView.findViewById(R.id.day);

        mBtnConfirm = (Button) mMenuView.findViewById(R.id.submit);
        mBtnCancel = (Button) mMenuView.findViewById(R.id.cancel);

        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    /**
     * @param strTime date in yyyy-MM-dd
     * @return the date in milliseconds
     */
    public static long getTime(String strTime) {
        // Parses with the default time zone, so the result is that date's local midnight in epoch
        // milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = sdf.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.getTime();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (null != mGetTimeListener) {
                    // Sends the raw item indices with no zero padding: hour 9 and minute 5 become
                    // "9:5".
                    mGetTimeListener.selectTime(mWheelHour.getCurrentItem()
                            + ":" + mWheelMin.getCurrentItem());
                }
                break;
            default:
                break;
        }

        // Runs for every click, so confirm and cancel both close the popup. Without a listener,
        // confirm only closes it.
        this.dismiss();
    }

    public void setOnGetTimeListener(getTimeListener getTimeListener) {
        this.mGetTimeListener = getTimeListener;
    }

    public interface getTimeListener {
        public void selectTime(String time);
    }
}
