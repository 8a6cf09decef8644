package com.evvivio.bus.timer.avt;

import android.content.Context;

import com.evvivio.bus.timer.widget.NumericWheelAdapter;

/**
 * Hour or minute wheel: the item at index i is minValue + i, shown with two digits ("04", "44").
 */
public class TimeWheelAdapter extends NumericWheelAdapter {

	/**
	 * Like DayWheelAdapter, the currentValue argument is not read; the wheel's position is set
	 * with WheelView.setCurrentItem.
	 */
	public TimeWheelAdapter(Context context, int minValue, int maxValue,
			int currentValue) {
		super(context, minValue, maxValue);
	}

	@Override
	public CharSequence getItemText(int index) {
		int value = Integer.parseInt(super.getItemText(index).toString());
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
