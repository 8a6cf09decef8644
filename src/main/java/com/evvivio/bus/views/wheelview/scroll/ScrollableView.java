/*
 * Turns touch gestures into a pixel offset over equal-height rows and brings every gesture to rest
 * on a row. ACTION_MOVE shifts the offset by the finger's travel. ACTION_UP or ACTION_CANCEL
 * starts either a fling whose end is snapped to a row or a short settle scroll. computeScroll then
 * feeds the Scroller position into setOffset frame by frame. When the scroller is done and the
 * velocity tracker has been released, computeScroll settles again if needed and only then calls
 * the listener. Subclasses supply item height and count, and read the offset and index to draw.
 */
package com.evvivio.bus.views.wheelview.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Vertical list of equal-height items moved by dragging and flinging. Every touch gesture ends
 * with the centre resting on an item, and then the scroll listener is called. The offset is in
 * pixels from item 0 to the centre line.
 */
public abstract class ScrollableView extends View {

    public interface ScrollListener {
        void onScrollEnd(View v);
    }

    /**
     * Duration in milliseconds of the snap scroll to the nearest row.
     */
    private static final int SETTLE_DURATION = 200;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private ScrollListener mScrollListener;

    /**
     * setOffset clamps this to 0..(count-1)*itemHeight. A value of 0 puts row 0 on the centre
     * line.
     */
    private int mOffset;
    private float mLastY;
    // true from a touch down until the motion it started has settled on an item
    private boolean mMoving;

    public ScrollableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    protected abstract int getItemHeight();

    protected abstract int getItemCount();

    /**
     * Called whenever the item nearest the centre changes, by touch or by scrollToIndex.
     */
    protected void onIndexChanged(int oldIndex, int newIndex) {
    }

    public void setScrollListener(ScrollListener l) {
        mScrollListener = l;
    }

    protected int getOffset() {
        return mOffset;
    }

    protected int getCurrentIndex() {
        return indexAt(mOffset);
    }

    /**
     * Jumps to an item without animation and without calling the scroll listener.
     */
    protected void scrollToIndex(int index) {
        // Stopping the scroller and clearing mMoving keeps computeScroll from moving the view
        // afterwards or reporting this jump to the listener.
        mScroller.forceFinished(true);
        mMoving = false;
        setOffset(clampIndex(index) * getItemHeight());
    }

    private int indexAt(int offset) {
        int h = getItemHeight();
        if (h <= 0) {
            return 0;
        }
        // Rounds to the nearest row: offset 70 with 40px rows gives round(1.75) = 2. The h <= 0
        // guard avoids dividing by zero when no height is known.
        return clampIndex(Math.round((float) offset / h));
    }

    private int clampIndex(int index) {
        // With no items count-1 is -1, and the outer max turns the result into 0.
        return Math.max(0, Math.min(index, getItemCount() - 1));
    }

    private int maxOffset() {
        return Math.max(0, (getItemCount() - 1) * getItemHeight());
    }

    private void setOffset(int offset) {
        offset = Math.max(0, Math.min(offset, maxOffset()));
        // The index is read before and after the store, so onIndexChanged fires only when the
        // nearest row changes, not on every pixel.
        int oldIndex = getCurrentIndex();
        mOffset = offset;
        int newIndex = getCurrentIndex();
        if (oldIndex != newIndex) {
            onIndexChanged(oldIndex, newIndex);
        }
        // The redraw also makes the framework call computeScroll again, which keeps an active
        // scroller advancing.
        postInvalidateOnAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for an empty list lets touches go to the parent.
        if (getItemCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling or settle, so the finger takes over from the
                // current offset.
                mScroller.forceFinished(true);
                mMoving = true;
                mLastY = event.getY();
                // keep a surrounding ScrollView or dialog from taking the drag
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is truncated to whole pixels. mLastY moves by exactly dy rather than jumping
                // to the new y, so the fractional remainder carries into the next event instead of
                // being lost.
                int dy = (int) (mLastY - event.getY());
                if (dy != 0) {
                    mLastY -= dy;
                    setOffset(mOffset + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second, capped at the system maximum. Releasing the
                // tracker here is what computeScroll reads as the finger being up.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    // The velocity is negated because an upward finger (negative y velocity) must
                    // raise the offset.
                    mScroller.fling(0, mOffset, 0, -velocity, 0, 0, 0, maxOffset());
                    // the fling ends exactly on an item
                    mScroller.setFinalY(indexAt(mScroller.getFinalY()) * getItemHeight());
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    private void settle() {
        // The target is the nearest row. If the view is already there no scroll starts, but the
        // invalidate still leads computeScroll to end the motion and call the listener.
        int target = getCurrentIndex() * getItemHeight();
        if (target != mOffset) {
            mScroller.startScroll(0, mOffset, 0, target - mOffset, SETTLE_DURATION);
        }
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            setOffset(mScroller.getCurrY());
        } else if (mMoving && mVelocityTracker == null) {
            if (mOffset != getCurrentIndex() * getItemHeight()) {
                settle();
            } else {
                mMoving = false;
                if (mScrollListener != null) {
                    mScrollListener.onScrollEnd(this);
                }
            }
        }
    }
}
