/*
 * Builds one tab per ViewPager page inside a horizontal strip and keeps the tabs, the strip's
 * indicator bar and the scroll position in step with the pager. setViewPager installs a page
 * change listener on the pager and builds the tabs, so setCustomTabView and setDistributeEvenly
 * only take effect when called before it. During a swipe onPageScrolled moves the indicator and
 * scrolls the bar by the page offset, while jumps with no swipe are placed in onPageSelected.
 * Tapping a tab sets the pager's current item.
 */
package com.evdarex.as.seller.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可横向滚动的页签栏：每页一个页签（文字取自适配器的getPageTitle），
 * 选中页签下方画指示条，随ViewPager滑动平移；点击页签切换页面。
 */
public class SlidingTabLayout extends HorizontalScrollView {
	/** 指示条高度（dp） */
	private static final int INDICATOR_HEIGHT_DP = 3;
	/** 滚动时选中页签距左边的距离（dp） */
	private static final int TITLE_OFFSET_DP = 24;

	/**
	 * Zero means no custom layout, and each tab is then a default TextView.
	 */
	private int tabViewLayoutId;
	private int tabViewTextViewId;
	private boolean distributeEvenly;
	/**
	 * Pixel gap kept left of the selected tab when scrolling, for example 36 px from 24 dp at
	 * density 1.5; the first tab at rest gets none.
	 */
	private int titleOffset;

	private ViewPager viewPager;
	/**
	 * The only child of this scroll view; it holds the tabs and draws the indicator.
	 */
	private final TabStrip tabStrip;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// 页签不足一屏时铺满宽度
		setFillViewport(true);
		titleOffset = dp(TITLE_OFFSET_DP);
		tabStrip = new TabStrip(context);
		// Filling the viewport lets weighted tabs share the full width when they fit on screen.
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * 页签布局及其中显示标题的TextView的id
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		// Read only while tabs are built, so call before setViewPager; if textViewId isn't found
		// in the layout, the tab gets no title.
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	/**
	 * 指示条颜色，多个颜色时按页签位置轮流使用
	 */
	public void setSelectedIndicatorColors(int... colors) {
		// Colors go by tab position modulo their count, so red and blue give tabs 0, 1, 2 red,
		// blue, red; at least one color is required.
		tabStrip.indicatorColors = colors;
		tabStrip.invalidate();
	}

	/**
	 * 页签是否平分宽度
	 */
	public void setDistributeEvenly(boolean distributeEvenly) {
		// Read only while tabs are built; true gives each tab width 0 and weight 1 so they share
		// the strip equally.
		this.distributeEvenly = distributeEvenly;
	}

	/**
	 * 按ViewPager的页面重建页签，并跟随其滑动
	 */
	public void setViewPager(ViewPager viewPager) {
		// Old tabs are always dropped, so null leaves an empty bar; the new listener replaces any
		// listener set earlier through setOnPageChangeListener.
		tabStrip.removeAllViews();
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new InternalPageChangeListener());
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		// Without an adapter no tabs are built, and setViewPager must be called again once one is
		// set.
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			TextView titleView;
			if (tabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
				titleView = tabView.findViewById(tabViewTextViewId);
			} else {
				titleView = createDefaultTabView();
				tabView = titleView;
			}
			if (titleView != null) {
				CharSequence title = adapter.getPageTitle(i);
				titleView.setText(title == null ? "" : title);
			}
			// An inflated tab carries the strip's LinearLayout params; a default TextView has none
			// and gets wrap-content width and full height.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
			if (params == null) {
				params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			if (distributeEvenly) {
				params.width = 0;
				params.weight = 1;
			}
			// A final copy of i gives each click listener its own page index.
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tabView, params);
		}
		// Places the indicator and selected state on the current page without waiting for a
		// scroll.
		tabStrip.onPageChanged(viewPager.getCurrentItem(), 0f);
		setSelectedTab(viewPager.getCurrentItem());
	}

	private TextView createDefaultTabView() {
		TextView textView = new TextView(getContext());
		textView.setGravity(android.view.Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTextColor(Color.WHITE);
		int padding = dp(12);
		textView.setPadding(padding, padding, padding, padding);
		return textView;
	}

	private void setSelectedTab(int position) {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			// Only the tab at position is marked selected, so selector states in tab layouts
			// follow the page.
			tabStrip.getChildAt(i).setSelected(i == position);
		}
	}

	/** 让选中页签（含滑动偏移）保持在可见区域 */
	private void scrollToTab(int position, int positionOffset) {
		View tab = tabStrip.getChildAt(position);
		if (tab == null) {
			return;
		}
		// Scrolls so the tab plus the swipe offset sits titleOffset from the left: tab left 300,
		// offset 50 and titleOffset 36 scroll to 314, while the first tab at rest scrolls to 0.
		int target = tab.getLeft() + positionOffset;
		if (position > 0 || positionOffset > 0) {
			target -= titleOffset;
		}
		scrollTo(target, 0);
	}

	private int dp(int value) {
		// The cast truncates, so 3 dp at density 1.75 gives 5 rather than 5.25.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Last state reported by the pager, used to tell a swipe from a direct jump.
		 */
		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Positions without a tab are ignored, such as pages added after the tabs were built.
			if (position < 0 || position >= tabStrip.getChildCount()) {
				return;
			}
			tabStrip.onPageChanged(position, positionOffset);
			View tab = tabStrip.getChildAt(position);
			// The page fraction becomes pixels of the tab's width: offset 0.5 on a 200 px tab
			// scrolls 100 px further.
			scrollToTab(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
		}

		@Override
		public void onPageSelected(int position) {
			// 点击页签或代码切换时没有滑动过程，直接定位
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.onPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
			// Selection state is updated for swipes and jumps alike.
			setSelectedTab(position);
		}
	}

	/**
	 * 放页签的横向布局，负责画底线和选中指示条
	 */
	private class TabStrip extends LinearLayout {
		private int[] indicatorColors = {Color.WHITE};
		private final Paint indicatorPaint = new Paint();
		private final Paint borderPaint = new Paint();
		private int selectedPosition;
		private float selectionOffset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default, which would hide the indicator and bottom
			// line.
			setWillNotDraw(false);
			setOrientation(HORIZONTAL);
			// Translucent black for the 1 px line along the strip's bottom.
			borderPaint.setColor(0x26000000);
		}

		/**
		 * Stores the page and its fraction toward the next page, from 0 up to below 1, and
		 * redraws.
		 */
		void onPageChanged(int position, float offset) {
			selectedPosition = position;
			selectionOffset = offset;
			invalidate();
		}

		private int colorAt(int position) {
			return indicatorColors[position % indicatorColors.length];
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int height = getHeight();
			int indicatorHeight = dp(INDICATOR_HEIGHT_DP);
			canvas.drawRect(0, height - 1, getWidth(), height, borderPaint);
			// Without a tab at the stored position only the bottom line is drawn.
			View selected = getChildAt(selectedPosition);
			if (selected == null) {
				return;
			}
			int left = selected.getLeft();
			int right = selected.getRight();
			int color = colorAt(selectedPosition);
			View next = getChildAt(selectedPosition + 1);
			if (selectionOffset > 0f && next != null) {
				// 滑向下一页时指示条按偏移比例移动，颜色随之过渡
				color = blend(colorAt(selectedPosition + 1), color, selectionOffset);
				// Interpolates both edges: halfway from a tab at 0..100 to one at 100..260 draws
				// 50..180.
				left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
				right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
			}
			indicatorPaint.setColor(color);
			canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
		}

		private int blend(int color1, int color2, float ratio) {
			// ratio weights color1 and 1 - ratio weights color2 per channel, so ratio 0.25 with
			// red 255 and 0 gives 63; onDraw passes the next tab's color first.
			float inverse = 1f - ratio;
			int a = (int) (Color.alpha(color1) * ratio + Color.alpha(color2) * inverse);
			int r = (int) (Color.red(color1) * ratio + Color.red(color2) * inverse);
			int g = (int) (Color.green(color1) * ratio + Color.green(color2) * inverse);
			int b = (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse);
			return Color.argb(a, r, g, b);
		}
	}
}
