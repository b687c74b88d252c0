/*
 * Lets a user find one seller's products by keyword search or by browsing a category chosen from a
 * popup, and opens a product's quotation detail when it is tapped. onCreate sets up the search bar
 * before the list and the intent data, so the search field exists before anything reads it.
 * Categories come from the SellerInfo extra or, without it, from a seller-data request, and they
 * build the popup held in categoryPop. Keyword searches go through loadData and category browsing
 * through getSellerProduct; both share pageNo, productType and isRefresh and fill the same
 * ShopGoodsAdapter list, ten items per page.
 */
package com.evdarex.as.seller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.RankingTypeAdapter;
import com.evdarex.as.seller.adaper.ShopGoodsAdapter;
import com.evdarex.as.seller.bo.GetSearchProductResult;
import com.evdarex.as.seller.bo.OnSellerProductListener;
import com.evdarex.as.seller.bo.ProductDetailInfo;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.bo.ProductTypeBean;
import com.evdarex.as.seller.bo.SearchSellerQuoteInfo;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.PageListView;
import com.evdarex.as.seller.widget.SearchBar;

import java.util.List;

/*
 * 报价单-搜索商品
 */
public class SearchSellerProductActivity extends BaseActivity implements PageListView.PageListViewListener, OnSellerProductListener {

	/**
	 * Required intent extra; an empty value makes getIntentInfo close the screen.
	 */
	private String sellerId = null;
	
	private SellerInfo sellerInfo;
	
	/**
	 * When set, the category popup is opened as soon as it exists and can be anchored to the title
	 * bar.
	 */
	private boolean isClassify;
	
	private boolean isRefresh = true;//是  刷新  还是 加载更多
	
	private int pageNo = 1;//当前页
	
	/**
	 * Either "all" or the typeId of the chosen category; it is sent with both keyword searches and
	 * category browsing.
	 */
	private String productType = "all";
	
	private InputMethodManager imm = null;
	private SearchBar search = null;
	private PageListView resultList = null;
	private ShopGoodsAdapter resultAdapter = null;
	private TextView classifyTv;
	
	/**
	 * Stays null until a non-empty category list is known; the "暂无分类" tips are shown based on that
	 * null.
	 */
	private BottomPopupWindow categoryPop;
	private RelativeLayout titleLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_seller_product);
		initTitleBar();
		initView();
	}

	/**
	 * Runs from initView after the list and adapter exist. finish() only schedules closing, so the
	 * else branch keeps the rest from running without a seller id. With a SellerInfo extra the
	 * popup is built at once; without it the seller data is fetched over the network.
	 */
	private void getIntentInfo() {
		sellerId = getIntent().getStringExtra("sellerId");
		isClassify = getIntent().getBooleanExtra("isClassify", false);
		sellerInfo = (SellerInfo) getIntent().getSerializableExtra("SellerInfo");
		if (TextUtils.isEmpty(sellerId)) {
			showTipMsg("数据有误");
			finish();
		}else {
			if (sellerInfo != null) {
				if (sellerInfo.productTypes != null && !sellerInfo.productTypes.isEmpty()) {
					initRankingPopMenu(sellerInfo.productTypes);
				}
			}else {
				getSellerData();
			}
		}
	}
	 
	private void getSellerData() {
		// Only a non-empty category list changes anything: it is stored, keeping an existing
		// SellerInfo and replacing just its types, then the popup is built and, if isClassify is
		// set, dropped below the title bar. An error leaves the screen without categories.
		StoreHttpTool.getSingleton().getSellerData(context, sellerId, true, new HttpTool.OnResponseListener() {
			
			@Override
			public void onSuccess(BaseData data) {
				if (data != null) {
					SellerInfo info = (SellerInfo) data;
					if (info.productTypes != null && !info.productTypes.isEmpty()) {
						if (sellerInfo == null) {
							sellerInfo = info;
						} else {
							sellerInfo.productTypes = info.productTypes;
						}
						initRankingPopMenu(info.productTypes);
						if (isClassify) {
							if (categoryPop != null) {
								if (null != titleLayout) {
									categoryPop .showAsDropDown(titleLayout);
								}
							}
						}
					}
				}
			}
			
			@Override
			public void onError() {
			
			}
			
		});
	}

	private void initView() {
		classifyTv = findViewById(R.id.title_classify_tv);
		titleLayout = findViewById(R.id.title_layout);
		resultList = findViewById(R.id.result_list);
		resultAdapter = new ShopGoodsAdapter(this, null);
		
		findViewById(R.id.title_btn_left).setOnClickListener(this);
		classifyTv.setOnClickListener(this);
		
		// Pull-to-refresh stays off, so onRefresh runs only from the search key; pull-to-load is
		// turned on later by getSellerProduct when a full page arrives.
		resultList.setPullLoadEnable(false);
		resultList.setPullRefreshEnable(false);
		resultList.setPageListViewListener(this);
		resultAdapter.productListener = this;
		resultList.setAdapter(resultAdapter);
		
		getIntentInfo();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// isClassify is cleared only once the popup has actually been shown.
		if (isClassify) {
			if (categoryPop != null) {		
				categoryPop.showAsDropDown(titleLayout);
				isClassify = false;
			}else {
				showTipMsg("暂无分类");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.title_classify_tv:
			// The title tap toggles the popup: it closes an open popup and opens a closed one.
			if (categoryPop != null) {		
				if (categoryPop.isShowing()) {
					categoryPop.dismiss();
				}else {
					categoryPop.showAsDropDown(titleLayout);		
				}
			}else {
				showTipMsg("暂无分类");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 刷新数据
	 **/
	@Override
	public void onRefresh() {
		isRefresh = true;
		pageNo = 1;
		loadData();
	}

	/**
	 * 加载更多
	 **/
	@Override
	public void onLoadMore() {
		isRefresh = false;
		pageNo++;
		// the next page of what filled the list: the category browse without a keyword, else the search
		if (TextUtils.isEmpty(search.getText().toString())) {
			getSellerProduct();
		}else {
			loadData();
		}
	}

	private void loadData() {
		// The untrimmed text is sent; the editor action only checks that the trimmed text is not
		// empty. This path never changes the pull-to-load setting.
		String keyWord = search.getText().toString();
		StoreHttpTool.getSingleton().getSearchSellerProduct(context, sellerId, keyWord, productType, pageNo, 10, true, new HttpTool.OnResponseListener() {
			
			@Override
			public void onSuccess(BaseData data) {
				resultList.stopLoadMore();
				resultList.stopRefresh();
				// A refresh replaces the adapter's list and a load-more appends to it. Appending
				// needs a list already stored by an earlier successful load, because the adapter
				// starts with null. An empty later page leaves the list as it is.
				if (data != null && ((SearchSellerQuoteInfo) data).products != null && !((SearchSellerQuoteInfo) data).products.isEmpty()) {	
					if (isRefresh) {
						resultAdapter.list = ((SearchSellerQuoteInfo) data).products;
					}else {
						resultAdapter.list.addAll(((SearchSellerQuoteInfo) data).products);
					}
				}else if (isRefresh) {
					// The tip and the clearing happen only for a page-1 request that returns
					// nothing.
					showTipMsg("没有搜索到此商品");
					if(resultAdapter.list != null){
						resultAdapter.list.clear();
					}
				}
				resultAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError() {
				resultList.stopLoadMore();
				resultList.stopRefresh();
			}
		});
	}
	
	@Override
	protected void initTitleBar() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		search = findViewById(R.id.search_et);
		// 搜索键
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				// Both the IME search action and a hardware Enter key start a search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String keyWords = search.getText().toString().trim();
					if (!TextUtils.isEmpty(keyWords)) {
						if (imm != null) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						// a new search starts at page 1
						onRefresh();
						consumed = true;
					} else {
						// Input made only of whitespace is wiped and the event is not consumed, so
						// no request is sent.
						search.setText("");
					}
				}
				return consumed;
			}
		});
	}

	@Override
	public void onProductClick(final ProductInfo productInfo) {
		// The detail is fetched before navigating, so the next screen receives the sale price id,
		// the tapped ProductInfo and the loaded ProductDetailInfo. A failed request shows nothing.
		StoreHttpTool.getSingleton().getSellerProductDetail(context, productInfo.salePriceId, true, new HttpTool.OnResponseListener() {
			
			@Override
			public void onSuccess(BaseData data) {
				if (data != null) {
					Intent quotationIntent = new Intent(context, SellerQuotationDetailActivity.class);
					quotationIntent.putExtra("salePriceId", productInfo.salePriceId);
					quotationIntent.putExtra("ProductInfo", productInfo);
					quotationIntent.putExtra("ProductDetailInfo", (ProductDetailInfo)data);
					context.startActivity(quotationIntent);
				}else {
					showTipMsg("暂无当前商品信息~");
				}
			}
			
			@Override
			public void onError() {
				
			}
			
		});
	}
	
	/** 
	 * 分类悬浮窗
	 */
	private void initRankingPopMenu(final List<ProductTypeBean> productTypes) {
		// Slot 0 is the "全部" entry, so titles is one longer than productTypes and title i comes
		// from type i-1. With three types, titles has four entries.
		final String[] titles = new String[productTypes.size()+1];
		titles[0] = "全部";
		for (int i = 1; i < productTypes.size() + 1; i++) {
			titles[i] = productTypes.get(i-1).typeName;
		}
		
		View view = LayoutInflater.from(context).inflate(R.layout.view_ranking_type, null);
		ListView rankingList = view.findViewById(R.id.ranking_type_list_id);
		
		RankingTypeAdapter rangkingTypeAdapter = new RankingTypeAdapter(this, titles);
		rangkingTypeAdapter.isRangking = false;
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rankingList.getLayoutParams();
		linearParams.gravity = Gravity.TOP;
		rankingList.setTag(1);
		rankingList.setLayoutParams(linearParams);
		rankingList.setAdapter(rangkingTypeAdapter);
		rankingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				if (position == 0) {
					productType = "all";
				}else {
					// The same offset maps back: with three types, tapping position 2 selects
					// productTypes.get(1).typeId.
					productType = productTypes.get(position - 1).typeId;
				}
				// With no keyword, the chosen category is browsed through getSellerProduct. With a
				// keyword, the search is rerun under the new productType. Either starts at page 1.
				isRefresh = true;
				pageNo = 1;
				if (TextUtils.isEmpty(search.getText().toString())) {
					getSellerProduct();
				}else {
					loadData();
				}
	
				// Dismissal is skipped when isValidContext rejects the context.
				if (isValidContext(context)) { 
					if (categoryPop.isShowing()) {
						categoryPop.dismiss();
					}
				}
			}
		});
		// Created last, so categoryPop becomes non-null only after the list view is fully set up.
		// The item listener reads this field only when an item is tapped, which is after the
		// assignment.
		categoryPop = new BottomPopupWindow(context, view);
	}

	private void getSellerProduct() {
		// Browses the seller's products in productType without a keyword, ten per page. A refresh
		// stores the response's list in the adapter, and later pages are appended to that same
		// list.
		StoreHttpTool.getSingleton().getSellerProducts(context, sellerId, 0, 0, 1, productType, pageNo, 10, true, new HttpTool.OnResponseListener() {
			
			@Override
			public void onSuccess(BaseData data) {
				resultList.stopLoadMore();
				resultList.stopRefresh();
				if (data != null && ((GetSearchProductResult.ProductData) data).products != null && !((GetSearchProductResult.ProductData) data).products.isEmpty()) {
					if (isRefresh) {
						resultAdapter.list = ((GetSearchProductResult.ProductData) data).products;
					}else {
						resultAdapter.list.addAll(((GetSearchProductResult.ProductData) data).products);
					}
					// A full page of 10 may have more after it, so pull-to-load is enabled; a page
					// of 7 disables it. An empty page leaves the setting as it was.
					if (((GetSearchProductResult.ProductData) data).products.size() >= 10) {
						resultList.setPullLoadEnable(true);
					}else {
						resultList.setPullLoadEnable(false);
					}
				}else if (isRefresh && resultAdapter.list != null) {
					// a category without products shows none of the previous one's
					resultAdapter.list.clear();
				}
				resultAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError() {
				resultList.stopLoadMore();
				resultList.stopRefresh();
			}
		});
	}
	
}
