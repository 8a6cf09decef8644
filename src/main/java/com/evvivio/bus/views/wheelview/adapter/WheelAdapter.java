package com.evvivio.bus.views.wheelview.adapter;

/**
 * Items of a views.wheelview.WheelView: the text shown for each index and the value it stands for.
 */
public interface WheelAdapter {

    int size();

    String getString(int index);

    int getValue(int index);
}
