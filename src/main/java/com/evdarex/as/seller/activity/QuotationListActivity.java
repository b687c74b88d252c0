/*
 * Shows the quotes for one product with the spec values chosen on the previous screen, and lets
 * the user re-sort them by overall rank, price, deals or rating. onCreate reads the SellerInfo and
 * an optional preloaded QuotationData from the intent, then builds the views and the spec summary.
 * If quotes were passed in they are shown as they are; otherwise loadQuotationList fetches them. A
 * tap on a sort tab sets sortType, and changeTabTv restyles the tabs through tabSelect and
 * tabNoSelect, which also set sortMethod before the list is fetched again. Tapping a quote loads
 * that seller's data and opens the seller details screen.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.QuotationAdapter;
import com.evdarex.as.seller.bo.GetQuoteListParams;
import com.evdarex.as.seller.bo.NormsBean;
import com.evdarex.as.seller.bo.NormsValuesBean;
import com.evdarex.as.seller.bo.QuotationInfo;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.PageListView;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 报价列表界面
 */
public class QuotationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private PageListView quotationList;

	private TextView sortDefaultTv;
	private TextView sortPriceTv;
	private TextView sortDealTv;
	private TextView sortRateTv;

	private ImageView sortPriceIconIv;
	private ImageView sortDealIconIv;
	private ImageView sortRateIconIv;

	/**
	 * Starts with a null list; the list is later replaced wholesale, either from the intent data
	 * or from each successful fetch.
	 */
	private QuotationAdapter quotationAdapter;
	private TextView productTypeTv;
	private SellerInfo sellerInfo; //商家信息


	private QuotationInfo.QuotationData quotationData;

	private int sortType = 0; //0综合排序1价格2成交量3好评率
	private int sortMethod = 0; //0降序1升序
	private int currentPage = 1; //当前页
	/**
	 * Set true when a fetch returns a quote list and false when it does not.
	 */
	private boolean isNodata = false; //是否有数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = QuotationListActivity.class.getSimpleName();
		setContentView(R.layout.activity_quotation_list);
		getInfo();
		// getInfo has already called finish() when SellerInfo is missing, but this return is still
		// needed: initView dereferences sellerInfo.products and would throw on null.
		if (sellerInfo == null) {
			return;
		}
		initView();
		initTitleBar();
	}

	/**
	 * 获取传递数据
	 */
	private void getInfo() {
		sellerInfo = (SellerInfo) getIntent().getSerializableExtra("SellerInfo");
		quotationData = (QuotationInfo.QuotationData) getIntent().getSerializableExtra("quotationData");
		if (sellerInfo == null) {
			showTipMsg("数据有误");
			finish();
		}
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("买手报价列表");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable leftBtnIcon = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		leftBtnIcon.setBounds(0, 0, leftBtnIcon.getIntrinsicWidth(), leftBtnIcon.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftBtnIcon, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	private void initView() {

		productTypeTv = findViewById(R.id.type_tv);
		quotationList = findViewById(R.id.quotation_list_id);

		sortDefaultTv = findViewById(R.id.comprehensive_ranking_tv);
		sortPriceTv = findViewById(R.id.title1_tv);
		sortDealTv = findViewById(R.id.title2_tv);
		sortRateTv = findViewById(R.id.title3_tv);

		sortPriceIconIv = findViewById(R.id.title1_icon_iv);
		sortDealIconIv = findViewById(R.id.title2_icon_iv);
		sortRateIconIv = findViewById(R.id.title3_icon_iv);

		quotationAdapter = new QuotationAdapter(this, null);

		findViewById(R.id.title1_layout).setOnClickListener(this);
		findViewById(R.id.title2_layout).setOnClickListener(this);
		findViewById(R.id.title3_layout).setOnClickListener(this);
		sortDefaultTv.setOnClickListener(this);
		quotationList.setPullRefreshEnable(false);
		quotationList.setPullLoadEnable(false);
		quotationList.setPageListViewListener(pageListViewListener);
		quotationList.setOnItemClickListener(this);

		// Only the first product is read. For norm types "Color" and "Size" with "Red" and "L"
		// selected, the label becomes "Color/Size:" followed by a tab, then "Red", a tab, "L" and
		// a tab: type names joined by "/", then every selected value name.
		String type = "";
		String typeParams = "";
		for (int i = 0; i < sellerInfo.products.get(0).norms.size(); i++) {
			if (i != sellerInfo.products.get(0).norms.size() - 1) {
				type = type + sellerInfo.products.get(0).norms.get(i).normsTypeName + "/";
			} else {
				type = type + sellerInfo.products.get(0).norms.get(i).normsTypeName + ":	";
			}
			for (NormsValuesBean value : sellerInfo.products.get(0).norms.get(i).normsValues) {
				if (value.isSelection) {
					typeParams = typeParams + value.normsValueName + "	";
				}
			}
		}
		productTypeTv.setText(type + typeParams);

		quotationList.setAdapter(quotationAdapter);

		// Fetch only when the caller passed no quotes; preloaded quotes skip the first request.
		if (quotationData == null) {
			loadQuotationList();

		} else {
			quotationAdapter.list = quotationData.quotes;
			quotationAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 获取报价列表数据
	 */
	public void loadQuotationList() {
		// Each selected value in each norm of the first product becomes one {normsTypeId,
		// normsValueId} pair, and the pairs are sent as a JSON array; a product with nothing
		// selected sends an empty array.
		List<GetQuoteListParams> list = new ArrayList<GetQuoteListParams>();
		for (NormsBean normsBean : sellerInfo.products.get(0).norms) {
			for (NormsValuesBean values : normsBean.normsValues) {
				if (values.isSelection) {
					GetQuoteListParams params = new GetQuoteListParams();
					params.normsTypeId = normsBean.normsTypeId;
					params.normsValueId = values.normsValueId;
					list.add(params);
				}
			}
		}
		String norms = new Gson().toJson(list);
		// The request carries the current sortType and sortMethod, so these must be set before the
		// call, as changeTabTv does.
		StoreHttpTool.getSingleton().getQuotationInfo(context, sortType, sortMethod, sellerInfo.products.get(0).productId, norms, true,
				new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						// Both stop calls run on success and on error, so a spinner from either
						// gesture always ends.
						quotationList.stopLoadMore();
						quotationList.stopRefresh();
						if (data != null && ((QuotationInfo.QuotationData) data).quotes != null) {
							// Replaces the whole adapter list instead of appending to it.
							quotationAdapter.list = ((QuotationInfo.QuotationData) data).quotes;
							isNodata = true;
						} else {
							isNodata = false;
						}

						quotationAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError() {
						quotationList.stopLoadMore();
						quotationList.stopRefresh();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Taps less than 500 ms after the last accepted one are ignored. lastClickTime is updated
		// only when a tap is accepted.
		if (System.currentTimeMillis() - lastClickTime >= 500) {
			lastClickTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			case R.id.comprehensive_ranking_tv: //默认排序
				sortType = 0;
				changeTabTv();
				break;
			case R.id.title1_layout: //价格排序
				sortType = 1;
				changeTabTv();
				break;
			case R.id.title2_layout: //销量排序
				sortType = 2;
				changeTabTv();
				break;
			case R.id.title3_layout: //好评排序
				sortType = 3;
				changeTabTv();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 改变tab的UI
	 */
	private void changeTabTv() {
		// The chosen tab goes through tabSelect before the others are reset. tabSelect needs the
		// chosen tab's current "select" or "unselect" tag to tell a first tap from a repeated one.
		switch (sortType) {
		case 0: //综合排序
			tabSelect(sortDefaultTv, null);
			tabNoSelect(sortPriceTv, sortPriceIconIv);
			tabNoSelect(sortDealTv, sortDealIconIv);
			tabNoSelect(sortRateTv, sortRateIconIv);
			break;
		case 1: //价格排序
			tabSelect(sortPriceTv, sortPriceIconIv);
			tabNoSelect(sortDefaultTv, null);
			tabNoSelect(sortDealTv, sortDealIconIv);
			tabNoSelect(sortRateTv, sortRateIconIv);
			break;
		case 2: //销售量排序
			tabSelect(sortDealTv, sortDealIconIv);
			tabNoSelect(sortPriceTv, sortPriceIconIv);
			tabNoSelect(sortDefaultTv, null);
			tabNoSelect(sortRateTv, sortRateIconIv);
			break;
		case 3: //好评排序
			tabSelect(sortRateTv, sortRateIconIv);
			tabNoSelect(sortPriceTv, sortPriceIconIv);
			tabNoSelect(sortDealTv, sortDealIconIv);
			tabNoSelect(sortDefaultTv, null);
			break;

		default:
			break;
		}

		// Runs even for an unknown sortType, in which case the list is fetched with the previous
		// styling.
		loadQuotationList();
	}

	/**
	 * 未选中tab样式
	 * @param titleTv
	 * @param titleIconIv
	 */
	private void tabNoSelect(TextView titleTv, ImageView titleIconIv) {
		titleTv.setTextColor(getResources().getColor(R.color.assist_black_font_color));
		// The "unselect" tag makes the next tap on this tab count as a first tap.
		titleTv.setTag("unselect");
		if (titleIconIv != null) {
			titleIconIv.setVisibility(View.GONE);
		}
	}

	/**
	 * tab选中样式
	 * @param titleTv
	 * @param titleIconIv
	 */
	private void tabSelect(TextView titleTv, ImageView titleIconIv) {
		titleTv.setTextColor(getResources().getColor(R.color.red));
		if (titleIconIv != null) {
			titleIconIv.setVisibility(View.VISIBLE);
			String iconTag = (String) titleIconIv.getTag();
			// Example: if price is not selected and its icon tag is "up", the first tap marks it
			// "select" and sends sortMethod 1 while the arrow stays the same. A second tap flips
			// the tag to "down", shows the down arrow and sends 0.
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
				if (iconTag.equals("up")) {
					sortMethod = 1;
				} else {
					sortMethod = 0;
				}

			}
		} else {
			// The overall-rank tab has no arrow and always sends sortMethod 1.
			sortMethod = 1;
		}

	}

	/**
	 * Both pull gestures are disabled in initView. When these callbacks run, they post onto the
	 * main thread, set currentPage and reload through loadQuotationList.
	 */
	private PageListView.PageListViewListener pageListViewListener = new PageListView.PageListViewListener() {

		@Override
		public void onRefresh() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					currentPage = 1;
					loadQuotationList();
				}
			});
		}

		@Override
		public void onLoadMore() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					currentPage = currentPage + 1;
					loadQuotationList();
				}
			});
		}
	};
	/**
	 * The callback handles no messages and is only used to post Runnables.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts one from the tapped row, so row 1 maps to quote 0.
		final String sellerId = quotationAdapter.list.get(position - 1).seller.sellerId; 
		StoreHttpTool.getSingleton().getSellerData(context, sellerId, true, new HttpTool.OnResponseListener() {

			@Override
			public void onSuccess(BaseData data) {
				if (data != null) {
					Intent sellerDatails = new Intent(QuotationListActivity.this, SellerDatailsActivity.class);
					sellerDatails.putExtra("sellerId", sellerId);
					// The fetched seller data is forwarded as the new screen's SellerInfo extra,
					// together with the seller id.
					sellerDatails.putExtra("SellerInfo", (SellerInfo) data);
					QuotationListActivity.this.startActivity(sellerDatails);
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
