/*
 * Builds an auto-advancing image carousel inside a caller-supplied parent view. The constructor
 * makes one page view per image URL, inflates a header layout that holds a ViewPager and a
 * RadioGroup of indicator dots, and adds one disabled dot per page. When there are two or more
 * pages, a Handler re-posts a delayed message every DELAY_COUNT ms to move to the next page,
 * wrapping at the end. Every page selection, whether swiped or automatic, checks the matching dot,
 * updates mCurrenPage and is forwarded to the optional selection listener. Page taps report their
 * index to the click listener.
 */
package com.evvivio.bus.autoviewpage.help;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evvivio.bus.R;
import com.evvivio.bus.utils.DensityUtil;
import com.evvivio.bus.utils.XBitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPageHelp implements ViewPager.OnPageChangeListener {

	/**
	 * The only message code the handler acts on.
	 */
	private static final int CAN_PLAY = 1;

	/**
	 * Delay in milliseconds between automatic page advances, so 5000 gives one page every five
	 * seconds.
	 */
	public static final int DELAY_COUNT = 5000;

	private Context mContext;

	private ViewPager mViewPage;

	private RadioGroup mRadioGroup;

	private AutoPageAdapter mPageAdapter;

	private List<RadioButton> mRadioBtnList;

	private List<View> mViewList;

	private ViewGroup mParent;

	private int mCount;
	/**
	 * Index of the page on screen. Both the auto-advance handler and onPageSelected write it, so a
	 * manual swipe moves the point the next automatic advance starts from.
	 */
	private int mCurrenPage = 0;

	private OnPageItemClickListener mPageClickListener;

	private OnPageSelectedListener mPageSelectedListener;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, so it
	 * must be created on a thread that has a Looper.
	 */
	private Handler pageHandle = new Handler() {
		public void handleMessage(Message msg) {

			// Advances with wraparound: with mCount 3 and the current page 2, the index becomes 3
			// and is reset to 0.
			mCurrenPage++;
			if (mCurrenPage >= mCount) {
				mCurrenPage = 0;
			}
			switch (msg.what) {
			case CAN_PLAY:
				// Changing the item makes the ViewPager call onPageSelected, which checks the dot
				// and notifies the listener. Re-posting the same message keeps the loop running
				// until stopPlay removes it.
				mViewPage.setCurrentItem(mCurrenPage);
				pageHandle.sendEmptyMessageDelayed(CAN_PLAY, DELAY_COUNT);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The order of calls matters: initData sets mCount and mViewList before the adapter uses them,
	 * and initPageAdapter looks up mRadioGroup before initPoints fills it.
	 */
	public ViewPageHelp(Context mContext, ViewGroup parent, List<String> imageList) {
		this.mContext = mContext;
		this.mParent = parent;
		initData(imageList);
		initPageAdapter();
		initPoints();
		initListener();
		initAutoPage();
	}

	private void initData(List<String> imageList) {
		mCount = imageList.size();
		mViewList = new ArrayList<View>();

		LayoutInflater mInflater = LayoutInflater.from(mContext);

		for (String url : imageList) {
			// Each URL gets its own inflated page, and its ImageView is handed to
			// XBitmapUtil.diaPlay with that URL.
			View view = mInflater.inflate(R.layout.image_page, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_page);
			XBitmapUtil.diaPlay(imageView, url, null);
			mViewList.add(view);
		}
	}

	private void initPageAdapter() {
		View header = LayoutInflater.from(mContext).inflate(R.layout.viewpage_help, null);
		// The header has to be attached before the lookups below, because they search the parent's
		// view tree.
		mParent.addView(header);
		mViewPage = (ViewPager) mParent.findViewById(R.id.view_page);
		mRadioGroup = (RadioGroup) mParent.findViewById(R.id.radio_group);
		mPageAdapter = new AutoPageAdapter(mViewList);
		mViewPage.setAdapter(mPageAdapter);
		mViewPage.setOnPageChangeListener(this);
	}

	private void initPoints() {
		mRadioBtnList = new ArrayList<RadioButton>();
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = DensityUtil.dip2px(mContext, 5);

		for (int i = 0; i < mCount; i++) {
			RadioButton radioButton = new RadioButton(mContext);
			radioButton.setBackground(null);
			radioButton.setButtonDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
			radioButton.setPadding(DensityUtil.dip2px(mContext, 10), 0, 0, 0);
			radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_holo_light_selector, 0, 0, 0);
			// The dots are disabled so they don't react to taps and only show the pager's
			// position.
			radioButton.setEnabled(false);

			mRadioGroup.addView(radioButton);
			mRadioBtnList.add(radioButton);
		}

		// With an empty image list no dot exists, so nothing is checked.
		if (mRadioBtnList.size() > 0) {
			mRadioBtnList.get(0).setChecked(true);
		}
	}

	private void initListener() {
		for (int i = 0; i < mViewList.size(); i++) {
			// A final copy of the index is taken so that each click listener reports its own page
			// position.
			final int j = i;
			mViewList.get(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mPageClickListener != null) {
						mPageClickListener.onPageItemClick(j);
					}
				}
			});
		}
	}

	private void initAutoPage() {
		// Auto-play starts only with two or more pages. A single page or none never schedules a
		// message.
		if (mCount > 1) {
			mCurrenPage = 0;
			pageHandle.sendEmptyMessageDelayed(CAN_PLAY, DELAY_COUNT);
		}
	}

	public void stopPlay() {
		// Removes the pending advance message, which ends the self-rescheduling loop.
		pageHandle.removeMessages(CAN_PLAY);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Works because mRadioBtnList holds exactly one button per page, so the page index is also
		// a dot index. Checking one button in the RadioGroup unchecks the others.
		mRadioBtnList.get(arg0).setChecked(true);
		mCurrenPage = arg0;
		if (mPageSelectedListener != null) {
			mPageSelectedListener.onPageSelected(arg0);
		}
	}

	public interface OnPageItemClickListener {
		public void onPageItemClick(int position);
	}

	public void setOnPageItemClickListener(OnPageItemClickListener listener) {
		this.mPageClickListener = listener;
	}

	public interface OnPageSelectedListener {
		public void onPageSelected(int position);
	}

	public void setOnPageSelectedListener(OnPageSelectedListener listener) {
		this.mPageSelectedListener = listener;
	}

	public void hidePoints() {
		mRadioGroup.setVisibility(View.GONE);
	}

	public void showPoints() {
		mRadioGroup.setVisibility(View.VISIBLE);
	}

}
