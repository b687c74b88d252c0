/*
 * Shows one ranking list for a product type, loading it from ProductHttpTool in pages of ten and
 * letting each row be collected, uncollected or opened. Loads start from lazyLoad, the
 * pull-to-refresh and load-more listener, or two broadcasts, and all of them end in
 * loadRankingList, which reads the shared currentPage and rankingType fields and fills the
 * adapter's list. A collection toggle keeps the clicked row in collectionPosition for its
 * callbacks and then broadcasts COLLECTION_REFRESH. This fragment's own receiver also hears that
 * broadcast, so the list reloads from page one. Receivers are registered in onCreate and removed
 * in onDestroy.
 */
package com.evdarex.as.seller.fargment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.GoodsDetailsActivity;
import com.evdarex.as.seller.adaper.RankingFragmenItemAdapter;
import com.evdarex.as.seller.bo.GetRankingResult;
import com.evdarex.as.seller.bo.OnCollectionListener;
import com.evdarex.as.seller.bo.OnProductListener;
import com.evdarex.as.seller.bo.ProductDetailInfo;
import com.evdarex.as.seller.bo.ProductTypeInfo;
import com.evdarex.as.seller.interfaces.ProductHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.widget.PageListView;

import java.util.ArrayList;

/**
 * 排行榜
 * 
 */
public class RankingItemFragment extends BaseFragment implements
		OnCollectionListener, OnProductListener {

	/**
	 * Host activity, captured in onCreate before the receivers are registered; requests,
	 * receivers, broadcasts and activity starts all go through it.
	 */
	private Activity context = null;

	private RankingFragmenItemAdapter rankingItemAdapter;
	private PageListView rankingItemListView;

	/**
	 * The 1-based page sent with each request: reset to 1 for reloads, advanced by load more, and
	 * stepped back when a later page fails.
	 */
	private int currentPage = 1;
	private final int PAGE_SIZE = 10;
	private BroadcastReceiver itemRefreshReceiver;
	private BroadcastReceiver collectionRefreshReceiver;
	/**
	 * Ranking kind sent with each request; it comes from the arguments on the first view creation
	 * and is later replaced by the ranking_type_change extra, which reads as -1 if the extra is
	 * absent.
	 */
	private int rankingType = 0;
	/**
	 * Row of the last collection click; the add and delete callbacks read it when the response
	 * arrives, so it must still name the same row then.
	 */
	private int collectionPosition;
	private ProductTypeInfo productInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		registerBroadReceiver();
	}

	/**
	 * onCreateView reads productInfo and rankingType back from this bundle.
	 */
	public static Fragment newInstance(int index,
			ProductTypeInfo productInfo, int rankingType) {
		Fragment fragment = new RankingItemFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("itemIndex", index);
		bundle.putSerializable("productInfo", productInfo);
		bundle.putInt("rankingType", rankingType);
		fragment.setArguments(bundle);

		return fragment;
	}

	private void registerBroadReceiver() {

		itemRefreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				rankingType = intent.getIntExtra("rankingType", -1);

				// Clearing isLoaded is what lets lazyLoad pass its guard; it still does nothing
				// while the page is hidden or has no view.
				isLoaded = false;
				currentPage = 1;
				lazyLoad();
			}
		};
		context.registerReceiver(itemRefreshReceiver, new IntentFilter(
				"ranking_type_change"));

		collectionRefreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				isLoaded = false;
				currentPage = 1;
				lazyLoad();
			}
		};
		context.registerReceiver(collectionRefreshReceiver, new IntentFilter(
				CommonUtils.COLLECTION_REFRESH));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// productInfo is read on every view creation, but the adapter and rankingType only on the
		// first (isPrepared still false), so a recreated view keeps the loaded rows and any
		// ranking type set by broadcast.
		productInfo = (ProductTypeInfo) getArguments().getSerializable(
				"productInfo");
		if (!isPrepared) {
			rankingType = getArguments().getInt("rankingType");
			// The adapter starts with no list; loadRankingList creates one on the first page-one
			// success.
			rankingItemAdapter = new RankingFragmenItemAdapter(context, null);
		}
		final View rootView = inflater.inflate(R.layout.fragment_ranking_item,
				container, false);
		isPrepared = true;

		rankingItemListView = rootView
				.findViewById(R.id.ranking_item_id);

		rankingItemAdapter.listener = this;
		rankingItemAdapter.productListener = this;
		rankingItemListView.setPullRefreshEnable(true);
		// Load more stays off until a full page arrives.
		rankingItemListView.setPullLoadEnable(false);
		rankingItemListView.setPageListViewListener(pageListViewListener);
		rankingItemListView.setAdapter(rankingItemAdapter);

		// The first load comes from BaseFragment once the view exists, if the page is shown.
		return rootView;
	}

	protected void lazyLoad() {
		// Skips until the view exists and the page is visible, and skips again once a success has
		// set isLoaded, so repeated visibility changes do not request again.
		if (!isPrepared || !isVisible || isLoaded) {
			return;
		}

		currentPage = 1;
		loadRankingList();
	}

	private PageListView.PageListViewListener pageListViewListener = new PageListView.PageListViewListener() {
		@Override
		public void onRefresh() {
			// Posted to the handler's looper so the reload runs after the list's callback returns,
			// not inside it.
			handler.post(new Runnable() {
				public void run() {
					currentPage = 1;
					loadRankingList();
				}
			});
		}

		@Override
		public void onLoadMore() {
			handler.post(new Runnable() {
				public void run() {
					currentPage++;
					loadRankingList();
				}
			});
		}
	};

	private void loadRankingList() {
		ProductHttpTool.getSingleton().getRankingList(context, rankingType,
				productInfo.typeId, 1, currentPage, PAGE_SIZE, true,
				new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData baseData) {
						rankingItemListView.stopLoadMore();
						rankingItemListView.stopRefresh();
						// Set before the data checks, so even a null or empty result stops
						// lazyLoad from requesting again until a broadcast clears the flag.
						isLoaded = true;

						if (baseData != null) {
							GetRankingResult.RanKingData rankingData = (GetRankingResult.RanKingData) baseData;
							// An empty page only turns off load more; the rows already shown stay,
							// even on a page-one refresh.
							if (rankingData.products == null
									|| rankingData.products.isEmpty()) {
								rankingItemListView.setPullLoadEnable(false);
							} else {
								// Page one replaces the rows, and later pages append to them.
								if (currentPage == 1) {
									if (rankingItemAdapter.list != null) {
										rankingItemAdapter.list.clear();
									} else {
										rankingItemAdapter.list = new ArrayList<>();
									}
								}

								// With PAGE_SIZE 10, a page of 10 rows turns load more on, and a
								// page of 7 turns it off because a short page is taken as the
								// last.
								rankingItemAdapter.list
										.addAll(((GetRankingResult.RanKingData) baseData).products);

								// 不满一页数据，不显示“查看更多”文字
								if (rankingData.products.size() >= PAGE_SIZE) {
									// 可以上拉加载
									rankingItemListView.setPullLoadEnable(true);
								} else {
									rankingItemListView.setPullLoadEnable(false);
								}
							}

							rankingItemAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError() {
						rankingItemListView.stopLoadMore();
						rankingItemListView.stopRefresh();
						// a failed next page is asked again by the next load more
						if (currentPage > 1) {
							currentPage--;
						}
					}
				});

	}

	@Override
	public void onCollectionClick(int position) {
		collectionPosition = position;
		// collectFT 0 means not yet collected, so the click adds; any other value deletes.
		if (rankingItemAdapter.list.get(collectionPosition).collectFT == 0) {
			addCollect();
		} else {
			delCollect();
		}
	}

	private void delCollect() {
		ProductHttpTool.getSingleton().deleteCollectionResult(context, null,
				rankingItemAdapter.list.get(collectionPosition).productId,
				null, null, true, new HttpTool.OnResponseListener() {

					@Override
					public void onSuccess(BaseData baseData) {
						// The row is updated locally after success: the flag goes back to 0 and
						// the string collectNum is parsed and lowered, e.g. "12" becomes "11"; a
						// non-numeric count throws NumberFormatException here.
						rankingItemAdapter.list.get(collectionPosition).collectFT = 0;
						int collectNum = Integer
								.parseInt(rankingItemAdapter.list
										.get(collectionPosition).collectNum);
						rankingItemAdapter.list.get(collectionPosition).collectNum = ""
								+ (collectNum - 1);
						rankingItemAdapter.notifyDataSetChanged();

						// This broadcast also reaches collectionRefreshReceiver above, which
						// reloads page one after the local update.
						sendRefreshCollection();
					}

					@Override
					public void onError() {
					}
				});
	}

	private void addCollect() {
		ProductHttpTool.getSingleton().collection(context, 0,
				rankingItemAdapter.list.get(collectionPosition).productId,
				null, true, new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData baseData) {
						// Mirrors delCollect: the flag becomes 1 and the count goes up by one,
						// e.g. "11" becomes "12".
						rankingItemAdapter.list.get(collectionPosition).collectFT = 1;
						int collectNum = Integer
								.parseInt(rankingItemAdapter.list
										.get(collectionPosition).collectNum);
						rankingItemAdapter.list.get(collectionPosition).collectNum = ""
								+ (collectNum + 1);
						rankingItemAdapter.notifyDataSetChanged();

						sendRefreshCollection();
					}

					@Override
					public void onError() {
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same activity the receivers were registered on in onCreate.
		if (itemRefreshReceiver != null) {
			context.unregisterReceiver(itemRefreshReceiver);
		}
		if (collectionRefreshReceiver != null) {
			context.unregisterReceiver(collectionRefreshReceiver);
		}
	}

	/**
	 * In this class the handler is used only for post(); its callback handles no messages.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			return false;
		}
	});

	private void sendRefreshCollection() {
		Intent refreshCollection = new Intent();
		refreshCollection.setAction(CommonUtils.COLLECTION_REFRESH);
		// The receivers in this class do not read collectionType.
		refreshCollection.putExtra("collectionType", 1);
		context.sendBroadcast(refreshCollection);
	}

	@Override
	public void onProductListener(final String productId) {
		// Fetches the product detail first and opens GoodsDetailsActivity only for a non-null
		// result, passing both the id and the detail; a null result shows a tip, and an error does
		// nothing.
		ProductHttpTool.getSingleton().getProductDetail(context,
				1, productId, true,
				new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData baseData) {
						if (baseData != null) {
							Intent goodsDetails = new Intent(context,
									GoodsDetailsActivity.class);
							goodsDetails.putExtra("productId", productId);
							goodsDetails
									.putExtra("ProductDetailInfo",
											(ProductDetailInfo) baseData);
							context.startActivity(goodsDetails);
						} else {
							showTipMsg("暂无当前商品信息~");
						}
					}

					@Override
					public void onError() {
					}
				});
	}
}
