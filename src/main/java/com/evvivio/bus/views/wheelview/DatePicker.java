/*
 * A picker of three wheels for a day offset, an hour and a minute, combined into one DateTime that
 * must not be earlier than a minimum. onInit builds the adapters, moves the wheels to the minimum
 * and registers one scroll-end listener for all three wheels. The listener calls onSelected, which
 * builds the chosen moment with calcDateTime. A moment before the minimum snaps the wheels back to
 * the last accepted value and reports an error. Any other moment becomes the accepted value and is
 * reported with its display string. mNowDateTime holds that accepted or explicitly set value, and
 * getDateTime returns it.
 */
package com.evvivio.bus.views.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evvivio.bus.R;
import com.evvivio.bus.utils.DateUtils;
import com.evvivio.bus.views.wheelview.adapter.ArrayWheelAdapter;
import com.evvivio.bus.views.wheelview.adapter.NumberWheelAdapter;
import com.evvivio.bus.views.wheelview.adapter.WheelAdapter;
import com.evvivio.bus.views.wheelview.scroll.ScrollableView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.TimeZone;

import datetime.DateTime;

public class DatePicker extends BaseLayout {

    private static final int MSG_TIME_PICKED = 0;

	@ViewInject(R.id.wheel_view_date) private WheelView mWheelDate;
    @ViewInject(R.id.wheel_view_hour) private WheelView mWheelHour;
    @ViewInject(R.id.wheel_view_minute) private WheelView mWheelMinute;

    private WheelAdapter mAdapterDate;
    private NumberWheelAdapter mAdapterHour;
    private NumberWheelAdapter mAdapterMinute;

    private DateTime mAvailableDateTime;
    private DateTime mNowDateTime;
    private DatePickerListener mTimePickerListener;

    //************************* Call Back Listener Interface ******************************

    /**
     * The Time Picker Listener Interface, when you does't choose right time, will call the method onPickError
     * while you do the right selection, will call the method onPickSuccess.
     *
     */
    public interface DatePickerListener {
        public void onPickSuccess(final DateTime dateTime, final String time);
        public void onPickError();
    }

    //************************* Constructor ******************************

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //************************* Initial Layout ******************************

    @Override
    protected int onInitLayoutResId() {
        return R.layout.date_picker_layout;
    }

    @Override
    protected void onInit() {
        buildAdapters();
        mWheelDate.setAdapter(mAdapterDate);
        mWheelHour.setAdapter(mAdapterHour);
        mWheelMinute.setAdapter(mAdapterMinute);
        // setDateTime also records the value it selects as the accepted time.
        setDateTime(getAvailableDateTime());
        mNowDateTime=getAvailableDateTime();

        ScrollableView.ScrollListener l = createScrollListener();
        mWheelDate.setScrollListener(l);
        mWheelHour.setScrollListener(l);
        mWheelMinute.setScrollListener(l);
    }

    private ScrollableView.ScrollListener createScrollListener() {
        return new ScrollableView.ScrollListener() {
            @Override
            public void onScrollEnd(View v) {                	
            	onSelected(v);
            }
        };
    }

    public void onSelected(View v) {            	
    	DateTime selectTime = calcDateTime();
    	Log.v("vvv", selectTime.getTimeInMillis()+","+getAvailableDateTime().getTimeInMillis());
    	// The times are compared in milliseconds, so a moment equal to the minimum is accepted.
    	if (selectTime.getTimeInMillis() < getAvailableDateTime().getTimeInMillis()) {
    		// Rolls all three wheels back to the last accepted time before the error is reported.
    		setDateTime(mNowDateTime);
    		if (mTimePickerListener != null) {
				mTimePickerListener.onPickError();
			}
    	} else {
    		mNowDateTime= selectTime;
    		if (mTimePickerListener != null) {
				mTimePickerListener.onPickSuccess(mNowDateTime, getDateTimeString());
			}
    	}                	
    }

    //************************** Secondary Function Task *************************

    private DateTime getAvailableDateTime() {
        // Built once, on first use, as the current clock plus 48 hours truncated to the whole
        // minute. It stays fixed afterwards, so a picker left open keeps the same bound.
        if ( mAvailableDateTime == null)
        {
            mAvailableDateTime=new DateTime();
            mAvailableDateTime.addHour(48);
            mAvailableDateTime.setSecond(0);
            mAvailableDateTime.setMillisecond(0);
        }
        return mAvailableDateTime;
    }
    
    /**
     * Truncates the caller's own object to the minute, then moves the wheels to it.
     */
    public void setAvailableDateTime(DateTime availableTime) {
    	availableTime.setSecond(0);
    	availableTime.setMillisecond(0);
    	mAvailableDateTime = availableTime;    	
    	setDateTime(availableTime);    	
	}

    private void buildAdapters() {
        // computeDate treats the day wheel's current value as a number of days added to today.
        mAdapterDate = new ArrayWheelAdapter(DateUtils.getDays());
        mAdapterHour = new NumberWheelAdapter(0, 24, 1, null);
        mAdapterMinute = new NumberWheelAdapter(0, 60, 1, null);
    }

    public void setDateTime(DateTime datetime) {
        DateTime now = new DateTime();
        // day index relative to today, counted in local days as the day wheel's labels are
        TimeZone zone = TimeZone.getDefault();
        // Both instants are shifted to local time and divided into whole days, so the result
        // counts calendar days and not 24-hour spans. Example: now is 23:00 and the target is
        // 01:00 the next day; the result is 1, although only two hours apart.
        int date = (int) (((datetime.getTimeInMillis() + zone.getOffset(datetime.getTimeInMillis())) / 86400000L)
                - ((now.getTimeInMillis() + zone.getOffset(now.getTimeInMillis())) / 86400000L));
        mWheelDate.select(date);
        mWheelHour.select(datetime.getHour());
        mWheelMinute.select(datetime.getMinute());
        // Stores the value without the minimum check that onSelected applies.
        mNowDateTime=datetime;
    }
    
    public DateTime getDateTime() {
		return mNowDateTime;
	}

    public DateTime calcDateTime() {
        // Starts from the current clock so the day wheel acts as an offset from today. The hour,
        // minute and seconds are then overwritten.
        DateTime datetime = new DateTime();
        computeDate(datetime);
        computeHour(datetime);
        computeMinute(datetime);
        computeSecond(datetime);
        return datetime;
    }
    
    public String getDateTimeString() {
    	// The day label and the time are joined by a tab.
    	return mWheelDate.getCurrentItemString()+"\t"+getTimeString();
    }
    
    public String getTimeString() {
    	String h;
		// Pads to two digits. For example, hour 9 and minute 5 give "09:05".
		if (mWheelHour.getCurrentValue() < 10) {
			h = "0"+mWheelHour.getCurrentValue();
		}else {
			h = mWheelHour.getCurrentValue()+"";
		}
    	String m;
		if (mWheelMinute.getCurrentValue() < 10) {
			m = "0"+mWheelMinute.getCurrentValue();
		}else {
			m = mWheelMinute.getCurrentValue()+"";
		}    	
    	return h+":"+m;
    }
    
    public String getDayString() {
    	return mWheelDate.getCurrentItemString();
    }

    private void computeDate(DateTime dateTime) {
        dateTime.addDay(mWheelDate.getCurrentValue());
    }

    private void computeHour(DateTime dateTime) {
        dateTime.setHour(mWheelHour.getCurrentValue());
    }

    private void computeMinute(DateTime dateTime) {
        dateTime.setMinute(mWheelMinute.getCurrentValue());
    }

    private void computeSecond(DateTime dateTime) {
        // Zeroing the seconds and milliseconds matches the minute-truncated minimum, so
        // comparisons are exact to the minute.
        dateTime.setSecond(0);
        dateTime.setMillisecond(0);
    }

    //****************************** Open Interface *******************************

    public void setTimePickerListener(DatePickerListener l) {
    	mTimePickerListener = l;
        // Evaluates the current wheels at once, so a new listener immediately gets onPickSuccess
        // or onPickError.
        onSelected(null);
    }
}
