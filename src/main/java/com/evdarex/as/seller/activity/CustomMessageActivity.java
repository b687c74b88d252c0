/*
 * Edits custom message rules: a list header takes a required keyword plus an optional category and
 * shop, the title bar's save button submits them, and the list shows the rules fetched from
 * MessageHttpTool. The category and shop are picked in RankingSearchActivity and
 * ChooseBuyerActivity, which onClick starts for a result. onActivityResult stores the returned
 * objects in contentInfo and sellerInfo, and addCustomMessage copies their ids into detailedId and
 * sellerId before sending. The rule list is fetched again on every onResume, including the return
 * from either picker, and again after a successful add.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.CustomMessageAdapter;
import com.evdarex.as.seller.bo.CustomMessage;
import com.evdarex.as.seller.bo.CustomMessageInfo;
import com.evdarex.as.seller.bo.GetCollectionsSellersResult;
import com.evdarex.as.seller.bo.RankingSearchContentInfo;
import com.evdarex.as.seller.interfaces.MessageHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.Constant;
import com.evdarex.as.seller.widget.PageListView;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

public class CustomMessageActivity extends BaseActivity {

	/**
	 * Set to the running activity in onCreate; a later instance overwrites it.
	 */
	public static CustomMessageActivity instance = null;
	private LayoutInflater inflater = null;
	private PageListView customMessageListView = null;
	private CustomMessageAdapter customMessgaeAdapter = null;
	private List<CustomMessageInfo> customMessageList = new ArrayList<CustomMessageInfo>();
	private RankingSearchContentInfo contentInfo = null;
	private GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects sellerInfo = null;
	/**
	 * detailedId and sellerId keep the last picked ids across saves, and nothing here clears them.
	 */
	private String detailedId = null;
	private String sellerId = null;
	private EditText keyWord;
	private TextView shop;
	private TextView classifiable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = CustomMessageActivity.class.getSimpleName();
		setContentView(R.layout.activity_custom_message_rules);
		instance = this;
		// The inflater must exist before initContent calls getCustomMessageListHeader.
		inflater = LayoutInflater.from(context);
		initTitleBar();
		initContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshCustomMessagePage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PICK_CATEGORY_REQUEST_CODE is the request code used when opening RankingSearchActivity from
		// classifiable_layout. The chosen category comes back in the "className" extra.
		if (requestCode == RankingSearchActivity.PICK_CATEGORY_REQUEST_CODE && resultCode == RESULT_OK) {
			contentInfo = (RankingSearchContentInfo) data.getSerializableExtra("className");
			classifiable.setText(contentInfo.detailedName);
		}

		// The two checks are independent, so a result from one picker leaves the other's choice
		// and label as they were.
		if (requestCode == ChooseBuyerActivity.CHOOSE_SELLER_REQUEST_CODE && resultCode == RESULT_OK) {
			sellerInfo = (GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects) data.getSerializableExtra("shop");
			shop.setText(sellerInfo.seller.sellerName);
		}
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("定制消息规则");
		// 左上角按钮
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawableLeft = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawableLeft, null, null, null);
		titleLeftButton.setOnClickListener(this);
		Button titleRightButton = topMenuBar.getRightButton();
		titleRightButton.setText("保存");
		titleRightButton.setTextColor(getResources().getColor(R.color.red));
		titleRightButton.setOnClickListener(this);
	}

	private void initContent() {
		customMessageListView = findViewById(R.id.custom_message_list_id);
		// The header holding the keyword, category and shop fields is added before setAdapter.
		customMessageListView.addHeaderView(getCustomMessageListHeader());
		customMessageListView.setPullRefreshEnable(false);
		customMessageListView.setPullLoadEnable(false);
		customMessgaeAdapter = new CustomMessageAdapter(this, customMessageList);
		customMessageListView.setAdapter(customMessgaeAdapter);
	}

	private View getCustomMessageListHeader() {
		View view = inflater.inflate(R.layout.view_custom_message_header, null);
		// Header rows send their clicks to onClick; keyword_layout has no case there, so its click
		// falls through to default.
		view.findViewById(R.id.keyword_layout).setOnClickListener(this);
		view.findViewById(R.id.classifiable_layout).setOnClickListener(this);
		view.findViewById(R.id.shop_layout).setOnClickListener(this);
		keyWord = view.findViewById(R.id.keyword_et);
		shop = view.findViewById(R.id.shop_tv);
		classifiable = view.findViewById(R.id.classifiable_tv);
		return view;
	}

	// 刷新定制消息列表
	private void refreshCustomMessagePage() {
		MessageHttpTool.getSingleton().getCustomMessage(context, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData data) {
				CustomMessage result = (CustomMessage) data;
				if (result.customizeds != null) {
					// Rows are replaced only when the reply has a customizeds list; a null list,
					// or onError, leaves the shown rules unchanged.
					customMessgaeAdapter.list.clear();
					customMessgaeAdapter.list.addAll(result.customizeds);
					customMessgaeAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 防止快速重复点击
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.title_btn_left:
			back();// 点左按钮返回
			break;
		case R.id.title_btn_right:
			addCustomMessage();
			break;
		case R.id.classifiable_layout:
			Intent intent = new Intent(context, RankingSearchActivity.class);
			// The request code lets onActivityResult tell this category result apart from the shop
			// picker's.
			intent.putExtra("classNo", Constant.CUSTOM_MESSAGE_CODE);
			startActivityForResult(intent, RankingSearchActivity.PICK_CATEGORY_REQUEST_CODE);
			break;
		case R.id.shop_layout:
			Intent intents = new Intent(context, ChooseBuyerActivity.class);
			startActivityForResult(intents, ChooseBuyerActivity.CHOOSE_SELLER_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	// 添加
	private void addCustomMessage() {
		// customizedId stays null, so every save is sent without a rule id.
		String customizedId = null;
		
		// 商家选择
		if (sellerInfo != null) {
			// Without a pick the id stays null and is sent as null; once a pick is made, every
			// later save reuses it.
			sellerId = sellerInfo.seller.sellerId;
		}
		//  分类选择
		if (contentInfo != null) {
			detailedId = contentInfo.detailedId;
		}
		// 关键字
		if (keyWord.getText().toString().trim().equals("") || keyWord.getText().toString().trim() == null) {
			// A keyword that is empty after trimming stops the save with a tip and sends no
			// request.
			showTipMsg("请输入关键字");
		} else {
			String customizedKey = keyWord.getText().toString().trim();
			MessageHttpTool.getSingleton().addCustomMessage(context, customizedId, customizedKey, detailedId, sellerId, new HttpTool.OnResponseListener() {
				@Override
				public void onSuccess(BaseData data) {
					showTipMsg("添加成功");
					// After a successful add, the list is fetched again so the new rule appears.
					refreshCustomMessagePage();
				}

				@Override
				public void onError() {
				}
			});
		}
	}
}
