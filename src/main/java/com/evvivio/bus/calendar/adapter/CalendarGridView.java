/*
 * A GridView set up in its constructor to hold CalendarGridViewAdapter's day cells as seven
 * stretched columns, centred.
 */
package com.evvivio.bus.calendar.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridView;

import com.evvivio.bus.R;

/**
 * Month grid: seven equal columns, one row per week.
 */
public class CalendarGridView extends GridView {

	public CalendarGridView(Context context) {
		super(context);
		setNumColumns(7);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setGravity(Gravity.CENTER);
		// A one-pixel gap between the white cells lets the calendar_background colour show through
		// as grid lines.
		setVerticalSpacing(1);
		setHorizontalSpacing(1);
		setBackgroundColor(getResources().getColor(R.color.calendar_background));
	}
}
