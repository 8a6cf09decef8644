/*
 * Draws a vertical picker on top of ScrollableView. ScrollableView owns the offset, touch handling
 * and settling, and this class supplies the row height and count and paints the rows. The
 * constructor reads colours, sizes, line height and gravity from the wheel styleable. onMeasure
 * asks for five rows plus padding. onDraw paints two split lines around the centre row, then the
 * texts near the current index, each shifted by the offset. setAdapter and select both jump
 * through scrollToIndex, so neither calls the scroll listener.
 */
package com.evvivio.bus.views.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.evvivio.bus.R;
import com.evvivio.bus.views.wheelview.adapter.WheelAdapter;
import com.evvivio.bus.views.wheelview.scroll.ScrollableView;

/**
 * Vertical wheel showing the selected item between two split lines, with two neighbours above
 * and below in fading colours. Dragging or flinging it ends on an item and calls the scroll
 * listener; select() moves it silently.
 */
public class WheelView extends ScrollableView {

    /**
     * Rows the measured height is sized for. onDraw reaches one row further on each side
     * (VISIBLE_ITEMS / 2 + 1 = 3), so rows sliding in during a drag are already painted.
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Values of the textGravity attribute. Any value other than LEFT or RIGHT is drawn centred.
     */
    private static final int GRAVITY_CENTER = 0;
    private static final int GRAVITY_LEFT = 1;
    private static final int GRAVITY_RIGHT = 2;

    private WheelAdapter mAdapter;

    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mLinePaint = new Paint();
    private int mTextColorFirst;
    private int mTextColorSecond;
    private int mTextColorThird;
    private float mTextSize;
    private float mSelectTextSize;
    private int mLineSplitHeight;
    private int mTextGravity;
    private int mItemHeight;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wheel);
        mTextColorFirst = a.getColor(R.styleable.wheel_textColorFirst, 0xff333333);
        mTextColorSecond = a.getColor(R.styleable.wheel_textColorSecond, 0xff888888);
        mTextColorThird = a.getColor(R.styleable.wheel_textColorThird, 0xffc0c0c0);
        mLinePaint.setColor(a.getColor(R.styleable.wheel_splitLineColor, 0xffdddddd));
        mLineSplitHeight = a.getDimensionPixelSize(R.styleable.wheel_lineSplitHeight, 1);
        mTextSize = a.getDimension(R.styleable.wheel_textSize, sp(16));
        mSelectTextSize = a.getDimension(R.styleable.wheel_selectTextSize, sp(20));
        mTextGravity = a.getInt(R.styleable.wheel_textGravity, GRAVITY_CENTER);
        a.recycle();
        // Row height is twice the larger of the two text sizes, so the bigger selected text fits.
        // With the defaults, 16sp and 20sp give 40sp rows.
        mItemHeight = (int) (Math.max(mTextSize, mSelectTextSize) * 2);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Each new adapter starts at index 0. With a null adapter the count is 0 and clampIndex still
     * yields 0, so the offset becomes 0.
     */
    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        scrollToIndex(0);
    }

    /**
     * Moves to the item at index, clamped to the adapter's range, without calling the scroll
     * listener.
     */
    public void select(int index) {
        scrollToIndex(index);
    }

    /**
     * The adapter value of the item at the centre.
     */
    public int getCurrentValue() {
        // getCurrentIndex rounds the offset to the nearest row, so during a drag this is the row
        // closest to the centre line.
        return mAdapter.getValue(getCurrentIndex());
    }

    public String getCurrentItemString() {
        return mAdapter.getString(getCurrentIndex());
    }

    @Override
    protected int getItemHeight() {
        return mItemHeight;
    }

    @Override
    protected int getItemCount() {
        return mAdapter == null ? 0 : mAdapter.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets an exact spec, or a smaller at-most spec, override the five-row height.
        // The width takes what the parent offers, or the suggested minimum when unspecified.
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This is the centre of the padded area: height 220 with padding 10 top and 30 bottom
        // gives (220+10-30)/2 = 100. The split lines sit just outside the half-row band around it
        // and are drawn before the empty check, so they show with no items.
        int centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;
        int lineTop = centerY - mItemHeight / 2;
        int lineBottom = centerY + mItemHeight / 2;
        canvas.drawRect(0, lineTop - mLineSplitHeight, getWidth(), lineTop, mLinePaint);
        canvas.drawRect(0, lineBottom, getWidth(), lineBottom + mLineSplitHeight, mLinePaint);

        int count = getItemCount();
        if (count == 0) {
            return;
        }
        float x;
        if (mTextGravity == GRAVITY_LEFT) {
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            x = getPaddingLeft();
        } else if (mTextGravity == GRAVITY_RIGHT) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            x = getWidth() - getPaddingRight();
        } else {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            x = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        }
        int current = getCurrentIndex();
        // Scanning current ± 3 rather than ± 2 covers the partial row that enters during a drag.
        // The loop bounds are clamped to 0..count-1.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = Math.max(0, current - half); i <= Math.min(count - 1, current + half); i++) {
            int distance = Math.abs(i - current);
            if (distance == 0) {
                mTextPaint.setColor(mTextColorFirst);
                mTextPaint.setTextSize(mSelectTextSize);
            } else {
                // Only the centre row gets the select text size. Rows at distance 1 use the second
                // colour, and rows further out use the third.
                mTextPaint.setColor(distance == 1 ? mTextColorSecond : mTextColorThird);
                mTextPaint.setTextSize(mTextSize);
            }
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Row i sits i row heights below row 0, moved up by the offset. Once settled the
            // offset is current*itemHeight, so the current row lands on centerY. Subtracting half
            // of ascent+descent centres the glyphs vertically on that point.
            float itemCenter = centerY + i * mItemHeight - getOffset();
            canvas.drawText(mAdapter.getString(i), x, itemCenter - (fm.ascent + fm.descent) / 2, mTextPaint);
        }
    }
}
