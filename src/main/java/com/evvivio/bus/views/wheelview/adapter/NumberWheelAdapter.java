package com.evvivio.bus.views.wheelview.adapter;

/**
 * Numbers from min (inclusive) to max (exclusive) in steps of step, e.g. (0, 24, 1, null) gives
 * 0..23. A non-null format is applied with String.format, e.g. "%02d".
 */
public class NumberWheelAdapter implements WheelAdapter {

    private int mMin;
    private int mStep;
    private int mSize;
    private String mFormat;

    public NumberWheelAdapter(int min, int max, int step, String format) {
        mMin = min;
        mStep = step;
        mSize = max > min ? (max - min + step - 1) / step : 0;
        mFormat = format;
    }

    @Override
    public int size() {
        return mSize;
    }

    @Override
    public String getString(int index) {
        int value = getValue(index);
        return mFormat == null ? String.valueOf(value) : String.format(mFormat, value);
    }

    @Override
    public int getValue(int index) {
        return mMin + index * mStep;
    }
}
