package com.evvivio.bus.slideMenu;

/**
 * Holds the callback for a tap on a row's right-hand action.
 */
public final class SlidingMenu {

    private SlidingMenu() {
    }

    public interface OnSlideMenuListener {
        void onRightViewClick(int pos);
    }
}
