/*
 * Activity that shows a bus line's details above a swipeable month calendar, where the user
 * toggles weekdays to buy tickets for and then sends the chosen dates to the payment screen.
 * onCreate fixes the first selectable day and the selection limit, fills the route labels, and
 * builds a ViewFlipper holding the current, next and previous month grids. Flings or the arrow
 * images move calStartDate by one month and start a slide, and when an animation ends the three
 * grids are rebuilt around the new month. Taps toggle yyyyMMdd integers in calsSelected, a list
 * every grid adapter shares, and onPay joins them with commas.
 */
package com.evvivio.bus.calendar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.evvivio.bus.bus.PayOrderAvt;
import com.evvivio.bus.bus.entities.BusLineEntity;
import com.evvivio.bus.calendar.adapter.CalendarGridView;
import com.evvivio.bus.calendar.adapter.CalendarGridViewAdapter;
import com.evvivio.bus.calendar.util.CalendarUtil;
import com.evvivio.bus.calendar.util.NumberHelper;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.member.presenter.LoginUtil;
import com.evvivio.bus.usercenter.MyTicketAvt;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CalendarView extends BaseActivity implements View.OnTouchListener {
    private static final String MESSAGE = "msg";

    private Context mContext;

    private Button mTodayBtn;
    private ViewFlipper viewFlipper;

    /**
     * 日历起始日期
     */
    private Calendar calStartDate = Calendar.getInstance();
    /**
     * 已选日期
     */
    private Calendar calSelected = Calendar.getInstance();
    /**
     * 已选日期列表
     */
    private List<Integer> calsSelected = new ArrayList<>();
    private Calendar calToday = Calendar.getInstance();
    // 用来跟踪日历View当前显示的的月份
    private int mMonthViewCurrentMonth = 0;
    // 用来跟踪日历View当前显示的的年份
    private int mMonthViewCurrentYear = 0;

    // 日历的第一天是星期一
    private int iFirstDayOfWeek = Calendar.MONDAY;
    /**
     * 可选天数
     */
    private int CAN_SELECT_DAYS = 7;
    /**
     * 可选日期的上限
     */
    private Calendar canSelectCalendar;

    /**
     * Loaded in onCreate: the left pair moves to the next month, the right pair to the previous
     * one, and all four share animationListener.
     */
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;

    /**
     * The three grids held by the flipper: current is the shown month, first the month before it
     * and last the month after it; CreateGirdView replaces all three each time it runs.
     */
    private GridView currentGridView;
    private GridView firstGridView;
    private GridView lastGridView;

    /**
     * 每月日历的适配器
     */
    private CalendarGridViewAdapter currentGridAdapter;
    /**
     * Built with the same calsSelected list as currentGridAdapter, so after notifyDataSetChanged a
     * toggled date shows as selected in whichever grid contains it.
     */
    private CalendarGridViewAdapter firstGridAdapter;
    private CalendarGridViewAdapter lastGridAdapter;

    private ImageView mPreMonthImg;
    private ImageView mNextMonthImg;

    private TextView mDayMessage;

    private RelativeLayout mCalendarMainLayout;

    /**
     * Id given both to the flipper and to every grid it holds.
     */
    private static final int CAL_LAYOUT_ID = 55;

    /**
     * Milliseconds in one day, used to step whole days forward from a timestamp.
     */
    private final int PER_DAY = 86400000;
    /**
     * Formats a day as yyyyMMdd; parsing that text as an int gives the eight-digit keys kept in
     * calsSelected.
     */
    private SimpleDateFormat dateFormater = new SimpleDateFormat("yyyyMMdd");

    @ViewInject(R.id.tv_from)
    private TextView tvFrom;
    @ViewInject(R.id.tv_destination)
    private TextView tvDestination;
    @ViewInject(R.id.tv_start_time)
    private TextView tvStartTime;
    @ViewInject(R.id.tv_start_location)
    private TextView tvStartLocation;
    @ViewInject(R.id.tv_pay)
    private TextView tvPay; //支付按钮

    /**
     * Read from the "busLineEntity" intent extra in initViewData and passed on unchanged to
     * PayOrderAvt.
     */
    private BusLineEntity busLineEntity; //传过来的班车实体类

    /**
     * Jumps back to the current month: the start date and the selected day both become now, the
     * month trackers are refreshed and the flipper is rebuilt, while calsSelected is left as it
     * is.
     */
    private View.OnClickListener onTodayClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            CalendarView.this.calStartDate = Calendar.getInstance();
            CalendarView.this.calSelected = Calendar.getInstance();
            updateStartDateForMonth();
            generateContetView(mCalendarMainLayout);
        }
    };

    /**
     * Has the same effect as a left-to-right fling: slide right, move the flipper back one child
     * and step calStartDate back one month.
     */
    private View.OnClickListener onPreMonthClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            viewFlipper.setInAnimation(slideRightIn);
            viewFlipper.setOutAnimation(slideRightOut);
            viewFlipper.showPrevious();
            setPrevViewItem();
        }
    };

    private View.OnClickListener onNextMonthClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            viewFlipper.setInAnimation(slideLeftIn);
            viewFlipper.setOutAnimation(slideLeftOut);
            viewFlipper.showNext();
            setNextViewItem();
        }
    };

    /**
     * Set on each month grid, so every touch on a grid goes through the gesture detector, and its
     * result decides whether the grid consumes the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }

    /**
     * Turns horizontal flings into month changes and single taps into date toggles.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Any exception thrown while handling the fling is swallowed, and the method falls
            // through to return false.
            try {
                // 最大垂直偏移距离
                final int SWIPE_MAX_OFF_PATH = 250;
                // 最小移动距离
                final int SWIPE_MIN_DISTANCE = 120;
                // 最小移动速度
                final int SWIPE_THRESHOLD_VELOCITY = 200;
                // A fling that drifts more than 250 px vertically is not treated as a month
                // change.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }

                // 切换到下一个View
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // The finger moved left by more than 120 px at over 200 px/s horizontally, so
                    // the next month is shown; the mirrored case below shows the previous one.
                    viewFlipper.setInAnimation(slideLeftIn);
                    viewFlipper.setOutAnimation(slideLeftOut);
                    viewFlipper.showNext();
                    setNextViewItem();
                    return true;
                }
                // 切换到上一个View
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    viewFlipper.setInAnimation(slideRightIn);
                    viewFlipper.setOutAnimation(slideRightOut);
                    viewFlipper.showPrevious();
                    setPrevViewItem();
                    return true;
                }
            } catch (Exception e) {
                // nothing
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // pointToPosition maps the tap to a grid index, and the cell view is looked up by that
            // index plus 5000. That view carries the day's Date as its tag, so taps between cells
            // or on cells without a tag change nothing.
            int postion = currentGridView.pointToPosition((int) e.getX(), (int) e.getY());
            LinearLayout layout = (LinearLayout) currentGridView.findViewById(postion + 5000);
            if (null != layout && null != layout.getTag()) {
                Date time = (Date) layout.getTag();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);
                // Weekend taps are ignored.
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                    return false;
                // When bigCompare(canSelectCalendar, time) fails, the toast is shown. Otherwise
                // the date must also pass bigCompare(time, now) and fall in calStartDate's month
                // (both month values are zero-based), or the tap is ignored silently.
                if (CalendarUtil.bigCompare(canSelectCalendar.getTime(), time)) {
                    if (CalendarUtil.bigCompare(time, Calendar.getInstance().getTime()) && CalendarView.this.calStartDate.get(Calendar.MONTH) == time.getMonth()) {
                        CalendarView.this.calSelected.setTime(time);
                        // The day is keyed as a yyyyMMdd integer. Tapping a date already in
                        // calsSelected removes it and tapping a new one appends it, so the list
                        // never holds duplicates and keeps the order of taps.
                        int nowDate = Integer.parseInt(dateFormater.format(time));
                        int calPosition = -1;
                        for (int i = 0; i < calsSelected.size(); i++) {
                            if (nowDate == calsSelected.get(i)) {
                                calPosition = i;
                                break;
                            }
                        }
                        if (calPosition == -1) {
                            calsSelected.add(nowDate);
                        } else {
                            calsSelected.remove(calPosition);
                        }
                        // All three adapters share calsSelected, so each one is refreshed to
                        // redraw the toggled mark wherever that day is visible.
                        currentGridAdapter.notifyDataSetChanged();
                        firstGridAdapter.notifyDataSetChanged();
                        lastGridAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "只能选择将来一周的工作日", Toast.LENGTH_SHORT).show();
                }
            }
            Log.i("TEST", "onSingleTapUp -  pos=" + postion);

            return false;
        }
    }

    /**
     * Created in onCreate, and onTouch calls it, so grid touches are expected only after onCreate
     * has finished.
     */
    GestureDetector mGesture = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar_main);
        ViewUtils.inject(this);
        mContext = this;
        // Order matters: initDate sets calSelected, which getCalendarStartDate later reads inside
        // generateContetView, and initView must bind mDayMessage before updateStartDateForMonth
        // writes the month label.
        initDate();
        initView();
        initViewData();
        updateStartDateForMonth();
        generateContetView(mCalendarMainLayout);

        // The animations are created after the first build; from then on, CreateGirdView runs
        // again whenever any of them ends.
        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

        slideLeftIn.setAnimationListener(animationListener);
        slideLeftOut.setAnimationListener(animationListener);
        slideRightIn.setAnimationListener(animationListener);
        slideRightOut.setAnimationListener(animationListener);
        mGesture = new GestureDetector(this, new GestureListener());
        // Registered so the "completeOrder" event can close this screen; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTopRightClick(View view) {
        super.onTopRightClick(view);
        // The ticket icon opens the login screen for a guest and the ticket list for a logged-in
        // user.
        if (!LoginUtil.isLogin()) {
            Intent intent = new Intent(this, RegisterOrLoginAvt.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MyTicketAvt.class);
            startActivity(intent);
        }
    }

    //完成订单页面，结束
    @Subscriber(tag = "completeOrder")
    public void completeOrder(String msg) {
        // Closes the calendar once an order has been completed, whatever msg holds.
        this.finish();
    }

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            CreateGirdView();
        }
    };

    private void initView() {
        this.showTopLeftBtn(0, 0);
        this.showTopTitle(R.string.str_detail_line);
        this.showTopRightBtn(0, R.drawable.icon_ticket);

        mTodayBtn = (Button) findViewById(R.id.today_btn);
        mDayMessage = (TextView) findViewById(R.id.day_message);
        mCalendarMainLayout = (RelativeLayout) findViewById(R.id.calendar_main);
        mPreMonthImg = (ImageView) findViewById(R.id.left_img);
        mNextMonthImg = (ImageView) findViewById(R.id.right_img);

        mTodayBtn.setOnClickListener(onTodayClickListener);
        mPreMonthImg.setOnClickListener(onPreMonthClickListener);
        mNextMonthImg.setOnClickListener(onNextMonthClickListener);
    }

    private void initViewData() {
        // The labels below read this extra directly, so the screen expects it to be present.
        busLineEntity = (BusLineEntity) getIntent().getSerializableExtra("busLineEntity");
        String address = getIntent().getStringExtra("startAddress");
        if (address == null) address = busLineEntity.getStart_station(); //传递自主输入的起点，没有则直接用站点
        // The from label always shows the line's station, while tvStartLocation shows the chosen
        // address.
        tvFrom.setText(busLineEntity.getStart_station());
        tvDestination.setText(busLineEntity.getEnd_station());
        tvStartTime.setText(busLineEntity.getStart_time());
        tvStartLocation.setText(address);
    }

    /**
     * 初始化日期
     */
    private void initDate() {
        calSelected = Calendar.getInstance();
        // Moves to the next weekday: Saturday plus 2 days and Friday plus 3 days both land on
        // Monday, and any other day adds 1, so Sunday gives Monday and Tuesday gives Wednesday.
        int i = calSelected.get(Calendar.DAY_OF_WEEK);
        if (i == Calendar.SATURDAY) {
            calSelected.setTime(new Date((calSelected.getTimeInMillis() + 2 * PER_DAY)));
        } else if (i == Calendar.FRIDAY) {
            calSelected.setTime(new Date((calSelected.getTimeInMillis() + 3 * PER_DAY)));
        } else {
            calSelected.setTime(new Date((calSelected.getTimeInMillis() + PER_DAY)));
        }
        // The month shown and flipped from is the first selectable day's, which can be next month.
        calStartDate.setTime(calSelected.getTime());
        canSelectCalendar = Calendar.getInstance();
        // The upper bound is CAN_SELECT_DAYS (7) days after the first selectable day, so a Monday
        // start gives the following Monday.
        canSelectCalendar.setTime(new Date(calSelected.getTimeInMillis() + CAN_SELECT_DAYS * PER_DAY));
    }

    @OnClick(R.id.tv_pay)
    public void onPay(View v) {
        // Works only when at least one day is chosen; otherwise a toast asks the user to pick one.
        if (calsSelected.size() != 0) {
            StringBuffer sb = new StringBuffer(); //获取所选日期
            for (int i = 0; i < calsSelected.size(); i++) {
                // Dates are joined in tap order with commas and no trailing separator, so two keys
                // A and B become "A,B".
                if (i > 0) sb.append(',');
                sb.append(calsSelected.get(i));
            }
            Intent intent = new Intent(this, PayOrderAvt.class);
            intent.putExtra("busLineEntity", busLineEntity);
            intent.putExtra("dates", sb.toString());
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "请至少选择一天才能购票", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 生成内容
     *
     * @param rl 日历的父布局
     */
    private void generateContetView(RelativeLayout rl) {
        // 初始化整个内容; the today button calls this again, so the earlier flipper goes first
        rl.removeView(this.viewFlipper);
        // A new flipper is built every time, and calStartDate is reset from calSelected before the
        // grids are created.
        this.viewFlipper = new ViewFlipper(this);
        this.viewFlipper.setId(CAL_LAYOUT_ID);
        // 设置起始日期
        this.calStartDate = getCalendarStartDate();
        // 添加日历View
        CreateGirdView();
        RelativeLayout.LayoutParams params_cal = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 添加内容View
        rl.addView(viewFlipper, params_cal);
    }

    /**
     * 创建月历
     */
    private void CreateGirdView() {
        Calendar firstCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        Calendar lastCalendar = Calendar.getInstance();

        // Each grid gets its own copy of calStartDate, so the month shifts below do not move the
        // shared field.
        firstCalendar.setTime(calStartDate.getTime());
        currentCalendar.setTime(calStartDate.getTime());
        lastCalendar.setTime(calStartDate.getTime());

        this.firstGridView = new CalendarGridView(this.mContext);
        // Gives the previous month; Calendar.add rolls the year, so one month before January is
        // December of the year before.
        firstCalendar.add(Calendar.MONTH, -1);
        this.firstGridAdapter = new CalendarGridViewAdapter(this, firstCalendar, this.calsSelected);
        this.firstGridView.setSelector(android.R.color.transparent);
        this.firstGridView.setAdapter(this.firstGridAdapter);
        this.firstGridView.setId(CAL_LAYOUT_ID);

        this.currentGridView = new CalendarGridView(this.mContext);
        this.currentGridAdapter = new CalendarGridViewAdapter(this, currentCalendar, this.calsSelected);
        this.currentGridView.setSelector(android.R.color.transparent);
        this.currentGridView.setAdapter(this.currentGridAdapter);
        this.currentGridView.setId(CAL_LAYOUT_ID);

        this.lastGridView = new CalendarGridView(this.mContext);
        lastCalendar.add(Calendar.MONTH, 1);
        this.lastGridAdapter = new CalendarGridViewAdapter(this, lastCalendar, this.calsSelected);
        this.lastGridView.setSelector(android.R.color.transparent);
        this.lastGridView.setAdapter(this.lastGridAdapter);
        this.lastGridView.setId(CAL_LAYOUT_ID);

        this.currentGridView.setOnTouchListener(this);
        this.firstGridView.setOnTouchListener(this);
        this.lastGridView.setOnTouchListener(this);

        if (this.viewFlipper.getChildCount() != 0) {
            // On a ViewFlipper, removeAllViews also resets the shown child to index 0, so after a
            // flip the rebuilt current month is the one displayed.
            this.viewFlipper.removeAllViews();
        }
        // With the children ordered current, next, previous, showNext goes from current to the
        // next month and showPrevious wraps from current to the previous month.
        this.viewFlipper.addView(currentGridView);
        this.viewFlipper.addView(lastGridView);
        this.viewFlipper.addView(firstGridView);

        // The label shows the year and a one-based, two-digit month, so a Calendar.MONTH of 2 is
        // shown as 03.
        String dateText = calStartDate.get(Calendar.YEAR) + "-" + NumberHelper.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1);
        mDayMessage.setText(dateText);
    }

    /**
     * 显示前一个月
     */
    private void setPrevViewItem() {
        // mMonthViewCurrentMonth follows Calendar.MONTH (0 to 11); stepping back from 0 wraps to
        // 11 and decrements the year.
        mMonthViewCurrentMonth--;

        if (mMonthViewCurrentMonth == -1) {
            mMonthViewCurrentMonth = 11;
            mMonthViewCurrentYear--;
        }

        // Day, month and year are set together, so the result is the first of the target month
        // whatever day was held before.
        calStartDate.set(Calendar.DAY_OF_MONTH, 1);
        calStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
        calStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
    }

    /**
     * 显示后一个月
     */
    private void setNextViewItem() {
        mMonthViewCurrentMonth++;

        // Stepping past 11 wraps to 0 (January) and increments the year.
        if (mMonthViewCurrentMonth == 12) {
            mMonthViewCurrentMonth = 0;
            mMonthViewCurrentYear++;
        }

        calStartDate.set(Calendar.DAY_OF_MONTH, 1);
        calStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
        calStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
    }

    /**
     * 更新时间
     */
    private void updateStartDateForMonth() {
        // Moves to the 1st and records its month and year for the flip handlers, then steps back
        // to the first day of that week.
        calStartDate.set(Calendar.DATE, 1);
        mMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        mMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);

        String dateText = calStartDate.get(Calendar.YEAR) + "-" + NumberHelper.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1);
        mDayMessage.setText(dateText);
        int iDay = 0;

        int iStartDay = this.iFirstDayOfWeek;
        if (iStartDay == Calendar.MONDAY) {
            // With a Monday week start, DAY_OF_WEEK minus MONDAY counts the days since Monday, and
            // Sunday gives -1, which becomes 6. For a 1st that falls on a Wednesday this gives 2,
            // so the date moves back two days to Monday.
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }

        // Not taken while iFirstDayOfWeek is MONDAY.
        if (iStartDay == Calendar.SUNDAY) {
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }

        this.calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
    }

    /**
     * 获取日历起始日期
     */
    private Calendar getCalendarStartDate() {
        calToday.setTimeInMillis(System.currentTimeMillis());
        calToday.setFirstDayOfWeek(iFirstDayOfWeek);

        // calSelected is normally set by initDate or the today button; only a zero timestamp falls
        // back to the current time.
        if (calSelected.getTimeInMillis() == 0) {
            calStartDate.setTimeInMillis(System.currentTimeMillis());
            calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
        } else {
            calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
            calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
        }

        // Returns the calStartDate field itself, which the caller assigns back to that same field,
        // so the grids centre on the selected day's month.
        return this.calStartDate;
    }
}
