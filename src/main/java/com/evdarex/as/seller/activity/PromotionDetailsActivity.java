/*
 * Shows the products of one promotion activity passed in through the intent, and lets the user
 * collect or uncollect the activity or a single product. The product list comes from the intent
 * when present, otherwise from one request for page 1; paging and refresh are switched off.
 * Collecting goes through shared fields: the click handler sets collectType (and for products the
 * row and item indexes), then addCollect or delCollect choose the product or activity id from
 * them, update the local flag, star icon or row, and broadcast the change. Tapping a product
 * fetches its detail before opening the goods detail screen.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.ActivityDetailsAdapter;
import com.evdarex.as.seller.bo.ActivityInfo;
import com.evdarex.as.seller.bo.OnProductListener;
import com.evdarex.as.seller.bo.ProductDetailInfo;
import com.evdarex.as.seller.bo.PromotionListBean;
import com.evdarex.as.seller.interfaces.ProductHttpTool;
import com.evdarex.as.seller.interfaces.PromotionHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.widget.PageListView;

public class PromotionDetailsActivity extends BaseActivity implements ActivityDetailsAdapter.CollectionListener, OnProductListener {

    private PageListView activityDetailsListView = null;
    private ActivityDetailsAdapter activityDetailsAdapter = null;
    private ActivityInfo activityInfo = null;
    private ImageView collectionIv;
    private TextView titleTv;
    /**
     * 0：收藏活动产品列表中的商品；2：收藏活动
     * */
    private  int  collectType;
    /**
     * 活动产品列表中被操作商品的位置
     * */
    private  int  itemIndex;
    /**
     * Adapter row of the product being collected; each row holds a list of products, and itemIndex
     * picks one of them.
     */
    private  int  position;
    /**
     * 当前操作的商品ID
     * */
    private  String productId;
    /**
     * Optional product list from the intent; when present, no list request is made.
     */
    private PromotionListBean.ProductsList  promotionList;
    private int  httpStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = PromotionDetailsActivity.class.getSimpleName();
        setContentView(R.layout.activity_activity_details);
        getInfo();
        // getInfo has already called finish when the activity extra is missing; returning here
        // also skips initTitleBar and initView, which both read activityInfo.
        if (activityInfo == null) {
            return;
        }
        initTitleBar();
        initView();
    }

    /**
     * 初始化内容View
     */
    private void initView() {
        activityDetailsListView = findViewById(R.id.activity_details_id);
        // Pull refresh and load-more are both off, matching the empty runnables in the listener
        // below.
        activityDetailsListView.setPullRefreshEnable(false);
        activityDetailsListView.setPullLoadEnable(false);

        activityDetailsAdapter = new ActivityDetailsAdapter(this,this);
        activityDetailsAdapter.productListener = this;
        activityDetailsListView.setPageListViewListener(pageListViewListener);
        activityDetailsListView.setAdapter(activityDetailsAdapter);
        // The intent's list is shown as it is; page 1 is requested only when it is absent.
        if(promotionList!=null){
            activityDetailsAdapter.setList(promotionList.products);
            activityDetailsAdapter.notifyDataSetChanged();
        }else {
            getPromotionList();
        }

    }

    private PageListView.PageListViewListener pageListViewListener = new PageListView.PageListViewListener() {

        @Override
        public void onRefresh() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onLoadMore() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    private  void getPromotionList(){
        // Requests page 1 of this activity's products; the adapter is notified even when the
        // response is null, so the list redraws with the rows it already holds.
        PromotionHttpTool.getSingleton().getPromotionList(context,  1,activityInfo.activityId,
                true, new HttpTool.OnResponseListener() {
                    @Override
                    public void onSuccess(BaseData baseData) {
                        activityDetailsListView.stopLoadMore();
                        activityDetailsListView.stopRefresh();
                        if(baseData!=null) {
                            PromotionListBean.ProductsList  pList = (PromotionListBean.ProductsList) baseData;
                            if (pList != null && pList.products != null) {
                                activityDetailsAdapter.setList(pList.products);
                            }
                        }
                        activityDetailsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {
                        activityDetailsListView.stopLoadMore();
                        activityDetailsListView.stopRefresh();
                    }
                });
    }

    private  Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    private void getInfo() {
        // Both extras are read by key, and only the activity extra is required.
        activityInfo = (ActivityInfo)getIntent().getSerializableExtra("ActivityInfo");
        promotionList =  (PromotionListBean.ProductsList) getIntent().getSerializableExtra("PromotionListBean");
        if (activityInfo == null) {
            showTipMsg("当前数据有误~");
            finish();
        }
    }

    /**
     * 按钮点击事件处理
     * @param v
     */
    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click, then the back button and the star icon are
        // handled here.
        super.onClick(v);
        switch(v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.collection_iv:
                /**
                 * 收藏活动
                 * */
                collectType = 2;
                 // collectFT 1 means collected, so the same icon toggles: a collected activity is
                 // removed and any other value adds it.
                 if(activityInfo.collectFT==1){
                     /**
                      * 已收藏则取消收藏
                      * */
                     delCollect();
                 }else{
                     addCollect();
                 }
                break;

            default:break;
        }
    }

    /**
     * Sends exactly one id: the product id when collectType is 0, otherwise the activity id, with
     * the other left null.
     */
    private  void delCollect(){
        String collectProductId =null;
        String collectActivityId = null;
        if(collectType==0){
            collectProductId = activityDetailsAdapter.getItem(position).get(itemIndex).productId;
        }else{
            collectActivityId = activityInfo.activityId;
        }
        ProductHttpTool.getSingleton().deleteCollectionResult(context, null, collectProductId, null, collectActivityId,
                true, new HttpTool.OnResponseListener() {
                    @Override
                    public void onSuccess(BaseData baseData) {
                        showTipMsg("已取消收藏");
                        // The callback reads collectType, position and itemIndex from the fields
                        // when the response arrives, not when the request was sent.
                        if(collectType==0) {
                            activityDetailsAdapter.getItem(position).get(itemIndex).collectFT = 0;
                            // The local flag is set to 0 before the broadcast and the redraw, so
                            // both show the item as uncollected.
                            sendRefreshCollection(false, activityDetailsAdapter.getItem(position).get(itemIndex).productId,0);
                            activityDetailsAdapter.notifyDataSetChanged();
                        }else{
                            // The activity branch also switches the star icon and sends both
                            // broadcasts: the refresh with collectionType 0 and the separate
                            // activity status one.
                            activityInfo.collectFT =  0;
                            collectionIv.setImageResource(R.drawable.icon_fav_unselected);
                            sendRefreshCollection(true,null,-1);
                            sendActivityCollection();
                        }
                    }
                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * collectType itself is passed as the collection type, so products go as 0 and the activity as
     * 2; for a product the id is also kept in productId.
     */
    private  void addCollect(){

        String collectProductId =null;
        String collectActivityId = null;
        if(collectType==0){
            collectProductId = activityDetailsAdapter.getItem(position).get(itemIndex).productId;
            productId = collectProductId;
        }else{
            collectActivityId = activityInfo.activityId;
        }
        ProductHttpTool.getSingleton().collection(context, collectType,  collectProductId,
                collectActivityId,true, new HttpTool.OnResponseListener() {
                    @Override
                    public void onSuccess(BaseData baseData) {
                        if(collectType==0) {
                            showTipMsg("商品已收藏");
                            activityDetailsAdapter.getItem(position).get(itemIndex).collectFT = 1;
                            sendRefreshCollection(false, activityDetailsAdapter.getItem(position).get(itemIndex).productId,1);
                            activityDetailsAdapter.notifyDataSetChanged();
                        }else{
                            showTipMsg("活动已收藏");
                            activityInfo.collectFT =  1;
                            collectionIv.setImageResource(R.drawable.icon_fav_selected);
                            sendRefreshCollection(true,null,-1);
                            sendActivityCollection();
                        }
                    }
                    @Override
                    public void onError() {

                    }
                });
    }

    @Override
    protected void initTitleBar() {
        titleTv = findViewById(R.id.title_text);
        collectionIv = findViewById(R.id.collection_iv);
        collectionIv.setOnClickListener(this);
        findViewById(R.id.title_btn_left).setOnClickListener(this);
        titleTv.setText(activityInfo.activityName);
        collectionIv.setImageResource(activityInfo.collectFT == 1 ? R.drawable.icon_fav_selected :
                R.drawable.icon_fav_unselected);
    }

    /**
     * Carries only an action and no extras; it is sent after every successful activity collect or
     * uncollect.
     */
    private void sendActivityCollection(){
        Intent sendActivityBroad = new Intent("activity_collection_change_status");
        sendBroadcast(sendActivityBroad);
    }
    /**
     * Products send collectionType 1 with their productId and the new collecFT (0 or 1); the
     * activity sends collectionType 0, and its productId and collecFT arguments (null and -1 here)
     * are not put into the intent.
     */
    private void sendRefreshCollection(boolean isActivity,String productId,int collecFT){
        Intent refreshCollection = new Intent();
        refreshCollection.setAction(CommonUtils.COLLECTION_REFRESH);
        if(isActivity){
            refreshCollection.putExtra("collectionType", 0);
        }else{
            refreshCollection.putExtra("collectionType", 1);
            refreshCollection.putExtra("productId", productId);
            refreshCollection.putExtra("collecFT", collecFT);
        }
        sendBroadcast(refreshCollection);
    }

    /**
     * 商品收藏
     * */
    @Override
    public void onCollectionClick(int position,int itemIndex) {
        collectType= 0 ;
        this.itemIndex  = itemIndex;
        this.position = position;
        if(activityDetailsAdapter.getItem(position).get(itemIndex).collectFT==1){
            /**
             * 已收藏则取消收藏
             * */
            delCollect();
        }else{
            addCollect();
        }
    }

    /**
     * 点击商品跳转
     * */
    @Override
    public void onProductListener(String productId) {
        // The listener below uses the parameter productId, which hides the field; the field is
        // only kept in step with it.
        this.productId = productId;
        ProductHttpTool.getSingleton().getProductDetail(context, 1, productId,
                true, new HttpTool.OnResponseListener() {
                    @Override
                    public void onSuccess(BaseData baseData) {
                        // A null detail shows a tip instead of opening the goods screen, and a
                        // failed request does nothing.
                        if (baseData != null) {
                            Intent goodsDetails = new Intent(context, GoodsDetailsActivity.class);
                            goodsDetails.putExtra("productId", productId);
                            goodsDetails.putExtra("ProductDetailInfo", (ProductDetailInfo) baseData);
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
