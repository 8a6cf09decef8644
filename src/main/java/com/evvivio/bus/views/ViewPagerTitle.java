/*
 * A horizontal tab strip tied to a ViewPager. It draws one equal-width title per page and an
 * underline that follows the pager's scroll. initData stores the titles and pager, clamps the
 * start tab, builds the title views, registers itself as the page-change listener and selects the
 * start page. As the pager moves, onPageScrolled records an absolute pixel offset and onDraw maps
 * that offset onto the strip. onPageSelected recolours the titles and resumes the matching
 * fragment. initData must run before the first draw, because onDraw divides by titleCount and
 * reads viewpager and paint.
 */
package com.evvivio.bus.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivio.bus.R;
import com.evvivio.bus.bus.LinePageAdapter;

import java.util.HashMap;
import java.util.List;

public class ViewPagerTitle extends LinearLayout implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	ViewPager viewpager;
	TextView[] textViews;
	List<String> titles;
	/**
	 * Pixel size, replaced by the VtextSize attribute through getDimensionPixelSize.
	 */
	int textSize = 8;
	int textColorSelect;
	int textColorNormal;
	int currentTab;
	int titleCount;
	int mTextLeft, mTextRight, mTextWidth, mTextHeight;
	/**
	 * Absolute pager offset in pixels: pages passed times the page stride, plus the offset inside
	 * the current page.
	 */
	int scrollX; // viewpager的滚动偏移量
	Paint paint;
	boolean isMain;
	Context context;
	/**
	 * Field initialisers run after super() returns, so getResources() already works here.
	 */
	int lineColor = getResources().getColor(R.color.viewpage_title_line);
	/**
	 * Underline thickness in pixels, read as a plain integer attribute.
	 */
	int lineHeight = 2;

	public ViewPagerTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
	}

	public ViewPagerTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		this.context = context;
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ViewPagerTitle);
		// Only attributes present in the XML are visited. Colours that are absent stay 0, which is
		// fully transparent, and the other fields keep their defaults.
		for (int i = 0; i < ta.getIndexCount(); i++) {
			int attr = ta.getIndex(i);
			if (attr == R.styleable.ViewPagerTitle_VtextSize) {
				textSize = ta.getDimensionPixelSize(attr, textSize);
			} else if (attr == R.styleable.ViewPagerTitle_VtextColorNormal) {
				textColorNormal = ta.getColor(attr,
						getResources().getColor(R.color.blue));
			} else if (attr == R.styleable.ViewPagerTitle_VtextColorSelect) {
				textColorSelect = ta.getColor(attr,
						getResources().getColor(R.color.white));
			} else if (attr == R.styleable.ViewPagerTitle_lineColor) {
				lineColor = ta.getColor(attr, getResources().getColor(
						R.color.viewpage_title_line));
			} else if (attr == R.styleable.ViewPagerTitle_lineHeight) {
				lineHeight = ta.getInteger(attr, lineHeight);
			}
		}
		ta.recycle();
	}

	/**
	 * Skips initAttrs, so both text colours stay 0 and the context field stays null.
	 */
	public ViewPagerTitle(Context context) {
		super(context);
	}

	public void initData(List<String> titles, ViewPager viewpager,
			int currentTab) {
		this.titles = titles;
		this.viewpager = viewpager;
		paint = new Paint();
		paint.setColor(lineColor);
		paint.setAntiAlias(true);
		// An out-of-range start tab falls back to the first one. For example, 5 with three titles
		// gives tab 0.
		if (currentTab >= titles.size() || currentTab < 0) {
			this.currentTab = 0;
		} else {
			this.currentTab = currentTab;
		}

		titleCount = titles.size();
		// Replaces any listener already set on the pager.
		viewpager.setOnPageChangeListener(this);
		initTitles(this.currentTab);
		viewpager.setCurrentItem(this.currentTab);
		postInvalidate();
	}

	public void initData(List<String> titles, ViewPager viewpager,
			int currentTab, int resourceId, boolean isMain) {
		this.titles = titles;
		this.viewpager = viewpager;
		this.isMain = isMain;
		paint = new Paint();
		// The value is passed straight to setColor and is used as the ARGB colour itself.
		paint.setColor(resourceId);
		paint.setAntiAlias(true);
		if (currentTab >= titles.size() || currentTab < 0) {
			this.currentTab = 0;
		} else {
			this.currentTab = currentTab;
		}

		titleCount = titles.size();
		viewpager.setOnPageChangeListener(this);
		initTitles(this.currentTab);
		viewpager.setCurrentItem(this.currentTab);
		postInvalidate();
	}

	private void initTitles(int currentTab) {
		textViews = new TextView[titles.size()];
		for (int i = 0; i < titleCount; i++) {
			RelativeLayout relativeLayout = new RelativeLayout(getContext());
			// Zero width with weight 1 gives every title an equal share of the strip.
			relativeLayout.setLayoutParams(new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1));
			TextView tv = new TextView(getContext());
			// Each view's id is its index, and onClick relies on that to map a click to a page.
			tv.setId(i);
			tv.setPadding(0, 0, 10, 0);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			tv.setLayoutParams(params);
			tv.setText(titles.get(i));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tv.setTextColor(textColorNormal);
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(this);
			relativeLayout.addView(tv);
			addView(relativeLayout);
			textViews[i] = tv;
		}
		// Highlights the start tab, which is already clamped into range.
		textViews[currentTab].setTextColor(textColorSelect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Example: a strip 1080 px wide with 3 titles gives 360 px per tab. With a 1080 px pager,
		// no margin and scrollX 1620 (halfway through page 1), the underline runs from 540 to 900.
		mTextWidth = getWidth() / titleCount;
		mTextHeight = getHeight();
		// map the pager's scroll offset onto the title strip
		int mTitleScrollX = scrollX * mTextWidth / getPagerRealWidth();
		mTextLeft = mTitleScrollX;
		mTextRight = mTextLeft + mTextWidth;
		// Draws the underline along the bottom edge of the strip, lineHeight pixels tall.
		Rect r = new Rect(mTextLeft, mTextHeight - lineHeight, mTextRight,
				mTextHeight);
		canvas.drawRect(r, paint);

	}

	private int getPagerRealWidth() {
		// One page stride, including the gap between pages, so the offset maps evenly per page.
		return viewpager.getWidth() + viewpager.getPageMargin();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int currentPos, float percent, int positionOffset) {
		// positionOffset is in pixels. The float fraction is not used.
		scrollX = getPagerRealWidth() * currentPos + positionOffset;
		postInvalidate();
	}

	@Override
	public void onPageSelected(int postion) {
		// Clears the old highlight while currentTab still holds the previous page.
		textViews[currentTab].setTextColor(textColorNormal);
		textViews[postion].setTextColor(textColorSelect);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", (postion + 1) + "");
		currentTab = postion;

		// The pager's adapter must be a LinePageAdapter, or this cast throws ClassCastException.
		LinePageAdapter fragmentPagerAdapter = (LinePageAdapter) viewpager
				.getAdapter();

		Fragment fragment = fragmentPagerAdapter.getItem(postion);
		// onResume is called by hand only on a fragment that is attached to its activity.
		if (fragment.isAdded()) {
			fragment.onResume();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the first four titles are mapped to pages, and a click on a fifth or later title
		// does nothing. Ids equal indices and the checks stop at the first match, so fewer than
		// four titles never reach a missing index.
		if (v.getId() == textViews[0].getId()) {
			viewpager.setCurrentItem(0);
		} else if (v.getId() == textViews[1].getId()) {
			viewpager.setCurrentItem(1);
		} else if (v.getId() == textViews[2].getId()) {
			viewpager.setCurrentItem(2);
		} else if (v.getId() == textViews[3].getId()) {
			viewpager.setCurrentItem(3);
		}
	}
}
