/*
 * Shows one seller's storefront: a header with portrait, name, address, counters and a follow
 * button, above a four-page ViewPager with a matching row of tabs. onCreate inflates the layout
 * and calls initView, which binds the views and listeners and then calls getIntentInfo.
 * getIntentInfo reads the seller id, builds the pages and fills the header, either from a
 * SellerInfo in the intent or from a StoreHttpTool request. Tab clicks, page swipes and
 * setIndicatorStatus all share currentSelecthome, so layoutList and fragmentList must list the
 * tabs in the same order.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdarex.as.seller.AbstractActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.CustomFragmentPagerAdapter;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.fargment.SellerDatailsItemFragment;
import com.evdarex.as.seller.fargment.ShopGoodsFragment;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.widget.RoundImageView;
import com.evdarex.thrid.services.umeng.ThridShareService;

import java.util.ArrayList;

/**
 * 商家详情
 */
public class SellerDatailsActivity extends AbstractActivity{
    private Button followBtn;
    private RoundImageView sellerPortrait;//商家头像
    private TextView sellerName,overseasAddress,productNum,rateOfPraise,turnoverRate,followerNum;//商家名称，商家地址，商品数，好评率，成交率，粉丝数
    private ImageView sellerBg;
    private RelativeLayout storeDynamicLayout,shopGoodsLayout,aboutSellerLayout,purchasingAgencyLayout;
    private ViewPager viewPager;
    private ShopGoodsFragment storeDynamicFragment,shopGoodsFragment;//店家动态，店家宝贝
    private SellerDatailsItemFragment aboutSellerFragment,purchasingAgencyFragment;//关于、代购
    private ArrayList<RelativeLayout> layoutList;
    private ArrayList<Fragment> fragmentList;
    /**
     * Index of the selected tab, 0 to 3, in the order used by both layoutList and fragmentList.
     */
    private int currentSelecthome=0;
    private String sellerId;
    private SellerInfo sellerInfo;
    /**
     * Follow flag taken from SellerInfo; 1 shows "已关注" and any other value shows "+关注".
     */
    private int followFT;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG=SellerDatailsActivity.class.getSimpleName();
        setContentView(R.layout.activity_seller_details);
        // This must follow setContentView, because initView looks up views in the inflated layout.
        initView();
    }

    /**
     * It relies on viewPager and fragmentList already existing, so it runs only at the end of
     * initView. With no seller id the activity finishes, and the return skips the pager and header
     * setup.
     */
    private void getIntentInfo(){
        sellerId=getIntent().getStringExtra("sellerId");
        if (TextUtils.isEmpty(sellerId)){
            showTipMsg("数据有误");
            finish();
            return;
        }
        // Both pages are ShopGoodsFragment for the same seller and differ only by the boolean
        // argument.
        storeDynamicFragment=ShopGoodsFragment.newInstance(sellerId,true);
        shopGoodsFragment=ShopGoodsFragment.newInstance(sellerId,false);

        aboutSellerFragment=SellerDatailsItemFragment.newInstance(0);
        purchasingAgencyFragment=SellerDatailsItemFragment.newInstance(1);

        // Pager positions come from this add order, so index i here must be the same tab as index
        // i in layoutList.
        fragmentList.add(storeDynamicFragment);
        fragmentList.add(shopGoodsFragment);
        fragmentList.add(aboutSellerFragment);
        fragmentList.add(purchasingAgencyFragment);

        viewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.setCurrentItem(currentSelecthome);
        // The same "SellerInfo" key is used when this activity starts SearchSellerProductActivity.
        // A passed object skips the network request.
        sellerInfo=(SellerInfo)getIntent().getSerializableExtra("SellerInfo");
        if (sellerInfo!=null){
            setDisplay(sellerInfo);
        }else{
            getSellerData();
        }
    }

    /**
     * On success the result is kept in sellerInfo, so later search, classify and chat intents can
     * forward it. Null data and errors leave the header as the layout defines it.
     */
    private void getSellerData() {
        StoreHttpTool.getSingleton().getSellerData(context, sellerId, true, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData data) {
                if (data!=null){
                    sellerInfo=(SellerInfo)data;
                    setDisplay((SellerInfo)data);
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Both lists are created before getIntentInfo runs, because that method appends the fragments
     * to fragmentList.
     */
    private void initView(){
        followBtn=findViewById(R.id.attention_btn);
        sellerPortrait=findViewById(R.id.seller_head_riv);
        sellerName=findViewById(R.id.store_name_tv);
        overseasAddress=findViewById(R.id.seller_name_tv);
        productNum=findViewById(R.id.product_tv);
        rateOfPraise=findViewById(R.id.rate_tv);
        turnoverRate=findViewById(R.id.closing_tv);
        followerNum=findViewById(R.id.fans_tv);
        sellerBg=findViewById(R.id.seller_bg);
        storeDynamicLayout=findViewById(R.id.store_dynamic_layout);
        shopGoodsLayout=findViewById(R.id.shop_goods_layout);
        aboutSellerLayout=findViewById(R.id.about_seller_layout);
        purchasingAgencyLayout=findViewById(R.id.purchasing_agency_layout);
        viewPager=findViewById(R.id.seller_viewpager);
        layoutList=new ArrayList<>();
        fragmentList=new ArrayList<>();

        // Every click listener is this activity, so all taps are routed through onClick and its
        // debounce.
        followBtn.setOnClickListener(this);
        findViewById(R.id.contact_seller_tv).setOnClickListener(this);
        findViewById(R.id.title_classify_tv).setOnClickListener(this);
        findViewById(R.id.search_tv).setOnClickListener(this);
        findViewById(R.id.title_share_iv).setOnClickListener(this);
        findViewById(R.id.title_btn_left).setOnClickListener(this);
        purchasingAgencyLayout.setOnClickListener(this);
        aboutSellerLayout.setOnClickListener(this);
        shopGoodsLayout.setOnClickListener(this);
        storeDynamicLayout.setOnClickListener(this);
        // A swipe stores the new page index and recolours the tabs. Tab clicks reach the
        // recolouring through this same callback, after they call setCurrentItem.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentSelecthome=position;
                setIndicatorStatus();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tab header order: 0 dynamic, 1 goods, 2 about, 3 purchasing agency.
        layoutList.add(storeDynamicLayout);
        layoutList.add(shopGoodsLayout);
        layoutList.add(aboutSellerLayout);
        layoutList.add(purchasingAgencyLayout);

        getIntentInfo();
    }

    /**
     * This needs the fragments built by getIntentInfo, since it sets datas on the two
     * SellerDatailsItemFragment pages directly.
     */
    private void setDisplay(SellerInfo data){
        aboutSellerFragment.datas=data;
        followFT=data.followFT;
        purchasingAgencyFragment.datas=data;
        CommonUtils.loadPortraitImage(data.sellerPic,sellerPortrait);
        followBtn.setText(followFT== 1 ?"已关注":"+关注");
        sellerName.setText(CommonUtils.textIsEmpty(data.sellerName));
        overseasAddress.setText(CommonUtils.textIsEmpty(data.overseasAddress));
        // Empty counts fall back to zero: an empty productNum shows "商品\n0", while "12" shows
        // "商品\n12". followerNum works the same way.
        productNum.setText(TextUtils.isEmpty(data.productNum)?"商品\n0":"商品\n"+data.productNum);
        rateOfPraise.setText("好评\n"+CommonUtils.textIsEmpty(data.rateOfPraise));
        turnoverRate.setText("成交\n"+CommonUtils.textIsEmpty(data.turnoverRate));
        followerNum.setText(TextUtils.isEmpty(data.followerNum)?"粉丝\n0":"粉丝\n"+data.followerNum);
        // The background is loaded only when a URL is present; otherwise the layout's image stays.
        if (!TextUtils.isEmpty(data.backgroundPic)){
            CommonUtils.loadProductPic(data.backgroundPic,sellerBg);
        }
    }

    @Override
    public void onClick(View v) {
        // Debounce: a click is dropped if it comes less than 500 ms after the last accepted one.
        // Only accepted clicks update lastClickTime, so clicks at 1000, 1300 and 1600 ms are
        // accepted, dropped and accepted.
        if ((System.currentTimeMillis()-lastClickTime)<500){
            return;
        }
        lastClickTime=System.currentTimeMillis();
        switch (v.getId()){
            case R.id.title_btn_left:
                back();
                break;
            case R.id.search_tv:
                Intent searchIntent=new Intent(this,SearchSellerProductActivity.class);
                searchIntent.putExtra("sellerId",sellerId);
                searchIntent.putExtra("SellerInfo",sellerInfo);
                startActivity(searchIntent);
                break;
            case R.id.title_classify_tv:
                // Same target as search, with isClassify set to true.
                Intent classifyIntent=new Intent(this,SearchSellerProductActivity.class);
                classifyIntent.putExtra("sellerId",sellerId);
                classifyIntent.putExtra("isClassify",true);
                classifyIntent.putExtra("SellerInfo",sellerInfo);
                startActivity(classifyIntent);
                break;
            case R.id.title_share_iv://分享
                // Sharing is handled by the ThridShareService constructor; the instance is not
                // kept.
                new ThridShareService(this);
                break;
            case R.id.contact_seller_tv://联系卖家
                // Opening a chat is refused when the logged-in user's sellerId equals this page's
                // seller id.
                UserInfo mySelf= BaseHttpTool.getSingleton().getLoginInfo(context);
                if (mySelf.sellerId.equals(sellerId)){
                    showTipMsg("不能联系自己");
                    break;
                }
                UserInfo userInfo=new UserInfo();
                // Until the seller's data has arrived the chat shows the seller id as its title.
                if (sellerInfo!=null){
                    userInfo.name=sellerInfo.sellerName;
                    userInfo.iconUrl=sellerInfo.sellerPic;
                }
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("user",userInfo);
                intent.putExtra("userId",sellerId);
                context.startActivity(intent);
                break;
            case R.id.attention_btn:
                updateFollow();
                break;
            // Each tab click sets the index and moves the pager. The page-change listener then
            // updates the indicator colours.
            case R.id.store_dynamic_layout:
                if (currentSelecthome!=0){
                    currentSelecthome=0;
                }
                viewPager.setCurrentItem(currentSelecthome);
                break;
            case R.id.shop_goods_layout:
                if (currentSelecthome!=1){
                    currentSelecthome=1;
                }
                viewPager.setCurrentItem(currentSelecthome);
                break;
            case R.id.about_seller_layout:
                if (currentSelecthome!=2){
                    currentSelecthome=2;
                }
                viewPager.setCurrentItem(currentSelecthome);
                break;
            case R.id.purchasing_agency_layout:
                // Unlike the other three tabs, this one calls setCurrentItem only when the index
                // actually changes.
                if (currentSelecthome!=3){
                    currentSelecthome=3;
                    viewPager.setCurrentItem(currentSelecthome);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新关注状态
     */
    private void updateFollow() {
        // The current followFT is sent with the request. On success the local flag is flipped
        // rather than read from the response, so 1 becomes 0 and any other value becomes 1.
        StoreHttpTool.getSingleton().updateFollowStatus(context, sellerId, followFT, true, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData data) {
                if (followFT==1){
                    showTipMsg("取消关注");
                    followFT=0;
                }else{
                    showTipMsg("关注成功");
                    followFT=1;
                }
                followBtn.setText(followFT== 1 ?"已关注":"+关注");
                // A COLLECTION_REFRESH broadcast with collectionType 2 lets receivers outside this
                // activity reload their data after a follow change. An error sends nothing and
                // changes nothing.
                Intent refreshCollection=new Intent();
                refreshCollection.setAction(CommonUtils.COLLECTION_REFRESH);
                refreshCollection.putExtra("collectionType",2);
                sendBroadcast(refreshCollection);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * This is left empty because the title bar buttons are wired in initView.
     */
    @Override
    protected void initTitleBar() {

    }

    /**
     * Each tab layout must have a TextView at child 0 and an indicator view at child 1. With
     * currentSelecthome set to 2, the about tab gets red text and a red indicator, and the other
     * three get assist_black text and a white indicator.
     */
    private void setIndicatorStatus(){
       for (int i=0;i<layoutList.size();i++){
           RelativeLayout layout=layoutList.get(i);
           TextView textView=(TextView)layout.getChildAt(0);
           View indicator=layout.getChildAt(1);
           int textColor,indicatorColor;
           if (i==currentSelecthome){
               textColor= R.color.red;
               indicatorColor=R.color.red;
           }else{
               textColor=R.color.assist_black_font_color;
               indicatorColor=android.R.color.white;
           }
           textView.setTextColor(getResources().getColor(textColor));
           indicator.setBackgroundColor(getResources().getColor(indicatorColor));

       }
    }


}
