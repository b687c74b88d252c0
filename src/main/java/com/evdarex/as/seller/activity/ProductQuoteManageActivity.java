/*
 * Lists a seller's own product quotes in three tabs (selling, quote expired, sold out), paged and
 * sortable, and opens a quote's detail screen when a row is tapped. Every request goes through
 * loadProductQuoteList, which switches on the shared httpStatus field, so each caller sets
 * httpStatus (and usually resets currentPage) just before calling it. List responses replace the
 * rows on page 1 and append them on later pages, and they write the item count into the matching
 * tab button through setNum. loadAllProduct fills the counts of the two tabs that are not loaded
 * at start. Returning from the detail screen with RESULT_OK reloads the first page.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.ProductQuoteManageAdapter;
import com.evdarex.as.seller.bo.ProductDetailInfo;
import com.evdarex.as.seller.bo.ProductQuoteInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.interfaces.result.GetStoreProductsResult;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.CustomProgressDialog;
import com.evdarex.as.seller.widget.PageListView;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

public class ProductQuoteManageActivity extends BaseActivity {
    // 标题Bar
    private TopMenuBar topMenuBar = null;
    private CustomProgressDialog dialog = null;
    private LayoutInflater inflater = null;
    /**
     * Built again and shown on every tap of the sort area; the menu's click handler dismisses
     * whichever instance was built last.
     */
    private PopupWindow rankingTypePopupWindow = null;
   // 排序种类
    private String[] rankingTypes = {"价格从高到低","价格从低到高","销量从高到低","报价从先到后","剩余时间"};
    /**
     * Tab buttons: the selected tab's button is disabled so it cannot be tapped again, and each
     * label carries the item count written by setNum.
     */
    private Button sellingBtn = null;
    private Button sellOutBtn = null;
    private Button invalidBtn = null;
    private int productType = 0;//0：正在出售；1：报价失效；2：已售空，
    private int rankType = 0; //排序方式，对应rankingTypes中的下标
    /**
     * 当前请求到了第几页
     */
    private int currentPage = 1;
    /**
     * 每页显示多少条数据
     */
    private final int PAGE_SIZE = 10;
    /**
     * Given to the adapter at construction; the list response handler changes it in place and then
     * calls notifyDataSetChanged.
     */
    private   List<ProductQuoteInfo> productQuoteList = new ArrayList<ProductQuoteInfo>();
    private PageListView productQuoteListView = null;
    private ProductQuoteManageAdapter productQuoteAdapter = null;
    /**
     * 进入商品详情请求页
     */
    private final int TO_PRODUCT_QUOTE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = ProductQuoteManageActivity.class.getSimpleName();
        // The layout must be set before initTitleBar and initContent, because both look up views
        // with findViewById; the inflater is used later by the sort popup.
        setContentView(R.layout.activity_product_quote_manage);
        inflater = LayoutInflater.from(context);
        initTitleBar();
        initContent();
    }

    @Override
    protected void initTitleBar() {
        topMenuBar = findViewById(R.id.top_title_bar);

        topMenuBar.setTitle("商品管理");
        Button titleLeftButton = topMenuBar.getLeftButton();
        Drawable drawble = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic size first.
        drawble.setBounds(0, 0, drawble.getIntrinsicWidth(), drawble.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(drawble, null, null, null);
        titleLeftButton.setOnClickListener(this);

        topMenuBar.hideRightButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the detail screen opened by the row-tap branch reloads,
        // and it restarts at page 1 with the current tab and sort order.
        if(resultCode == RESULT_OK){
            if(requestCode == TO_PRODUCT_QUOTE_REQUEST_CODE) {
                httpStatus    = 0 ;
                currentPage = 1;
                loadProductQuoteList();
            }
        }
    }


    private void initContent(){
        sellingBtn = findViewById(R.id.selling_btn);
        sellingBtn.setOnClickListener(this);
        sellOutBtn = findViewById(R.id.sell_out_btn);
        sellOutBtn.setOnClickListener(this);
        invalidBtn = findViewById(R.id.invalid_btn);
        invalidBtn.setOnClickListener(this);

        findViewById(R.id.order_layout).setOnClickListener(this);
        productQuoteListView = findViewById(R.id.product_list_id);
        productQuoteListView.setPullRefreshEnable(true);
        productQuoteListView.setPullLoadEnable(true);


        // A row tap does not open the detail directly: it stores the tapped quote and its
        // list-view position in fields, then httpStatus 1 makes loadProductQuoteList fetch the
        // detail first.
        productQuoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                info = (ProductQuoteInfo) productQuoteListView.getItemAtPosition(position);
                ProductQuoteManageActivity.this.position = position;
                httpStatus = 1 ;
                 loadProductQuoteList();

            }
        });

        productQuoteAdapter = new ProductQuoteManageAdapter(ProductQuoteManageActivity.this,productQuoteList);
        productQuoteListView.setPageListViewListener(pageListViewListener);

        productQuoteListView.setAdapter(productQuoteAdapter);
        // Initial load: page 1 of the current tab (selling, type 0) fills the list and that tab's
        // count, and loadAllProduct fetches the other two counts.
        httpStatus    = 0 ;
        loadProductQuoteList();
        loadAllProduct();
    }

    /**
     * Requests types 1 (quote expired) and 2 (sold out) only to read productNum; the products they
     * return are not used. Both calls use the current rankType and currentPage, which are 0 and 1
     * on the first call from initContent.
     */
    public void loadAllProduct(){
        StoreHttpTool.getSingleton().getStoreProducts(context, 1, rankType, currentPage, PAGE_SIZE,false,
                new HttpTool.OnResponseListener() {
                    @Override
                    public void onSuccess(BaseData data) {
                        GetStoreProductsResult.GetStoreProductsData result = (GetStoreProductsResult.GetStoreProductsData) data;
                        if (result != null) {
                            setNum(1,result);

                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
        StoreHttpTool.getSingleton().getStoreProducts(context, 2, rankType, currentPage, PAGE_SIZE,false,
                new HttpTool.OnResponseListener() {
                    @Override
                    public void onSuccess(BaseData data) {
                        GetStoreProductsResult.GetStoreProductsData result = (GetStoreProductsResult.GetStoreProductsData) data;
                        if (result != null) {
                            setNum(2,result);
                        }

                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Quote of the most recently tapped row; the httpStatus 1 branch reads its productId.
     */
    private ProductQuoteInfo  info;
    /**
     * Selects the request loadProductQuoteList sends: 0 loads a page of the current tab, 1 loads
     * the detail of info. It is not reset afterwards, so every caller assigns it first.
     */
    private  int httpStatus    = 0 ;
    /**
     * List-view position of the tapped row; the detail branch indexes the adapter with position-1,
     * e.g. a tap at position 3 reads adapter item 2.
     */
    private int  position  = 0 ;

    private void loadProductQuoteList(){
        switch (httpStatus){
            case  0:
                StoreHttpTool.getSingleton().getStoreProducts(context, productType, rankType, currentPage, PAGE_SIZE,true,
                        new HttpTool.OnResponseListener() {
                            @Override
                            public void onSuccess(BaseData data) {
                                    GetStoreProductsResult.GetStoreProductsData result = (GetStoreProductsResult.GetStoreProductsData) data;

                                    productQuoteListView.stopLoadMore();
                                    productQuoteListView.stopRefresh();
                                    // currentPage is read when the response arrives: a refresh,
                                    // tab switch or sort change sets it to 1 so the old rows are
                                    // dropped, while load-more keeps them and appends.
                                    if (currentPage == 1) {
                                        productQuoteList.clear();
                                    }
                                    if(result.products !=null){
                                        productQuoteList.addAll(result.products);
                                    }
                                    // Only the active tab's label is refreshed from this response;
                                    // the other tabs keep the counts they last received.
                                    setNum(productType,result);
                                productQuoteAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError() {
                                productQuoteListView.stopLoadMore();
                                productQuoteListView.stopRefresh();
                                // A failed later page is asked for again by the next load-more.
                                if (currentPage > 1) {
                                    currentPage--;
                                }
                            }
                        });
                        break;
                     case  1 :
                         // The seller id comes from the stored login info and is sent together
                         // with the tapped quote's productId.
                         UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
                                 StoreHttpTool.getSingleton().getNewSellerProductDetail(context, info.productId, userInfo.sellerId,true,
                                 new HttpTool.OnResponseListener() {
                                     @Override
                                     public void onSuccess(BaseData data) {
                                         ProductDetailInfo result = (ProductDetailInfo) data;
                                         // The detail screen opens only when the detail has at
                                         // least one picture; otherwise the tap opens nothing.
                                         if (result != null&&result.productPics!=null&&!result.productPics.isEmpty()) {
                                             Intent toMannager = new Intent(ProductQuoteManageActivity.this, MyselfQuotationDetailActivity.class);
                                             toMannager.putExtra("isManager", true);
                                             // type carries the current tab (0, 1 or 2), and the
                                             // productId extra carries the row's salePriceId
                                             // rather than info.productId.
                                             toMannager.putExtra("type", productType);
                                             toMannager.putExtra("productId", productQuoteAdapter.getItem(position-1).salePriceId);
                                             toMannager.putExtra("ProductDetailInfo", result);
                                             // onActivityResult checks
                                             // TO_PRODUCT_QUOTE_REQUEST_CODE before reloading.
                                             startActivityForResult(toMannager, TO_PRODUCT_QUOTE_REQUEST_CODE);

                                         }
                                     }

                                     @Override
                                     public void onError() {

                                     }
                                 });



                        break;
       }
    }


    /**
     * Inflates the sort menu from rankingTypes and shows it as a bottom popup anchored below the
     * toolbar layout; each call from the order_layout click creates a new one.
     */
    private void initRankingTypeList() {
        View contentView = inflater.inflate(R.layout.view_drop_down_ranking_type, null);
        ListView rankingTypeListView = contentView.findViewById(R.id.ranking_type_list_view);
        rankingTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed only while the context is still valid and the popup is
                // showing.
                if(isValidContext(context) && rankingTypePopupWindow.isShowing()) {
                    rankingTypePopupWindow.dismiss();

                }

                // Picking the order that is already active just closes the menu; a new order
                // restarts at page 1 of the current tab. The list index becomes rankType, e.g.
                // picking the second entry sets rankType to 1.
                if(ProductQuoteManageActivity.this.rankType != position){
                    // 切换商品排序类型
                    ProductQuoteManageActivity.this.rankType = position;
                    currentPage = 1;
                    httpStatus = 0;
                    loadProductQuoteList();
                }

            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.item_country_area, rankingTypes);
        rankingTypeListView.setAdapter(adapter);
        rankingTypePopupWindow = new BottomPopupWindow(this,contentView);
        rankingTypePopupWindow.showAsDropDown(findViewById(R.id.toolbar_layout));
    }

    /**
     * Pull-to-refresh and load-more post their work to handler instead of running it inside the
     * list view's callback; refresh restarts at page 1, while load-more advances one page and
     * relies on the error handler to step back if that page fails.
     */
    private PageListView.PageListViewListener pageListViewListener = new PageListView.PageListViewListener() {

        @Override
        public void onRefresh() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentPage = 1;
                    httpStatus    = 0 ;
                    loadProductQuoteList();
                }
            });
        }

        @Override
        public void onLoadMore() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                   currentPage++;
                    httpStatus    = 0 ;
                    loadProductQuoteList();

                }
            });
        }
    };


    /**
     * Used only for post; its callback returns false, and nothing in this class sends it messages.
     */
    private  Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });



    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the last handled click are dropped, and the time is updated only
        // for handled clicks, e.g. taps at 0, 300 and 600 ms run the first and third.
        if(System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.title_btn_left:
                back();
                break;
            case R.id.selling_btn:
                // Each tab case disables its own button, enables the other two, sets productType
                // and restarts at page 1; the chosen sort order is kept.
                sellingBtn.setEnabled(false);
                sellOutBtn.setEnabled(true);
                invalidBtn.setEnabled(true);
                 productType= 0;
                currentPage = 1;
                httpStatus    = 0 ;
                loadProductQuoteList();
                break;
            case R.id.sell_out_btn:
                sellingBtn.setEnabled(true);
                sellOutBtn.setEnabled(false);
                invalidBtn.setEnabled(true);
                productType= 2;
                currentPage = 1;
                httpStatus    = 0 ;
                loadProductQuoteList();
                break;
            case R.id.invalid_btn:
                sellingBtn.setEnabled(true);
                sellOutBtn.setEnabled(true);
                invalidBtn.setEnabled(false);
               productType= 1;
                currentPage = 1;
                httpStatus    = 0 ;
                loadProductQuoteList();
                break;

            case R.id.order_layout:
                initRankingTypeList();
                break;
        }
    }
    /**
     * Writes products.productNum into the label of the tab matching type; the values follow
     * productType, so 1 is the expired tab and 2 the sold-out tab, and any other value changes
     * nothing.
     */
    public void setNum(int type,GetStoreProductsResult.GetStoreProductsData products){
        switch (type){
            case 0:
                sellingBtn.setText("正在出售("+products.productNum+")");
                break;
            case 1:
                invalidBtn.setText("报价失效("+products.productNum+")");
                break;
            case 2:
                sellOutBtn.setText("已售空("+products.productNum+")");
                break;

        }
    }
}
