/*
 * The constructor works out three values once: the date of the first cell, today's yyyyMMdd number
 * and the cell height in pixels. getView finds each cell's date by adding the cell's position to
 * the first cell's date. It then picks the cell's colours in a fixed order: days outside the month
 * first, then selected days, then today, then past or weekend days. The selected list is read
 * again on every bind, so changes to it show up after notifyDataSetChanged.
 */
package com.evvivio.bus.calendar.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.evvivio.bus.R;

/**
 * Six weeks, Monday first, starting at the Monday on or before the 1st of the given month.
 * Each cell is a LinearLayout with the id position + 5000; days of the month carry their Date
 * (at midnight) as the tag, days of the neighbouring months carry none and are greyed.
 * Days whose yyyyMMdd number is in the shared selected list are highlighted.
 */
public class CalendarGridViewAdapter extends BaseAdapter {

	/**
	 * Six weeks of seven days is always enough: even a 31-day month that starts on a Sunday needs
	 * only 6 leading days, and 6 + 31 = 37 cells is less than 42.
	 */
	private static final int CELL_COUNT = 42;
	/**
	 * Cell ids are the position plus this offset, so position 10 gets id 5010.
	 */
	private static final int CELL_ID_BASE = 5000;

	private Context mContext;
	private Calendar mFirstCell;
	private int mMonth;
	private List<Integer> mSelected;
	private SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyyMMdd");
	private int mToday;
	private int mCellHeight;

	public CalendarGridViewAdapter(Context context, Calendar month, List<Integer> selected) {
		mContext = context;
		mSelected = selected;
		mMonth = month.get(Calendar.MONTH);
		mFirstCell = Calendar.getInstance();
		// clear() zeroes the time fields, so the first cell, and every date derived from it, falls
		// at midnight.
		mFirstCell.clear();
		mFirstCell.set(month.get(Calendar.YEAR), mMonth, 1);
		// Monday = 0 ... Sunday = 6
		int back = (mFirstCell.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. If the 1st is a Wednesday (4), (4 + 5)
		// % 7 = 2, so the grid starts two days earlier on Monday. If it is a Sunday (1), the grid
		// starts six days earlier, and if it is a Monday (2), the grid starts on the 1st itself.
		mFirstCell.add(Calendar.DAY_OF_MONTH, -back);
		// As a yyyyMMdd integer, a later day always has a larger number, so plain integer
		// comparison orders days. The value is computed once, so the colouring stays relative to
		// the day the adapter was built.
		mToday = Integer.parseInt(mDayFormat.format(new Date()));
		// Converts 48 dp to pixels; at density 2.0 a cell is 96 px tall.
		mCellHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return CELL_COUNT;
	}

	@Override
	public Object getItem(int position) {
		// Unlike the cell tag, this returns a Date for neighbouring-month days too.
		return dateAt(position).getTime();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private Calendar dateAt(int position) {
		// Works on a clone so that mFirstCell never moves; add() carries over month and year
		// boundaries.
		Calendar day = (Calendar) mFirstCell.clone();
		day.add(Calendar.DAY_OF_MONTH, position);
		return day;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout cell;
		TextView text;
		// A new cell is built only when none is recycled; a recycled cell's first child is its
		// TextView.
		if (convertView == null) {
			cell = new LinearLayout(mContext);
			cell.setGravity(Gravity.CENTER);
			cell.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, mCellHeight));
			text = new TextView(mContext);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(16);
			cell.addView(text, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			cell = (LinearLayout) convertView;
			text = (TextView) cell.getChildAt(0);
		}
		// The id, the tag and the colours are set again on every bind, because a recycled cell
		// still holds the values of its previous position.
		cell.setId(position + CELL_ID_BASE);

		Calendar day = dateAt(position);
		Date date = day.getTime();
		int number = Integer.parseInt(mDayFormat.format(date));
		boolean inMonth = day.get(Calendar.MONTH) == mMonth;
		int weekday = day.get(Calendar.DAY_OF_WEEK);
		boolean weekend = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;

		Resources res = mContext.getResources();
		text.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
		cell.setTag(inMonth ? date : null);
		// Order matters: a greyed neighbouring-month day is never shown as selected, and a
		// selected day overrides the colouring for today, past days and weekends.
		if (!inMonth) {
			cell.setBackgroundColor(Color.WHITE);
			text.setTextColor(res.getColor(R.color.noMonth));
		} else if (mSelected.contains(number)) {
			cell.setBackgroundColor(res.getColor(R.color.selected_color));
			text.setTextColor(Color.WHITE);
		} else {
			cell.setBackgroundColor(Color.WHITE);
			if (number == mToday) {
				text.setTextColor(res.getColor(R.color.ToDayText));
			} else if (number < mToday || weekend) {
				text.setTextColor(res.getColor(R.color.text_past));
			} else {
				text.setTextColor(res.getColor(R.color.text_current));
			}
		}
		return cell;
	}
}
