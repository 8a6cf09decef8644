/*
 * Pulling is tracked in onTouchEvent from raw Y deltas divided by 1.8. At the top of the list a
 * pull grows the header's inner height, and at the end it grows the bottom margin of the footer
 * content; the hint follows whether the pull passes the header's 60 dp or the footer's 50 px
 * threshold. On release past a threshold the refresh or load-more callback fires, and a shared
 * Scroller driven from computeScroll eases the height or margin back. mRefreshing and mLoadingMore
 * block repeated callbacks until the owner ends each load.
 */
package com.evvivio.bus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.evvivio.bus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with pull-down-to-refresh and pull-up (or tap the footer) to load more. It always has
 * one header row, so adapter item i is at list position i + 1. The listener's onRefresh and
 * onLoadMore start the loads; the owner ends them with stopRefresh and stopLoadMore.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Divides finger movement, so the header or footer moves about 1/1.8 of the drag distance.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Footer pull, in pixels, past which a release loads more; unlike the header threshold it is
     * not scaled by density.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    private static final int SCROLL_DURATION = 400;

    private IXListViewListener mListener;
    private Scroller mScroller;
    /**
     * -1 marks that no gesture is in progress; the next event seeds it.
     */
    private float mLastY = -1;
    // which of the two the scroller is animating back
    private boolean mScrollingBackHeader;

    // header: a wrapper holding the inflated layout, whose height follows the pull
    private LinearLayout mHeaderView;
    private View mHeaderContainer;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgressBar;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * Full header height of 60 dp: pulling past it arms a refresh, and while refreshing the header
     * rests at this height.
     */
    private int mHeaderHeight;
    private int mHeaderState = STATE_NORMAL;
    /**
     * True from the release that starts a refresh until stopRefresh.
     */
    private boolean mRefreshing;

    // footer: its content is lifted by a bottom margin while pulled
    private View mFooterView;
    private View mFooterContent;
    private ProgressBar mFooterProgressBar;
    private TextView mFooterHint;
    private boolean mFooterAdded;
    private boolean mPullLoadEnable;
    /**
     * True from startLoadMore until stopLoadMore or setPullLoadEnable(true).
     */
    private boolean mLoadingMore;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.BOTTOM);
        mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
        // The inflated content starts at height 0, so the header row is invisible until pulled,
        // and bottom gravity reveals the content from its bottom edge.
        mHeaderView.addView(mHeaderContainer,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // Added as the first header and not selectable, which shifts adapter positions by one.
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        // Footer content stays hidden until setPullLoadEnable(true).
        mFooterContent.setVisibility(View.GONE);
        // A tap on the footer starts a load, subject to the same enable and busy checks as a pull.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // added once, and last, so it stays below the rows
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        if (enable) {
            // Enabling clears mLoadingMore and returns the footer hint to its idle text.
            mLoadingMore = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored unless a refresh is running; otherwise it returns the header to idle, animates it
     * closed and stamps the current time.
     */
    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
            mHeaderTime.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
        }
    }

    /**
     * Only the hint changes, because the footer margin was already reset on release.
     */
    public void stopLoadMore() {
        if (mLoadingMore) {
            mLoadingMore = false;
            setFooterState(STATE_NORMAL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds mLastY when a move arrives without a preceding down, so the first delta is zero
        // instead of being measured from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A header pull applies while the header row is the first visible one and it is
                // either already open or the finger moves down; moving up then shrinks it.
                if (getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mPullLoadEnable && getLastVisiblePosition() == getCount() - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // A 36 px upward drag adds 20 px of margin.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // Arms a refresh only when the header was pulled past its full height and no
                    // refresh is already running.
                    if (!mRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
                        mRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    // Runs whether or not a refresh started: it closes the header, or settles it
                    // at full height while refreshing.
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    // A margin above 50 px at release starts a load, through the same busy check
                    // as a tap.
                    if (mPullLoadEnable && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // Every event still goes to ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // The flag set by whichever reset last started the scroller decides whether it drives
            // the header height or the footer margin.
            if (mScrollingBackHeader) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
            }
            // Keeps requesting frames until the scroller finishes.
            postInvalidate();
        }
        super.computeScroll();
    }

    private void startLoadMore() {
        // Does nothing while loading is disabled or a load is running, so taps and pulls cannot
        // start overlapping loads.
        if (!mPullLoadEnable || mLoadingMore) {
            return;
        }
        mLoadingMore = true;
        setFooterState(STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderVisibleHeight() {
        // The pull height is stored directly as the height in the content's layout params.
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // Clamped at 0, so an upward drag cannot give a negative height.
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // The delta is truncated to an int, so a movement under one pixel after division, such as
        // 0.9, is dropped.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!mRefreshing) {
            // While refreshing, the hint stays on loading whatever the height.
            setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
        }
        // keep the header in view while it is pulled
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // Nothing to animate when the header is closed, and a refreshing header at or below full
        // height is left where it is.
        if (height == 0 || (mRefreshing && height <= mHeaderHeight)) {
            return;
        }
        // while refreshing the whole header stays shown
        int finalHeight = mRefreshing ? mHeaderHeight : 0;
        mScrollingBackHeader = true;
        // Released at 150 px while refreshing with a 120 px header, it scrolls by -30 to 120; when
        // not refreshing, it scrolls by -150 to 0.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void setHeaderState(int state) {
        // Repeated states are skipped, so the arrow rotation is not restarted on every move event.
        if (state == mHeaderState) {
            return;
        }
        if (state == STATE_LOADING) {
            mHeaderArrow.clearAnimation();
            mHeaderArrow.setVisibility(View.INVISIBLE);
            mHeaderProgressBar.setVisibility(View.VISIBLE);
            mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgressBar.setVisibility(View.INVISIBLE);
            // the arrow points down, and up once releasing would refresh
            mHeaderArrow.animate().rotation(state == STATE_READY ? 180 : 0).setDuration(180);
            mHeaderHint.setText(state == STATE_READY
                    ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
        }
        mHeaderState = state;
    }

    private int getFooterBottomMargin() {
        // The cast requires the footer content's parent to be a LinearLayout.
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = Math.max(0, margin);
        mFooterContent.setLayoutParams(lp);
    }

    private void updateFooterHeight(float delta) {
        setFooterBottomMargin(getFooterBottomMargin() + (int) delta);
        if (!mLoadingMore) {
            // The hint turns to ready once the margin passes 50 px, unless a load is running.
            setFooterState(getFooterBottomMargin() > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
        }
    }

    private void resetFooterHeight() {
        int margin = getFooterBottomMargin();
        // Only an open footer is animated; the scroller takes the margin to 0 over 400 ms.
        if (margin > 0) {
            mScrollingBackHeader = false;
            mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * Unlike setHeaderState, this reapplies the views on every call, even when the state is
     * unchanged.
     */
    private void setFooterState(int state) {
        if (state == STATE_LOADING) {
            mFooterHint.setVisibility(View.INVISIBLE);
            mFooterProgressBar.setVisibility(View.VISIBLE);
        } else {
            mFooterProgressBar.setVisibility(View.INVISIBLE);
            mFooterHint.setVisibility(View.VISIBLE);
            mFooterHint.setText(state == STATE_READY
                    ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
        }
    }
}
