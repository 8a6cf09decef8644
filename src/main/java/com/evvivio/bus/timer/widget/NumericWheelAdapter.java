/*
 * Supplies a WheelView with numeric rows. getItemsCount gives the size of the range, and getItem
 * fills a reused or new TextView through textView, which adds layout params when missing and
 * applies configureTextView before getItemText sets the label. Observers registered by the wheel
 * are only stored in mObservable.
 */
package com.evvivio.bus.timer.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items are the whole numbers from minValue to maxValue, both included, each shown in a centred
 * TextView. Subclasses change the look in configureTextView and the label in getItemText.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private Context mContext;
    private int mMinValue;
    private int mMaxValue;
    // in sp
    private int mTextSize = 24;
    private DataSetObservable mObservable = new DataSetObservable();

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        mContext = context;
        mMinValue = minValue;
        mMaxValue = maxValue;
    }

    /**
     * @param textSize the item text size in sp
     */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(0xff333333);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        view.setLines(1);
        // Vertical padding is a third of the text size in pixels: at 24 sp on a density-2 screen,
        // 24 * 2 / 3 = 16 px above and below.
        int padding = (int) (mTextSize * mContext.getResources().getDisplayMetrics().density / 3);
        view.setPadding(0, padding, 0, padding);
    }

    public CharSequence getItemText(int index) {
        return Integer.toString(mMinValue + index);
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: minValue 0 and maxValue 23 give 24 items, and a maxValue below
        // minValue gives a count of zero or less.
        return mMaxValue - mMinValue + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = textView(convertView);
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = textView(convertView);
        view.setText("");
        return view;
    }

    private TextView textView(View convertView) {
        // The convert view is reused only when it is already a TextView; any other view is
        // replaced by a new one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        if (view.getLayoutParams() == null) {
            // a measured TextView relays out on setText, which reads its LayoutParams
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Style is applied again on every bind, so a recycled view picks up a changed text size.
        configureTextView(view);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
