/*
 * onDraw splits the height into 27 equal rows and centres one letter in each, highlighting the row
 * held in mChoose. onTouchEvent maps the touch Y to the same row, updates mChoose and calls the
 * listener only when the row changes. Releasing or cancelling clears the selection and the pressed
 * background.
 */
package com.evvivio.bus.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical strip of the letters A to Z and '#'. Touching or sliding over it reports each letter
 * as the finger reaches it.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"};

    private OnTouchingLetterChangedListener mListener;
    /**
     * -1 means no row is selected.
     */
    private int mChoose = -1;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mMaxTextSize;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                getResources().getDisplayMetrics());
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = (float) getHeight() / LETTERS.length;
        // Text is capped at 13 sp but shrinks to 80% of a row on short views.
        mPaint.setTextSize(Math.min(mMaxTextSize, rowHeight * 0.8f));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? 0xff3399ff : 0xff666666);
            mPaint.setFakeBoldText(i == mChoose);
            // Subtracting the average of ascent and descent centres the glyphs vertically on the
            // row's midpoint.
            float y = rowHeight * i + rowHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a height of 540 each row is 20 px, so y = 45 maps to index 2 ("C"); the clamp keeps
        // drags above or below the view on the first or last letter.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(index, LETTERS.length - 1));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    setBackgroundColor(0x22000000);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                setBackgroundColor(0x00000000);
                invalidate();
                break;
        }
        // Always consumes the event, so the view keeps receiving the move and up events of the
        // gesture.
        return true;
    }
}
