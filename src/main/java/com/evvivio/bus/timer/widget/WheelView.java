/*
 * Draws a vertical wheel on top of ScrollableView, which owns the scroll offset and the current
 * index. This class supplies the item height and count, measures itself five rows tall, and in
 * onDraw lays out and paints the adapter's views around the current index, shifted by getOffset.
 * setViewAdapter must run before measuring, because it fixes the row size from item 0. Index
 * changes reported by the base class are passed to every registered listener in the order they
 * were added.
 */
package com.evvivio.bus.timer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.evvivio.bus.views.wheelview.scroll.ScrollableView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of item views taken from a WheelViewAdapter: five rows, the current one between two
 * lines and the outer ones faded. Touch scrolling and setCurrentItem both notify the changing
 * listeners whenever the current item changes.
 */
public class WheelView extends ScrollableView {

    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter mViewAdapter;
    private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    // item views handed back to the adapter for reuse, one per drawn row
    private View[] mItemViews = new View[VISIBLE_ITEMS + 2];
    private int mItemHeight;
    private int mItemWidth;

    private Paint mLinePaint = new Paint();
    private Paint mTopShadePaint = new Paint();
    private Paint mBottomShadePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(0xffcccccc);
        mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mViewAdapter = adapter;
        // Replacing the adapter drops the cached views, so the new adapter is never handed another
        // adapter's views for reuse.
        mItemViews = new View[VISIBLE_ITEMS + 2];
        mItemHeight = 0;
        mItemWidth = 0;
        // Row size comes from item 0 measured without constraints; an empty adapter leaves both at
        // zero, which makes the wheel only as tall as its padding.
        if (adapter.getItemsCount() > 0) {
            View item = itemView(0);
            item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            mItemHeight = item.getMeasuredHeight();
            mItemWidth = item.getMeasuredWidth();
        }
        // Always restarts at the first item after an adapter change.
        scrollToIndex(0);
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void setCurrentItem(int index) {
        scrollToIndex(index);
    }

    public int getCurrentItem() {
        return getCurrentIndex();
    }

    @Override
    protected void onIndexChanged(int oldIndex, int newIndex) {
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, oldIndex, newIndex);
        }
    }

    @Override
    protected int getItemHeight() {
        return mItemHeight;
    }

    @Override
    protected int getItemCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private View itemView(int index) {
        // Rows share slots by index modulo 7: index 9 uses slot 2, like index 2. The drawn window
        // spans at most seven consecutive indices (current - 3 to current + 3), so no two drawn
        // rows collide.
        int slot = index % mItemViews.length;
        mItemViews[slot] = mViewAdapter.getItem(index, mItemViews[slot], null);
        return mItemViews[slot];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One item wide and five rows tall plus padding; resolveSize then lets the parent's spec
        // cap or override these values.
        int width = mItemWidth + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each fade covers the space above or below the centre row: with h = 250 and rows of 50,
        // fadeHeight is 100.
        int fadeHeight = (h - mItemHeight) / 2;
        mTopShadePaint.setShader(new LinearGradient(0, 0, 0, fadeHeight,
                0xeeffffff, 0x33ffffff, Shader.TileMode.CLAMP));
        // Runs from the bottom edge upward, so this fade is strongest at the edge and lightest
        // next to the centre row.
        mBottomShadePaint.setShader(new LinearGradient(0, h, 0, h - fadeHeight,
                0xeeffffff, 0x33ffffff, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Top of the centre row; row i is drawn at top + i * itemHeight minus the scroll offset.
        int top = (height - mItemHeight) / 2;
        int count = getItemCount();
        int current = getCurrentIndex();
        // Three rows either side of the current one, one more than fit in view, so rows sliding in
        // at the edges are painted.
        int half = VISIBLE_ITEMS / 2 + 1;
        int itemWidth = width - getPaddingLeft() - getPaddingRight();
        for (int i = Math.max(0, current - half); i <= Math.min(count - 1, current + half); i++) {
            View item = itemView(i);
            // Each view is measured and laid out at the current width just before drawing, because
            // its slot may have been bound to another index since it was last drawn.
            item.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, itemWidth, mItemHeight);
            canvas.save();
            canvas.translate(getPaddingLeft(), top + i * mItemHeight - getOffset());
            item.draw(canvas);
            canvas.restore();
        }
        // Shades are drawn after the rows so they fade the outer ones, and the two lines mark the
        // edges of the centre row.
        canvas.drawRect(0, 0, width, top, mTopShadePaint);
        canvas.drawRect(0, top + mItemHeight, width, height, mBottomShadePaint);
        canvas.drawLine(0, top, width, top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, width, top + mItemHeight, mLinePaint);
    }
}
