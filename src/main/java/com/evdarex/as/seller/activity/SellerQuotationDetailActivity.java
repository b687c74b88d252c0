/*
 * Shows one product's quote detail for a seller, with a picture banner, prices and discount,
 * notes, norm pickers, the user's own quotes, the shop's quotes and a list of detail pictures. The
 * detail comes either as a ProductDetailInfo extra or from loadDetail's request, and both paths
 * end in loadQuoteDetail, which fills every view and adapter. Picking norm labels runs
 * normsSelectionStatus and setMyOfferStatus, which switch the bottom button between a new quote
 * and editing a matching own quote. The button opens a popup that checks the price and calls
 * doOffer, and a success reloads the detail. Collecting, quoting and deleting set resultCode,
 * which back() hands to the caller.
 */
package com.evdarex.as.seller.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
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
import com.evdarex.as.seller.adaper.MyOfferSimpleAdapter;
import com.evdarex.as.seller.adaper.TeleTextDetailListAdapter;
import com.evdarex.as.seller.adaper.TeleTextDetailListAdapter.OnTeletextListener;
import com.evdarex.as.seller.bo.GetQuoteListParams;
import com.evdarex.as.seller.bo.NormsBean;
import com.evdarex.as.seller.bo.NormsPricesBean;
import com.evdarex.as.seller.bo.NormsValuesBean;
import com.evdarex.as.seller.bo.OnCollectionDeleteListener;
import com.evdarex.as.seller.bo.ProductDetailInfo;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.bo.SellerInfo;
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

public class SellerQuotationDetailActivity extends BaseActivity implements OnPageChangeListener, OnTeletextListener, OnCollectionDeleteListener,
		LabelAdapter.OnLabelListener {

	private ListView detailList;
	private NotScrollListView myOfferList, sellerOfferList;

	private ImageView teletextTitleIv; // 图文详情标题图片
	private ViewPager bannerViewPager;
	private LinearLayout bannerPagerIcon;
	/**
	 * One dot per banner picture, indexed like the pager pages; the dot that is disabled marks the
	 * current page.
	 */
	private ImageView[] bannerPagerIconViews = null;
	private int currentBannerIndex = 0;
	private BannerPagerAdapter bannerAdapter;
	private TextView updateTimeTv, sellerNotedTv, productNameTv, announceTv,
			salePriceUSDTV;
	private TiltTextView saleTv;
	private TextView labelPriceTv;
	private TeleTextDetailListAdapter teletextAdapter;
	private MyOfferSimpleAdapter sellerOfferAdapter, myOfferAdapter;
	private Button sureOfferBtn;
	/**
	 * Set from the number of product pictures; setBannerCurrentBottomDot rejects positions outside
	 * 0..bannerSize-1.
	 */
	private int bannerSize = 0;
	private String productId, teleTiltePic, sellerId;
	private LinearLayout myOfferLayout, sellerOfferLayout, normsLayout;
	/**
	 * Starts as cancelled and becomes RESULT_OK after a successful offer or delete, so the caller
	 * can tell whether anything changed.
	 */
	private int resultCode = RESULT_CANCELED;
	private ImageView noDataHintImage;
	private boolean isManager;// 是一键报价,true:报价列表，false：新增报价
	/**
	 * The own quote being edited: the first of mySalePrices at load, or the quote matched by
	 * setMyOfferStatus; doOffer reads its salePriceId in non-manager edit mode.
	 */
	private NormsPricesBean normsPricesBean;
	/**
	 * Written by the popup's confirm handler just before doOffer sends them.
	 */
	public String quotedPrice, productNum, days;
	private int collectFT;// 0：不被收藏1：已被收藏
	private ImageView collectImage;
	private ProductInfo productInfo;
	private String salePriceId;
	/**
	 * Stays null until the detail arrives; onClick ignores collect and quote taps while it is
	 * null.
	 */
	private ProductDetailInfo info;
	/**
	 * Only products.get(0) is used; its norms list is the same list the label adapters are built
	 * from, so the isSelection flags read later are the ones those adapters hold.
	 */
	private SellerInfo sellerInfo = new SellerInfo();;
	/**
	 * Index into myOfferAdapter.list, kept between onDeleteClick and the confirmed delOffer.
	 */
	private int deleteOfferPosition;// 删除报价position
	/**
	 * 规格中的值
	 */
	private NormsValuesBean quoteLabelInfo0, quoteLabelInfo1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_quote_detail);

		// Cleared before initView, because initView can load the detail straight away.
		quoteLabelInfo0 = quoteLabelInfo1 = null;
		initView();
	}

	@Override
	protected void initTitleBar() {

	}

	@Override
	protected void back() {
		setResult(resultCode);
		finish();
	}

	public void onBackPressed() {
		back();
	};

	private void initView() {
		detailList = findViewById(R.id.detail_listview);
		teletextAdapter = new TeleTextDetailListAdapter(this);
		// Inflated without a parent and added to the list as a header, so the banner, prices and
		// quote lists scroll together with the detail pictures.
		View headView = LayoutInflater.from(context).inflate(
				R.layout.item_seller_quote_detail_head, null);
		collectImage = findViewById(R.id.collection_iv);
		bannerViewPager = headView.findViewById(R.id.banner_vp);
		bannerPagerIcon = headView
				.findViewById(R.id.banner_pager_icon_layout);
		noDataHintImage = headView
				.findViewById(R.id.no_data_hint_image);
		productNameTv = headView.findViewById(R.id.product_name_tv);
		announceTv = headView.findViewById(R.id.announce_tv);
		sellerNotedTv = headView.findViewById(R.id.seller_noted_tv);
		updateTimeTv = headView.findViewById(R.id.update_time_tv);
		saleTv = headView.findViewById(R.id.sale_tv);
		labelPriceTv = headView.findViewById(R.id.label_prices_tv);
		salePriceUSDTV = headView
				.findViewById(R.id.sale_price_rmb_tv);
		teletextTitleIv = headView
				.findViewById(R.id.teletext_titel_iv);

		sellerOfferList = headView
				.findViewById(R.id.seller_offer_list);
		myOfferList = headView
				.findViewById(R.id.my_offer_list);
		myOfferLayout = headView
				.findViewById(R.id.my_offer_layout);
		sellerOfferLayout = headView
				.findViewById(R.id.seller_offer_layout);
		myOfferAdapter = new MyOfferSimpleAdapter(context);
		sellerOfferAdapter = new MyOfferSimpleAdapter(context);
		sureOfferBtn = findViewById(R.id.sure_offer_btn);
		// The reference price is shown struck through, as the old price next to the sale price.
		labelPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		normsLayout = headView.findViewById(R.id.norms_layout);
		findViewById(R.id.back_iv).setOnClickListener(this);
		findViewById(R.id.share_iv).setOnClickListener(this);
		collectImage.setOnClickListener(this);
		sureOfferBtn.setOnClickListener(this);
		bannerViewPager.setOnPageChangeListener(this);
		teletextTitleIv.setOnClickListener(this);

		myOfferList.setAdapter(myOfferAdapter);
		sellerOfferList.setAdapter(sellerOfferAdapter);

		// The header is added before setAdapter, which older ListView versions require.
		detailList.addHeaderView(headView);
		teletextAdapter.listener = this;
		detailList.setAdapter(teletextAdapter);

		// Runs last, because it can fill the views at once when a ProductDetailInfo extra is
		// present.
		getIntentInfo();
	}

	/**
	 * 获取传递过来的值
	 */
	private void getIntentInfo() {
		isManager = getIntent().getBooleanExtra("isManager", false);
		sellerId = getIntent().getStringExtra("sellerId");
		// Non-manager mode needs both salePriceId and a ProductInfo extra, whose productId is the
		// one requested. It seeds sellerInfo with one placeholder product, whose norms are later
		// read through products.get(0) by the selection and JSON helpers.
		if (!isManager) {
			salePriceId = getIntent().getStringExtra("salePriceId");
			productInfo = (ProductInfo) getIntent().getSerializableExtra("ProductInfo");
			if (!TextUtils.isEmpty(salePriceId) && productInfo != null) {
				productId = productInfo.productId;
				sellerInfo.products = new ArrayList<ProductInfo>();
				sellerInfo.products.add(new ProductInfo());
			} else {
				showTipMsg("数据有误~");
				finish();
			}
		} else {
			productId = getIntent().getStringExtra("productId");
			if (TextUtils.isEmpty(productId)) {
				showTipMsg("数据有误~");
				finish();
			} else {
				// The same placeholder product as in non-manager mode, for the norms.
				sellerInfo.products = new ArrayList<ProductInfo>();
				sellerInfo.products.add(new ProductInfo());
				myOfferAdapter.notifyDataSetChanged();
			}
		}
		// A passed detail takes precedence and overrides productId; only without it is the detail
		// fetched from the server.
		info = (ProductDetailInfo) getIntent().getSerializableExtra("ProductDetailInfo");
		if (info != null) {
			productId = info.productId;
			loadQuoteDetail(info);
		} else {
			loadDetail();
		}
	}

	private void loadQuoteDetail(ProductDetailInfo info) {
		this.info = info;
		collectFT = info.collectFT;
		if (!isManager) {
			// Copies the detail into the ProductInfo that came with the intent, so that object
			// carries the current price and norms.
			productInfo.productId = info.productId;
			productInfo.labelPrice = info.labelPriceRMB;
			productInfo.norms = info.norms;
			// The button text doubles as state: onClick and doOffer compare against these exact
			// strings, so any change to the wording must be made in all three places.
			// my own quotes are mySalePrices (normsPrices are the shop's); until norms are picked
			// 编辑报价 edits the first of them
			if (info.mySalePrices != null && !info.mySalePrices.isEmpty()) {
				sureOfferBtn.setText("编辑报价");
				normsPricesBean = info.mySalePrices.get(0);
			} else {
				sureOfferBtn.setText("一键报价");
			}
		}
		collectTvStatus();
		if (info.detailPics != null && !info.detailPics.isEmpty()) {
			teletextAdapter.pictureList = info.detailPics;
			teletextAdapter.notifyDataSetChanged();
		}
		teleTiltePic = info.proParamPic;
		ImageLoader.getInstance().displayImage(info.proParamPic,
				teletextTitleIv);
		updateTimeTv.setText("折扣更新日期:  " + info.raleUpdateTime);
		// The discount is stored in tenths, e.g. a sale of 85 shows as 8.5 followed by 折.
		saleTv.setText(info.sale / 10d + "折 ");

		labelPriceTv.setText("$"
				+ CommonUtils.numberIsEmpty(info.referencePrice));// 原价
		salePriceUSDTV.setText("$"
				+ CommonUtils.numberIsEmpty(info.labelPrice));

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

		// The first picture also becomes the ProductInfo picture; with no pictures, a placeholder
		// image replaces the banner.
		if (info.productPics != null && !info.productPics.isEmpty()) {
			if (!isManager) {
				productInfo.productPic = info.productPics.get(0).picAddress;
			}
			noDataHintImage.setVisibility(View.GONE);
			bannerViewPager.setVisibility(View.VISIBLE);
			bannerSize = info.productPics.size();
			bannerAdapter = new BannerPagerAdapter(this, info.productPics);
			bannerViewPager.setAdapter(bannerAdapter);
			bannerViewPager.setOnPageChangeListener(this);
			// A single picture gets no dots, and setBannerCurrentBottomDot then returns before it
			// touches the null dot array, because position 0 equals currentBannerIndex.
			if (bannerSize > 1) {
				initBannerBottomDots();
			}
		} else {
			noDataHintImage.setVisibility(View.VISIBLE);
			bannerViewPager.setVisibility(View.GONE);
		}

		// Cleared before refilling, because loadDetail runs again after a successful offer and
		// would otherwise append the same quotes twice.
		if (myOfferAdapter.list != null) {

			myOfferAdapter.list.clear();
		}
		if (sellerOfferAdapter.list != null) {
			sellerOfferAdapter.list.clear();
		}

		// A section is made visible only when it gets at least one entry.
		for (NormsPricesBean bean : info.mySalePrices) {
			myOfferLayout.setVisibility(View.VISIBLE);
			myOfferAdapter.list.add(bean);
			myOfferAdapter.notifyDataSetChanged();
		}
		for (NormsPricesBean bean : info.normsPrices) {
			sellerOfferLayout.setVisibility(View.VISIBLE);
			sellerOfferAdapter.list.add(bean);
			sellerOfferAdapter.notifyDataSetChanged();
		}

		// Without norms no pickers are built, and the earlier norms in sellerInfo are left as they
		// were.
		if (info.norms == null || info.norms.isEmpty()) {
			return;
		}
		sellerInfo.products.get(0).norms = info.norms;
		// Emptied first, so a reload does not stack a second set of pickers.
		normsLayout.removeAllViews();
		for (int i = 0; i < info.norms.size(); i++) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_norms_layout, null);
			TextView quoteLabelTv = view
					.findViewById(R.id.quote_label_tv);
			NotScrollGridView quoteDemandGrid = view
					.findViewById(R.id.quote_label_grid);
			// One picker row per norm, each backed by that norm's values; tapping a label calls
			// onLabelClick.
			LabelAdapter quoteDemandAdapter = new LabelAdapter(
					info.norms.get(i).normsValues, context);
			quoteLabelTv.setText("选择" + info.norms.get(i).normsTypeName);
			quoteDemandAdapter.labelListener = this;
			quoteDemandGrid.setAdapter(quoteDemandAdapter);
			normsLayout.addView(view);
		}

	}

	private void collectTvStatus() {
		if (collectFT == 1) {
			collectImage.setImageResource(R.drawable.icon_fav4_selected);
		} else {
			collectImage.setImageResource(R.drawable.icon_fav4_unselected);
		}
	}

	private void loadDetail() {
		// Fetches by productId and sellerId, and the result goes through the same loadQuoteDetail
		// path as a passed detail.
		StoreHttpTool.getSingleton().getNewSellerProductDetail(context,
				productId, sellerId, true, new OnResponseListener() {

					@Override
					public void onSuccess(BaseData model) {
						if (model != null) {
							loadQuoteDetail((ProductDetailInfo) model);
						} else {
							showTipMsg("暂无当前商品信息~");
						}
					}

					@Override
					public void onError() {
						showTipMsg("数据获取失败");
					}
				});
	}

	/**
	 * Builds bannerSize dots with 5dp padding, each tagged with its index, and marks the first as
	 * current.
	 */
	private void initBannerBottomDots() {
		bannerPagerIcon.removeAllViews();
		bannerPagerIconViews = new ImageView[bannerSize];
		for (int i = 0; i < bannerSize; i++) {
			ImageView iv = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			iv.setLayoutParams(layoutParams);
			int space = DisplayUtils.dip2px(context, 5);
			iv.setPadding(space, space, space, space);
			iv.setImageResource(R.drawable.selector_pager_dot);
			iv.setTag(Integer.valueOf(i));
			bannerPagerIconViews[i] = iv;
			bannerPagerIcon.addView(iv);
		}
		currentBannerIndex = 0;
		bannerPagerIconViews[currentBannerIndex].setEnabled(false);
	}

	/**
	 * For example, a move from page 0 to page 2 disables dot 2, re-enables dot 0 and stores 2; a
	 * repeat of the current page changes nothing.
	 */
	private void setBannerCurrentBottomDot(int positon) {
		if (positon < 0 || positon >= bannerSize
				|| currentBannerIndex == positon) {
			return;
		}
		bannerPagerIconViews[positon].setEnabled(false);
		bannerPagerIconViews[currentBannerIndex].setEnabled(true);
		currentBannerIndex = positon;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.collection_iv:
			// nothing to collect or quote until the detail has arrived
			if (info == null) {
				break;
			}
			if (collectFT == 1) {
				delCollect();
			} else {
				addCollect();
			}
			break;

		case R.id.back_iv:
			back();
			break;
		case R.id.share_iv:
			// Sharing only constructs the share service with this activity.
			new ThridShareService(this);
			break;
		case R.id.sure_offer_btn:
			if (info == null) {
				break;
			}
			// The button text picks the mode: new quote or edit. Both calls pass false for
			// isNorms.
			if (sureOfferBtn.getText().toString().equals("一键报价")) {
				showPublishOfferPop(v, false, false);
			} else if (sureOfferBtn.getText().toString().equals("编辑报价")) {
				showPublishOfferPop(v, true, false);
			}

			break;
		case R.id.teletext_titel_iv:
			// Opens the title picture alone in the image pager, with index 1.
			if(TextUtils.isEmpty(teleTiltePic)){
				return;
			}
			ArrayList<String> picList = new ArrayList<>();
			picList.add(teleTiltePic);
			Intent picIntent = new Intent(SellerQuotationDetailActivity.this, ImagePagerActivity.class);
			picIntent.putExtra("image_index", 1);
			picIntent.putStringArrayListExtra("image_urls", picList);
			startActivity(picIntent);
			break;
		}
	}

	/**
	 * The icon, the flag and the broadcast change only on success; on error the icon keeps its old
	 * state.
	 */
	private void delCollect() {
		ProductHttpTool.getSingleton().deleteCollectionResult(context, null,
				info.productId, null, null, true, new OnResponseListener() {

					@Override
					public void onSuccess(BaseData model) {
						collectFT = 0;
						showTipMsg("取消成功");
						collectTvStatus();
						sendRefreshCollection(info.productId, collectFT);
					}

					@Override
					public void onError() {

					}
				});
	}

	private void addCollect() {
		// Captured in a final local so the success callback broadcasts the id that was sent.
		final String productId = info.productId;
		ProductHttpTool.getSingleton().collection(context, 0, productId, null,
				true, new OnResponseListener() {

					@Override
					public void onSuccess(BaseData model) {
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

	@Override
	public void onTeletextPicClick(int group, int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// The index assumes three pictures per group, e.g. group 2, position 1 gives 7; the cast
		// needs pictureList to be an ArrayList at run time.
		intent.putExtra("image_index", group * 3 + position);
		intent.putStringArrayListExtra("image_urls",
				(ArrayList<String>) teletextAdapter.pictureList);
		startActivity(intent);
	}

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

	/**
	 * 发送报价收藏的广播，更新收藏问题
	 */
	private void sendRefreshCollection(String productId, int collecFT) {
		// Collection type 1 and the new collect flag go out with the product id, for whichever
		// receivers listen on this action.
		Intent intent = new Intent();
		intent.setAction(CommonUtils.COLLECTION_REFRESH);
		intent.putExtra("collectionType", 1);
		intent.putExtra("productId", productId);
		intent.putExtra("collecFT", collecFT);
		sendBroadcast(intent);
	}

	/**
	 * @param v
	 * @param isEdit
	 *            是否是编辑报价
	 */
	@SuppressLint("NewApi")
	public void showPublishOfferPop(View v, final boolean isEdit, final boolean isNorms) {
		final View popView = LayoutInflater.from(context).inflate(
				R.layout.view_publish_offer_pop, null);
		final BottomPopupWindow dialog = new BottomPopupWindow(context, popView);
		dialog.setAnimationStyle(R.style.anim_fade); // 设置动画效果
		dialog.setTouchable(true);
		// The window resizes for the keyboard and opens with it hidden.
		dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		final EditText quotedPriceEd = popView
				.findViewById(R.id.price_ed);
		final SimpleScalerLayout productNumLayout = popView
				.findViewById(R.id.sell_scaler_layout);
		final SimpleScalerLayout daysLayout = popView
				.findViewById(R.id.date_scaler_layout);
		if (isEdit) {
			if (isNorms && info.norms != null && !info.norms.isEmpty()) {
				popView.findViewById(R.id.ed_offer_params).setVisibility(
						View.VISIBLE);
				if (isManager && normsPricesBean.normsValues != null
						&& !normsPricesBean.normsValues.isEmpty()) {
					quoteLabelInfo0 = normsPricesBean.normsValues.get(0);
					if (normsPricesBean.normsValues.size() > 1) {
						quoteLabelInfo1 = normsPricesBean.normsValues.get(1);
					}
				}
			}
			if (isManager) { // 报价列表的编辑报价
				if (!TextUtils.isEmpty(info.salePrice)) {
					quotedPriceEd.setText(info.salePrice);
					quotedPriceEd.setSelection(info.salePrice.length());
				}

				if (!TextUtils.isEmpty(info.number)) {
					// parseInt throws on a non-numeric count; a count of 0 or less is shown as 1,
					// e.g. "0" becomes "1".
					productNumLayout.setNumber(Integer.parseInt(info.number) > 0 ? info.number
							: "1");
					// The sale period defaults to 10 days.
					daysLayout.setNumber("10");
				}
			} else {
				// The popup is pre-filled from the quote being edited, with the cursor placed
				// after the price.
				if (!TextUtils.isEmpty(normsPricesBean.quotedPrice)) {
					quotedPriceEd.setText(normsPricesBean.quotedPrice);
					quotedPriceEd
							.setSelection(normsPricesBean.quotedPrice.length());
				}
				if (!TextUtils.isEmpty(normsPricesBean.number)) {
					productNumLayout
							.setNumber(Integer
									.parseInt(normsPricesBean.number) > 0 ? normsPricesBean.number
									: "1");
				}
				daysLayout.setNumber("10");
			}
		} else {
			daysLayout.setNumber("10");
			popView.findViewById(R.id.ed_offer_params).setVisibility(View.GONE);
		}

		popView.findViewById(R.id.sure_offer_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						quotedPrice = quotedPriceEd.getText().toString();
						// The price field takes only digits and one point: a lone point is no price.
						if (TextUtils.isEmpty(quotedPrice) || ".".equals(quotedPrice)) {
							showTipMsg("请输入价格");
							return;
						}
						// The lowest allowed price is labelPrice times rate, e.g. 20 and 6.5 give
						// 130, so 129 is refused; the negated test also refuses a NaN result, and
						// an unparsable rate or label price throws.
						double exchange = Double.valueOf(info.rate);
						double dollar = Double.valueOf(info.labelPrice);
						if (!(Double.valueOf(quotedPrice) >= dollar * exchange)) {
							showTipMsg("请输入大于等于" + (dollar * exchange) + "的价格");
							return;
						}
						productNum = productNumLayout.getNumber();
						days = daysLayout.getNumber();
						if (isEdit) {
							if (isManager) {
								// When price, count and days all match the stored quote, the popup
								// just closes and no request is sent; days are compared with the
								// day count between the stored end and start times.
								if (quotedPrice.equals(info.salePrice)
										&& productNum.equals(info.number)
										&& days.equals(CommonUtils
												.getDayNumber(info.endTime,
														info.beginTime) + "")) {
									if (isNorms) {
										if (quoteLabelInfo0.normsValueId
												.equals(info.norms.get(0).normsValue.normsValueId)
												&& quoteLabelInfo1.normsValueId
														.equals(info.norms
																.get(1).normsValue.normsValueId)) {// 相同就只取消了
											dialog.dismiss();
											return;
										} else {
											dialog.dismiss();
											return;
										}
									} else {
										dialog.dismiss();
										return;
									}

								}
							} else {
								if (quotedPrice
										.equals(normsPricesBean.quotedPrice)
										&& productNum
												.equals(normsPricesBean.number)
										&& days.equals(CommonUtils
												.getDayNumber(
														normsPricesBean.endTime,
														normsPricesBean.startTime)
												+ "")) {
									if (isNorms) {
										if (quoteLabelInfo0.normsValueId
												.equals(info.normsPrices.get(0).normsValues
														.get(0).normsValueId)
												&& quoteLabelInfo1.normsValueId
														.equals(info.normsPrices
																.get(0).normsValues
																.get(1).normsValueId)) {// 相同就只取消了
											dialog.dismiss();
											return;
										} else {
											dialog.dismiss();
											return;
										}
									} else {
										dialog.dismiss();
										return;
									}
								}
							}
						}

						// Reached for a new quote or a changed edit; quotedPrice, productNum and
						// days are already set.
						doOffer();
						dialog.dismiss();
					}
				});
		popView.findViewById(R.id.pop_empty).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		dialog.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	private void doOffer() {
		// Stays null for a new quote; an edit sends productId in manager mode and the edited
		// quote's salePriceId otherwise.
		String scalePriceId = null;
		if (sureOfferBtn.getText().toString().equals("编辑报价")) {
			if (isManager) {
				scalePriceId = productId;
			} else {
				scalePriceId = normsPricesBean.salePriceId;
			}
		}
		ProductHttpTool.getSingleton().addOrUpdateOffer(context,
				info.productId, scalePriceId, getNormsJson(), productNum,
				quotedPrice, days, true, new OnResponseListener() {

					@Override
					public void onSuccess(BaseData model) {
						resultCode = RESULT_OK;
						loadDetail();
						// The button stays hidden after a successful offer until a norm pick makes
						// setMyOfferStatus show it again.
						sureOfferBtn.setVisibility(View.GONE);
					}

					@Override
					public void onError() {

					}
				});
	}

	@Override
	public void onDeleteClick(View v, int position) {
		deleteOfferPosition = position;
		// Deletion runs only after the user confirms in the bottom menu.
		CommonUtils.showPopMenu(context, "确定将报价删除吗？",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						delOffer();
					}
				}).showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	private void delOffer() {
		// the offer tapped in my offers
		ProductHttpTool.getSingleton().deleteMyOffer(context, info.productId,
				myOfferAdapter.list.get(deleteOfferPosition).salePriceId, true, new OnResponseListener() {

					@Override
					public void onSuccess(BaseData model) {
						showTipMsg("删除成功");
						Intent intent = new Intent();
						// The broadcast carries no extras, unlike sendRefreshCollection; after it
						// the screen closes with RESULT_OK.
						intent.setAction(CommonUtils.COLLECTION_REFRESH);// 发送
						sendBroadcast(intent);
						resultCode = RESULT_OK;
						back();
					}

					@Override
					public void onError() {

					}
				});
	}

	/**
	 * Android calls this only for configuration changes the activity declares it handles; here it
	 * only shows a toast when a hardware keyboard appears or goes.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			Toast.makeText(SellerQuotationDetailActivity.this,
					"keyboard visible", Toast.LENGTH_SHORT).show();
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			Toast.makeText(SellerQuotationDetailActivity.this,
					"keyboard hidden", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLabelClick() {

		// Own quotes are matched only once a value has been picked for every norm.
		if (normsSelectionStatus()) {
			setMyOfferStatus();
		}
	}

	/**
	 * 判断规格是否都被选中
	 */
	private boolean normsSelectionStatus() {
		// Counts selected values over all norms and compares the total with the number of norms,
		// e.g. two norms with one pick each give 2 == 2 and true.
		int normsSize = 0;
		for (NormsBean norms : sellerInfo.products.get(0).norms) {
			for (NormsValuesBean bean : norms.normsValues) {
				if (bean.isSelection) {
					normsSize++;
				}
			}
		}
		return normsSize == sellerInfo.products.get(0).norms.size();
	}

	/**
	 * 设置报价的样式
	 */
	private void setMyOfferStatus() {
		// The first own quote whose norm values are all selected wins, e.g. a quote with values A
		// and B matches once A and B are picked, and the button switches to editing it; a quote
		// with no norm values matches at once, since 0 equals 0.
		boolean offerFound = false;
		for (NormsPricesBean bean : info.mySalePrices) {
			int selectNorms = 0;
			for (NormsValuesBean normsValueBean : bean.normsValues) {
				for (NormsBean norms : sellerInfo.products.get(0).norms) {
					for (NormsValuesBean pickerValue : norms.normsValues) {
						if (pickerValue.isSelection
								&& pickerValue.normsValueId
										.equals(normsValueBean.normsValueId)) {
							selectNorms++;
						}
					}
				}
			}
			if (selectNorms == bean.normsValues.size()) {
				offerFound = true;
				sureOfferBtn.setText("编辑报价");
				sureOfferBtn.setVisibility(View.VISIBLE);
				sureOfferBtn.setEnabled(true);
				normsPricesBean = bean;
				myOfferLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
		// When no own quote matches, the button goes back to a new quote and normsPricesBean keeps
		// its last value.
		if (!offerFound) {
			sureOfferBtn.setText("一键报价");
			sureOfferBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 规格的json值
	 */
	private String getNormsJson() {

		// One entry per selected value, pairing its norm type id with its value id; Gson writes
		// each entry with the field names as keys, and with no selection the result is "[]".
		List<GetQuoteListParams> lists = new ArrayList<GetQuoteListParams>();
		for (NormsBean bean : sellerInfo.products.get(0).norms) {
			for (NormsValuesBean valueBean : bean.normsValues) {
				if (valueBean.isSelection) {
					GetQuoteListParams listParams = new GetQuoteListParams();
					listParams.normsTypeId = bean.normsTypeId;
					listParams.normsValueId = valueBean.normsValueId;
					// With two norms, the check lets an entry through while the list holds 0, 1 or
					// 2, so up to three entries can be added.
					if (lists.size() <= sellerInfo.products.get(0).norms.size()) {
						lists.add(listParams);
					}
				}
			}
		}
		Gson gson = new Gson();
		return gson.toJson(lists);
	}
}
