/*
 * Shows one seller's products in a paged pull-to-refresh list, with three sort tabs above it that
 * are hidden when the fragment is built for new products. Every load goes through loadGoodsList,
 * which sends sellerId, the new-product flag, sortType, sortMethod, pageNo and a page size of 10.
 * The response then replaces or extends the adapter's list according to isRefresh. Pull refresh, a
 * sort tab and onResume set isRefresh to true and pageNo to 1 to start over, while load more
 * advances pageNo and appends. Tapping a product fetches its detail and opens one of two quotation
 * screens, chosen by whether the logged-in seller owns this shop.
 */
package com.evdarex.as.seller.fargment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.MyselfQuotationDetailActivity;
import com.evdarex.as.seller.activity.SellerQuotationDetailActivity;
import com.evdarex.as.seller.adaper.ShopGoodsAdapter;
import com.evdarex.as.seller.bo.GetSearchProductResult;
import com.evdarex.as.seller.bo.OnSellerProductListener;
import com.evdarex.as.seller.bo.ProductDetailInfo;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.PageListView;

/**
 * 店铺商品fragment
 */
public class ShopGoodsFragment extends BaseFragment  implements OnSellerProductListener {

    private static final String TAG = ShopGoodsFragment.class.getSimpleName();

    private FragmentActivity context = null;
    private PageListView shopGoodsListView = null;
    private ShopGoodsAdapter shopGoodsAdapter = null;
    private TextView title1Tv;
    private TextView title2Tv;
    private TextView title3Tv;
    private ImageView title1IconIv;
    private ImageView title2IconIv;
    private ImageView title3IconIv;
    /**
     * One-based page index. Refresh, a sort change and the page shown again reset it to 1, and
     * load-more increments it before the request (a failed request takes it back).
     */
    private int pageNo = 1;
    private int httpStatus;
    private boolean isInited = false;
    /**
     * True makes the next successful response replace the adapter's list, and false makes it
     * append. Each path that starts a load sets this right before calling loadGoodsList.
     */
    private boolean isRefresh = true;
    /**
     * Read from the arguments in onCreateView, sent with every product request and compared with
     * the logged-in seller in onProductClick.
     */
    public String sellerId = null;
    private boolean isNewProduct = false;
    /**
     * Sent unchanged with every request; nothing in this class changes it.
     */
    private String productType = "all";
    /**
     * Index of the selected sort tab: 0, 1 or 2 for the first, second and third title layout.
     * changeTabTv highlights the tab with this index.
     */
    private int sortType = 0;
    /**
     * Direction sent with sortType. tabSelect sets 1 when the selected tab's icon is tagged up and
     * 0 when it is tagged down.
     */
    private int sortMethod = 1;
    /**
     * Both callbacks post their work to handler instead of running it at once. As a result,
     * isRefresh and pageNo change and the request starts on a later pass of the handler's looper
     * rather than inside the list view's callback.
     */
    private PageListView.PageListViewListener pageListViewListener = new PageListView.PageListViewListener() {
        @Override
        public void onRefresh() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    isRefresh = true;
                    pageNo = 1;
                    loadGoodsList(false);
                }
            });
        }

        @Override
        public void onLoadMore() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // False makes onSuccess append this page to what is already shown.
                    isRefresh = false;
                    pageNo++;
                    loadGoodsList(false);
                }
            });
        }
    };
    /**
     * The callback handles no messages. The handler only runs the Runnables posted by the list
     * listener, on the looper of the thread that created the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * The values go into the arguments Bundle so onCreateView can read them back each time the
     * view is built, including after the system recreates the fragment.
     */
    public static ShopGoodsFragment newInstance(String sellerId, boolean isNewProduct) {
        ShopGoodsFragment fragment = new ShopGoodsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sellerId", sellerId);
        bundle.putBoolean("isNewProduct", isNewProduct);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept for the adapter, the HTTP calls and starting the quotation
        // screens.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sellerId = getArguments().getString("sellerId");
        isNewProduct = getArguments().getBoolean("isNewProduct");
        View view = inflater.inflate(R.layout.fragment_shop_goods, container, false);
        // Guarded by isPrepared, so a rebuilt view reuses the existing adapter and the list it
        // holds instead of starting empty.
        if(!isPrepared) shopGoodsAdapter = new ShopGoodsAdapter(context, null);
        isPrepared = true;
        // The tab row, and with it any sort change, is only reachable when isNewProduct is false.
        view.findViewById(R.id.sort_layout).setVisibility(isNewProduct ? View.GONE : View.VISIBLE);
        title1Tv = view.findViewById(R.id.title1_tv);
        title2Tv = view.findViewById(R.id.title2_tv);
        title3Tv = view.findViewById(R.id.title3_tv);
        title1IconIv = view.findViewById(R.id.title1_icon_iv);
        title2IconIv = view.findViewById(R.id.title2_icon_iv);
        title3IconIv = view.findViewById(R.id.title3_icon_iv);
        shopGoodsListView = view.findViewById(R.id.seller_details_id);
        view.findViewById(R.id.title1_layout).setOnClickListener(this);
        view.findViewById(R.id.title2_layout).setOnClickListener(this);
        view.findViewById(R.id.title3_layout).setOnClickListener(this);
        shopGoodsListView.setPullRefreshEnable(true);
        // Load more starts disabled and is switched on by onSuccess only after a page of 10 or
        // more products arrives.
        shopGoodsListView.setPullLoadEnable(false);
        // The adapter reports product taps back through onProductClick.
        shopGoodsAdapter.productListener = this;
        shopGoodsListView.setPageListViewListener(pageListViewListener);
        shopGoodsListView.setAdapter(shopGoodsAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume runs lazyLoad, so returning to this screen reloads page 1 with the current
        // sort.
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // No isLoaded check here, so every call while prepared and visible requests again.
        // shown again: start again from page 1, which replaces the list
        if(isPrepared && isVisible) {
            isRefresh = true;
            pageNo = 1;
            loadGoodsList(true);
        }
    }

    /**
     * isShow is true for loads started by the page or a sort tab and false for pull gestures. It
     * is passed straight to getSellerProducts.
     */
    private void loadGoodsList(boolean isShow) {
        // The page size of 10 here must match the 10 checked in onSuccess, which decides whether
        // another page may exist.
        StoreHttpTool.getSingleton().getSellerProducts(context, sellerId, isNewProduct ? 1 : 0, sortType, sortMethod, productType, pageNo, 10, isShow, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData data) {
                shopGoodsListView.stopLoadMore();
                shopGoodsListView.stopRefresh();
                isLoaded = true;
                // A null response or an empty page changes nothing except the adapter refresh
                // below. After a refresh with no results, the previous list stays visible and the
                // load-more state is unchanged.
                if (data != null && ((GetSearchProductResult.ProductData) data).products!= null && !((GetSearchProductResult.ProductData) data).products.isEmpty()) {
                    // On refresh, the response's own list becomes the adapter's list, and later
                    // load-more pages are added into that same list object.
                    if (isRefresh) shopGoodsAdapter.list = ((GetSearchProductResult.ProductData) data).products;
                    else shopGoodsAdapter.list.addAll(((GetSearchProductResult.ProductData) data).products);
                    // A full page means more may follow. For example, 10 items enable load more,
                    // while 7 items disable it because the seller's list has ended.
                    if (((GetSearchProductResult.ProductData) data).products.size() >= 10) {
                        shopGoodsListView.setPullLoadEnable(true);
                    } else {
                        shopGoodsListView.setPullLoadEnable(false);
                    }
                }
                shopGoodsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
                shopGoodsListView.stopLoadMore();
                shopGoodsListView.stopRefresh();
                // a failed next page is asked again by the next load more
                if (pageNo > 1) pageNo--;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the last accepted click are dropped. This keeps a double tap
        // from toggling the sort direction twice and sending two requests.
        if(System.currentTimeMillis() - lastClickTime < 500) return;
        else lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.title1_layout:
                sortType = 0;
                changeTabTv();
                break;
            case R.id.title2_layout:
                sortType = 1;
                changeTabTv();
                break;
            case R.id.title3_layout:
                sortType = 2;
                changeTabTv();
                break;
        }
    }

    /**
     * Highlights the tab at sortType and greys the other two. tabSelect runs first in each case,
     * so sortMethod is already set when loadGoodsList builds the request below.
     */
    private void changeTabTv() {
        switch (sortType) {
            case 0:
                tabSelect(title1Tv, title1IconIv);
                tabNoSelect(title2Tv, title2IconIv);
                tabNoSelect(title3Tv, title3IconIv);
                break;
            case 1:
                tabSelect(title2Tv, title2IconIv);
                tabNoSelect(title1Tv, title1IconIv);
                tabNoSelect(title3Tv, title3IconIv);
                break;
            case 2:
                tabSelect(title3Tv, title3IconIv);
                tabNoSelect(title2Tv, title2IconIv);
                tabNoSelect(title1Tv, title1IconIv);
                break;
        }
        // a new sort order starts again from the first page
        isRefresh = true;
        pageNo = 1;
        loadGoodsList(true);
    }

    private void tabNoSelect(TextView titleTv, ImageView titleIconIv) {
        titleTv.setTextColor(getResources().getColor(R.color.assist_black_font_color));
        // The unselect tag makes the next tap on this tab count as a fresh selection in tabSelect
        // rather than a direction toggle.
        titleTv.setTag("unselect");
        titleIconIv.setVisibility(View.GONE);
    }

    /**
     * A tab already tagged select flips direction: an up icon becomes down with sortMethod 0, and
     * any other icon becomes up with sortMethod 1. A tab not yet selected keeps its icon's
     * direction, so a tab last left pointing down resumes with sortMethod 0. Both views must
     * already carry tags, since the tags are cast and compared with equals.
     */
    private void tabSelect(TextView titleTv, ImageView titleIconIv) {
        titleTv.setTextColor(getResources().getColor(R.color.red));
        titleIconIv.setVisibility(View.VISIBLE);
        String iconTag = (String) titleIconIv.getTag();
        if (titleTv.getTag().equals("select")) {
            if (iconTag.equals("up")) {
                sortMethod = 0;
                titleIconIv.setTag("down");
                titleIconIv.setImageResource(R.drawable.icon_price_down);
            } else {
                sortMethod = 1;
                titleIconIv.setTag("up");
                titleIconIv.setImageResource(R.drawable.icon_price_up);
            }
        } else {
            titleTv.setTag("select");
            sortMethod = iconTag.equals("up") ? 1 : 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onProductClick(final ProductInfo productInfo) {
        // The detail is fetched first so both quotation screens receive the full ProductDetailInfo
        // alongside the list's ProductInfo.
        StoreHttpTool.getSingleton().getNewSellerProductDetail(context, productInfo.productId, sellerId, true, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData data) {
                if (data != null) {
                    ProductDetailInfo productDetailInfo = ((ProductDetailInfo) data);
                    Intent toQuotation;
                    UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
                    // Comparing with the logged-in seller decides the screen. The own shop opens
                    // MyselfQuotationDetailActivity with isManager true, and any other shop opens
                    // SellerQuotationDetailActivity. sellerId must be non-null here.
                    if (sellerId.equals(userInfo.sellerId)) {
                        toQuotation = new Intent(context, MyselfQuotationDetailActivity.class);
                        // This screen receives the salePriceId under the key productId, whereas
                        // the other screen gets it under salePriceId.
                        toQuotation.putExtra("productId", productInfo.salePriceId);
                        toQuotation.putExtra("ProductInfo", productInfo);
                        toQuotation.putExtra("sellerId", sellerId);
                        toQuotation.putExtra("isManager", true);
                        toQuotation.putExtra("ProductDetailInfo", productDetailInfo);
                    } else {
                        toQuotation = new Intent(context, SellerQuotationDetailActivity.class);
                        toQuotation.putExtra("salePriceId", productInfo.salePriceId);
                        toQuotation.putExtra("ProductInfo", productInfo);
                        toQuotation.putExtra("sellerId", sellerId);
                        toQuotation.putExtra("ProductDetailInfo", productDetailInfo);
                    }
                    context.startActivity(toQuotation);
                } else {
                    // A null detail shows a tip instead of opening a screen.
                    showTipMsg("暂无当前商品信息~");
                }
            }

            @Override
            public void onError() {

            }
        });
    }
}
