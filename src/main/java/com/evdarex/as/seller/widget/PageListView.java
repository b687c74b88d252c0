/*
 * ListView that shows a header hint while the user drags down from the top and calls onRefresh on
 * release past PULL_DISTANCE, and calls onLoadMore when the footer is tapped or the user drags up
 * as far at the last row. The refreshing and loading flags block repeat calls until the owner
 * calls stopRefresh or stopLoadMore once its data arrives. The footer is added only on the first
 * setAdapter call, and load-more stays off until setPullLoadEnable(true).
 */
package com.evdarex.as.seller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdarex.as.seller.R;

/**
 * 分页列表：下拉刷新，在底部上拉或点击底部加载更多。
 * 构造时加入一行下拉头部，位于所有用户头部之前。
 */
public class PageListView extends ListView {
	/** 下拉超过该高度（px）松开即刷新 */
	private static final int PULL_DISTANCE = 120;

	public interface PageListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private PageListViewListener listener;
	private View headerContent;
	private TextView headerHint;
	private View footerView;
	private TextView footerHint;
	private View footerProgress;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loading = false;
	private float downY = -1;
	private boolean footerAdded = false;

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.page_listview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = header.findViewById(R.id.xlistview_header_hint_textview);
		headerContent.setVisibility(View.GONE);
		// Added as a non-selectable header at position 0, so getFirstVisiblePosition() == 0 means
		// it is on screen; its content stays hidden until a pull starts.
		addHeaderView(header, null, false);
		footerView = inflater.inflate(R.layout.page_listview_footer, this, false);
		footerHint = footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		// A tap goes through the same checks as a pull-up, so it does nothing while disabled,
		// loading or refreshing.
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added only here, so it wraps the adapter; the pullLoadEnable value set
		// before this call decides its first visibility.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
			footerView.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
		}
		super.setAdapter(adapter);
	}

	public void setPageListViewListener(PageListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	/**
	 * Also resets the footer to its idle hint and hides the progress bar.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerProgress.setVisibility(View.GONE);
	}

	/**
	 * Must be called once onRefresh's work ends, otherwise refreshing stays true and blocks
	 * further refreshes and loads.
	 */
	public void stopRefresh() {
		refreshing = false;
		headerContent.setVisibility(View.GONE);
	}

	/**
	 * Clears loading so the next load can start; the footer stays visible.
	 */
	public void stopLoadMore() {
		loading = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerProgress.setVisibility(View.GONE);
	}

	private void startRefresh() {
		if (!pullRefreshEnable || refreshing) {
			return;
		}
		refreshing = true;
		headerContent.setVisibility(View.VISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// A load is refused while a refresh runs, so the two callbacks never overlap.
		if (!pullLoadEnable || loading || refreshing) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw Y is measured on the screen, so the drag distance doesn't change as the list
				// scrolls.
				downY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// While dragging down from the top, the header shows the release hint once the
				// drag passes PULL_DISTANCE and the pull hint before that.
				if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && downY >= 0
						&& ev.getRawY() - downY > 0) {
					headerContent.setVisibility(View.VISIBLE);
					headerHint.setText(ev.getRawY() - downY > PULL_DISTANCE
							? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				}
				break;
			default:
				// Any other action, including up and cancel, ends the gesture: down at y 300 and
				// up at y 450 is 150 > 120 at the top and refreshes, while a 150 px drag up with
				// the last item visible loads more.
				if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() - downY > PULL_DISTANCE) {
					startRefresh();
				} else if (downY >= 0 && getLastVisiblePosition() == getCount() - 1
						&& downY - ev.getRawY() > PULL_DISTANCE) {
					// 在底部上拉
					startLoadMore();
				} else if (!refreshing) {
					headerContent.setVisibility(View.GONE);
				}
				// Reset to -1 so later moves without a fresh down event don't count as a pull.
				downY = -1;
				break;
		}
		// The event always reaches ListView too, so normal scrolling keeps working during pulls.
		return super.onTouchEvent(ev);
	}
}
