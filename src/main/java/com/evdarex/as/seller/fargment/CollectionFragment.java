/*
 * Builds the collection screen: a three-page ViewPager of CollectionItemFragment pages
 * (activities, products, sellers) under a custom tab bar, plus a title bar with edit, done, search
 * and scan actions. onCreateView inflates the layout, initView wires the views, pages and
 * listeners, and loadTabsNumber then requests the seller and product counts for the tab labels.
 * currentSelecthome is the shared selected-page index: tab taps and swipes both update it, and
 * setIndicatorStatus recolors the tabs from it and leaves edit mode. Tab counts arrive from the
 * two request callbacks here or from the pages through onNumberClick.
 */
package com.evdarex.as.seller.fargment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.CaptureActivity;
import com.evdarex.as.seller.activity.RankingSearchActivity;
import com.evdarex.as.seller.adaper.CustomFragmentPagerAdapter;
import com.evdarex.as.seller.bo.GetCollectionProductsResult;
import com.evdarex.as.seller.bo.GetCollectionsSellersResult;
import com.evdarex.as.seller.bo.OnTabsNumberListener;
import com.evdarex.as.seller.interfaces.ProductHttpTool;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;

import java.util.ArrayList;

public class CollectionFragment extends BaseFragment implements OnTabsNumberListener {
	private FragmentActivity context=null;

	// 顶部标题
	private TextView editor;// 编辑
	private TextView editorHint;// 完成

	// 自定义导航栏
	private TextView activityTv;// 活动(3)
	private TextView productTv; // 商品(6)
	private TextView sellerTv; // 卖家

	private RelativeLayout activityLayout;
	private RelativeLayout productLayout;
	private RelativeLayout sellerLayout;

	private ViewPager viewPager;
	private ArrayList<Fragment> fragmentList;

	private CollectionItemFragment activityFragment; // 收藏活动
	private CollectionItemFragment productFragment; // 收藏商品
	private CollectionItemFragment sellerFragment; // 收藏卖家

	/**
	 * Index of the selected page (0 activities, 1 products, 2 sellers), matching the order pages
	 * are added to fragmentList; it starts on the activities page.
	 */
	private int currentSelecthome=0;

	private ImageView searchBtn;

	public static CollectionFragment instance=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		context=getActivity();
		View view = inflater.inflate(R.layout.fragment_collection, container, false);
		// Set up before the view is attached: once attached, the support library's ViewPager fills
		// its pages at setAdapter and re-enters the fragment manager's running transaction.
		initView(view);
		return view;
	}

    private void initView(View view) {
        editor = view.findViewById(R.id.title_editor_tv);
        editorHint = view.findViewById(R.id.title_editor_hint_tv);
        searchBtn = view.findViewById(R.id.title_search_btn);

        sellerTv=view.findViewById(R.id.sellerTv);
        productTv=view.findViewById(R.id.productTv);
        activityTv=view.findViewById(R.id.activityTv);

        activityLayout=view.findViewById(R.id.collection_activity_layout);
        productLayout=view.findViewById(R.id.collection_goods_layout);
        sellerLayout=view.findViewById(R.id.collection_customer_layout);

        viewPager=view.findViewById(R.id.collection_viewpager);

        fragmentList=new ArrayList<Fragment>();
        // The pages are created anew each time the view is built, and the index passed to each
        // newInstance equals that page's position in fragmentList.
        activityFragment=CollectionItemFragment.newInstance(0);
        // Registering this fragment as tabListener lets each page report its count back through
        // onNumberClick.
        activityFragment.tabListener=this;
        productFragment=CollectionItemFragment.newInstance(1);
        productFragment.tabListener=this;
        sellerFragment=CollectionItemFragment.newInstance(2);
        sellerFragment.tabListener=this;

		// 设置监听事件
		view.findViewById(R.id.title_scan_iv).setOnClickListener(this);

		editor.setOnClickListener(this);
		editorHint.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		activityLayout.setOnClickListener(this);
		productLayout.setOnClickListener(this);
		sellerLayout.setOnClickListener(this);

		// With three pages and a limit of 1, showing the middle page keeps both of its neighbours
		// alive.
		viewPager.setOffscreenPageLimit(1);

		// The add order fixes page positions 0, 1 and 2, which the tab cases in onClick and
		// setIndicatorStatus rely on.
		fragmentList.add(activityFragment);
		fragmentList.add(productFragment);
		fragmentList.add(sellerFragment);

		viewPager.setAdapter(new CustomFragmentPagerAdapter(
				context.getSupportFragmentManager(), fragmentList));
		// The page-change listener is attached only after this call, so this first selection does
		// not run setIndicatorStatus.
		viewPager.setCurrentItem(currentSelecthome);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swipes and tab taps both end here, because setCurrentItem to a different page
				// fires onPageSelected, so the indicator is redrawn in one place.
				currentSelecthome=position;
				setIndicatorStatus();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Only the seller and product counts are requested here; the activity label is set only
		// through onNumberClick.
		loadTabsNumber();
	}
	
	/**
	 * 加载 收藏标签的数字
	 */
	private void loadTabsNumber(){
		getCollectionSellers();
		
		getCollectionProducts();
	}
	
	@Override
	public void onClick(View v) {
		// Taps within 500 ms of the last accepted tap are dropped, e.g. a second tap 300 ms after
		// the first does nothing; the time is updated only for accepted taps.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (v.getId()) {
			case R.id.title_search_btn:
				startActivity(new Intent(context,RankingSearchActivity.class));
				break;
			case R.id.title_editor_tv: //编辑，通知当前子页面进入删除模式
				editor.setVisibility(View.GONE);
				editorHint.setVisibility(View.VISIBLE);
				((CollectionItemFragment)fragmentList.get(viewPager.getCurrentItem())).setDeleteIcon(true);
				break;
			case R.id.title_editor_hint_tv:
				editor.setVisibility(View.VISIBLE);
				editorHint.setVisibility(View.GONE);
				((CollectionItemFragment)fragmentList.get(viewPager.getCurrentItem())).setDeleteIcon(false);
				break;
			case R.id.title_scan_iv: //打开扫码页面
				startActivity(new Intent(context, CaptureActivity.class));
				break;
			case R.id.collection_activity_layout: //点击活动分类
				// Tapping the tab already selected does nothing; otherwise the page change fires
				// onPageSelected, which redraws the tabs.
				if(currentSelecthome!=0){
					currentSelecthome=0;
					viewPager.setCurrentItem(currentSelecthome);
				}
			    break;
			case R.id.collection_goods_layout: //点击商品分类
				if(currentSelecthome!=1){
					currentSelecthome=1;
					viewPager.setCurrentItem(currentSelecthome);
				}
			    break;
			case R.id.collection_customer_layout: //点击卖家分类
				if(currentSelecthome!=2){
					currentSelecthome=2;
					viewPager.setCurrentItem(currentSelecthome);
				}
			    break;
		}
	}
	
	/**设置滚动条的状态*/
	private void setIndicatorStatus(){
		// Exactly one tab is drawn selected; an index outside 0 to 2 leaves all three as they
		// were.
		switch (currentSelecthome) {
		case 0://活动
			tabSelectStatus(activityLayout); //选中的状态
			tabNoSelectStatus(productLayout); //未选中的状态
			tabNoSelectStatus(sellerLayout); //未选中的状态
			break;
		case 1://商品
			tabSelectStatus(productLayout); //选中的状态
			tabNoSelectStatus(sellerLayout); //未选中的状态
			tabNoSelectStatus(activityLayout); //未选中的状态
			break;
		case 2://顾客
			tabSelectStatus(sellerLayout); //选中的状态
			tabNoSelectStatus(productLayout); //未选中的状态
			tabNoSelectStatus(activityLayout); //未选中的状态
			break;
		}
		
		// A page change during edit mode turns it off on all three pages, not just the one left,
		// so no page keeps its delete icons after a swipe.
		if(editorHint.getVisibility()==View.VISIBLE){//编辑状态完成后 滑动 以后隐藏、
			editorHint.setVisibility(View.GONE);
			editor.setVisibility(View.VISIBLE);
			activityFragment.setDeleteIcon(false);
			productFragment.setDeleteIcon(false);
			sellerFragment.setDeleteIcon(false);
		}
	}
	
	/**未选中状态*/
	private void tabNoSelectStatus(RelativeLayout layoutTabs){
		((TextView)layoutTabs.getChildAt(0)).setTextColor(getResources().getColor(R.color.assist_black_font_color));
		// Each tab layout must hold its label TextView as child 0 and an underline view as child
		// 1; unselected tabs get a dark label and a white underline.
		layoutTabs.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.white));
	}
	
	/**选中状态*/
	private void tabSelectStatus(RelativeLayout layoutTabs){
		((TextView)layoutTabs.getChildAt(0)).setTextColor(getResources().getColor(R.color.red));
		// Selected tabs get a red label and a red underline.
		layoutTabs.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.red));
	}

	/**
	 * 子 fragment 加载完数据，回调方法，更新顶部 tabs 的统计数量
	 */
	@Override
	public void onNumberClick(int collectionType, String collectNum) {
		// CollectionType (0： 活动 1：商品    2：卖家)
		switch (collectionType) {
		case 0:
			// collectNum is shown as given, so "5" yields "活动 (5)"; an unknown type is ignored.
			activityTv.setText("活动"+" ("+collectNum+")");
			break;
		case 1:
			productTv.setText("商品"+" ("+collectNum+")");
			break;
		case 2:
			// Uses the same label text as getCollectionSellers, so whichever of the two reports
			// last sets the seller tab.
			sellerTv.setText("买手"+" ("+collectNum+")");
			break;
		}
		
	}

	/*
	 * -----------------------------------接口请求---------------------------------------
	 */
	/**
	 * 加载收藏买手数量
	 */
	private void getCollectionSellers(){
		// Only the collectNum total in the response is used, not the listed items; the label
		// changes only when the result and its collects list are non-null, and onError leaves it
		// unchanged.
		StoreHttpTool.getSingleton().getCollectionSellers(context, 1, 10, false, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData data) {
				// isLoaded is set on any success, even when the label is not updated.
				isLoaded=true;
				if(data!=null && ((GetCollectionsSellersResult.CollectSellerListResult)data).collects!=null){
					sellerTv.setText("买手"+" ("+((GetCollectionsSellersResult.CollectSellerListResult)data).collectNum+")");
				}
			}
			@Override
			public void onError() {
				
			}
		});
	}
	/**
	 * 加载收藏商品数量
	 */
	private void getCollectionProducts(){
		// Same pattern as getCollectionSellers, for the product tab; whichever of this callback
		// and the product page's onNumberClick report comes last sets the label.
		ProductHttpTool.getSingleton().getCollectionProducts(context, 1, 1, 10, false, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData data) {
				isLoaded=true;
				if(data!=null && ((GetCollectionProductsResult.CollectProductListResult)data).collects!=null){
					if(data!=null && ((GetCollectionProductsResult.CollectProductListResult)data).collects!=null){
						productTv.setText("商品"+" ("+((GetCollectionProductsResult.CollectProductListResult)data).collectNum+")");
					}
				}
			}
			@Override
			public void onError() {
				
			}
		});
	}
}
