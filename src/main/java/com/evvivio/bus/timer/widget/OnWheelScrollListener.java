package com.evvivio.bus.timer.widget;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollStarts method is called when wheel view is starts been scrolled,onScrollfinished method is called when wheel view is stoped
 */
public interface OnWheelScrollListener {
	/**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
	void onScrollingStarted(WheelView wheel);
	
	 /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
	void onScrollingFinished(WheelView wheel);
}
