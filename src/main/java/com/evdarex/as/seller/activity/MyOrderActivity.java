/*
 * Shows the seller's orders in five tabs: a ViewPager holds five MyOrderFragment pages, and five
 * header layouts above it act as tab buttons and indicators. currentSelectIndex is the one piece
 * of state shared by header taps, page swipes and refreshPage, and it keeps the header and the
 * page in step. deliverGoods, getTakeDay and sureRefund each send one order request and, on
 * success, reload only the visible tab. The static instance field is set in onCreate and cleared
 * in onDestroy. Activity results and picture deletions are passed on to the refund page only.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.CustomFragmentPagerAdapter;
import com.evdarex.as.seller.adaper.UploadProductPhotoAdapter;
import com.evdarex.as.seller.bo.PictureItem;
import com.evdarex.as.seller.bo.PictureType;
import com.evdarex.as.seller.fargment.MyOrderFragment;
import com.evdarex.as.seller.interfaces.GoodsHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.CustomProgressDialog;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements UploadProductPhotoAdapter.DeleteSelectPictureListener {
	
	/**
	 * Positions here line up with fragmentList: entry i is the header for page i, and
	 * setIndicatorStatus depends on that match.
	 */
	private ArrayList<RelativeLayout> layoutList;
	private ViewPager myOrdervp;
	private ArrayList<Fragment> fragmentList;
	
	private RelativeLayout waitingPayLayout;
	private RelativeLayout waitingDeliveryLayout;
	private RelativeLayout waitingTakeLayout;
	private RelativeLayout overLayout;
	private RelativeLayout refundLayout;
	/**
	 * Index of the visible tab, 0 to 4. Header taps and page swipes write it, and refreshPage
	 * reads it to choose which fragment reloads.
	 */
	private int currentSelectIndex = 0;

	/**
	 * Holds this activity from onCreate until onDestroy and is null outside that span. sureRefund
	 * passes it into the refund request.
	 */
	public static MyOrderActivity instance = null;
	private MyOrderFragment waitingPayFragment;
	private MyOrderFragment waitingDeliveryFragment;
	private MyOrderFragment waitingTakeFragment;
	private MyOrderFragment overFragment;
	private MyOrderFragment refundFragment;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		TAG = MyOrderActivity.class.getSimpleName();
		instance = this;
		initTitleBar();
		layoutList = new ArrayList<>();
		waitingPayLayout = findViewById(R.id.waiting_pay_layout);
		waitingPayLayout.setOnClickListener(this);
		layoutList.add(waitingPayLayout);

		waitingDeliveryLayout = findViewById(R.id.waiting_delivery_layout);
		waitingDeliveryLayout.setOnClickListener(this);
		layoutList.add(waitingDeliveryLayout);

		waitingTakeLayout = findViewById(R.id.waiting_take_layout);
		waitingTakeLayout.setOnClickListener(this);
		layoutList.add(waitingTakeLayout);

		overLayout = findViewById(R.id.over_layout);
		overLayout.setOnClickListener(this);
		layoutList.add(overLayout);

		refundLayout = findViewById(R.id.refund_layout);
		refundLayout.setOnClickListener(this);
		layoutList.add(refundLayout);
		
		fragmentList = new ArrayList<>();
		// The number passed to newInstance equals the page position: pay 0, delivery 1, take 2,
		// over 3, refund 4.
		waitingPayFragment = MyOrderFragment.newInstance(0);
		fragmentList.add(waitingPayFragment);
		
		waitingDeliveryFragment = MyOrderFragment.newInstance(1);
		fragmentList.add(waitingDeliveryFragment);
		
		waitingTakeFragment = MyOrderFragment.newInstance(2);
		fragmentList.add(waitingTakeFragment);
		
		overFragment = MyOrderFragment.newInstance(3);
		fragmentList.add(overFragment);

		refundFragment = MyOrderFragment.newInstance(4);
		fragmentList.add(refundFragment);

		myOrdervp = findViewById(R.id.myorder_viewpager);
		myOrdervp.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(),fragmentList));
		myOrdervp.setCurrentItem(currentSelectIndex);
		// The listener is attached after setCurrentItem(0), so that first selection does not pass
		// through onPageSelected. Later, both swipes and header taps (through setCurrentItem)
		// arrive here and repaint the indicator.
		myOrdervp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				currentSelectIndex = position;
				setIndicatorStatus();
			}
		});
	}

	/**
	 * Each header layout must hold a TextView at child 0 and an indicator view at child 1, or the
	 * cast or the color call fails. For example, with index 2, layout 2 gets white text and a
	 * white bar, while the other four get hint-colored text and a transparent bar.
	 */
	private void setIndicatorStatus() {
		for (int i = 0, size = layoutList.size(); i < size; i++) {
			RelativeLayout relativeLayout = layoutList.get(i);
			TextView textView = (TextView) relativeLayout.getChildAt(0);
			View view = relativeLayout.getChildAt(1);
			int textColorID;
			int backgroundColorID;
			if (i == currentSelectIndex) {
				textColorID = android.R.color.white;
				backgroundColorID = android.R.color.white;
			} else {
				textColorID = R.color.text_home_fragment_titlehint;
				backgroundColorID = android.R.color.transparent;
			}
			textView.setTextColor(getResources().getColor(textColorID));
			view.setBackgroundColor(getResources().getColor(backgroundColorID));
		}
	}

	/**
	 * Only the tab in view reloads; the other tabs keep their earlier data. An index outside 0 to
	 * 4 reloads nothing.
	 */
	public void refreshPage(){//刷新当前界面
		if(currentSelectIndex == 0){
			waitingPayFragment.loadOrders();
		} else if(currentSelectIndex == 1){
			waitingDeliveryFragment.loadOrders();
		} else if(currentSelectIndex == 2){
			waitingTakeFragment.loadOrders();
		}else if(currentSelectIndex ==3){
			overFragment.loadOrders();
		}else if(currentSelectIndex ==4){
			refundFragment.loadOrders();
		}
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the refund page at position 4, whatever requestCode is, and the
		// other pages never receive it.
		MyOrderFragment refundOrderFragment = (MyOrderFragment) fragmentList.get(4);
		refundOrderFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// A tap within 500 ms of the last handled one is dropped; for example, a second tap 300 ms
		// later does nothing. lastClickTime comes from BaseActivity.
		if ((System.currentTimeMillis() - lastClickTime) < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
			case R.id.title_btn_left:
				finish();
				break;
			case R.id.waiting_pay_layout:
				// Tapping the tab already shown does nothing. Otherwise setCurrentItem changes the
				// page, which fires onPageSelected and repaints the indicator.
				if(currentSelectIndex !=0){
					currentSelectIndex = 0;
					myOrdervp.setCurrentItem(currentSelectIndex);
				}
				break;
			case R.id.waiting_delivery_layout:
				if(currentSelectIndex !=1){
					currentSelectIndex = 1;
					myOrdervp.setCurrentItem(currentSelectIndex);
				}
				break;
			case R.id.waiting_take_layout:
				if(currentSelectIndex !=2){
					currentSelectIndex = 2;
					myOrdervp.setCurrentItem(currentSelectIndex);
				}
				break;
			case R.id.over_layout:
				if(currentSelectIndex !=3){
					currentSelectIndex = 3;
					myOrdervp.setCurrentItem(currentSelectIndex);
				}
				break;
			case R.id.refund_layout:
				if(currentSelectIndex !=4){
					currentSelectIndex = 4;
					myOrdervp.setCurrentItem(currentSelectIndex);
				}
				break;
		}
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("我的订单");
		Button leftButton = topMenuBar.getLeftButton();

		Drawable icon = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		leftButton.setCompoundDrawables(icon, null, null, null);
		leftButton.setOnClickListener(this);

		topMenuBar.hideRightButton();

	}



	public void deliverGoods(String orderId, String deliveryType, String deliveryNum) {
		// On success a tip is shown and the visible tab reloads. On error nothing is done here, so
		// the list stays as it was.
		GoodsHttpTool.getSingleton().deliverGoodsOrder(context, orderId, deliveryType, deliveryNum, true, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData data) {
				showTipMsg("发货成功");
				refreshPage();
			}

			@Override
			public void onError() {

			}
		});
	}


	public void getTakeDay(String orderId,String day) {
		// Same pattern as deliverGoods: the visible tab reloads on success, and failure is left
		// silent.
		GoodsHttpTool.getSingleton().getTakeDay(context, orderId, day, true, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData data) {
				showTipMsg("操作成功");
				refreshPage();
			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * 退换货
	 */
	public void sureRefund(String orderId,int type,String remark,String refundPic) {
		// The progress dialog is shown before the request and dismissed on both success and error.
		// The isShowing check skips the dismiss if the dialog has already closed.
		final CustomProgressDialog dialog = CustomProgressDialog.show(context, "请稍后...", false, null);
		GoodsHttpTool.getSingleton().refund(instance,dialog,orderId, type, remark, refundPic, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				refreshPage();
			}

			@Override
			public void onError() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onDelete(PictureItem pictureItem) {
		List<PictureItem> pictureItemList = new ArrayList<>();
		pictureItemList.add(new PictureItem(PictureType.ICON.getIndex()));
		refundFragment.orderSellerAdapter.refreshPictureList(pictureItemList);
	}
}
