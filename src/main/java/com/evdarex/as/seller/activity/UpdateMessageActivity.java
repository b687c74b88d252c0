/*
 * Edits one saved custom push message. The message passed in under the "display" extra fills the
 * keyword, category and shop fields. The category and shop rows open picker screens, and their
 * results come back through onActivityResult. The save button sends the combined values to
 * MessageHttpTool. A fresh pick is held in contentInfo or sellerInfo; when either is still null at
 * save time, the matching id from customInfo is reused. The title's right button opens a bottom
 * confirmation popup whose OK button deletes the message by its customizedId, and both network
 * calls close the screen only on success.
 */
package com.evdarex.as.seller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.CustomMessageInfo;
import com.evdarex.as.seller.bo.GetCollectionsSellersResult;
import com.evdarex.as.seller.bo.RankingSearchContentInfo;
import com.evdarex.as.seller.interfaces.MessageHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.Constant;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.TopMenuBar;

/**
 * 编辑推送消息
 *
 */
public class UpdateMessageActivity extends BaseActivity{
	private TextView classifiable;//类目车品
	private EditText keyWord;//关键字
	private TextView shop;//商铺
	private LayoutInflater inflater=null;
	private LinearLayout rootLayout=null;//根部局

	/**
	 * Set only when the category picker returns RESULT_OK; null means the original category is
	 * kept.
	 */
	private RankingSearchContentInfo contentInfo = null;// 类目商品的对象
	/**
	 * Set only when the shop picker returns RESULT_OK; null means the original shop is kept.
	 */
	private GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects sellerInfo = null;// 商铺的对象
	/**
	 * Recomputed in updateCustomMessage just before each save, from the new pick or from
	 * customInfo.
	 */
	private String  detailedId = null;//关键字id
	private String sellerId = null;//商铺id
	/**
	 * Loaded in onCreate from the "display" extra; initContent, the save and the delete all read
	 * it.
	 */
	private CustomMessageInfo	customInfo = null;//用户自定义消息信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = UpdateMessageActivity.class.getSimpleName();
		setContentView(R.layout.activity_update_message);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = findViewById(R.id.root_layout);

		// customInfo has to be assigned before initContent runs, because that method reads its
		// fields straight away.
		if(getIntent()!=null){
			if(getIntent().hasExtra("display")){
				customInfo = (CustomMessageInfo) getIntent().getSerializableExtra("display");
			}
		}
		initTitleBar();
		initContent();
	}

	/**
	 * 返回 类目车品和商铺的选择结果
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
									final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each request code matches the one used when the picker was started in onClick; any
		// result other than RESULT_OK leaves both the stored pick and the shown text unchanged.
		switch (requestCode) {
		case RankingSearchActivity.PICK_CATEGORY_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				this.contentInfo = (RankingSearchContentInfo) data
						.getSerializableExtra("className");
				 classifiable.setText(contentInfo.detailedName);
			}
			break;
		case ChooseBuyerActivity.CHOOSE_SELLER_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				this.sellerInfo = (GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects) data
						.getSerializableExtra("shop");
					shop.setText(sellerInfo.seller.sellerName);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initTitleBar() {
		 TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		 topMenuBar.setTitle("编辑推送消息");
		 Button titleLeftButton = topMenuBar.getLeftButton();
		 Drawable leftIcon = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		 leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
		 titleLeftButton.setCompoundDrawables(leftIcon, null, null, null);
		 titleLeftButton.setOnClickListener(this);

		 Button titleRightButton = topMenuBar.getRightButton();
		 titleRightButton.setText("删除");
		 titleRightButton.setTextColor(getResources().getColor(R.color.red));
		 titleRightButton.setOnClickListener(this);
	}

	private void initContent() {
		findViewById(R.id.keyword_layout).setOnClickListener(this);
		findViewById(R.id.classifiable_layout).setOnClickListener(this);
		findViewById(R.id.shop_layout).setOnClickListener(this);
		findViewById(R.id.save_btn).setOnClickListener(this);

		keyWord = findViewById(R.id.keyword_et);
		keyWord.setText(customInfo.customizedKey);
		// Puts the cursor after the prefilled keyword so that typing appends to it.
		keyWord.setSelection(keyWord.getText().length());
		shop = findViewById(R.id.shop_tv);
		shop.setText(customInfo.sellerName);
		classifiable = findViewById(R.id.classifiable_tv);
		classifiable.setText(customInfo.detailedName);
	}
	@Override
	public void onClick(View v) {
		// Drops taps within 500 ms of the last accepted one. For example, with taps at 1000, 1300
		// and 1600 ms, the second is ignored and does not reset lastClickTime, so the third is
		// accepted.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.save_btn:	//确定
			updateCustomMessage();
			break;
		case R.id.title_btn_right://删除
			showDeletePopMenu(UpdateMessageActivity.this);
			break;
		case R.id.classifiable_layout://车品
			 {
				Intent intent = new Intent(context,
						RankingSearchActivity.class);
				// The picker gets Constant.CUSTOM_MESSAGE_CODE under "classNo" and returns its
				// pick under "className", which onActivityResult reads.
				intent.putExtra("classNo", Constant.CUSTOM_MESSAGE_CODE);
				 startActivityForResult(intent,
						 RankingSearchActivity.PICK_CATEGORY_REQUEST_CODE);
			}
			break;
		case R.id.shop_layout://商铺
			{
				// The chosen shop comes back under the "shop" extra.
				Intent intent = new Intent(context,ChooseBuyerActivity.class);
				startActivityForResult(intent,
						ChooseBuyerActivity.CHOOSE_SELLER_REQUEST_CODE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 确定
	 */
	private void updateCustomMessage() {
		String customizedId = customInfo.customizedId;//id

		// A shop picked on this screen wins over the stored one. If customInfo.sellerId is "s1"
		// and the user picks a shop whose id is "s2", then "s2" is sent; with no pick, the stored
		// id, possibly null, is passed through.
		if (sellerInfo == null){//没有重新选择商铺时，沿用用户自定义消息中的商铺id
			if (customInfo.sellerId == null){
				sellerId = null;
			}else {
				sellerId = customInfo.sellerId;
			}
		}else {//重新选择了商铺
			sellerId = sellerInfo.seller.sellerId;
		}

		// The category follows the same rule: a new pick's detailedId replaces the stored one,
		// otherwise the stored id (or null) is kept.
		if (contentInfo == null){
			if (customInfo.detailedId == null){
				detailedId = null;
			}else {
				detailedId = customInfo.detailedId;
			}
		}else {
			detailedId = contentInfo.detailedId;
		}

		// A keyword that is empty or only whitespace blocks the save, and the trimmed text is what
		// gets sent.
		if(keyWord.getText().toString().trim().equals("") || keyWord.getText().toString().trim() ==null){
			showTipMsg("请输入关键字");
		}else{
			String customizedKey = keyWord.getText().toString().trim();
			// The existing customizedId goes out with the new key, category id and shop id. On
			// success a tip is shown and the screen closes; on error nothing happens and the user
			// can tap save again.
			MessageHttpTool.getSingleton().addCustomMessage(context, customizedId,customizedKey,
					detailedId, sellerId,new HttpTool.OnResponseListener() {
						@Override
						public void onSuccess(BaseData data) {
							showTipMsg("修改成功");
							finish();
						}
						@Override
						public void onError() {
						}
					});
		}
	}

	/**
	 *  删除
	 */
	private void deleteCustomMessage() {
		// Only the message id is needed for the delete; on success the screen closes.
		String customizedId = customInfo.customizedId;
		MessageHttpTool.getSingleton().deleteCustomMessage(context, customizedId,
				new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
							showTipMsg("删除成功");
							finish();
					}
					@Override
					public void onError() {
					}
				});
	}

	/**
	 * Inflates a new prompt each time it is called and shows it at the bottom of the root layout;
	 * the Activity parameter is used only to build the popup.
	 */
	private void showDeletePopMenu(final Activity context){
		View popView = inflater.inflate(R.layout.item_collection_delete_prompt, null);
		View contentView = popView.findViewById(R.id.pop_conent);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		// Pins the prompt's content to the bottom of its container.
		params.gravity = Gravity.BOTTOM;
		contentView.setTag(1);//加上动画
		contentView.setLayoutParams(params);
		final BottomPopupWindow dialog = new BottomPopupWindow(context, popView);

		TextView title = popView.findViewById(R.id.title_tv);
		title.setText("确定要删除消息吗？");
		popView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// OK starts the delete without dismissing the popup at this point.
				deleteCustomMessage();
			}
		});
		popView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Skips the dismiss when the activity is already finishing or the popup is no
				// longer showing.
				if (!isFinishing() && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
