/*
 * Shows the seller's cart as a list of sellers, each holding products, and routes every click
 * through onClick. The right title button switches between checkout mode and edit mode. The
 * select-all box marks every seller and product, copies each product's quantity into realityNum,
 * and sums the per-seller and overall prices. In edit mode the bottom button deletes checked
 * products and any seller left empty; otherwise it passes the whole list to SureTheOrderActivity.
 * Pull refresh and load-more only adjust currentPage and stop the list's animations.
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
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.ShoppingCartAdapter;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.widget.PageListView;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartActivity extends BaseActivity {

	/* 公共 */
	// 首部标题
	private TopMenuBar topMenuBar = null;

	// 购物车主体
	private PageListView orderListView = null;
	/**
	 * Only 0 and 1 are used; onClick flips between them, and both the title text and the bottom
	 * button's action depend on it.
	 */
	private int editNum = 0;// 编辑状态（0：普通，1：编辑）
	private ShoppingCartAdapter orderAdapter = null;
	/**
	 * Handed to the adapter as the same object, so removals made in onClick appear once the
	 * adapter is notified.
	 */
	private List<SellerInfo> shoppingCartList = new ArrayList<SellerInfo>();// 默认数据
	/**
	 * Reset to 1 on refresh and increased by one on each load-more.
	 */
	private int currentPage = 1;

	// 底部
	private TextView hejiTv;
	private RelativeLayout bottomLayout;
	private TextView allPriceTv;
	private TextView submitTv;
	public CheckBox agreeCheckAll;

	// 右侧按钮(编辑,完成)
	private Button titleRightButton;

	/**
	 * The callback handles no messages; the handler is used only to post Runnables onto the main
	 * thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		// Both setup steps look views up by id, so they must run after setContentView.
		initTitleBar();
		initContent();
	}

	/**
	 * 显示首部内容
	 */
	@Override
	protected void initTitleBar() {
		topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("购物车");

		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable left = getResources().getDrawable(R.drawable.icon_left_button);
		// 调用setBounds设置Drawable控件的宽高
		left.setBounds(0, 0, left.getIntrinsicWidth(),
				left.getIntrinsicHeight());
		// 设置左侧按钮图标
		titleLeftButton.setCompoundDrawables(left, null, null, null);
		titleLeftButton.setOnClickListener(this);

		titleRightButton = topMenuBar.getRightButton();
		titleRightButton.setText("编辑");
		titleRightButton.setOnClickListener(this);
	}

	/**
	 * 显示内容
	 */
	private void initContent() {
		orderListView = findViewById(R.id.order_list_id);
		orderListView.setPullRefreshEnable(true);
		// Load-more starts disabled, so onLoadMore runs only once it is enabled.
		orderListView.setPullLoadEnable(false);
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});
		// 加载
		orderAdapter = new ShoppingCartAdapter(this, shoppingCartList);
		orderListView.setPageListViewListener(orderListViewListener);
		orderListView.setAdapter(orderAdapter);
		orderAdapter.notifyDataSetChanged();
		
		hejiTv = findViewById(R.id.total_tv);
		bottomLayout  = findViewById(R.id.bottom_title_llayout);
		allPriceTv = findViewById(R.id.total_price_tv);
		submitTv = findViewById(R.id.all_price_tv);
		// This text view acts as the checkout/delete button, and onClick tells it apart by the id
		// all_price_tv.
		submitTv.setOnClickListener(this);
		agreeCheckAll = findViewById(R.id.agree_check_all);
		agreeCheckAll.setOnClickListener(this);

	}

	/** 创建PageListViewListener监听器 */
	private PageListView.PageListViewListener orderListViewListener = new PageListView.PageListViewListener() {
		@Override
		public void onRefresh() {
			// 刷新
			handler.post(new Runnable() {

				// Posted through the handler, so it runs on the main thread after the current
				// event; it stops both animations whichever one was running.
				@Override
				public void run() {
					// 把页面置为1
					currentPage = 1;
					// 结束loading动画
					orderListView.stopLoadMore();
					orderListView.stopRefresh();
				}
			});
		}

		@Override
		public void onLoadMore() {
			// 加载
			handler.post(new Runnable() {

				@Override
				public void run() {
					// 让当前页面加1
					currentPage = currentPage + 1;
					// 结束loading动画
					orderListView.stopLoadMore();
					orderListView.stopRefresh();
				}

			});
		}
	};

	/** 处理各种Click事件的响应 */
	@Override
	public void onClick(View v) {
		// Stays 0 outside the select-all branch, so the delete branch below always shows a total
		// of zero.
		double allPrse = 0;
		switch (v.getId()) {
		// 返回
		case R.id.title_btn_left:
			back();
			break;
		// 编辑
		case R.id.title_btn_right:
			if(editNum == 0){
				// 编辑状态
				editNum =1;
				titleRightButton.setText("完成");
				// In edit mode the bottom bar turns white and the select-all text turns dark to
				// stay readable; the else branch reverses both.
				bottomLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
				//隐藏总价
				hejiTv.setVisibility(View.INVISIBLE);
				allPriceTv.setVisibility(View.INVISIBLE);
				//切换为删除
				submitTv.setText("删除");
				//修改textcolor
				agreeCheckAll.setTextColor(getResources().getColor(R.color.black_font_color));
			}else if(editNum==1){
				editNum =0;
				titleRightButton.setText("编辑");
				bottomLayout.setBackgroundColor(getResources().getColor(R.color.black_font_color));
				//显示总价
				hejiTv.setVisibility(View.VISIBLE);
				allPriceTv.setVisibility(View.VISIBLE);
				//切换为结算
				submitTv.setText("结算");
				//修改textcolor
				agreeCheckAll.setTextColor(getResources().getColor(android.R.color.white));
			}
			break;
		case R.id.agree_check_all:
			//全选或取消全选
			boolean isChecked = agreeCheckAll.isChecked();
			// Example: a seller whose products have quantity 2 at price 3.5 and quantity 1 at
			// price 10 gets allPrice "17.0", which is added to the overall total; unchecking sets
			// each realityNum to "0" and each seller total to "0.0".
			if(shoppingCartList != null && shoppingCartList.size()>0){
				for(SellerInfo si : shoppingCartList){
					si.checked = isChecked;
					double sellerPrse = 0;//该卖家的价格
					for(ProductInfo pi : si.products){
						pi.checked = isChecked;
						if(isChecked){
							pi.realityNum = pi.productNum;
							// productNum and quotedPrice are strings parsed here, so a non-numeric
							// value throws NumberFormatException out of onClick.
							sellerPrse = sellerPrse +Integer.valueOf(pi.productNum)* Double.valueOf(pi.quotedPrice);
						}else{
							pi.realityNum = "0";
						}
					}
					si.allPrice = sellerPrse+"";
					allPrse = allPrse + sellerPrse;//计算总价
				}
			}
			
			allPriceTv.setText("￥"+allPrse);
			orderAdapter.notifyDataSetChanged();
			break;
		case R.id.all_price_tv:
			if(editNum == 1){
				//删除选中的商品，没有商品的卖家一起删除
				for(int s = shoppingCartList.size() - 1; s >= 0; s--){
					SellerInfo si = shoppingCartList.get(s);
					for(int p = si.products.size() - 1; p >= 0; p--){
						if(si.products.get(p).checked){
							si.products.remove(p);
						}
					}
					if(si.products.isEmpty()){
						shoppingCartList.remove(s);
					}
				}
				//剩下的都未选中
				allPriceTv.setText("￥"+allPrse);
				orderAdapter.notifyDataSetChanged();
				// This break sits inside the edit branch, so the checkout code below is reached
				// only when editNum is 0.
				break;
			}
			Bundle b = new Bundle();
			// The list is nested in a Bundle stored under "bundleList", so a reader must open that
			// Bundle and then read the key "sellerList".
			b.putSerializable("sellerList",(Serializable) shoppingCartList);
			Intent i = new Intent();
			i.putExtra("bundleList", b);
			i.setClass(ShoppingCartActivity.this, SureTheOrderActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}

	}

}
