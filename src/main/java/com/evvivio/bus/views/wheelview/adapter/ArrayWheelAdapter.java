package com.evvivio.bus.views.wheelview.adapter;

/**
 * Shows the given strings; the value of an item is its index.
 */
public class ArrayWheelAdapter implements WheelAdapter {

    private String[] mItems;

    public ArrayWheelAdapter(String[] items) {
        mItems = items;
    }

    @Override
    public int size() {
        return mItems == null ? 0 : mItems.length;
    }

    @Override
    public String getString(int index) {
        return mItems[index];
    }

    @Override
    public int getValue(int index) {
        return index;
    }
}
