/*
 * Turns numeric wheel items into day labels. Each item's number is read as a day offset from the
 * moment the adapter was built. getItemText shows that day's day of month, adding a word for
 * offsets 0 and 1. getDay returns the same date in a longer, hyphen-separated form.
 */
package com.evvivio.bus.timer.avt;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.evvivio.bus.timer.widget.NumericWheelAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DayWheelAdapter extends NumericWheelAdapter {
	public static final long ONE_DAY = 24 * 60 * 60 * 1000; // 一天的时间值
	private DateFormat timeFormatter = new SimpleDateFormat("yyy-MM-dd");
	private DateFormat formatter = new SimpleDateFormat("dd");
	private String Week = null;
	private Calendar calendar = Calendar.getInstance();
	private int today;
	/**
	 * Taken once in the constructor, so every label stays relative to when the adapter was
	 * created, even across midnight.
	 */
	private long curTime;
	public DayWheelAdapter(Context context, int minValue, int maxValue,
			int currentValue) {
		super(context, minValue, maxValue);
		this.setTextSize(24);
		today = (maxValue-minValue)/2;
		curTime = System.currentTimeMillis();
	}

	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		view.setTypeface(Typeface.SANS_SERIF);
	}

	@Override
	public CharSequence getItemText(int index) {
		// The base adapter's text is the raw number. Offset 2 becomes curTime plus 2 × 86,400,000
		// ms, and the int offset is widened to long by the multiplication.
		int day = Integer.parseInt(super.getItemText(index).toString());
		calendar.setTimeInMillis(curTime + day*ONE_DAY);
		// Offset 0 is today and 1 tomorrow; other days show the day of month alone.
		return (day == 0? "今天" : day == 1? "明天" : "")+formatter.format(calendar.getTime());
	}

	/**
	 * Uses a fresh Calendar instead of the shared field, so this call leaves the field untouched.
	 */
	public String getDay(int index) {
		int day = Integer.parseInt(super.getItemText(index).toString());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(curTime + day*ONE_DAY);
		return timeFormatter.format(c.getTime());
	}
}
