/*
 * Shows one product's quote detail to a seller and lets them collect the product, view its
 * pictures, and add, edit or delete an offer. onCreate calls initView, which binds the list
 * header's views and then calls getIntentInfo. getIntentInfo picks manager or non-manager mode
 * from the intent and either renders a passed ProductDetailInfo or fetches it through loadDetail,
 * and both paths end in loadQuoteDetail. The shared state is info, plus the single entry in
 * sellerInfo.products: its norms' selection flags become the JSON that doOffer sends. resultCode
 * starts cancelled, offer saves and deletes set it to OK, and back() returns it to the caller.
 */
package com.evdarex.as.seller.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.BannerPagerAdapter;
import com.evdarex.as.seller.adaper.LabelAdapter;
import com.evdarex.as.seller.adaper.MyLabelAdapter;
import com.evdarex.as.seller.adaper.MyOfferDetailAdapter;
import com.evdarex.as.seller.adaper.TeleTextDetailListAdapter;
import com.evdarex.as.seller.bo.GetQuoteListParams;
import com.evdarex.as.seller.bo.NormsBean;
import com.evdarex.as.seller.bo.NormsPricesBean;
import com.evdarex.as.seller.bo.NormsValuesBean;
import com.evdarex.as.seller.bo.OnMyDeleteListener;
import com.evdarex.as.seller.bo.ProductDetailInfo;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.ProductHttpTool;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool.OnResponseListener;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.utils.DisplayUtils;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.NotScrollGridView;
import com.evdarex.as.seller.widget.NotScrollListView;
import com.evdarex.as.seller.widget.SimpleScalerLayout;
import com.evdarex.as.seller.widget.TiltTextView;
import com.evdarex.thrid.services.umeng.ThridShareService;

import java.util.ArrayList;
import java.util.List;

/**
 * Several callback roles meet here: page changes move the banner dot, teletext picture taps open
 * the image pager, and the offer adapter reports delete and edit taps; the label click callback
 * has an empty body.
 */
public class MyselfQuotationDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener,TeleTextDetailListAdapter.OnTeletextListener
		,OnMyDeleteListener,LabelAdapter.OnLabelListener{

	private ListView detailList;
	private TeleTextDetailListAdapter teletextAdapter;
	private ViewPager bannerViewPager;
	private LinearLayout bannerPagerIcon;
	private BannerPagerAdapter bannerAdapter;
	/**
	 * One dot per banner image, indexed like the pager pages; this stays null unless there is more
	 * than one image.
	 */
	private ImageView[] bannerPagerIconViews = null;
	/**
	 * Index of the dot currently disabled; in the dot selector the disabled state marks the page
	 * being shown.
	 */
	private int currentBannerIndex = 0;
	private ImageView collectImage;
	/**
	 * Row index of the offer last passed to onDeleteClick.
	 */
	private int deleteOfferPosition;
	/**
	 * A value of 1 means collected and any other value means not; delCollect and addCollect change
	 * it only after their request succeeds.
	 */
	private  int collectFT;
	
	private TextView  productNameTv;
	private TextView announceTv;
	private TextView sellerNotedTv;
	private TextView updateTimeTv;
	private TiltTextView saleTv;
	private TextView labelPriceTv;
	private TextView productTypeTv;
	private TextView salePriceUSDTV;
	private TextView quotePriceTv;
	private TextView remainingNumberTv;
	private LinearLayout myQuoteLayout;
	private TextView myQuotePriceTv;
	private TextView  myRemainningNumberTv;
	private TextView myOfferDateTv;
	private MyOfferDetailAdapter myOfferAdapter;
	private NotScrollListView myOfferList;
	private ImageView teletextTitleIv;

	private Button  sureOfferBtn;
	private View productParamsLayout;
	
	/**
	 * Read from the intent extra "isManager" (default false); it decides which extras are required
	 * and which offer data is shown.
	 */
	private boolean isManager;
	private int bannerSize = 0;
	/**
	 * Filled from the popup when the user confirms, then sent by doOffer together with productNum
	 * and days.
	 */
	public String quotedPrice;
	public String days;
	private String productNum;
	/**
	 * The offer being edited; onupdateClick or setMyOfferStatus sets it, and doOffer reads its
	 * salePriceId.
	 */
	private NormsPricesBean normsPricesBean;
	/**
	 * The first and second norm values of the offer being edited, taken in the popup for a manager
	 * edit with norms.
	 */
	private NormsValuesBean quoteLabelInfo0=null;
	private NormsValuesBean quoteLabelInfo1=null;
	
	
	private LinearLayout normsLayout;
	private String productId;
	private String salePriceId;
	
	/**
	 * Returned by back(); doOffer and delOffer change it to RESULT_OK on success.
	 */
	private int resultCode=RESULT_CANCELED;
	/**
	 * Holds a one-product list; products.get(0).norms is the norm set whose isSelection flags are
	 * read when an offer is sent.
	 */
	private SellerInfo sellerInfo=new SellerInfo();
	/**
	 * URL of the parameter picture; the header image click opens it only when it is non-empty.
	 */
	private String teleTiltePic;
	private ImageView noDataHintImage;

	 private ProductInfo productInfo;
	private ProductDetailInfo info;
	private String sellerId;
	/**
	 * The layout must be set before initView looks up views, and initView ends by starting the
	 * data load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_quote_detail);
		initView();
	}
	/**
	 * Must run after initView, because it touches productParamsLayout and myOfferAdapter. Both
	 * modes put exactly one product into sellerInfo.products before any data is rendered.
	 */
	private void getIntentInfo() {
		isManager=getIntent().getBooleanExtra("isManager",false);
		UserInfo userInfo=BaseHttpTool.getSingleton().getLoginInfo(context);
		sellerId=userInfo.sellerId;
		if (!isManager) {
			salePriceId=getIntent().getStringExtra("salePriceId");
			 productInfo=(ProductInfo) getIntent().getSerializableExtra("ProductInfo");
			// Non-manager mode needs both salePriceId and a serialized ProductInfo. If either is
			// missing it shows a tip and finishes, and the return skips all loading.
			if (TextUtils.isEmpty(salePriceId)||productInfo==null) {
				showTipMsg("数据有误~");
				finish();
				return;
			} else {
				// The passed product is the one entry that later code reading
				// sellerInfo.products.get(0).norms reads and writes.
				sellerInfo.products=new ArrayList<ProductInfo>();
				sellerInfo.products.add(productInfo);
				productParamsLayout.setVisibility(View.VISIBLE);
			}
		}else {
			productId=getIntent().getStringExtra("productId");
			if (TextUtils.isEmpty(productId)) {
				showTipMsg("数据有误~");
				finish();
				return;
			} else {
				// Manager mode gets no ProductInfo, so an empty one fills slot 0; later reads of
				// sellerInfo.products.get(0) find an entry, and loadQuoteDetail puts norms into
				// it.
				sellerInfo.products=new ArrayList<ProductInfo>();
				ProductInfo placeholderProduct=new ProductInfo();
				sellerInfo.products.add(placeholderProduct);
				myOfferAdapter.isManager=isManager;
				// The list type comes from the intent, default 0; loadDetail sets it back to 0
				// when its data arrives.
				myOfferAdapter.setType(getIntent().getIntExtra("type", 0));
				productParamsLayout.setVisibility(View.GONE);
				myOfferAdapter.notifyDataSetChanged();
			}
		}
		// A detail passed by the caller is rendered without a request; otherwise loadDetail
		// fetches it and calls loadQuoteDetail on success.
		info=(ProductDetailInfo) getIntent().getSerializableExtra("ProductDetailInfo");
		if (info!=null) {
			loadQuoteDetail(info);
		} else {
			loadDetail();
		}
	}
	/**
	 * The header is inflated with no parent and added to the ListView, so banner, prices, offers
	 * and detail pictures all scroll as one list.
	 */
	private void initView() {
		detailList = findViewById(R.id.detail_listview);

		teletextAdapter = new TeleTextDetailListAdapter(this);
		View headView= LayoutInflater.from(context).inflate(R.layout.item_myself_quote_detail_head, null);
		// collectImage, sureOfferBtn and the back and share icons come from the activity layout,
		// not from the header.
		collectImage=findViewById(R.id.collection_iv);
		bannerViewPager = headView.findViewById(R.id.banner_vp);
		bannerPagerIcon = headView.findViewById(R.id.banner_pager_icon_layout);
		noDataHintImage=headView.findViewById(R.id.no_data_hint_image);
		 productNameTv=headView.findViewById(R.id.product_name_tv);
		 announceTv=headView.findViewById(R.id.announce_tv);
		 sellerNotedTv=headView.findViewById(R.id.seller_noted_tv);
		 updateTimeTv=headView.findViewById(R.id.update_time_tv);
		 saleTv=headView.findViewById(R.id.sale_tv);
		 labelPriceTv=headView.findViewById(R.id.label_prices_tv);
		 salePriceUSDTV=headView.findViewById(R.id.sale_price_rmb_tv);
		 productTypeTv=headView.findViewById(R.id.product_type_tv);
		 quotePriceTv=headView.findViewById(R.id.quote_price_tv);
		 remainingNumberTv=headView.findViewById(R.id.remainning_number_tv);
		 myQuoteLayout=headView.findViewById(R.id.my_quote_layout);
		 myQuotePriceTv=headView.findViewById(R.id.my_quote_price_tv);
		 myRemainningNumberTv=headView.findViewById(R.id.my_remainning_number_tv);
		 myOfferDateTv=headView.findViewById(R.id.my_offer_date_tv);
		 teletextTitleIv=headView.findViewById(R.id.teletext_titel_iv);
		 myOfferList=headView.findViewById(R.id.my_offer_list);
		 myOfferAdapter=new MyOfferDetailAdapter(context);
		 sureOfferBtn=findViewById(R.id.sure_offer_btn);
		 productParamsLayout=headView.findViewById(R.id.product_params_layout);
		 // Draws the reference price shown in labelPriceTv struck through.
		 labelPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG ); 
		 normsLayout=headView.findViewById(R.id.norms_layout);
		//add listener
		findViewById(R.id.back_iv).setOnClickListener(this);
		findViewById(R.id.share_iv).setOnClickListener(this);
		collectImage.setOnClickListener(this);
		sureOfferBtn.setOnClickListener(this);
		bannerViewPager.setOnPageChangeListener(this);
		teletextTitleIv.setOnClickListener(this);
		myOfferAdapter.deleteListener=this;
		myOfferList.setAdapter(myOfferAdapter);
		//set Data
		detailList.addHeaderView(headView);
		teletextAdapter.listener = this;
		detailList.setAdapter(teletextAdapter);
		// Called last because it needs every view and myOfferAdapter in place.
		getIntentInfo();
	}	
	/**
	 * Renders a detail into the header and copies fields the later offer code reads: productId,
	 * collectFT, and in non-manager mode the label price, norms and first picture on productInfo.
	 * It is called again after every successful loadDetail, so it overwrites earlier values.
	 */
	private void loadQuoteDetail(ProductDetailInfo info) {
		this.info=info;
		productId=this.info.productId ;
		collectFT=info.collectFT;
		if (!isManager) {
			productInfo.productId=info.productId;
			productInfo.labelPrice=info.labelPriceRMB;
			productInfo.norms=info.norms;
			quotePriceTv.setText("￥"+productInfo.quotedPrice+"元");
			// With norms Color and Size whose values are Red and XL, the text becomes
			// "Color/Size:\tRed\t\tXL". With three norms, all three type names are joined but only
			// the first two values appear.
			if (!(info.norms==null||info.norms.isEmpty())) {
				String normsTypeNames="";
				// Shows the values of the first two norms, or of the only one.
				String normsValueName=info.norms.get(0).normsValue.normsValueName;
				if (info.norms.size()>1) {
					normsValueName+="\t\t"+info.norms.get(1).normsValue.normsValueName;
				}
				for (int i = 0; i < info.norms.size(); i++) {
					if (i!=info.norms.size()-1) {
						normsTypeNames+=info.norms.get(i).normsTypeName+"/";
					} else {
						normsTypeNames+=info.norms.get(i).normsTypeName+":\t";
					}
				}
				productTypeTv.setText(normsTypeNames+normsValueName);
			}
			myOfferList.setVisibility(View.GONE);
			// No existing offer hides the my-quote block and shows the create label. Otherwise
			// only the first normsPrices entry is shown: its price, count, and start-to-end date
			// range.
			if (info.normsPrices==null||info.normsPrices.isEmpty()) {
				myQuoteLayout.setVisibility(View.GONE);
				sureOfferBtn.setText("一键报价");
			} else {
				myQuoteLayout.setVisibility(View.VISIBLE);
				NormsPricesBean bean=info.normsPrices.get(0);
				sureOfferBtn.setText("编辑报价");
				myQuotePriceTv.setText("￥"+CommonUtils.numberIsEmpty(bean.quotedPrice));
				myRemainningNumberTv.setText(CommonUtils.numberIsEmpty(bean.number));
				myOfferDateTv.setText(CommonUtils.getTime(bean.startTime)+"至"+CommonUtils.getTime(bean.endTime));
			}
		}
		collectTvStatus();
		// An empty picture list leaves the adapter's previous pictures in place.
		if (!(info.detailPics==null||info.detailPics.isEmpty())) {
			teletextAdapter.pictureList=info.detailPics;
			teletextAdapter.notifyDataSetChanged();
		}
		teleTiltePic=info.proParamPic;
		ImageLoader.getInstance().displayImage(info.proParamPic, teletextTitleIv);
		// Manager mode always shows the edit label and lists mySalePrices; an empty list keeps
		// whatever the adapter already held.
		if (isManager) {
			sureOfferBtn.setText("编辑报价");
			myOfferList.setVisibility(View.VISIBLE);
			myOfferList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
			if (info.mySalePrices!=null&&info.mySalePrices.size()>0) {
				myOfferAdapter.list=info.mySalePrices;
			}
			myOfferAdapter.notifyDataSetChanged();
		}
		
		updateTimeTv.setText("折扣更新日期:  "+info.raleUpdateTime);
		// sale is divided by ten for display, so 85 shows as 8.5.
		saleTv.setText(info.sale/10.0+"折 ");
		// labelPriceTv, the struck-through one, shows referencePrice, while salePriceUSDTV shows
		// labelPrice.
		labelPriceTv.setText("$"+CommonUtils.numberIsEmpty(info.referencePrice));
		salePriceUSDTV.setText("$"+CommonUtils.numberIsEmpty(info.labelPrice));
		remainingNumberTv.setText(CommonUtils.numberIsEmpty(info.number));
		if (!TextUtils.isEmpty(info.productName)) {
			productNameTv.setVisibility(View.VISIBLE);
			productNameTv.setText(info.productName);
		} else {
			productNameTv.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(info.userAnnounce)) {
			announceTv.setVisibility(View.VISIBLE);
			announceTv.setText(info.userAnnounce);
		} else {
			announceTv.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(info.sellerAnnounce)) {
			sellerNotedTv.setVisibility(View.VISIBLE);
			sellerNotedTv.setText(info.sellerAnnounce);
		} else {
			sellerNotedTv.setVisibility(View.GONE);
		}
		// With no pictures a hint image replaces the pager. Otherwise a new adapter is built each
		// time, and dots are rebuilt only when there is more than one picture.
		if (info.productPics==null||info.productPics.isEmpty()) {
			noDataHintImage.setVisibility(View.VISIBLE);
			bannerViewPager.setVisibility(View.GONE);
		} else {
			if (!isManager) {
				productInfo.productPic=info.productPics.get(0).picAddress;
			}
			
			noDataHintImage.setVisibility(View.GONE);
			bannerViewPager.setVisibility(View.VISIBLE);
			bannerSize = info.productPics.size();
			bannerAdapter = new BannerPagerAdapter(this, info.productPics);
			bannerViewPager.setAdapter(bannerAdapter);
			bannerViewPager.setOnPageChangeListener(this);
			if (bannerSize > 1) {
				initBannerBottomDots();
			}
		}
		// Keeps slot 0's norms in step with the detail, so the popup and getNormsJson read the
		// same norm objects.
		if (!(info.norms==null||info.norms.isEmpty())) {
			sellerInfo.products.get(0).norms=info.norms;
		}
	}
	/**
	 * Shows the selected icon for collectFT 1 and the unselected icon for any other value.
	 */
	private void collectTvStatus() {
		if (collectFT==1) {
			collectImage.setImageResource(R.drawable.icon_fav4_selected);
		}else {
			collectImage.setImageResource(R.drawable.icon_fav4_unselected);
		}
	}
	@Override
	protected void initTitleBar() {

	}
	/**
	 * Fetches the detail for productId and the logged-in sellerId. Null data or an error only
	 * shows a tip, so the header keeps its previous contents.
	 */
	private void loadDetail() {
		StoreHttpTool.getSingleton().getNewSellerProductDetail(context, productId,sellerId, true, new OnResponseListener() {
			
			@Override
			public void onSuccess(BaseData data) {
	
				if (data!=null) {
					myOfferAdapter.setType(0);
					loadQuoteDetail((ProductDetailInfo) data);
				} else {
					showTipMsg("暂无当前商品信息~");
				}
			}
			
			@Override
			public void onError() {
				showTipMsg("获取数据失败");
			}
		});
	}
	/**
	 * Builds one dot per banner picture with 5 dp padding on every side and marks dot 0 as
	 * current. Callers only reach this when bannerSize is above 1, so index 0 exists.
	 */
	private void initBannerBottomDots() {
		bannerPagerIcon.removeAllViews();
		bannerPagerIconViews = new ImageView[bannerSize];
		for (int i = 0; i < bannerSize; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;

			imageView.setLayoutParams(params);
			int padding = DisplayUtils.dip2px(context, 5);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setImageResource(R.drawable.selector_pager_dot);
			imageView.setTag(i);
			bannerPagerIconViews[i] = imageView;
			bannerPagerIcon.addView(imageView);
		}
		currentBannerIndex = 0;
		bannerPagerIconViews[currentBannerIndex].setEnabled(false);
	}

	/**
	 * Ignores positions outside 0..bannerSize-1 and the current index. With a single picture the
	 * array is null, but position 0 equals currentBannerIndex and returns early; with no pictures
	 * every position fails the range check.
	 */
	private void setBannerCurrentBottomDot(int positon) {
		if (positon < 0 || positon >= bannerSize || currentBannerIndex == positon) {
			return;
		}
		// Disabling the new dot and enabling the old one moves the marker; e.g. going from page 0
		// to 2 disables dot 2, enables dot 0, and stores 2.
		bannerPagerIconViews[positon].setEnabled(false);
		bannerPagerIconViews[currentBannerIndex].setEnabled(true);
		currentBannerIndex = positon;
	}
	
	
	@Override
	protected void back() {
		// resultCode stays RESULT_CANCELED unless an offer was saved or deleted. Those paths set it
		// to RESULT_OK, so the caller can refresh.
		setResult(resultCode);
		finish();
	}
	@Override
	public void onBackPressed() {
		back();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.collection_iv:
			// Until the detail has loaded there is no product to collect.
			if (info==null) {
				break;
			}
			// collectFT chooses between removing and adding; the icon changes only in the
			// request's success callback.
			if (collectFT==1) {
				delCollect();
			} else {
				addCollect();
			}
			break;
		case R.id.back_iv:
			back();
			break;
		case R.id.share_iv://分享出去
			new ThridShareService(this);																			
			break;
		case R.id.sure_offer_btn:
			if (sureOfferBtn.getText().toString().equals("一键报价")) {
				
			} else if (sureOfferBtn.getText().toString().equals("编辑报价")) {
				
			}
			break;
		case R.id.teletext_titel_iv:
			// Opens the pager with a one-element list holding the parameter picture; nothing
			// happens while the URL is empty.
			if (!TextUtils.isEmpty(teleTiltePic)) {
				ArrayList<String> picList=new ArrayList<String>();
				picList.add(teleTiltePic);
				Intent imagePager=new Intent(this, ImagePagerActivity.class);
				imagePager.putExtra("image_index", 1);
				imagePager.putStringArrayListExtra("image_urls", picList);
				startActivity(imagePager);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Removes the collection for info.productId. On success it clears collectFT, refreshes the
	 * icon and broadcasts the change; on error nothing changes.
	 */
	private void delCollect() {
		ProductHttpTool.getSingleton().deleteCollectionResult(context, null,
				info.productId,null, null, true, new OnResponseListener() {
					
					@Override
					public void onSuccess(BaseData data) {
						collectFT=0;
						showTipMsg("取消成功");
						collectTvStatus();
						sendRefreshCollection(info.productId,collectFT);
					}
					
					@Override
					public void onError() {
						
					}
				});
	}

	/**
	 * The product id is captured before the request, so the broadcast names the product that was
	 * collected even if info is replaced meanwhile.
	 */
	private void addCollect() {
		final String productId=info.productId;
		ProductHttpTool.getSingleton().collection(context,
				0, productId, null, true, new OnResponseListener() {

					@Override
					public void onSuccess(BaseData data) {
						collectFT=1;
						showTipMsg("收藏成功");
						collectTvStatus();
						sendRefreshCollection(productId,collectFT);
					}

					@Override
					public void onError() {

					}
				});
	}
	/**
	 * Treats each teletext row as three pictures, so row 2, picture 1 opens at index 7 of the full
	 * picture list.
	 */
	@Override
	public void onTeletextPicClick(int position, int index) {
		Intent imagePager=new Intent(this, ImagePagerActivity.class);
		imagePager.putExtra("image_index", position*3+index);
		imagePager.putStringArrayListExtra("image_urls", (ArrayList<String>)teletextAdapter.pictureList);
		startActivity(imagePager);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		// Keeps the dot row in step with the pager.
		setBannerCurrentBottomDot(position);
	}
	
	// Notifies collection lists that this product's collected state changed
	private void sendRefreshCollection(String productId,int collecFT) {
		Intent refreshCollection=new Intent();
		refreshCollection.setAction(CommonUtils.COLLECTION_REFRESH);
		// Receivers get collection type 1, the product id and the new collected flag (1 or 0).
		refreshCollection.putExtra("collectionType", 1);
		refreshCollection.putExtra("productId", productId);
		refreshCollection.putExtra("collecFT", collecFT);
		sendBroadcast(refreshCollection);
	}
	
	/**
	 * Builds the bottom popup for entering an offer. isEdit preloads existing values, and isNorms
	 * adds the norm comparison when checking for an unchanged edit. The confirm button validates
	 * the price against the minimum, skips the request when nothing changed, and otherwise calls
	 * doOffer.
	 */
	@SuppressLint("NewApi") public void showPublishOfferPop(View v, boolean isEdit,final boolean isNorms,NormsPricesBean normsPricesBean) {
		View popView = LayoutInflater.from(context).inflate(R.layout.view_publish_prices_pop, null);
		
		final BottomPopupWindow dialog = new BottomPopupWindow(context, popView);
		dialog.setAnimationStyle(R.style.anim_fade);
		dialog.setTouchable(true);
		// Resize mode lets the popup move up with the keyboard, and the hidden state keeps the
		// keyboard closed until the price field is touched.
		dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setInputMethodMode( PopupWindow.INPUT_METHOD_NEEDED );
		final EditText quotedPriceEd = popView.findViewById(R.id.price_ed);
		final SimpleScalerLayout productNumLayout = popView.findViewById(R.id.sell_scaler_layout);
		final SimpleScalerLayout daysLayout = popView.findViewById(R.id.date_scaler_layout);
		LinearLayout normsLayout=popView.findViewById(R.id.norms_layout);
		
		// Builds one grid per norm. Each grid's adapter gets that norm's values and the offer's
		// chosen value id at the same index, so normsPricesBean.normsValues must have an entry for
		// every norm.
		if(!(info.norms==null||info.norms.isEmpty())){
			sellerInfo.products.get(0).norms=info.norms;
			normsLayout.removeAllViews();
				for (int i = 0; i < info.norms.size(); i++) {
					View view=LayoutInflater.from(context).inflate(R.layout.item_norms_layout, null);
					TextView quoteLabelTv=view.findViewById(R.id.quote_label_tv);
					NotScrollGridView quoteDemandGrid=view.findViewById(R.id.quote_label_grid);
					MyLabelAdapter quoteDemandAdapter=new MyLabelAdapter(info.norms.get(i).normsValues, context, normsPricesBean.normsValues.get(i).normsValueId);
					quoteLabelTv.setText("选择"+info.norms.get(i).normsTypeName);
					quoteDemandGrid.setAdapter(quoteDemandAdapter);
					normsLayout.addView(view);
				}
		}
		// A new offer hides the edit-only parameter block and defaults the day count to 10. An
		// edit defaults days to 10 only in manager mode, where it also preloads the offer's price
		// and count.
		if (isEdit) {
			if (isNorms&&info.norms!=null&&!info.norms.isEmpty()) {
				popView.findViewById(R.id.ed_offer_params).setVisibility(View.VISIBLE);
				if (isManager) {
					if (!(normsPricesBean.normsValues==null||normsPricesBean.normsValues.isEmpty())) {
						quoteLabelInfo0=normsPricesBean.normsValues.get(0);
						if (normsPricesBean.normsValues.size()>1) {
							quoteLabelInfo1=normsPricesBean.normsValues.get(1);
						}
					}
				}
			}
			if (isManager) {
				if (!TextUtils.isEmpty(normsPricesBean.quotedPrice)) {
					quotedPriceEd.setText(normsPricesBean.quotedPrice);
					quotedPriceEd.setSelection(normsPricesBean.quotedPrice.length());
				}
				if (!TextUtils.isEmpty(normsPricesBean.number)) {
					// A stored count at or below zero shows as 1; the string must parse as an
					// integer.
					productNumLayout.setNumber(Integer.parseInt(normsPricesBean.number)>0?normsPricesBean.number:"1");
				}
				daysLayout.setNumber("10");
			}
		} else {
			daysLayout.setNumber("10");
			popView.findViewById(R.id.ed_offer_params).setVisibility(View.GONE);
		}
		
		popView.findViewById(R.id.sure_offer_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				quotedPrice = quotedPriceEd.getText().toString();
				// The price field takes only digits and one point: a lone point is no price.
				if (TextUtils.isEmpty(quotedPrice) || ".".equals(quotedPrice)) {
					showTipMsg("请输入价格");
					return;
				} else {
					// The minimum accepted price is labelPrice times rate. For example, labelPrice
					// 100 and rate 0.8 give 80, so 79.9 is refused and the tip shows 80.0.
					double rate=Double.valueOf(MyselfQuotationDetailActivity.this.info.rate );
					double price=Double.valueOf(info.labelPrice );
					if (Double.valueOf(quotedPrice)>=price*rate) {
						productNum = productNumLayout.getNumber();
						days = daysLayout.getNumber();
					}else {
						showTipMsg("请输入大于等于"+price*rate+"的价格");
						return;
					}
				}
				// For edits, an unchanged price, count and day count (end minus start, as returned
				// by getDayNumber) just closes the popup. Manager mode compares against the offer
				// being edited; otherwise it compares against the first entry of info.normsPrices.
				if (isEdit) {
					if (isManager) {
						if (quotedPrice.equals(normsPricesBean.quotedPrice)&&productNum.equals(normsPricesBean.number)
								&&days.equals(CommonUtils.getDayNumber(normsPricesBean.endTime, normsPricesBean.startTime)+"")) {
							if (isNorms) {
								if (quoteLabelInfo0.normsValueId.equals(info.norms.get(0).normsValue.normsValueId)
										&&quoteLabelInfo1.normsValueId.equals(info.norms.get(1).normsValue.normsValueId)) {
									dialog.dismiss();
									return;
								}
							} 
							dialog.dismiss();
							return;
						}
					} else {
						if (quotedPrice.equals(info.normsPrices.get(0).quotedPrice)&&productNum.equals(info.normsPrices.get(0).number)
								&&days.equals(CommonUtils.getDayNumber(info.normsPrices.get(0).endTime, info.normsPrices.get(0).startTime)+"")) {
							if (isNorms) {
								if (quoteLabelInfo0.normsValueId.equals(info.normsPrices.get(0).normsValues.get(0).normsValueId)
										&&quoteLabelInfo1.normsValueId.equals(info.normsPrices.get(0).normsValues.get(1).normsValueId)) {
									dialog.dismiss();
									return;
								}
							} 
							dialog.dismiss();
							return;
						}
					}
				}
				// The popup closes right after the request is sent and does not wait for the
				// response.
				doOffer();
				dialog.dismiss();
			}
		});
		// A tap on the empty area outside the form closes the popup.
		popView.findViewById(R.id.pop_empty).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}				
			}
		});

		dialog.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Adds or updates an offer. A salePriceId is sent only for a manager whose button shows the
	 * edit label; otherwise it is null. On success it marks the result OK, hides the button and
	 * reloads the detail; errors are ignored.
	 */
	private void doOffer() {
		String scalePriceId = null;
		if (sureOfferBtn.getText().toString().equals("编辑报价")&&isManager) {
			scalePriceId = normsPricesBean.salePriceId;
		}
		ProductHttpTool.getSingleton().addOrUpdateOffer(context, info.productId,
				scalePriceId, getNormsJson(), productNum, quotedPrice, days, true, new OnResponseListener() {
					
					@Override
					public void onSuccess(BaseData data) {
						resultCode=RESULT_OK;
						sureOfferBtn.setVisibility(View.GONE);
						loadDetail();
					}
					
					@Override
					public void onError() {
						
					}
				});
	
	}
	/**
	 * Asks for confirmation in a bottom menu, and delOffer runs only when the user confirms.
	 */
	@Override
	public void onDeleteClick(View icon,
			int position,final NormsPricesBean bean) {
		deleteOfferPosition=position;
		CommonUtils.showPopMenu(context, "确定将报价删除吗？", new OnClickListener() {

			@Override
			public void onClick(View v) {
				delOffer(bean);
			}
		}).showAtLocation(icon, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Opens the popup in edit mode without the norm comparison. The bean is stored after the popup
	 * is built, but before any confirm tap, so doOffer sees its salePriceId.
	 */
	@Override
	public void onupdateClick(View icon, int position,NormsPricesBean bean) {
		showPublishOfferPop(icon, true, false, bean);
		normsPricesBean=bean;
	}
	/**
	 * On success it shows a tip, broadcasts a refresh, and closes the screen with RESULT_OK;
	 * errors leave the screen as it is.
	 */
	private void delOffer(final NormsPricesBean bean) {
			ProductHttpTool.getSingleton().deleteMyOffer(context , info.productId, bean.salePriceId, true, new OnResponseListener() {
			
			@Override
			public void onSuccess(BaseData data) {
					showTipMsg("删除成功");
					Intent intent = new Intent();
					intent.setAction(CommonUtils.COLLECTION_REFRESH);
					// This refresh broadcast carries no product extras, unlike
					// sendRefreshCollection. The screen then closes with RESULT_OK.
					sendBroadcast(intent);
					resultCode=RESULT_OK;
					back();
			}
			
			@Override
			public void onError() {
				
			}
		});
	}
	/**
	 * Runs only for configuration changes the activity declares it handles, and shows a toast for
	 * hardware keyboard open or closed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onLabelClick() {
	}
	/**
	 * Counts selected values across all norms and returns true when that count equals the number
	 * of norms; e.g. two norms with one selection each gives 2 == 2.
	 */
	private boolean normsSelectionStatus() {
		boolean isSelectionAll=false;
		int size=0;
		for (NormsBean bean: sellerInfo.products.get(0).norms) {
			for (NormsValuesBean normsValue : bean.normsValues) {
				if (normsValue.isSelection) {
					size+=1;
				}
			}
		}
		if (size==sellerInfo.products.get(0).norms.size()) {
			isSelectionAll=true;
		}
		return isSelectionAll;
	}
	/**
	 * Finds the first of the seller's offers whose every norm value is among the currently
	 * selected values, stores it as the offer to edit, and shows the edit label. If none matches,
	 * the button shows the create label.
	 */
	private void setMyOfferStatus() {
		boolean offerFound=false;
		for (NormsPricesBean bean: info.mySalePrices) {
			int normsNumber=0;
			for (NormsValuesBean valBean : bean.normsValues) {
				for (NormsBean norms : sellerInfo.products.get(0).norms) {
					for (NormsValuesBean normsValue : norms.normsValues) {
						if (normsValue.isSelection&&normsValue.normsValueId.equals(valBean.normsValueId)) {
							normsNumber+=1;
						}
					}
				}
			}
			if (normsNumber==bean.normsValues.size()) {
				sureOfferBtn.setText("编辑报价");
				sureOfferBtn.setVisibility(View.VISIBLE);
				normsPricesBean=bean;
				return;
			}
		}
		if (!offerFound) {
			sureOfferBtn.setText("一键报价");
			sureOfferBtn.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Emits one type-id and value-id pair for each selected value, serialized with Gson as a JSON
	 * array. Entries are added while the list holds no more than the norm count, so two norms
	 * allow up to three entries, and no selection gives an empty array.
	 */
	private String getNormsJson() {
		List<GetQuoteListParams> list = new ArrayList<GetQuoteListParams>();
		for (NormsBean normsBean : sellerInfo.products.get(0).norms) {
			for (NormsValuesBean normsValuesBean : normsBean.normsValues) {
				if (normsValuesBean.isSelection) {
					GetQuoteListParams params = new GetQuoteListParams();
					params.normsTypeId = normsBean.normsTypeId;
					params.normsValueId = normsValuesBean.normsValueId;
					if (list.size() <= sellerInfo.products.get(0).norms.size()) {
						list.add(params);
					}
				}
			}
		}
		Gson gson=new Gson();
		return gson.toJson(list);
	}
	
}
