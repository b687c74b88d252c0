/*
 * Home screen with a search entry, a button that opens CaptureActivity, and a tab strip whose tabs
 * come from a server list of types. loadTitleContent requests the types, and on a non-empty answer
 * it rebuilds the ViewPager adapter and rebinds SlidingTabLayout to it. It is called from
 * onCreateView and again from each lazyLoad that passes its guard, and each such success replaces
 * the tabs shown before.
 */
package com.evdarex.as.seller.fargment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.CaptureActivity;
import com.evdarex.as.seller.activity.SearchActivity;
import com.evdarex.as.seller.adaper.activityTypeAdapter;
import com.evdarex.as.seller.bo.HomePromotionList;
import com.evdarex.as.seller.bo.ProductTypeBean;
import com.evdarex.as.seller.interfaces.PromotionHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页活动列表
 */
public class HomeFragment extends BaseFragment {

	public static HomeFragment instance = null;

	private SlidingTabLayout slidingTabs;// tab切换

	private activityTypeAdapter detailAdapter;// 活动页面适配器

	private ViewPager viewPager;// 滑动切换

	private List<ProductTypeBean> typeList = new ArrayList<ProductTypeBean>();

	/**
	 * Neither value is changed here, so every request asks for page 1 with 10 types.
	 */
	private int pageNo = 1;// 请求分页参数
	private int pageSize = 10;// 请求每一页大小
	private FragmentActivity context = null;
	private TextView seach;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		// The request starts before the layout is inflated; its callback uses viewPager and
		// slidingTabs, which are only assigned in onViewCreated.
		context = getActivity();
		loadTitleContent();//加载栏目数据
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.title_btn_right).setOnClickListener(this);
		isPrepared = true;
		seach = view.findViewById(R.id.search_tv);
		seach.setOnClickListener(this);
		viewPager = view.findViewById(R.id.home_viewpager);
		slidingTabs = view.findViewById(R.id.sliding_tabs);
	}

	/**
	 * 懒加载方法
	 */
	@Override
	protected void lazyLoad() {
		// There is no isLoaded check, so each lazyLoad that passes reloads the types and rebuilds
		// the tabs.
		if (!isPrepared || !isVisible) {
			return;
		}
		// 加载栏目数据
		loadTitleContent();
	}
	
	@Override
	public void onClick(View v) {
		// Clicks within 500 ms of the last accepted one are dropped: taps at 0 ms and 300 ms open
		// one screen, and a third tap at 600 ms opens another.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.search_tv:
			startActivity(new Intent(context, SearchActivity.class));
			break;
		case R.id.title_btn_right:
			startActivity(new Intent(context, CaptureActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 加载栏目数据
	 * 
	 */
	public void loadTitleContent() {

		PromotionHttpTool.getSingleton().getHomeType(context, pageNo, pageSize, false, new HttpTool.OnResponseListener() {

			@Override
			public void onSuccess(BaseData data) {
				// the screen was left before the answer came
				if (!isValidContext(context)) {
					return;
				}
				HomePromotionList mList = (HomePromotionList) data;
				// An empty or missing type list keeps the tabs already shown.
				if (null != mList && null != mList.types && 0 != mList.types.size()) {
					if (null != typeList && 0 != typeList.size()) {
						typeList.clear();
					}
					typeList.addAll(mList.types);
					// A new adapter is built on every success, using the activity's fragment
					// manager rather than this fragment's child manager.
					detailAdapter = new activityTypeAdapter(context.getSupportFragmentManager(), typeList);
					viewPager.setAdapter(detailAdapter);
					slidingTabs.setCustomTabView(R.layout.view_sliding_tab, android.R.id.text1);
					slidingTabs.setBackgroundColor(getResources().getColor(R.color.red));
					slidingTabs.setSelectedIndicatorColors(Color.WHITE);
					slidingTabs.setDistributeEvenly(true);
					slidingTabs.setViewPager(viewPager);
				}
			}

			@Override
			public void onError() {

			}
		});
	}
}
