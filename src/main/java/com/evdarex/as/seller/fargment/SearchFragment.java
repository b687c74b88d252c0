/*
 * Runs one tab of a paged search screen. The status argument picks products, sellers or
 * promotions, and that choice fixes the sort header, the adapter and the request that loadData
 * sends. Each load goes through loadData with the shared keyWord, sortMethod, sortType and
 * currentPage; isRefresh tells the response handlers whether to replace the adapter list (page 1)
 * or append to it (load more). Searches arrive through onSearchClick, sort taps through onClick
 * and changeTabTv, and paging through the list's refresh and load-more callbacks. Item taps fetch
 * details first and open a detail screen only when the reply has content, while collect toggles
 * update the count in place and send a broadcast.
 */
package com.evdarex.as.seller.fargment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.GoodsDetailsActivity;
import com.evdarex.as.seller.activity.PromotionDetailsActivity;
import com.evdarex.as.seller.activity.SellerDatailsActivity;
import com.evdarex.as.seller.adaper.SearchPrductAdapter;
import com.evdarex.as.seller.adaper.SearchPromotionAdapter;
import com.evdarex.as.seller.adaper.SearchSellerAdapter;
import com.evdarex.as.seller.bo.ActivityInfo;
import com.evdarex.as.seller.bo.GetSearchActivityResult.ActivityData;
import com.evdarex.as.seller.bo.GetSearchProductResult.ProductData;
import com.evdarex.as.seller.bo.GetSearchSellerResult.SellerData;
import com.evdarex.as.seller.bo.OnCollectionListener;
import com.evdarex.as.seller.bo.OnProductListener;
import com.evdarex.as.seller.bo.OnPromotionListener;
import com.evdarex.as.seller.bo.OnSellerListener;
import com.evdarex.as.seller.bo.OnTabsNumberListener;
import com.evdarex.as.seller.bo.ProductDetailInfo;
import com.evdarex.as.seller.bo.PromotionListBean.ProductsList;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.interfaces.ProductHttpTool;
import com.evdarex.as.seller.interfaces.PromotionHttpTool;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool.OnResponseListener;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.utils.Constant;
import com.evdarex.as.seller.widget.PageListView;
import com.evdarex.as.seller.widget.PageListView.PageListViewListener;

/**
 * Shows one kind of search result, chosen by the "status" argument: FRAGMENT_PRODUCT for products,
 * FRAGMENT_BISSINER for sellers, FRAGMENT_PROMOTION for promotions. Every request asks for pages of 10.
 */
public class SearchFragment extends BaseFragment implements PageListViewListener ,OnCollectionListener,OnProductListener, OnPromotionListener, OnSellerListener {

	private static final String TAG = SearchFragment.class.getSimpleName();
	private Activity context = null;
	private int status = 0;
	private PageListView pageListView;
	private int currentPage = 1;
	private boolean isRefresh = true;
	private SearchPrductAdapter productAdapter;
	private SearchSellerAdapter sellerAdapter;
	private SearchPromotionAdapter promotionAdapter;
	private TextView title1Tv;
	private TextView title2Tv;
	private TextView title3Tv;
	private ImageView title1IconIv;
	private ImageView title2IconIv;
	private ImageView title3IconIv;
	/**
	 * Sort direction sent with product and seller requests: 1 while the selected header icon is
	 * tagged "up", 0 when it is tagged "down". The seller tab's first header always sends 1.
	 */
	private int sortMethod = 1;
	/**
	 * Index of the chosen sort header, 0 to 2. onClick and onSearchClick set it, and every product
	 * and seller request sends it.
	 */
	private int sortType;
	private int httpStatus;
	private String keyWord;
	/**
	 * True only on the product tab after onSearchClick got a non-empty detail id. While it is
	 * true, loadData uses the detail request and no tab count is reported.
	 */
	private boolean isProductDeatail = false;
	private String detailId;
	/**
	 * onSearchClick resets this to 0. When it is 1, counts are reported under the fixed codes
	 * FRAGMENT_BISSINER or FRAGMENT_PROMOTION instead of status.
	 */
	private int  loadnNumber=0;
	/**
	 * Receives the result count after successful loads. It may be null, which is checked before
	 * each call.
	 */
	public OnTabsNumberListener tabListener;

	public static SearchFragment newInstance(int status, boolean searchMark) {
		SearchFragment newFragment = new SearchFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		newFragment.setArguments(bundle);
		// also set at once: onSearchClick may come before onCreateView reads it back
		newFragment.status = status;
		return newFragment;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		status = getArguments().getInt("status");
		httpStatus=status;
		View view = inflater.inflate(R.layout.fragment_search_page, container,
				false);
		// initView runs while isPrepared still holds its earlier value, so the adapters are built
		// only before the first view. A view built again after isPrepared became true reuses those
		// adapters and their lists.
		initView(view);
		isPrepared=true;
		// a view made again starts again from page 1, which replaces the list
		isRefresh=true;
		currentPage=1;
		loadData();
		return view;
	}
	private void initView(View view){
		pageListView=view.findViewById(R.id.search_details_id);
		View sort_layout=view.findViewById(R.id.sort_layout);
		View top_divider_view = view.findViewById(R.id.top_divider_view);
		View bottom_divider_view = view.findViewById(R.id.bottom_divider);
		title1Tv=view.findViewById(R.id.title1_tv);
		title2Tv=view.findViewById(R.id.title2_tv);
		title3Tv=view.findViewById(R.id.title3_tv);
		title1IconIv=view.findViewById(R.id.title1_icon_iv);
		title2IconIv=view.findViewById(R.id.title2_icon_iv);
		title3IconIv=view.findViewById(R.id.title3_icon_iv);
		view.findViewById(R.id.title1_layout).setOnClickListener(this);
		view.findViewById(R.id.title2_layout).setOnClickListener(this);
		view.findViewById(R.id.title3_layout).setOnClickListener(this);
		
		// Pull to refresh is on at once; load more stays off until a response brings a full page
		// of 10.
		pageListView.setPullRefreshEnable(true);
		pageListView.setPullLoadEnable(false);
		pageListView.setPageListViewListener(this);
		if(status==Constant.FRAGMENT_PRODUCT){
			title1Tv.setText("价格");
			title2Tv.setText("销量");
			title3Tv.setText("点击量");
			sort_layout.setVisibility(View.VISIBLE);
			top_divider_view.setVisibility(View.VISIBLE);
			bottom_divider_view.setVisibility(View.VISIBLE);
			
			if(!isPrepared){
				productAdapter=new SearchPrductAdapter(context, null);
			}
			productAdapter.listener=this;
			productAdapter.productListener=this;
			pageListView.setAdapter(productAdapter);
		}else if(status==Constant.FRAGMENT_BISSINER){
			title1Tv.setText("综合排序");
			title2Tv.setText("成交率");
			title3Tv.setText("好评率");
			// The seller first header has no direction icon. changeTabTv passes null for it, which
			// fixes sortMethod at 1.
			title1IconIv.setVisibility(View.INVISIBLE);
			sort_layout.setVisibility(View.VISIBLE);
			top_divider_view.setVisibility(View.VISIBLE);
			bottom_divider_view.setVisibility(View.VISIBLE);
			if(!isPrepared){
				sellerAdapter=new SearchSellerAdapter(context, null);
				// The seller listener is set only together with a new adapter, because a reused
				// adapter object keeps it.
				sellerAdapter.sellerListener=this;
			}
			pageListView.setAdapter(sellerAdapter);
     
		}else if(status==Constant.FRAGMENT_PROMOTION){
			// Promotions have no sort header, and their request sends no sort values.
			sort_layout.setVisibility(View.GONE);
			top_divider_view.setVisibility(View.GONE);
			bottom_divider_view.setVisibility(View.GONE);
			
			if(!isPrepared){
				promotionAdapter = new SearchPromotionAdapter(context, null);
			}
			
			promotionAdapter.promotionListener=this;
			pageListView.setAdapter(promotionAdapter);
		}
	}
	/**
	 * Callers set isRefresh and currentPage before this call. The handlers read isRefresh when the
	 * reply arrives.
	 */
	private void loadData(){
		switch (status) {
		case Constant.FRAGMENT_PRODUCT:
			if(isProductDeatail){
				getSearchProductDetail();
			}else{
				getSearchProductResult();
			}
			break;
		case Constant.FRAGMENT_BISSINER:
			getSearchSellerResult();
			break;
		case Constant.FRAGMENT_PROMOTION:
			getSearchActivityResult();
			break;
		default:
			break;
		}
	}
	@Override
	public void lazyLoad() {
		// isPrepared, isVisible and isLoaded are inherited. Product and seller successes set
		// isLoaded, so such a tab fetches only once after it first becomes visible, until
		// onSearchClick clears the flag.
		if(isPrepared&&isVisible&&!isLoaded){
			// from page 1, which replaces the list
			isRefresh=true;
			currentPage=1;
			httpStatus=status;
			loadData();
		}
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Taps within 500 ms of the last accepted one are ignored, so a quick double tap cannot
		// flip the sort direction twice and send two requests.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (view.getId()) {
		case R.id.title1_layout:
			sortType=0;	
			changeTabTv();
			break;
		case R.id.title2_layout:
			sortType=1;
			changeTabTv();
			break;
		case R.id.title3_layout:
			sortType=2;
			changeTabTv();
			break;
		default:
			break;
		}
	}
	private void changeTabTv(){
		// Highlights the chosen header and greys the other two, then reloads page 1 with the
		// sortMethod that tabSelect worked out.
		switch (sortType) {
		case 0:
			if(status==Constant.FRAGMENT_PRODUCT){
				tabSelect(title1Tv,title1IconIv);
			}else{
				tabSelect(title1Tv,null);
			}
			tabNoSelect(title2Tv,title2IconIv);
			tabNoSelect(title3Tv,title3IconIv);
			break;
		case 1:
			tabSelect(title2Tv,title2IconIv);
			tabNoSelect(title1Tv,title1IconIv);
			tabNoSelect(title3Tv,title3IconIv);
			break;
		case 2:
			tabSelect(title3Tv,title3IconIv);
			tabNoSelect(title2Tv,title2IconIv);
			tabNoSelect(title1Tv,title1IconIv);
			break;
		default:
			break;
		}
		// a new sort or search starts again from the first page and replaces the list
		isRefresh=true;
		currentPage=1;
		httpStatus=status;
		loadData();
	}
	private void tabNoSelect(TextView titleTv,ImageView titleIconIv){
		// The "unselect" tag makes the next tap on this header count as a first selection in
		// tabSelect, which keeps the icon's direction.
		titleTv.setTextColor(getResources().getColor(R.color.assist_black_font_color));
		titleTv.setTag("unselect");
		titleIconIv.setVisibility(View.GONE);
	}
	/**
	 * Both tags must already hold Strings: the text tag is compared with equals and the icon tag
	 * is cast. Example: the price header is selected and its icon is tagged "up". Tapping it again
	 * sets "down" and sortMethod 0, and a third tap sets "up" and 1. When coming from another
	 * header, the icon is only read: "up" gives 1, anything else gives 0.
	 */
	private void tabSelect(TextView titleTv,ImageView titleIconIv){
		titleTv.setTextColor(getResources().getColor(R.color.red));
		if(titleIconIv!=null){
			titleIconIv.setVisibility(View.VISIBLE);
			String iconTag  = (String) titleIconIv.getTag();
			// A header already marked "select" is being tapped again, so its direction flips.
			if(titleTv.getTag().equals("select")){
				if (iconTag.equals("up")) {
				sortMethod = 0;
				titleIconIv.setTag("down");
				titleIconIv.setImageResource(R.drawable.icon_price_down);
				} else {
					sortMethod = 1;
					titleIconIv.setTag("up");
					titleIconIv.setImageResource(R.drawable.icon_price_up);
				}
			}else{
				titleTv.setTag("select");
				sortMethod = iconTag.equals("up") ? 1 : 0;
			}	
		} else {
			sortMethod = 1;
		}
	}
	@Override
	public void onRefresh() {
		isRefresh=true;
		currentPage=1;
		httpStatus=status;
		loadData();
	}
	@Override
	public void onLoadMore() {
		isRefresh=false;
	    // The page is raised before the request. Each onError lowers it again, so a failed load
	    // more leaves currentPage at the last page shown.
	    currentPage++;
		httpStatus=status;
		loadData();
	}
	/**
	 * The detail id is honoured only on the product tab. Before the view exists the keyword and
	 * detail id are only stored, and the view's first load fetches them. Afterwards, selecting
	 * tab 0 reloads at once; on the product tab this flips the price direction if tab 0 was
	 * already active.
	 */
	public void onSearchClick(String key,String deatailId) {
		this.keyWord=key;
		// A detail id on any other tab is ignored. detailId may still hold an older value, but
		// with isProductDeatail false it is not sent.
		if(!TextUtils.isEmpty(deatailId) && status==Constant.FRAGMENT_PRODUCT){
			detailId=deatailId;
			isProductDeatail = true;
		}else{
			isProductDeatail = false;
		}
		loadnNumber=0;
		// Clearing isLoaded lets lazyLoad fetch again later. sortType 0 returns the header to its
		// first sort, and changeTabTv reloads right away.
		if(isPrepared){
			isLoaded = false;	
			sortType=0;
			changeTabTv();
		}
			
	}
	
	private void getSearchActivityResult() {
		// Sends the keyword, the page and a page size of 10, with no sort values.
		PromotionHttpTool.getSingleton().getSearchActivityResult(context,
				keyWord, currentPage, 10, true,
				new OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						// Both indicators stop first, whatever the reply is.
						pageListView.stopLoadMore();
						pageListView.stopRefresh();
						// A null or empty result disables load more and reports no count; on a
						// new search or refresh it also clears the list, on load more it keeps it.
						if (data != null&& (((ActivityData)data).activitys != null
								&& !((ActivityData)data).activitys.isEmpty())) {
							if (isRefresh) {
								promotionAdapter.list = ((ActivityData)data).activitys;
							} else {
								promotionAdapter.list.addAll(((ActivityData)data).activitys);
							}
							// A full page of 10 suggests more may follow. For example, a reply of
							// 7 items turns load more off.
							if (((ActivityData)data).activitys.size() >= 10) {
								pageListView.setPullLoadEnable(true);
							} else {
								pageListView.setPullLoadEnable(false);
							}
							
							if (tabListener !=null) {
								// With loadnNumber at 1, the count is reported under the promotion
								// code whatever status is.
								tabListener.onNumberClick((loadnNumber==1?Constant.FRAGMENT_PROMOTION:status), ((ActivityData)data).resultNum);

							}
							
						} else {
							if (isRefresh && promotionAdapter.list != null) {
								promotionAdapter.list.clear();
							}
							pageListView.setPullLoadEnable(false);
						}
						promotionAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError() {
						pageListView.stopLoadMore();
						pageListView.stopRefresh();
						// a failed next page is asked again by the next load more
						if (currentPage > 1) {
							currentPage--;
						}
					}
				});
	}
	private void getSearchSellerResult() {
		StoreHttpTool.getSingleton().getSearchSellerResult(context,
				keyWord,sortMethod,sortType, currentPage, 10, true,
				new OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						pageListView.stopLoadMore();
						pageListView.stopRefresh();
						// isLoaded is set on any reply, even an empty one, so lazyLoad does not
						// repeat the request.
						isLoaded=true;
						// Here only a null reply counts as empty, and it clears the list on load
						// more too. A non-null reply must carry a sellers list.
						if (data != null) {
							if (isRefresh) {
								sellerAdapter.list = ((SellerData)data).sellers;
							} else {
								sellerAdapter.list.addAll(((SellerData)data).sellers);
							}
							if (((SellerData)data).sellers.size() >= 10) {
								pageListView.setPullLoadEnable(true);
							} else {
								pageListView.setPullLoadEnable(false);
							}
							
							if (tabListener !=null) {
								tabListener.onNumberClick((loadnNumber==1?Constant.FRAGMENT_BISSINER:status), ((SellerData)data).resultNum);

							}
							
						} else {
							if (sellerAdapter.list != null) {
								sellerAdapter.list.clear();
							}
							pageListView.setPullLoadEnable(false);
						}
						sellerAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError() {
						pageListView.stopLoadMore();
						pageListView.stopRefresh();
						// a failed next page is asked again by the next load more
						if (currentPage > 1) {
							currentPage--;
						}
					}
				});
	}
	private void getSearchProductResult() {
		// Sends the keyword, sortMethod, sortType, the page and a page size of 10.
		ProductHttpTool.getSingleton().getSearchProductResult(context, 1,
				keyWord,sortMethod,sortType, currentPage, 10, true,
				new OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						pageListView.stopLoadMore();
						pageListView.stopRefresh();
						isLoaded=true;
						setProuductList((ProductData)data);
					}

					@Override
					public void onError() {
						pageListView.stopLoadMore();
						pageListView.stopRefresh();
						// a failed next page is asked again by the next load more
						if (currentPage > 1) {
							currentPage--;
						}
					}
				});
	}
	private void getSearchProductDetail() {
		// Works like the product search but adds detailId and sends the sort values as strings;
		// for example, sortMethod 1 is sent as "1".
		ProductHttpTool.getSingleton().getSearchProductDetail(context, 1,
				keyWord, sortMethod + "", sortType + "", detailId, currentPage, 10,
				true, new OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						pageListView.stopLoadMore();
						pageListView.stopRefresh();
						isLoaded=true;
						setProuductList((ProductData)data);
					}

					@Override
					public void onError() {
						pageListView.stopLoadMore();
						pageListView.stopRefresh();
						// a failed next page is asked again by the next load more
						if (currentPage > 1) {
							currentPage--;
						}
					}
				});
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
			}
		});
		
	}
	@Override
	public void onCollectionClick(int position) {
		// Any value other than 1 counts as not collected, and the tap adds the item.
		if (productAdapter.getItem(position).collectFT == 1) {// 已收藏
			delCollect(position);
		} else {
			addCollect(position);
		}
	}

	/**
	 * 取消收藏
	 */
	private void delCollect(final int position) {
		ProductHttpTool.getSingleton().deleteCollectionResult(context, null,productAdapter.getItem(position).productId,null,null, true,
				new OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						// On success the item is updated locally instead of reloaded. collectNum
						// is a numeric string, so "12" becomes "11", and parseInt throws if it
						// does not hold a number.
						productAdapter.getItem(position).collectFT = 0;
						int collectNum = Integer.parseInt(
								productAdapter.list.get(position).collectNum);
						productAdapter.list.get(position).collectNum = (collectNum - 1) + "";
						showTipMsg("已取消收藏");
						productAdapter.notifyDataSetChanged();
						sendRefreshCollection();
					}
					@Override
					public void onError() {
					}
				});
	}
	/**
	 * 收藏
	 */
	private void addCollect(final int position) {
		ProductHttpTool.getSingleton().collection(context, 0,productAdapter.getItem(position).productId,
				null, true, new OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						// The reverse of delCollect: "12" becomes "13".
						productAdapter.getItem(position).collectFT = 1;
						int collectNum = Integer.parseInt(
								productAdapter.list.get(position).collectNum);
						productAdapter.list.get(position).collectNum = (collectNum + 1) + "";
						showTipMsg("商品已收藏");
						productAdapter.notifyDataSetChanged();
						sendRefreshCollection();
					}
					@Override
					public void onError() {
					}
				});
	}
	/**
	 * An empty product result disables load more and, on a new search or refresh, clears the list.
	 */
	private void setProuductList(ProductData result){
		if(result!=null&&result.products!=null&&!result.products.isEmpty()){
			if(isRefresh){
				productAdapter.list=result.products;
			}else{
				productAdapter.list.addAll(result.products);
			}
			if (result.products.size() >= 10) {
				pageListView.setPullLoadEnable(true);
			} else {
				pageListView.setPullLoadEnable(false);
			}
			
		}else{
			if(isRefresh&&productAdapter.list!=null){
				productAdapter.list.clear();
			}
			pageListView.setPullLoadEnable(false);
		}
		// The count is sent even for an empty result, but never in detail mode and never for a
		// null result. A detail search therefore leaves the tab number as it was.
		if (tabListener !=null && !isProductDeatail && result != null) {
			tabListener.onNumberClick(status, result.resultNum);
		}
		productAdapter.notifyDataSetChanged();
	}
	private void sendRefreshCollection() {
		Intent intent = new Intent();
		// Broadcasts the collection-refresh action to any registered receiver. Both add and delete
		// send collectionType 1.
		intent.setAction(CommonUtils.COLLECTION_REFRESH);
		intent.putExtra("collectionType", 1);
		context.sendBroadcast(intent);
	}
	/**
	 * 商品套餐点击监听
	 */
	@Override
	public void onProductListener(final String productId) {
		// Fetches the full detail before opening GoodsDetailsActivity, so a failed request opens
		// nothing.
		ProductHttpTool.getSingleton().getProductDetail(context, 1, productId,
				true, new OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						if (data != null) {
							Intent intent = new Intent(context,
									GoodsDetailsActivity.class);
							intent.putExtra("productId", productId);
							intent.putExtra("ProductDetailInfo", ((ProductDetailInfo) data));
							context.startActivity(intent);
						} else {
							showTipMsg("暂无当前商品信息~");
						}
					}
					@Override
					public void onError() {
					}
				});
	}

	/**
	 * 活动点击
	 */
	@Override
	public void onPromotonClick(final ActivityInfo info) {
		PromotionHttpTool.getSingleton().getPromotionList(context, 1,
				info.activityId, true, new OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						// The detail screen opens only when the promotion has at least one
						// product; otherwise a tip is shown.
						if (data != null && (((ProductsList)data).products!=null && !((ProductsList)data).products.isEmpty())) {
							Intent intent = new Intent(context,
									PromotionDetailsActivity.class);
							intent.putExtra("ActivityInfo", info);
							intent.putExtra("PromotionListBean", (ProductsList) data);
							context.startActivity(intent);
						} else {
							showTipMsg("当前没有活动详情~");
						}
					}
					@Override
					public void onError() {
					}
				});
	}
	@Override
	public void onSellerClick(final String sellerId) {
		StoreHttpTool.getSingleton().getSellerData(context, sellerId, true,
				new OnResponseListener() {

					@Override
					public void onSuccess(BaseData data) {
						if (data != null) {
							Intent intent = new Intent(context,
									SellerDatailsActivity.class);
							intent.putExtra("sellerId", sellerId);
							intent.putExtra("SellerInfo", ((SellerInfo) data));
							// This screen is started through the fragment itself, while the
							// product and promotion screens are started through context.
							startActivity(intent);
						} else {
							showTipMsg("暂无当前买手信息~");

						}
					}
					@Override
					public void onError() {
					}
				});
	}
}
