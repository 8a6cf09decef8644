/*
 * Lays out four wheels and reports the hour and minute wheels as an "HH:mm" string. onInit builds
 * number adapters with the arguments (0, 24, 1) and (0, 60, 1) and attaches one shared scroll
 * listener to the hour and minute wheels. Each scroll end restarts a 200 ms delay on the handler,
 * and when the delay runs out the listener receives getDateTime(). The left and right wheels reuse
 * the hour adapter but send no reports and are never read.
 */
package com.evvivio.bus.views.wheelview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.evvivio.bus.R;
import com.evvivio.bus.views.wheelview.adapter.NumberWheelAdapter;
import com.evvivio.bus.views.wheelview.scroll.ScrollableView;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TimePicker extends BaseLayout{

	@ViewInject(R.id.wheel_view_left)
	private WheelView mWheelleft;
	
	@ViewInject(R.id.wheel_view_right)
	private WheelView mWheelright;

	@ViewInject(R.id.wheel_view_hour)
	private WheelView mWheelHour;

	@ViewInject(R.id.wheel_view_minute)
	private WheelView mWheelMinute;

	private NumberWheelAdapter mAdapterHour;

	private NumberWheelAdapter mAdapterMinute;
	
	private TimePickerListener mTimePickerListener;
	
	public interface TimePickerListener{
		void onPick(String strTime);
	}
	
	/**
	 * A Handler built this way binds to the looper of the thread that constructs the view, so
	 * delayed reports run on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME_PICKED:
				if (mTimePickerListener != null) {
					mTimePickerListener.onPick(getDateTime());
				}
				break;
			}
		}
	};

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected int onInitLayoutResId() {
		return R.layout.time_picker_layout;
	}


	@Override
	protected void onInit() {
		this.buildAdapters();
		
		mWheelHour.setAdapter(mAdapterHour);
		mWheelMinute.setAdapter(mAdapterMinute);
		
		// Left and right wheels share the hour adapter instance and get no scroll listener, so
		// moving them sends no report.
		mWheelleft.setAdapter(mAdapterHour);
		mWheelright.setAdapter(mAdapterHour);
		
		ScrollableView.ScrollListener scrollListener = createScrollListener();
		mWheelHour.setScrollListener(scrollListener);
		mWheelMinute.setScrollListener(scrollListener);
	}

	private static final int MSG_TIME_PICKED = 0;
	
	// Reports the picked time shortly after scrolling stops, collapsing rapid scroll ends
	private ScrollableView.ScrollListener createScrollListener() {
		
		ScrollableView.ScrollListener scrollListener = new ScrollableView.ScrollListener() {

			@Override
			public void onScrollEnd(View view) {
				// Dropping the pending message first means scroll ends less than 200 ms apart give
				// one report: ends at 0 and 150 ms report once, at 350 ms.
				mHandler.removeMessages(MSG_TIME_PICKED);
				mHandler.sendEmptyMessageDelayed(MSG_TIME_PICKED, 200);
			}
			
		};
		return scrollListener;
	}

	private void buildAdapters() {
		mAdapterHour = new NumberWheelAdapter(0, 24, 1, null);
		mAdapterMinute = new NumberWheelAdapter(0, 60, 1, null);
	}

	/**
	 * Reads the wheels' values at call time and zero-pads any value below 10: hour 9 and minute 5
	 * give "09:05", hour 14 and minute 30 give "14:30".
	 */
	public String getDateTime() {
		String hour = null;
		if (mWheelHour.getCurrentValue() < 10) {
			hour = "0" + mWheelHour.getCurrentValue();
		} else {
			hour = String.valueOf(mWheelHour.getCurrentValue());
		}
		String minute = null;
		if (mWheelMinute.getCurrentValue() < 10) {
			minute = "0" + mWheelMinute.getCurrentValue();
		} else {
			minute = String.valueOf(mWheelMinute.getCurrentValue());
		}
		return hour + ":" + minute;
	}
	
	/**
	 * Passing null stops reports, because the handler checks for a listener before each call.
	 */
	public void setTimePickerListener(TimePickerListener l) {
		mTimePickerListener = l;
	}
}
