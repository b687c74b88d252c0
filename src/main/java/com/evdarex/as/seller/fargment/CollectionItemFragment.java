/*
 * Shows one tab of the user's saved items (activities, products or sellers), chosen by the
 * "status" argument, and lets the user open or remove each entry. The type picks one of three
 * adapters, a paged server endpoint and the text of the removal confirmation. Pull-to-refresh,
 * load more and BaseFragment's lazy loading each set currentPage and then call loadCollections.
 * Its callbacks fill the adapter list, switch load more on or off and report a count through
 * tabListener. Removal goes from onDeleteClick to delCollect after confirmation, sharing the row
 * index through deletePosition, and a broadcast with a matching collectionType makes the tab
 * reload.
 */
package com.evdarex.as.seller.fargment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.GoodsDetailsActivity;
import com.evdarex.as.seller.activity.IndexActivity;
import com.evdarex.as.seller.activity.PromotionDetailsActivity;
import com.evdarex.as.seller.activity.SellerDatailsActivity;
import com.evdarex.as.seller.adaper.CollectionActivityAdapter;
import com.evdarex.as.seller.adaper.CollectionPrductInfoAdapter;
import com.evdarex.as.seller.adaper.CollectionSellerAdapter;
import com.evdarex.as.seller.bo.ActivityInfo;
import com.evdarex.as.seller.bo.GetCollectionActivitiesResult;
import com.evdarex.as.seller.bo.GetCollectionProductsResult;
import com.evdarex.as.seller.bo.GetCollectionsSellersResult;
import com.evdarex.as.seller.bo.OnCollectionDeleteListener;
import com.evdarex.as.seller.bo.OnProductListener;
import com.evdarex.as.seller.bo.OnPromotionListener;
import com.evdarex.as.seller.bo.OnSellerListener;
import com.evdarex.as.seller.bo.OnTabsNumberListener;
import com.evdarex.as.seller.bo.ProductDetailInfo;
import com.evdarex.as.seller.bo.PromotionListBean;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.interfaces.ProductHttpTool;
import com.evdarex.as.seller.interfaces.PromotionHttpTool;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.widget.PageListView;

import java.util.ArrayList;
import java.util.List;

public class CollectionItemFragment extends BaseFragment implements OnCollectionDeleteListener, OnProductListener, OnPromotionListener, OnSellerListener {

	private static final String TAG = CollectionItemFragment.class.getSimpleName();

	private IndexActivity context = null;
	private PageListView collectionListView;

	private CollectionActivityAdapter activityAdapter;// 活动适配器

	/**
	 * Handed to CollectionActivityAdapter when the adapters are first built; the loading and
	 * removal code itself works through activityAdapter.list.
	 */
	private List<GetCollectionActivitiesResult.CollectActivityListResult.GetCollectsActivitys> activityList = new ArrayList<GetCollectionActivitiesResult.CollectActivityListResult.GetCollectsActivitys>();// 活动集合

	private List<GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects> sellerList = new ArrayList<GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects>();// 卖手集合
	private int loadNumber = 0;// 加载到第几个了
	/**
	 * Set from outside; when non-null it receives the tab index (0, 1 or 2) and a count after each
	 * successful load and each removal, and when null the report is simply skipped.
	 */
	public OnTabsNumberListener tabListener;
	private CollectionSellerAdapter sellerAdapter;
	private CollectionPrductInfoAdapter productAdapter;
	/**
	 * Last product opened through onProductListener; delCollect puts it into the refresh broadcast
	 * after a product removal, and it stays null until a product has been opened.
	 */
	private String productId;

	/**
	 * Read from the "status" argument in onCreateView; a value other than 0, 1 or 2 gets no
	 * adapter and loadCollections does nothing for it.
	 */
	private int collectionType = 0;// 标志位，0
									// 代表活动，1代表商品，2代表买手
	private int deletePosition;

	/**
	 * One-based page index sent with every load: a refresh or lazy load sets it to 1, load more
	 * raises it by one, and a successful page 1 clears the adapter's list before appending.
	 */
	private int currentPage = 1;
	/**
	 * Items asked per request and also the load-more threshold: a page of 10 or more items turns
	 * load more on, and a shorter page, say 7, turns it off.
	 */
	private final int PAGE_SIZE = 10;
	private BroadcastReceiver refershReceiver;

	/**
	 * The status value becomes collectionType when the view is first created, so callers pass 0, 1
	 * or 2.
	 */
	public static CollectionItemFragment newInstance(int status) {
		CollectionItemFragment newFragment = new CollectionItemFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("status", status);

		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be an IndexActivity; any other host throws
		// ClassCastException here.
		context = (IndexActivity) getActivity();
		// Registering in onCreate pairs with the unregister in onDestroy, so the receiver lives as
		// long as the fragment rather than its view.
		registerBroadReceiver();
	}

	// 注册广播
	private void registerBroadReceiver() {

		refershReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An intent without the extra reads as -1 and is ignored, as is one meant for
				// another tab; clearing isLoaded lets lazyLoad pass its guard, though it still
				// returns early unless the tab is prepared and visible.
				if ((intent.getIntExtra("collectionType", -1) != -1) && (collectionType == intent.getIntExtra("collectionType", -1))) {
					isLoaded = false;
					lazyLoad();
				}
			}
		};
		context.registerReceiver(refershReceiver, new IntentFilter(CommonUtils.COLLECTION_REFRESH));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

		// Adapters are built only on the first view creation, so entries already loaded survive
		// when the view is recreated and are attached to the new list view.
		if (!isPrepared) {
			collectionType = getArguments().getInt("status");
			sellerAdapter = new CollectionSellerAdapter(context, sellerList);
			activityAdapter = new CollectionActivityAdapter(context, activityList);
			productAdapter = new CollectionPrductInfoAdapter(context);
		}
		View rootView = inflater.inflate(R.layout.fragment_ranking_item, container, false);

		// Must be set before BaseFragment's lazyLoad call once the view exists, or it returns
		// without loading.
		isPrepared = true;
		collectionListView = rootView.findViewById(R.id.ranking_item_id);

		collectionListView.setPullRefreshEnable(true);
		// Load more stays off until a full page has arrived.
		collectionListView.setPullLoadEnable(false);
		collectionListView.setPageListViewListener(pageListViewListener);

		// Each adapter sends its removal clicks and item clicks back to this fragment through its
		// two listener fields.
		if (collectionType == 0) {
			activityAdapter.listener = this;
			activityAdapter.promotionListener = this;
			collectionListView.setAdapter(activityAdapter);
		} else if (collectionType == 1) {

			productAdapter.productListener = this;
			productAdapter.listener = this;
			collectionListView.setAdapter(productAdapter);

		} else if (collectionType == 2) {

			sellerAdapter.listener = this;
			sellerAdapter.sellerListener = this;
			collectionListView.setAdapter(sellerAdapter);
						
		}

		return rootView;
	}

	private PageListView.PageListViewListener pageListViewListener = new PageListView.PageListViewListener() {

		@Override
		public void onRefresh() {
			// A refresh reloads from page 1, and the success callback then replaces the list
			// instead of appending to it.
			currentPage = 1;
			loadCollections();
		}

		@Override
		public void onLoadMore() {
			// The new page number is used at once; onError steps it back if this page fails.
			currentPage += 1;
			loadCollections();
		}
	};

	/**
	 * 懒加载方法
	 */
	@Override
	protected void lazyLoad() {
		// isLoaded is set by the first successful response, so the tab loads once until the
		// refresh broadcast clears the flag; pull-to-refresh does not pass through this guard.
		if (!isPrepared || !isVisible || isLoaded) {
			return;
		}
		currentPage = 1;
		loadCollections();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refershReceiver != null) {
			context.unregisterReceiver(refershReceiver);
		}
	}

	/**
	 * 加载收藏数据
	 */
	private void loadCollections() {
		// All three branches follow the same steps (stop both indicators, mark loaded, clear on
		// page 1, append, decide load more, report the count, redraw); only the endpoint, the
		// result type and the adapter differ.
		switch (collectionType) {
		// 活动页面
		case 0:
			PromotionHttpTool.getSingleton().getCollectionActivities(context, currentPage, PAGE_SIZE, true, new HttpTool.OnResponseListener() {
				@Override
				public void onSuccess(BaseData data) {
					collectionListView.stopLoadMore();
					collectionListView.stopRefresh();
					// Set only on success, so a failed first load lets a later lazyLoad try again.
					isLoaded = true;
					if (currentPage == 1) {
						activityAdapter.list.clear();
					}
					// A null response skips appending, the load-more decision, the count report
					// and the redraw.
					if (data != null) {
						GetCollectionActivitiesResult.CollectActivityListResult res = (GetCollectionActivitiesResult.CollectActivityListResult) data;
						if(res.collects!=null){
							activityAdapter.list.addAll(res.collects);
							// Example: 10 items on page 2 enable load more for page 3, while 4
							// items turn it off.
							if (res.collects.size() >= PAGE_SIZE) {
								collectionListView.setPullLoadEnable(true);
							} else {
								collectionListView.setPullLoadEnable(false);
							}
						}else{
							collectionListView.setPullLoadEnable(false);
						}

						
						// Reports the count the server sent back, not the size of the loaded list.
						if (tabListener != null) {
							tabListener.onNumberClick(0, res.collectNum);
						}
						activityAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onError() {
					collectionListView.stopLoadMore();
					collectionListView.stopRefresh();
					// a failed next page is asked again by the next load more
					if (currentPage > 1) {
						currentPage--;
					}
				}
			});
			break;
		// 商品页面
		case 1:
			ProductHttpTool.getSingleton().getCollectionProducts(context, 1, currentPage, PAGE_SIZE, true, new HttpTool.OnResponseListener() {
				@Override
				public void onSuccess(BaseData data) {
					collectionListView.stopLoadMore();
					collectionListView.stopRefresh();
					isLoaded = true;
					if (currentPage == 1) {
						productAdapter.list.clear();
					}
					if (data != null) {
						GetCollectionProductsResult.CollectProductListResult res = (GetCollectionProductsResult.CollectProductListResult) data;
						if(res.collects!=null){
							productAdapter.list.addAll(res.collects);
							if (res.collects.size() >= PAGE_SIZE) {
								collectionListView.setPullLoadEnable(true);
							} else {
								collectionListView.setPullLoadEnable(false);
							}
						}else{
							collectionListView.setPullLoadEnable(false);
						}
						
						
						if (tabListener != null)
							tabListener.onNumberClick(1, res.collectNum);
						productAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onError() {
					collectionListView.stopLoadMore();
					collectionListView.stopRefresh();
					// a failed next page is asked again by the next load more
					if (currentPage > 1) {
						currentPage--;
					}
				}
			});
			break;
		// 卖手页面
		case 2:

			StoreHttpTool.getSingleton().getCollectionSellers(context, currentPage, PAGE_SIZE, true, new HttpTool.OnResponseListener() {
				@Override
				public void onSuccess(BaseData data) {
					collectionListView.stopLoadMore();
					collectionListView.stopRefresh();
					isLoaded = true;
					if (currentPage == 1) {
						sellerAdapter.list.clear();
					}
					if (data != null) {
						GetCollectionsSellersResult.CollectSellerListResult res = (GetCollectionsSellersResult.CollectSellerListResult) data;
						if(res.collects!=null){
							loadNumber++;
							sellerAdapter.list.addAll(res.collects);
							if (res.collects.size() >= PAGE_SIZE) {
								collectionListView.setPullLoadEnable(true);
							} else {
								collectionListView.setPullLoadEnable(false);
							}
						}else{
							collectionListView.setPullLoadEnable(false);
						}

						
						if (tabListener != null) {
							tabListener.onNumberClick(2, res.collectNum);
						}
						sellerAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onError() {
					collectionListView.stopLoadMore();
					collectionListView.stopRefresh();
					// a failed next page is asked again by the next load more
					if (currentPage > 1) {
						currentPage--;
					}
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 设置是否展示删除按钮
	 */
	public void setDeleteIcon(boolean editor) {
		// Each branch also checks its adapter, which is null before the view is first created, so
		// the call then does nothing.
		if (collectionType == 0 && activityAdapter != null) {
			activityAdapter.deleteIconVisiable = editor;
			activityAdapter.notifyDataSetChanged();
		} else if (collectionType == 1 && productAdapter != null) {
			// deleteIconVisiable is set through the class name, so as a static field it switches
			// the delete icons of every product adapter at once; the other two adapters are set
			// per instance.
			CollectionPrductInfoAdapter.deleteIconVisiable = editor;
			productAdapter.notifyDataSetChanged();
		} else if (collectionType == 2 && sellerAdapter != null) {
			sellerAdapter.deleteIconVisiable = editor;
			sellerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 点击删除时，弹出确认框
	 */
	@Override
	public void onDeleteClick(View view, final int position) {
		// Kept in a field because the removal runs later from the confirmation; delCollect and its
		// success callback both read it.
		this.deletePosition = position;

		String titleStr = null;
		if (collectionType == 0)
			titleStr = "确定取消收藏该活动吗？";
		else if (collectionType == 1)
			titleStr = "确定取消收藏该商品吗？";
		else if (collectionType == 2)
			titleStr = "确定取消关注该买手吗？";

		// delCollect runs only from the click listener passed to CommonUtils.showPopMenu, whose
		// window is shown at the bottom of the window that holds the clicked row.
		CommonUtils.showPopMenu(context, titleStr, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delCollect();
			}
		}).showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 删除收藏信息
	 */
	private void delCollect() {
		// One endpoint removes all three types, keyed by the collectId of the row at
		// deletePosition.
		String collectId = null;
		switch (collectionType) {
		case 0:
			collectId = activityAdapter.list.get(deletePosition).collectId;
			break;
		case 1:
			collectId = productAdapter.list.get(deletePosition).collectId;
			break;
		case 2:
			collectId = sellerAdapter.list.get(deletePosition).collectId;
			break;
		default:
			break;
		}

		ProductHttpTool.getSingleton().deleteCollectionResult(context, collectId, null, null, null, true, new HttpTool.OnResponseListener() {

			@Override
			public void onSuccess(BaseData data) {

				switch (collectionType) {
				case 0:
					// The row is removed only after the server succeeds, and the count sent to the
					// tab is the local list size, not a new figure from the server.
					activityAdapter.list.remove(deletePosition);
					activityAdapter.notifyDataSetChanged();
					if (tabListener != null) {
						tabListener.onNumberClick(collectionType, activityAdapter.list.size() + "");
					}
					// Activity removals also send the "activity_collection_change_status" action
					// to any receiver registered for it.
					Intent homeRefresh = new Intent();
					homeRefresh.setAction("activity_collection_change_status");
					context.sendBroadcast(homeRefresh);
					break;
				case 1:
					System.out.println("收藏删除执行---->>");
					productAdapter.list.remove(deletePosition);
					productAdapter.notifyDataSetChanged();
					// 发送收藏刷新广播
					Intent refreshCollection = new Intent(CommonUtils.COLLECTION_REFRESH);
					refreshCollection.putExtra("productId", productId);
					refreshCollection.putExtra("collecFT", 0);
					context.sendBroadcast(refreshCollection);
					if (tabListener != null)
						tabListener.onNumberClick(collectionType, productAdapter.list.size() + "");
					break;
				case 2:
					sellerAdapter.list.remove(deletePosition);
					sellerAdapter.notifyDataSetChanged();
					if (tabListener != null)
						tabListener.onNumberClick(collectionType, sellerAdapter.list.size() + "");
					break;
				default:
					break;
				}

			}

			@Override
			public void onError() {

			}
		});

	}

	/**
	 * 商品点击
	 */
	@Override
	public void onProductListener(final String productId) {
		this.productId = productId;
		// Remembers the id for a later removal broadcast, then fetches the details first so the
		// detail screen opens with them; a null response shows a tip instead.
		ProductHttpTool.getSingleton().getProductDetail(context, 1, productId, true, new HttpTool.OnResponseListener() {

			@Override
			public void onSuccess(BaseData data) {
				if (data != null) {
					Intent goodsDetails = new Intent(context, GoodsDetailsActivity.class);
					goodsDetails.putExtra("productId", productId);
					goodsDetails.putExtra("ProductDetailInfo", (ProductDetailInfo) data);
					context.startActivity(goodsDetails);
				} else {
					showTipMsg("暂无当前商品信息");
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
	public void onPromotonClick(final ActivityInfo activityInfo) {
		// Asks for page 1 of the activity's products; the detail screen opens only when that list
		// holds at least one product.
		PromotionHttpTool.getSingleton().getPromotionList(context, 1, activityInfo.activityId, true, new HttpTool.OnResponseListener() {

			@Override
			public void onSuccess(BaseData data) {
				if (data != null) {
					PromotionListBean.ProductsList activityList = (PromotionListBean.ProductsList) data;
					if (activityList.products != null && !activityList.products.isEmpty()) {
						// Sets collectFT to 1 on the caller's ActivityInfo object before it is put
						// into the intent.
						activityInfo.collectFT = 1;
						Intent promotionDetails = new Intent(context, PromotionDetailsActivity.class);
						promotionDetails.putExtra("ActivityInfo", activityInfo);
						promotionDetails.putExtra("PromotionListBean", activityList);
						context.startActivity(promotionDetails);
					} else {
						showTipMsg("当前没有活动详情");
					}
				}

			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * 卖手点击
	 */
	@Override
	public void onSellerClick(final String sellerId) {
		// An empty or null id shows the same tip as a null response, without sending a request.
		if (!TextUtils.isEmpty(sellerId)) {
			StoreHttpTool.getSingleton().getSellerData(context, sellerId, true, new HttpTool.OnResponseListener() {

				@Override
				public void onSuccess(BaseData data) {
					if (data != null) {
						Intent sellerDatails = new Intent(context, SellerDatailsActivity.class);
						sellerDatails.putExtra("sellerId", sellerId);
						sellerDatails.putExtra("SellerInfo", (SellerInfo) data);
						// This handler starts the screen through the fragment, while the product
						// and activity handlers start theirs through the activity.
						startActivity(sellerDatails);
					} else {
						showTipMsg("暂无当前买手信息");
					}
				}

				@Override
				public void onError() {

				}
			});
		} else {
			showTipMsg("暂无当前买手信息");
		}

	}
}
