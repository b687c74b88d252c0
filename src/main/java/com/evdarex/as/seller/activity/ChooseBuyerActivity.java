/*
 * Shows the user's collected sellers one page at a time and keeps them in sellerList, the list
 * handed to ChooseBuyerAdapter, which is told to redraw after each change. onCreate builds the
 * views before calling loadCollectionSellers, because the response callback uses sellerListView
 * and the adapter. Pull-to-refresh and load-more each post a step to handler that sets currentPage
 * and reloads. The response callback stops both list indicators, decides from the page size
 * whether more pages may exist, and then replaces or appends rows.
 */
package com.evdarex.as.seller.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.ChooseBuyerAdapter;
import com.evdarex.as.seller.bo.GetCollectionsSellersResult;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.PageListView;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's collected sellers, PAGE_SIZE per page. CustomMessageActivity starts it with
 * CHOOSE_SELLER_REQUEST_CODE and reads a seller from the "shop" extra.
 */
public class ChooseBuyerActivity extends BaseActivity {
	public static final int CHOOSE_SELLER_REQUEST_CODE = 3111;
	private PageListView sellerListView;
	private ChooseBuyerAdapter chooseBuyerAdapter;

	private int currentPage = 1;
	/**
	 * Rows asked for per request; a reply with fewer rows than this is taken as the last page.
	 */
	private int PAGE_SIZE = 10;

	private List<GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects> sellerList = new ArrayList<GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = ChooseBuyerActivity.class.getSimpleName();
		setContentView(R.layout.activity_choose_buyer);
		initTitleBar();
		initContent();
		loadCollectionSellers();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("选择商店");
		// 左上角按钮
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawableLeft = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawableLeft, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();

	}

	private void initContent() {
		sellerListView = findViewById(R.id.order_list_id);

		sellerListView.setPullRefreshEnable(true);
		// Load-more starts off. loadCollectionSellers turns it on only after a full page arrives.
		sellerListView.setPullLoadEnable(false);

		chooseBuyerAdapter = new ChooseBuyerAdapter(this, sellerList);

		sellerListView.setPageListViewListener(pageListViewListener);
		sellerListView.setAdapter(chooseBuyerAdapter);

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
		default:
			break;
		}

	}

	private PageListView.PageListViewListener pageListViewListener = new PageListView.PageListViewListener() {
		@Override
		public void onRefresh() {
			// Posting runs the reload as a later message on the handler's thread, after the list's
			// gesture callback has returned.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Refresh restarts at page 1, which makes loadCollectionSellers replace the list
					// instead of appending.
					currentPage = 1;
					loadCollectionSellers();
				}
			});
		}

		@Override
		public void onLoadMore() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// currentPage moves forward before the request, and onError steps it back if
					// that page fails.
					currentPage++;
					loadCollectionSellers();
				}
			});
		}
	};

	private void loadCollectionSellers() {
		StoreHttpTool.getSingleton().getCollectionSellers(context, currentPage, PAGE_SIZE, true, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData data) {
				// Both indicators are stopped whichever gesture started the load, since the
				// callback cannot tell which one did.
				sellerListView.stopRefresh();
				sellerListView.stopLoadMore();

				GetCollectionsSellersResult.CollectSellerListResult result = (GetCollectionsSellersResult.CollectSellerListResult) data;
				// Example: with PAGE_SIZE 10, a reply of 10 rows turns load-more on, while 7 rows,
				// an empty list or no result turns it off.
				if (result == null || result.collects == null || result.collects.size() < PAGE_SIZE) {
					sellerListView.setPullLoadEnable(false);
				}else{
					sellerListView.setPullLoadEnable(true);
				}
				if (result != null && result.collects != null) {
					// onCreate's first load also runs with currentPage 1, so it clears a list that
					// is still empty.
					if (currentPage == 1) {
						sellerList.clear();
					}
					sellerList.addAll(result.collects);
					chooseBuyerAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError() {
				sellerListView.stopRefresh();
				sellerListView.stopLoadMore();
				// A failed later page is asked for again by the next load-more.
				if (currentPage > 1) {
					currentPage--;
				}
			}
		});
	}
	
	/**
	 * Handler on the creating thread's looper, used only to post runnables; its callback returns
	 * false, so messages go to the default handleMessage.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
}
