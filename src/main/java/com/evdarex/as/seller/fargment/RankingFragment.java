/*
 * Shows ranking pages with one tab per product type, under a title bar with scan, search and a
 * menu of nine ranking spans. onCreateView finds the views, builds the menu popup and requests the
 * product types. A non-empty answer builds the pager adapter and binds the tab strip to it, and
 * lazyLoad requests the types again when the fragment is shown. The span last picked in the menu
 * is kept in rankingType, given to the pager adapter when it is built or already exists, and
 * announced by a broadcast.
 */
package com.evdarex.as.seller.fargment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.CaptureActivity;
import com.evdarex.as.seller.activity.RankingSearchActivity;
import com.evdarex.as.seller.adaper.RankingSlidingViewPagerAdapter;
import com.evdarex.as.seller.adaper.RankingTypeAdapter;
import com.evdarex.as.seller.bo.ProductTypeListInfo;
import com.evdarex.as.seller.interfaces.ProductHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.SlidingTabLayout;

/**
 *	排行榜的Fragment
 *
 */
public class RankingFragment extends BaseFragment {
	private static final String TAG = RankingFragment.class.getSimpleName();

	private FragmentActivity context = null;
	private LayoutInflater inflater = null;			//布局填充器
	private SlidingTabLayout tabLayout;				//自定义带动画的Tab组件
	private ViewPager detaiViewPager;				//滑动切换的页面
	private BottomPopupWindow popWin = null;		//底部弹出窗口
	private RelativeLayout topMenuBar = null;			//标题栏
	private TextView titleTv;
	private RankingSlidingViewPagerAdapter detailAdapter;
	private int rankingType = -1;					//最后选中的排行方式，未选时为-1
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();		//获取上下文对象
		// Kept for initRankingPopMenu, which inflates the popup view with it, so it must be set
		// before that call.
		this.inflater = inflater;
		View rootView = inflater
	               .inflate(R.layout.fragment_ranking,
	                       container, false);
		
		isPrepared = true;
		//初始化组件
		tabLayout = rootView.findViewById(R.id.sliding_tabs);
    	detaiViewPager = rootView.findViewById(R.id.viewpager);
    	topMenuBar = rootView.findViewById(R.id.top_title_bar);
    	titleTv = rootView.findViewById(R.id.ranking_type_tv);
    	// Must run before any tap on the title, because onClick uses the popup this creates.
    	initRankingPopMenu();
    	
    	//添加监听
    	rootView.findViewById(R.id.title_scan_iv).setOnClickListener(this);
    	rootView.findViewById(R.id.title_search_btn).setOnClickListener(this);
    	titleTv.setOnClickListener(this);
    	//创建带动画效果的tab和切换的PagerView
		loadProductTypes();
		return rootView;
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible)
            return;
		loadProductTypes();
	}

	private void loadProductTypes() {
		ProductHttpTool.getSingleton().getProductType(context, 1, 
                false, new HttpTool.OnResponseListener() {

					@Override
					public void onSuccess(BaseData data) {
						// the screen was left before the answer came
						if (!isValidContext(context)) {
							return;
						}
						isLoaded = true;
						// isLoaded is set even when the answer is null or empty. Only a non-empty
						// type list builds a new adapter; otherwise any earlier pager stays as it
						// was.
						if(data != null && ((ProductTypeListInfo)data).productTypes != null && !((ProductTypeListInfo)data).productTypes.isEmpty()) {
							detailAdapter = new RankingSlidingViewPagerAdapter(
									context.getSupportFragmentManager(), ((ProductTypeListInfo)data).productTypes);
							// Each new adapter starts with the last span picked in the menu, or -1
							// if none has been picked yet.
							detailAdapter.rankingType = rankingType;
							detaiViewPager.setAdapter(detailAdapter);
							tabLayout.setCustomTabView(R.layout.view_sliding_tab, android.R.id.text1);
							tabLayout.setBackgroundColor(getResources().getColor(R.color.red));
							tabLayout.setSelectedIndicatorColors(Color.WHITE);
							tabLayout.setDistributeEvenly(true);
							tabLayout.setViewPager(detaiViewPager);
						}
					}

					@Override
					public void onError() {
					}
				});
	}
	
	@Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.title_scan_iv:
    		startActivity(new Intent(context, CaptureActivity.class));
    		break;
    	case R.id.title_search_btn:
    		startActivity(new Intent(context, RankingSearchActivity.class));
    		break;
    	case R.id.ranking_type_tv:
    		// The title toggles the menu: a tap while it is showing closes it, and otherwise it
    		// drops down below the title bar.
    		if (popWin.isShowing()) {
        		popWin.dismiss();
        	} else {
        		popWin.showAsDropDown(topMenuBar);
        	}
    		break;
    	default:
    		break;
    	}
    }
    
	
	/**
	 * 初始化顶部菜单中的选项窗口
	 */
	private void initRankingPopMenu() {
		// The item position, 0 to 8, is what gets stored and broadcast as the ranking type, so the
		// order of this array decides which number each span gets.
		final String[] titles = {"24小时点击排行榜", "3天以内点击排行榜", "7天内点击排行榜",
				"24小时销售排行榜", "3天内销售排行榜", "7天内销售排行榜",
				"24小时求购排行榜", "3天内求购排行榜", "7天内求购排行榜"};
		View popView = inflater.inflate(R.layout.view_ranking_type, null);
	    ListView listView = popView.findViewById(R.id.ranking_type_list_id);  
	    RankingTypeAdapter rankingTypeAdapter = new RankingTypeAdapter(context, titles);
	    rankingTypeAdapter.isRangking = true;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
	    params.gravity = Gravity.TOP;
	    listView.setTag(1);
	    listView.setLayoutParams(params);
	    listView.setAdapter(rankingTypeAdapter);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String rankingTypeName = titles[position];
				titleTv.setText(rankingTypeName);
				// pages made later take this span, not the one their type came with
				rankingType = position;
				if (detailAdapter != null) {
					detailAdapter.rankingType = position;
				}
				// Receivers registered for "ranking_type_change" get the chosen position in the
				// "rankingType" extra.
				Intent refreshBroadcast = new Intent();
				refreshBroadcast.setAction("ranking_type_change");
				refreshBroadcast.putExtra("rankingType", position);
				context.sendBroadcast(refreshBroadcast);
				// The popup is dismissed only while the activity is still valid.
				if (isValidContext(context)) {
					if (popWin.isShowing()) {
						popWin.dismiss();
					}
				}
			}
		});
	    popWin = new BottomPopupWindow(context, popView);
	}
	
}
