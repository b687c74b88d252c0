/*
 * Runs a keyword search over three result tabs (products, sellers and promotions) shown in a
 * ViewPager, and keeps a local history of typed searches. At start-up there are two paths. If the
 * intent carries a RankingSearchContentInfo, a search runs at once with its name and id. Otherwise
 * the saved history fills a hint grid. Every search, whether typed, picked from the history or
 * taken from the intent, goes through messageFragment. It hides the hint grid, shows the pager,
 * passes the keyword to each fragment and starts three count requests whose results rewrite the
 * tab labels. currentSelecthome holds the selected tab and is kept in step by both tab clicks and
 * page swipes.
 */
package com.evdarex.as.seller.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdarex.as.seller.AbstractActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.CustomFragmentPagerAdapter;
import com.evdarex.as.seller.adaper.SearchAdapter;
import com.evdarex.as.seller.bo.GetSearchActivityResult;
import com.evdarex.as.seller.bo.GetSearchProductResult;
import com.evdarex.as.seller.bo.GetSearchSellerResult;
import com.evdarex.as.seller.bo.OnTabsNumberListener;
import com.evdarex.as.seller.bo.RankingSearchContentInfo;
import com.evdarex.as.seller.bo.SearchHistoryInfo;
import com.evdarex.as.seller.db.SearchHistoryDao;
import com.evdarex.as.seller.fargment.SearchFragment;
import com.evdarex.as.seller.interfaces.ProductHttpTool;
import com.evdarex.as.seller.interfaces.PromotionHttpTool;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.Constant;
import com.evdarex.as.seller.widget.NotScrollGridView;
import com.evdarex.as.seller.widget.SearchBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 搜索
 */
public class SearchActivity extends AbstractActivity implements
		AdapterView.OnItemClickListener, OnTabsNumberListener {

	/**
	 * Set to the most recently created SearchActivity in onCreate.
	 */
	public static SearchActivity instance = null;

	// 标题
	private LinearLayout tabView;
	/**
	 * Each tab layout must have its TextView at child 0 and its indicator view at child 1, because
	 * setIndicatorStatus reads them by those positions.
	 */
	private RelativeLayout goodsLayout, sellerLayout, activityLayout;
	// 文字
	private TextView productTv, sellerTv, activityTv;

	// 搜索栏
	private SearchBar search;

	/**
	 * Obtained in initTitleBar and used only to hide the keyboard after a confirmed search.
	 */
	private InputMethodManager imm = null;

	// 商品Pager
	private ViewPager viewPager;

	// pagers集合
	private ArrayList<Fragment> fragmentList;

	// 搜索历史
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Created in initView; holds one row per confirmed typed search, stamped with the time written
	 * through format.
	 */
	private SearchHistoryDao searchHistoryDao = null;
	private LinearLayout searchHintContent;
	private NotScrollGridView searchHintList;
	private SearchAdapter searchHintAdapter;

	/**
	 * Filled in the order products, sellers, promotions, so index i matches pager position i and
	 * the values 0 to 2 of currentSelecthome.
	 */
	private ArrayList<RelativeLayout> layoutList = new ArrayList<RelativeLayout>();

	// 添加Fragment
	private SearchFragment goodsFragment, sellerFragment, activityFragment;

	/** 搜索标志 */
	private boolean searchMark = false;

	/** 0:商品 1:卖手 2:活动 */
	private int currentSelecthome = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = SearchActivity.class.getSimpleName();
		setContentView(R.layout.activity_search);
		instance = this;
		// initTitleBar must run before initView, because initView ends in getIntentInfo, which
		// writes into the search bar that initTitleBar looks up.
		initTitleBar();
		initView();
	}

	private void initView() {
		// 搜索历史
		searchHistoryDao = new SearchHistoryDao(context);

		tabView = findViewById(R.id.tab_View);

		goodsLayout = findViewById(R.id.search_goods_Layout);
		sellerLayout = findViewById(R.id.search_seller_layout);
		activityLayout = findViewById(R.id.search_activity_layout);

		productTv = findViewById(R.id.productTv);
		sellerTv = findViewById(R.id.sellerTv);
		activityTv = findViewById(R.id.activityTv);

		viewPager = findViewById(R.id.search_viewpager);
		// Keeps one page on each side of the current one alive, so the neighbouring fragments keep
		// their loaded results.
		viewPager.setOffscreenPageLimit(1);

		searchHintContent = findViewById(R.id.common_search_layout);
		searchHintList = findViewById(R.id.search_id);
		// Starts with no list; checkSearchHistroy fills it when there is no intent payload.
		searchHintAdapter = new SearchAdapter(SearchActivity.this, null);

		goodsLayout.setOnClickListener(this);
		sellerLayout.setOnClickListener(this);
		activityLayout.setOnClickListener(this);

		searchHintList.setOnItemClickListener(this);

		layoutList.add(goodsLayout);
		layoutList.add(sellerLayout);
		layoutList.add(activityLayout);

		searchHintList.setAdapter(searchHintAdapter);

		// Runs last because both of its paths need the pager, the hint adapter and the DAO set up
		// above.
		getIntentInfo();
	}

	private void getIntentInfo() {

		RankingSearchContentInfo rankingSearchContentInfo = (RankingSearchContentInfo) getIntent()
				.getSerializableExtra("RankingSearchContentInfo");

		// The pages are built before messageFragment so that the three fragment fields are
		// non-null and receive the search.
		if (rankingSearchContentInfo != null) {

			structurePage();

			search.setText(rankingSearchContentInfo.detailedName);
			if (!TextUtils.isEmpty(rankingSearchContentInfo.detailedName)) {
				search.setSelection(rankingSearchContentInfo.detailedName
						.length());
			}
			messageFragment(rankingSearchContentInfo.detailedName,
					rankingSearchContentInfo.detailedId);

		} else {
			// Without a payload no search runs: the history grid is filled and the pages are built
			// empty.
			checkSearchHistroy();
			structurePage();
		}
	}

	/**
	 * 获取搜索记录
	 */
	private void checkSearchHistroy() {
		// Replaces the whole adapter list with what the DAO returns, so a repeat call does not add
		// duplicate rows.
		List<SearchHistoryInfo> results = searchHistoryDao.querySearchHistory();
		searchHintAdapter.setList(results);
		searchHintAdapter.notifyDataSetChanged();
	}

	public void structurePage() {

		fragmentList = new ArrayList<Fragment>();

		// The FRAGMENT_* codes must match the cases in onNumberClick. searchMark is passed by value, so
		// changing it later does not reach these fragments.
		goodsFragment = SearchFragment.newInstance(Constant.FRAGMENT_PRODUCT,
				searchMark);
		goodsFragment.tabListener = this;

		sellerFragment = SearchFragment.newInstance(Constant.FRAGMENT_BISSINER,
				searchMark);
		sellerFragment.tabListener = this;

		activityFragment = SearchFragment.newInstance(Constant.FRAGMENT_PROMOTION,
				searchMark);
		activityFragment.tabListener = this;

		fragmentList.add(goodsFragment);
		fragmentList.add(sellerFragment);
		fragmentList.add(activityFragment);

		viewPager.setAdapter(new CustomFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		// The page selected before a rebuild is restored, because currentSelecthome is not reset
		// here.
		viewPager.setCurrentItem(currentSelecthome);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// A swipe only updates the field and the tab colours; it does not start a new
				// search.
				currentSelecthome = position;
				setIndicatorStatus();
			}

		});

	}

	/**
	 * 设置顶部标题文字颜色和下标颜色
	 */
	private void setIndicatorStatus() {
		// For example, with currentSelecthome = 1 the seller label and its indicator turn red, and
		// the other two get dark text and a white indicator.
		for (int i = 0; i < layoutList.size(); i++) {
			RelativeLayout layout = layoutList.get(i);
			TextView tv = (TextView) layout.getChildAt(0);
			View indicator = layout.getChildAt(1);
			int txColor;
			int bgColor;
			if (i == currentSelecthome) {
				txColor = R.color.red;
				bgColor = R.color.red;
			} else {
				txColor = R.color.assist_black_font_color;
				bgColor = android.R.color.white;
			}
			tv.setTextColor(getResources().getColor(txColor));
			indicator.setBackgroundColor(getResources().getColor(bgColor));
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks less than 500 ms after the last accepted one are dropped. Example: a click at
		// 1000 is accepted, one at 1300 is ignored (300 < 500), and one at 1600 is accepted (600
		// ms).
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.search_goods_Layout:
			// setCurrentItem fires onPageSelected, which recolours the tabs; clicking the tab that
			// is already selected changes nothing.
			if (currentSelecthome != 0) {
				currentSelecthome = 0;
				viewPager.setCurrentItem(currentSelecthome);
			}
			break;
		case R.id.search_seller_layout:
			if (currentSelecthome != 1) {
				currentSelecthome = 1;
				viewPager.setCurrentItem(currentSelecthome);
			}
			break;
		case R.id.search_activity_layout:
			if (currentSelecthome != 2) {
				currentSelecthome = 2;
				viewPager.setCurrentItem(currentSelecthome);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initTitleBar() {
		findViewById(R.id.title_btn_left).setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		search = findViewById(R.id.search_et);

		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// && binds tighter than ||, so the test reads: the IME search action, or a
				// non-null event whose key is Enter.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					String keyWords = search.getText().toString().trim();
					if (!TextUtils.isEmpty(keyWords)) {
						if (imm != null) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						searchMark = true;
						SearchHistoryInfo searchHistoryInfo = new SearchHistoryInfo();
						searchHistoryInfo.keyWords = keyWords;
						searchHistoryInfo.searchTime = format
								.format(new Date());
						// Only typed searches are saved; history picks and the intent path do not
						// add rows.
						searchHistoryDao
								.insertSearchHistory(searchHistoryInfo);
						if (tabView.getVisibility() == View.GONE) {
							tabView.setVisibility(View.VISIBLE);
						}
						messageFragment(keyWords, null);
						return true;

					} else {
						// Input that is only whitespace is cleared and the handler returns false,
						// so the editor handles the action in its default way.
						search.setText("");
					}
				}
				return false;
			}
		});
	}

	/**
	 * @param keyWords
	 *            关键字
	 * @param detatilId
	 *            大中小分类
	 */
	private void messageFragment(String keyWords, String detatilId) {
		// 搜索获取结果数量
		getResultNumber(keyWords);
		// The count requests run before the fragments are told to search. Their labels may later
		// be rewritten by onNumberClick, and whichever reply arrives last decides the shown
		// number.
		searchHintContent.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		if (goodsFragment != null) {
			goodsFragment.onSearchClick(keyWords, detatilId);
		}
		if (sellerFragment != null) {
			sellerFragment.onSearchClick(keyWords, detatilId);
		}
		if (activityFragment != null) {
			activityFragment.onSearchClick(keyWords, detatilId);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter item is a SearchHistoryInfo; its keyword is put back in the bar with the
		// cursor at the end, matching the intent path.
		String keyWords = searchHintAdapter.getItem(position).keyWords;
		search.setText(keyWords);
		search.setSelection(keyWords.length());
		// A search from the history shows the tab row too, as a typed search does.
		tabView.setVisibility(View.VISIBLE);
		messageFragment(keyWords, null);
	}

	@Override
	public void onNumberClick(int collectionType, String collectNum) {
		// Called by the fragments through tabListener. A type other than the three FRAGMENT_*
		// codes leaves every label unchanged.
		switch (collectionType) {
		case Constant.FRAGMENT_PRODUCT:
			productTv.setText("商品" + " (" + collectNum + ")");
			break;
		case Constant.FRAGMENT_BISSINER:
			sellerTv.setText("买手" + " (" + collectNum + ")");
			break;
		case Constant.FRAGMENT_PROMOTION:
			activityTv.setText("活动" + " (" + collectNum + ")");
			break;
		}
	}

	/**
	 * 获取搜索结果数量
	 */
	private void getResultNumber(String keyWord) {
		// Each of the three requests changes only its own tab label and only in onSuccess; onError
		// leaves the previous label in place.
		ProductHttpTool.getSingleton().getSearchProductResult(context, 1,
				keyWord, 1, 0, 1, 10, true,
				new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						GetSearchProductResult.ProductData productResponseData = (GetSearchProductResult.ProductData) data;
						productTv.setText("商品" + " ("
								+ productResponseData.resultNum + ")");
					}

					@Override
					public void onError() {
					}
				});

		StoreHttpTool.getSingleton().getSearchSellerResult(context, keyWord, 1,
				0, 1, 10, false, new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						if (data == null) {
							return;
						}
						GetSearchSellerResult.SellerData sellerData = (GetSearchSellerResult.SellerData) data;
						sellerTv.setText("买手" + " (" + sellerData.resultNum + ")");
					}

					@Override
					public void onError() {
					}

				});

		PromotionHttpTool.getSingleton().getSearchActivityResult(context,
				keyWord, 1, 10, false, new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						if (data == null) {
							return;
						}
						GetSearchActivityResult.ActivityData activityData = ((GetSearchActivityResult.ActivityData) data);
						activityTv.setText("活动" + " (" + activityData.resultNum
								+ ")");
					}

					@Override
					public void onError() {
					}

				});
	}
}
