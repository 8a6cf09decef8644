/*
 * Declares two callbacks, one for being shown and one for being hidden.
 */
package com.evvivio.bus.views.wheelview;

public interface BaseViewListener {
    public void onShow();

    public void onHide();
}
