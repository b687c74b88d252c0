/*
 * Shows the confirm-order page. It reads a list of SellerInfo passed in by the previous screen and
 * hands it to SureTheOrderAdapter, which fills a NotScrollListView. Tapping the address row opens
 * the address management screen. The back button and the address row share one onClick, which
 * ignores taps within 500 ms of the last accepted one.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evdarex.as.seller.AbstractActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.SureTheOrderAdapter;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.widget.NotScrollListView;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 *结算：确认订单页面
 */
public class SureTheOrderActivity  extends AbstractActivity{
	private NotScrollListView orderNSL;//订单
	private SureTheOrderAdapter sureTheOrderAdapter;//订单适配器
	/**
	 * The empty starting list is replaced by the list passed in through the intent during
	 * initContent.
	 */
	private List<SellerInfo> shoppingCartList=new ArrayList<SellerInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = SureTheOrderActivity.class.getSimpleName();
		setContentView(R.layout.activity_sure_the_order);
		initTitleBar();
		initContent();
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("确认订单");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable btmLeftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		btmLeftDrawable.setBounds(0, 0, btmLeftDrawable.getIntrinsicWidth(), btmLeftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(btmLeftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);

		topMenuBar.hideRightButton();
	}
	
	private void initContent(){
		findViewById(R.id.management_addr_layout).setOnClickListener(this);
		orderNSL=findViewById(R.id.orders_id);
		// The caller must pass a Bundle extra "bundleList" holding a serialized List<SellerInfo>
		// under "sellerList". The cast is unchecked, and getBundleExtra returns null when the
		// extra is absent.
		shoppingCartList= (List<SellerInfo>) getIntent().getBundleExtra("bundleList").getSerializable("sellerList");
		// The adapter gets this exact list reference.
		sureTheOrderAdapter=new SureTheOrderAdapter(this,shoppingCartList);
		orderNSL.setAdapter(sureTheOrderAdapter);
	}
	
	@Override
	public void onClick(View v) {
		if(System.currentTimeMillis() - lastClickTime < 500){
			return;
		}
		lastClickTime = System.currentTimeMillis();
		Intent intent;
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.management_addr_layout:
			intent=new Intent(this,ManagementAddressActivity.class);
			// Started with startActivity, not for a result, so no address choice comes back to
			// this screen.
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
