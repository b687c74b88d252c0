/*
 * Shows one product's detail screen: banner images, prices, notes, a grid of norms values per
 * norms type, detail pictures, and the user's own offers, with controls to collect the product,
 * view buyer quotes and publish or edit an offer. The product id comes from the launching intent.
 * The detail is taken from the intent or fetched, and loadGoodsDetail fills the views and mirrors
 * key data into sellerInfo.products index 0, which later checks read. Tapping a norms value calls
 * onLabelClick; once every type is selected it fetches quotes, which sets the check button's text
 * and calls setMyOfferStatus to switch the offer button between "一键报价" and "编辑报价". Those two
 * button texts act as state that onClick and addOrUpdateOffer branch on, and isCheckOffer blocks
 * new quote requests while a popup or request is open.
 */
package com.evdarex.as.seller.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdarex.as.seller.AbstractActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.BannerPagerAdapter;
import com.evdarex.as.seller.adaper.LabelAdapter;
import com.evdarex.as.seller.adaper.MyOfferSimpleAdapter;
import com.evdarex.as.seller.adaper.TeleTextDetailListAdapter;
import com.evdarex.as.seller.bo.GetQuoteListParams;
import com.evdarex.as.seller.bo.NormsBean;
import com.evdarex.as.seller.bo.NormsPricesBean;
import com.evdarex.as.seller.bo.NormsValuesBean;
import com.evdarex.as.seller.bo.ProductDetailInfo;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.bo.QuotationInfo;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.ProductHttpTool;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.utils.DisplayUtils;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.NotScrollGridView;
import com.evdarex.as.seller.widget.NotScrollListView;
import com.evdarex.as.seller.widget.SimpleScalerLayout;
import com.evdarex.as.seller.widget.TiltTextView;
import com.evdarex.thrid.services.umeng.ThridShareService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 * 
 */
public class GoodsDetailsActivity extends AbstractActivity implements AdapterView.OnItemClickListener,
		TeleTextDetailListAdapter.OnTeletextListener, LabelAdapter.OnLabelListener {
	/**
	 * Scrolling list of detail pictures; every other product view lives in its header so the whole
	 * page scrolls as one.
	 */
	private ListView detailList;
	private ImageView noDataHintImage;
	private ViewPager bannerViewPager;
	private LinearLayout bannerPagerIcon;
	/**
	 * One dot per banner image, built only when there are at least two images, so it stays null
	 * for a single image.
	 */
	private ImageView[] bannerPagerIconViews = null;
	private TextView productNameTv, announceTv,sellerNotedTv, updateTimeTv, labelPriceTv, salePriceUSDTV;
	private TeleTextDetailListAdapter teletextAdapter;
	private LinearLayout normsLayout;
	private TiltTextView saleTv;
	private Button goOfferbtn, checkOfferBtn;
	/**
	 * Holds exactly one ProductInfo at index 0, created in getInfo; the norms checks read it and
	 * it is passed whole to QuotationListActivity.
	 */
	private SellerInfo sellerInfo = new SellerInfo();
	/**
	 * Collection flag from the server: 1 means collected, any other value means not collected.
	 */
	private int collectFT;
	private ImageView collectImage,teletextTitleIv;
	private BannerPagerAdapter bannerAdapter;
	private int currentBannerIndex = 0;
	private int bannerSize = 0;
	/**
	 * teleTiltePic is the parameter picture URL opened full-screen when its image is tapped.
	 */
	private String productId,productNum, teleTiltePic;
	/**
	 * Filled from the offer popup just before addOrUpdateOffer, which sends them.
	 */
	public String quotedPrice,days;
	private ProductDetailInfo info;
	private LinearLayout myOfferLayout;
	private NotScrollListView myOfferList;
	private MyOfferSimpleAdapter myOfferAdapter;
	private NormsValuesBean quoteLabelInfo0=null,quoteLabelInfo1=null;
	/** My existing offer that matches the selected norms, set with the "编辑报价" button text. */
	private NormsPricesBean normsPricesBean;
	/**
	 * True while an offer popup is open or a quote request is running; onLabelClick starts no
	 * request while it is set.
	 */
	private boolean isCheckOffer;
	/**
	 * Last non-empty quote result, handed to QuotationListActivity.
	 */
	private QuotationInfo.QuotationData quotationData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = GoodsDetailsActivity.class.getSimpleName();
		setContentView(R.layout.activity_goods_details);
		// init looks up views, so it has to run after setContentView.
		init();
	}

	/**
	 * Reads the product id and then either uses a ProductDetailInfo passed in the intent, with no
	 * network call, or fetches the detail with a progress dialog.
	 */
	private void getInfo() {
		productId = getIntent().getStringExtra("productId");
		if (TextUtils.isEmpty(productId)) {
			showTipMsg("数据有误");
			finish();
		} else {
			// The placeholder product has to exist before loadGoodsDetail writes price, name,
			// picture and norms into index 0.
			sellerInfo.products = new ArrayList<ProductInfo>();
			ProductInfo product = new ProductInfo();
			product.productId = productId;
			sellerInfo.products.add(product);
		}
		ProductDetailInfo data  = (ProductDetailInfo) getIntent().getSerializableExtra("ProductDetailInfo");
		if (data!=null) {
			loadGoodsDetail(data);
		}else {
			getProductDetail(true);
		}

	}

	/**
	 * isShowProDialog also chooses the mode: true rebuilds the whole screen from the response,
	 * false only swaps in the new info and refreshes the offer button state.
	 */
	private void getProductDetail(final boolean isShowProDialog) {
		ProductHttpTool.getSingleton().getProductDetail(context, 1, productId, isShowProDialog,
				new HttpTool.OnResponseListener() {

					@Override
					public void onSuccess(BaseData data) {
						if (data != null) {
							if (isShowProDialog) {
								loadGoodsDetail((ProductDetailInfo) data);
							}else {
								info = (ProductDetailInfo) data;
								setMyOfferStatus();
							}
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
	 * Binds the header views and click handlers, then loads data last, because getInfo may fill
	 * views at once.
	 */
	private void init() {
		detailList = findViewById(R.id.detail_listview);
		teletextAdapter = new TeleTextDetailListAdapter(this);
		View headView = LayoutInflater.from(context).inflate(R.layout.item_goods_details, null);
		bannerViewPager = headView.findViewById(R.id.banner_vp);
		bannerPagerIcon = headView.findViewById(R.id.banner_pager_icon_layout);
		noDataHintImage = headView.findViewById(R.id.no_data_hint_image);
		productNameTv = headView.findViewById(R.id.product_name_tv);
		announceTv = headView.findViewById(R.id.announce_tv);
		sellerNotedTv = headView.findViewById(R.id.seller_noted_tv);
		updateTimeTv = headView.findViewById(R.id.update_time_tv);
		saleTv = headView.findViewById(R.id.sale_tv);
		labelPriceTv = headView.findViewById(R.id.label_prices_tv);
		salePriceUSDTV = headView.findViewById(R.id.sale_price_rmb_tv);
		normsLayout = headView.findViewById(R.id.norms_layout);
		teletextTitleIv = headView.findViewById(R.id.teletext_titel_iv);
		goOfferbtn = findViewById(R.id.go_offer_btn);
		collectImage = findViewById(R.id.collection_iv);
		checkOfferBtn = findViewById(R.id.check_offer_btn);

		myOfferLayout = headView.findViewById(R.id.my_offer_layout);
		myOfferList = headView.findViewById(R.id.my_offer_list);
		myOfferAdapter = new MyOfferSimpleAdapter(context);

		findViewById(R.id.back_iv).setOnClickListener(this);
		findViewById(R.id.share_iv).setOnClickListener(this);
		collectImage.setOnClickListener(this);
		goOfferbtn.setOnClickListener(this);
		checkOfferBtn.setOnClickListener(this);
		teletextTitleIv.setOnClickListener(this);
		// Strikes through the label (list) price so it reads as the pre-discount price.
		labelPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
		// On older Android versions a header has to be added before setAdapter, so this order
		// matters.
		detailList.addHeaderView(headView);
		detailList.setAdapter(teletextAdapter);
		myOfferList.setAdapter(myOfferAdapter);
		getInfo();
	}

	/**
	 * Fills every view from the detail and copies the sale price, name, first picture and norms
	 * into sellerInfo so the quote list screen gets them.
	 */
	private void loadGoodsDetail(ProductDetailInfo data) {
		info = data;
		collectFT = data.collectFT;
		sellerInfo.products.get(0).salePrice = data.saleRMB;
		sellerInfo.products.get(0).productName = data.productName;
		collectTvStatus();
		if (data.detailPics != null && !data.detailPics.isEmpty()) {
			// Without this listener, taps on detail pictures would not reach onTeletextPicClick.
			teletextAdapter.listener = this;
			teletextAdapter.pictureList = data.detailPics;
			teletextAdapter.notifyDataSetChanged();
		}
		teleTiltePic=data.proParamPic;
		CommonUtils.loadProductPic(data.proParamPic, teletextTitleIv);

		// Builds one row per norms type, each a label plus a grid of its values; old rows are
		// removed first so a reload does not duplicate them. Without norms, products index 0 keeps
		// a null norms list, which the offer buttons report as having no quote standard.
		if (data.norms!= null && !data.norms.isEmpty()) {
			sellerInfo.products.get(0).norms = data.norms;
			normsLayout.removeAllViews();
			for (int i = 0; i < data.norms.size(); i++) {
				View view = LayoutInflater.from(context).inflate(R.layout.item_norms_layout, null);
				TextView quoteLabelTv = view.findViewById(R.id.quote_label_tv);
				NotScrollGridView quoteDemandGrid = view.findViewById(R.id.quote_label_grid);
				LabelAdapter quoteDemandAdapter = new LabelAdapter(data.norms.get(i).normsValues, context);
				quoteLabelTv.setText("选择" + data.norms.get(i).normsTypeName);
				quoteDemandAdapter.labelListener = this;
				quoteDemandGrid.setAdapter(quoteDemandAdapter);
				normsLayout.addView(view);
			}
		}
		
		if (!TextUtils.isEmpty(data.productName)) {
			productNameTv.setVisibility(View.VISIBLE);
			productNameTv.setText(data.productName);
		}else {
			productNameTv.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(data.userAnnounce)) {
			announceTv.setVisibility(View.VISIBLE);
			announceTv.setText(data.userAnnounce);
		}else {
			announceTv.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(data.sellerAnnounce)) {
			sellerNotedTv.setVisibility(View.VISIBLE);
			sellerNotedTv.setText(data.sellerAnnounce);
		}else {
			sellerNotedTv.setVisibility(View.GONE);
		}
		updateTimeTv.setText("折扣更新日期:  "+ CommonUtils.getTime(data.saleTime));
		// sale is in tenths: 85 shows as "8.5折".
		saleTv.setText(data.sale / 10.0 + "折 ");
		labelPriceTv.setText("$" + CommonUtils.numberIsEmpty(data.labelPrice));
		salePriceUSDTV.setText("$" + CommonUtils.numberIsEmpty(data.salePrice));
		if (data.productPics != null && !data.productPics.isEmpty()) {
			sellerInfo.products.get(0).productPic = data.productPics.get(0).picAddress;
			noDataHintImage.setVisibility(View.GONE);
			bannerViewPager.setVisibility(View.VISIBLE);
			bannerSize = data.productPics.size();
			bannerAdapter = new BannerPagerAdapter(this, data.productPics);

			bannerViewPager.setAdapter(bannerAdapter);
			bannerViewPager.setOnPageChangeListener(new BannerOnPageChangeListener());
			// A single image gets no dots, which setBannerCurrentBottomDot relies on.
			if (bannerSize > 1) {
				initBannerBottomDots();
			}
		} else {
			noDataHintImage.setVisibility(View.VISIBLE);
			bannerViewPager.setVisibility(View.GONE);
		}
		
		// The my-offer list is rebuilt from info.normsPrices, which must be non-null here; the
		// layout is shown on the first offer and is never hidden in this method.
		if (myOfferAdapter.list!=null) {
			myOfferAdapter.list.clear();
		}
		for (NormsPricesBean bean : info.normsPrices) {
			myOfferLayout.setVisibility(View.VISIBLE);
			myOfferAdapter.list.add(bean);
			myOfferAdapter.notifyDataSetChanged();
		}

	}



	/**
	 * The icon follows collectFT: 1 shows the selected star and any other value the unselected
	 * one.
	 */
	private void collectTvStatus() {
		if (collectFT == 1) {
			collectImage.setImageResource(R.drawable.icon_fav4_selected);
		} else {
			collectImage.setImageResource(R.drawable.icon_fav4_unselected);
		}
	}
	
	/**
	 * Counts selected values across every norms type and reports completion when that count equals
	 * the number of types. Example: types color and size with one value picked in each give 2,
	 * which equals 2. The norms list must be non-null.
	 */
	private boolean normsSelectionStatus(){
		int selectedCount = 0;
		for (NormsBean normsBean : sellerInfo.products.get(0).norms) {
			for (NormsValuesBean values : normsBean.normsValues) {
				if (values.isSelection) {
					selectedCount = selectedCount+1;
				}
			}
		}
		return selectedCount == sellerInfo.products.get(0).norms.size();
	}

	@Override
	protected void initTitleBar() {

	}

	/**
	 * Creates one padded dot per image and marks the first as current by disabling it; the
	 * selector drawable renders the disabled state as the current page.
	 */
	private void initBannerBottomDots() {
		bannerPagerIcon.removeAllViews();
		bannerPagerIconViews = new ImageView[bannerSize];
		for (int i = 0; i < bannerSize; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			imageView.setLayoutParams(params);

			// 5dp is converted to pixels so the dot spacing looks the same on every screen
			// density.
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
	 * Moves the current marker: going from page 0 to 2 disables dot 2, enables dot 0 and stores 2.
	 * With a single image, position 0 equals the current index, so it returns before touching the
	 * null dot array.
	 */
	private void setBannerCurrentBottomDot(int positon) {
		if (positon < 0 || positon > bannerSize - 1 || currentBannerIndex == positon) {
			return;
		}
		bannerPagerIconViews[positon].setEnabled(false);
		bannerPagerIconViews[currentBannerIndex].setEnabled(true);

		currentBannerIndex = positon;
	}

	/**
	 * Only page selection is used, to move the dot marker.
	 */
	private class BannerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			setBannerCurrentBottomDot(position);
		}

	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Ignores taps that come within 500 ms of the last accepted one (lastClickTime is
		// inherited), so double taps cannot send duplicate requests or open two popups.
		if (System.currentTimeMillis() - lastClickTime >= 500) {
			lastClickTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.collection_iv:
				if (collectFT == 1) {
					delCollect();
				} else {
					addCollect();
				}
				break;
			case R.id.back_iv:
				finish();
				break;
			case R.id.share_iv:
				// Constructing the share service is the whole share action here.
				new ThridShareService(this);
				break;
			case R.id.check_offer_btn:
				// 只有类型选择完整才可查看quotationInfo
				if (sellerInfo.products.get(0).norms == null) {
					showTipMsg("亲~ 当前暂无报价标准");
					return;
				}
				if (!normsSelectionStatus()) {
					showTipMsg("亲~ 选择" + getNormsLablel()+ "才可以查看报价哦");
					return;
				}
				// "查看买手报价" is the text set when the current selection has no quotes; any other
				// text, such as "已有3个买手报价", opens the quote list.
				if (!checkOfferBtn.getText().toString().equals("查看买手报价")) {
					Intent intent = new Intent(this, QuotationListActivity.class);
					intent.putExtra("SellerInfo", sellerInfo);
					intent.putExtra("quotationData", quotationData);
					startActivity(intent);
				} else {
					showTipMsg("当前没有报价信息~");
				}
				break;
			case R.id.go_offer_btn:
				// 是否需要认证
				UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
				// Only certification 1 may make offers; anyone else is sent to verification and
				// this screen closes.
				if (userInfo.certification ==1) {
					// 当前商品无报价条件
					if (sellerInfo.products.get(0).norms == null) {
						showTipMsg("亲~ 当前暂无报价标准");
						return;
					}

					// 选项是否均已选择
					if (!normsSelectionStatus()) {
						showTipMsg("亲~ 选择" + getNormsLablel() + "才可以报价哦");
						return;
					}
					
					// The button text picks a new offer or an edit of normsPricesBean; both paths
					// pass isNorms as false.
					if (goOfferbtn.getText().toString().equals("一键报价")) {
						showPublishOfferPop(v,false,false);
					}else if (goOfferbtn.getText().toString().equals("编辑报价")) {
						showPublishOfferPop(v,true,false);
					}
				}else {
					showTipMsg("请申请买手认证");
					startActivity(new Intent(context, SellerVefrifyActivity.class));
					finish();
				}

				break;
			case R.id.teletext_titel_iv:
				if (!TextUtils.isEmpty(teleTiltePic)) {
					List<String> picList = new ArrayList<String>();
					picList.add(teleTiltePic);
					Intent imagePager = new Intent(this, ImagePagerActivity.class);
					// Index 1 is passed with a one-item URL list.
					imagePager.putExtra("image_index", 1);
					imagePager.putStringArrayListExtra("image_urls", (ArrayList<String>) picList);
					startActivity(imagePager);
				}
				break;
			}
		}
	}

	/**
	 * The icon and flag change only on success; a failed request leaves the collected state as it
	 * was.
	 */
	private void delCollect() {
		ProductHttpTool.getSingleton().deleteCollectionResult(context, null, productId, null, null, true,
				new HttpTool.OnResponseListener() {

					@Override
					public void onSuccess(BaseData data) {
						collectFT = 0;
						showTipMsg("取消成功");
						collectTvStatus();
						// Broadcasts the new state so other screens listing this product can
						// update.
						sendRefreshCollection(productId, collectFT);
					}

					@Override
					public void onError() {

					}
				});
	}

	/**
	 * Mirror of delCollect: sets collectFT to 1 on success, redraws the icon and broadcasts.
	 */
	private void addCollect() {
		ProductHttpTool.getSingleton().collection(context, 0, productId, null, true, new HttpTool.OnResponseListener() {

			@Override
			public void onSuccess(BaseData data) {
				collectFT = 1;
				showTipMsg("收藏成功");
				collectTvStatus();
				sendRefreshCollection(productId, collectFT);
			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * Joins the norms type names with tabs for the prompt: types 颜色 and 尺码 give "\t颜色\t尺码\t".
	 */
	private String getNormsLablel(){
		String labelStr = "\t";
		for (NormsBean normsBean : sellerInfo.products.get(0).norms) {
			labelStr = labelStr+ normsBean.normsTypeName+"\t";
		}
		return labelStr;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	
	/**
	 * Turns every selected value into a type id and value id pair; Gson serializes the list for
	 * both the quote query and the offer request.
	 */
	private List<GetQuoteListParams> getNormsJson(){
		List<GetQuoteListParams> list = new ArrayList<GetQuoteListParams>();
		for (NormsBean normsBean : sellerInfo.products.get(0).norms) {
			for (NormsValuesBean values : normsBean.normsValues) {
				if (values.isSelection) {
					GetQuoteListParams params = new GetQuoteListParams();
					params.normsTypeId = normsBean.normsTypeId;
					params.normsValueId = values.normsValueId;
					if (list.size()<=sellerInfo.products.get(0).norms.size()) {
						list.add(params);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * 发送广播，通知对应产品及收藏状态
	 */
	private void sendRefreshCollection(String productId, int collecFT) {
		Intent refreshCollection = new Intent();
		refreshCollection.setAction(CommonUtils.COLLECTION_REFRESH);
		refreshCollection.putExtra("collectionType", 1);
		refreshCollection.putExtra("productId", productId);
		refreshCollection.putExtra("collecFT", collecFT);
		sendBroadcast(refreshCollection);
	}

	@Override
	public void onTeletextPicClick(int position, int index) {
		Intent imagePager = new Intent(this, ImagePagerActivity.class);
		// Flattens a row and column into one picture index, three pictures per row: row 2, column
		// 1 opens picture 7.
		imagePager.putExtra("image_index", position*3+index);
		imagePager.putStringArrayListExtra("image_urls", (ArrayList<String>) teletextAdapter.pictureList);
		startActivity(imagePager);
	}
	
	/**
	 * Simpler offer popup: the price must parse as an integer above 0, the day count defaults to
	 * 10, and a certified user's offer is sent at once.
	 */
	@SuppressLint("NewApi")
	public void showPublishOfferPop(View v){
		isCheckOffer = true;
		View popView = LayoutInflater.from(context).inflate(R.layout.view_publish_offer_pop, null);
		final BottomPopupWindow dialog = new BottomPopupWindow(context, popView);
		dialog.setAnimationStyle(R.style.anim_fade);
		dialog.setTouchable(true);
		dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// The popup's listener clears isCheckOffer so label taps can fetch quotes again.
		dialog.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isCheckOffer = false;
			}
		};
		
		final SimpleScalerLayout productNumLayout = popView.findViewById(R.id.sell_scaler_layout);
		final EditText quotedPriceEd = popView.findViewById(R.id.price_ed);
		final SimpleScalerLayout daysLayout = popView.findViewById(R.id.date_scaler_layout);
		daysLayout.setNumber("10");
		
		
		popView.findViewById(R.id.sure_offer_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quotedPrice = quotedPriceEd.getText().toString();
				
				if (TextUtils.isEmpty(quotedPrice)) {
					showTipMsg("请输入价格");
				}else {
					// 是否需要认证
					UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
					if (userInfo.certification ==1) {
						if (Integer.valueOf(quotedPrice)>0) {
							productNum = productNumLayout.getNumber();
							days = daysLayout.getNumber();
							addOrUpdateOffer();
							dialog.dismiss();
						}else {
							showTipMsg("请输入大于0的价格");
						}
					}else {
						showTipMsg("请申请买手认证");
						startActivity(new Intent(context, SellerVefrifyActivity.class));
						finish();
					}
				}
				
			}
		});

		popView.findViewById(R.id.pop_empty).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		// Set before showing so label taps during the popup start no quote request.
		isCheckOffer = true;
		dialog.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Sends the offer with the selected norms, quantity, price and days, then on success
	 * broadcasts a refresh and reloads the full detail so the my-offer list shows the change.
	 */
	private void addOrUpdateOffer(){
		String scalePriceId = null;
		// In edit mode the matching offer's salePriceId is sent so the server updates it. A null
		// id creates a new offer.
		if (goOfferbtn.getText().toString().equals("编辑报价")) {
			scalePriceId= normsPricesBean.salePriceId;
		}
		ProductHttpTool.getSingleton().addOrUpdateOffer(context, info.productId, scalePriceId, 
				new Gson().toJson(getNormsJson()), productNum,quotedPrice,days, true, new HttpTool.OnResponseListener() {
					
					@Override
					public void onSuccess(BaseData data) {
						isCheckOffer = false;
						if (goOfferbtn.getText().toString().equals("编辑报价")) {
							showTipMsg("编辑报价成功");
						}else {
							showTipMsg("报价成功");
							// After a new offer the reload recomputes the button; this text is the
							// default until then.
							goOfferbtn.setText("一键报价");
						}
						// This broadcast carries no extras, unlike sendRefreshCollection's.
						Intent refreshCollection = new Intent();
						refreshCollection.setAction(CommonUtils.COLLECTION_REFRESH);
						sendBroadcast(refreshCollection);
						getProductDetail(true);
					}
					
					@Override
					public void onError() {
						// Clearing the flag on failure lets later label taps query quotes again.
						isCheckOffer = false;
					}
				});
	}
	
	/**
	 * Offer popup used by the offer button; in edit mode it pre-fills price and quantity from
	 * normsPricesBean, and the extra params section is shown only when isNorms is true and the
	 * product has norms.
	 */
	@SuppressLint("NewApi")
	public void showPublishOfferPop(View v,final boolean isEdit,final boolean isNorms){
		View popView = LayoutInflater.from(context).inflate(R.layout.view_publish_offer_pop, null);
		final BottomPopupWindow dialog = new BottomPopupWindow(context, popView);
		dialog.setAnimationStyle(R.style.anim_fade);
		dialog.setTouchable(true);
		dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		dialog.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isCheckOffer = false;
			}
		};
		
		final EditText priceEd = popView.findViewById(R.id.price_ed);
		final SimpleScalerLayout productNumLayout = popView.findViewById(R.id.sell_scaler_layout);
		final SimpleScalerLayout daysLayout = popView.findViewById(R.id.date_scaler_layout);
		daysLayout.setNumber("10");
		if (isEdit) {
			//自定义参数需要编辑
			if (isNorms) {
				if (info.norms!= null && !info.norms.isEmpty()) {
					popView.findViewById(R.id.ed_offer_params).setVisibility(View.VISIBLE);
				}
			}
			//显示原有价格、数量
			if (!TextUtils.isEmpty(normsPricesBean.quotedPrice)) {
				priceEd.setText(normsPricesBean.quotedPrice);
				priceEd.setSelection(normsPricesBean.quotedPrice.length());
			}
			//数量默认为1
			if (!TextUtils.isEmpty(normsPricesBean.number)) {
				// A quantity of 0 or less is shown as "1".
				productNumLayout.setNumber(Integer.parseInt(normsPricesBean.number)>0?normsPricesBean.number:"1");
			}
		}else {
			popView.findViewById(R.id.ed_offer_params).setVisibility(View.GONE);
		}
		
		popView.findViewById(R.id.sure_offer_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quotedPrice = priceEd.getText().toString();
				// The price field takes only digits and one point: a lone point is no price.
				if (TextUtils.isEmpty(quotedPrice) || ".".equals(quotedPrice)) {
					showTipMsg("请输入价格");
				}else {
					//价格不能低于原价的汇率价格
					double exchange=Double.valueOf(info.exchangeRate) ;
					double dollar=Double.valueOf(info.salePrice) ;
					if (Double.valueOf(quotedPrice)>=(dollar*exchange)) {
						productNum = productNumLayout.getNumber();
						days = daysLayout.getNumber();
						
						//比较参数变化，防止原样提交，没有这个判断，直接点击也可提交
						if (isEdit
								&& quotedPrice.equals(normsPricesBean.quotedPrice) 
								&& productNum.equals(normsPricesBean.number) 
								&& days.equals(CommonUtils.getDayNumber(normsPricesBean.endTime,normsPricesBean.startTime)+"")) {
							// Every branch here only dismisses the popup.
							if (isNorms) {
								if (quoteLabelInfo0.normsValueId.equals(info.normsPrices.get(0).normsValues.get(0).normsValueId)
										&& quoteLabelInfo1.normsValueId.equals(info.normsPrices.get(0).normsValues.get(1).normsValueId)) {
									dialog.dismiss();
								}else {
									dialog.dismiss();
								}
							}else {
								dialog.dismiss();
							}
						}else {
							addOrUpdateOffer();
							dialog.dismiss();
						}
					}else {
						// "#.00" always prints two decimals but drops a leading zero, so 0.5 shows
						// as ".50".
						DecimalFormat df=new DecimalFormat("#.00");
						showTipMsg("请输入大于等于"+df.format(dollar*exchange)+"的价格");
					}
				}
			}
		});

		popView.findViewById(R.id.pop_empty).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		// Blocks quote fetching while this popup is open.
		isCheckOffer = true;
		dialog.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Runs on each norms value tap; quotes are fetched only once every type has a selection, and
	 * the flag is set first so quick repeated taps send only one request.
	 */
	@Override
	public void onLabelClick() {
		if (normsSelectionStatus() && !isCheckOffer) {
			isCheckOffer = true;
			getQuotationInfo();
		}
	}
	
	/**
	 * Looks for an existing offer whose every norms value is currently selected; the first match
	 * becomes normsPricesBean and switches the button to edit mode. Example: an offer with values
	 * A and B, with A and B selected, counts 2, which equals its 2 values.
	 */
	private void setMyOfferStatus(){
		boolean offerFound = false;
		for (NormsPricesBean bean : info.normsPrices) {
			int size = 0;
			for (NormsValuesBean offerValue : bean.normsValues) {
				for (NormsBean normsBean : sellerInfo.products.get(0).norms) {
					for (NormsValuesBean normsValue : normsBean.normsValues) {
						if (normsValue.isSelection && normsValue.normsValueId.equals(offerValue.normsValueId)) {
							size = size+1;
						}
					}
				}
			}
			//选择的参数都在原有报价中包含
			if (size==bean.normsValues.size()) {
				normsPricesBean = bean;
				goOfferbtn.setText("编辑报价");
				myOfferLayout.setVisibility(View.VISIBLE);
				return;
			}
		}
		// No full match means a new offer.
		if (!offerFound) {
			goOfferbtn.setText("一键报价");
		}
	}
	
	/**
	 * Queries quotes for the current selection; every outcome clears isCheckOffer and calls
	 * setMyOfferStatus so the offer button follows the selection.
	 */
	private void getQuotationInfo(){
		StoreHttpTool.getSingleton().getQuotationInfo(context, 0, 1, productId, 
				new Gson().toJson(getNormsJson()), true, new HttpTool.OnResponseListener() {
					
					@Override
					public void onSuccess(BaseData data) {
						isCheckOffer = false;
						if (data != null && ((QuotationInfo.QuotationData)data).quotes !=null && 
								!((QuotationInfo.QuotationData)data).quotes.isEmpty()) {
							quotationData = (QuotationInfo.QuotationData)data;
							// The count in the text, for example "已有3个买手报价", also makes onClick
							// open the quote list.
							checkOfferBtn.setText("已有"+ ((QuotationInfo.QuotationData)data).quotes.size()+"个买手报价");
							setMyOfferStatus();
						}else {
							showTipMsg("暂无当前买手报价信息~");
							// This text makes onClick report that there are no quotes;
							// quotationData keeps any earlier value.
							checkOfferBtn.setText("查看买手报价");
							setMyOfferStatus();
						}
					}
					
					@Override
					public void onError() {
						isCheckOffer = false;
						checkOfferBtn.setText("查看买手报价");
						setMyOfferStatus();
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Setting the flag after leaving keeps onLabelClick from starting a quote request while
		// the screen closes.
		isCheckOffer = true;
	}
}
