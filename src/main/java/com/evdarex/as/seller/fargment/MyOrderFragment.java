/*
 * Shows the seller's orders of one status in a pull-to-refresh list and opens an order's detail
 * screen on tap. The status comes from the arguments set by newInstance and is read in
 * onCreateView. onCreateView also builds the adapter over orderList and starts the first load.
 * loadOrders asks for page 1 of that status and refills orderList on each successful answer; pull
 * to refresh and lazyLoad on resume both call it again. Pictures returned to the fragment are
 * gathered in pictureItemList and handed to the adapter.
 */
package com.evdarex.as.seller.fargment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evdarex.as.seller.ASApplication;
import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.MyOrderActivity;
import com.evdarex.as.seller.activity.MyOrderDetailActivity;
import com.evdarex.as.seller.adaper.OrderSellerAdapter;
import com.evdarex.as.seller.bo.GetOrderData;
import com.evdarex.as.seller.bo.MyOrderInfo;
import com.evdarex.as.seller.bo.PictureItem;
import com.evdarex.as.seller.interfaces.InfoHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.ImageUtils;
import com.evdarex.as.seller.widget.CustomProgressDialog;
import com.evdarex.as.seller.widget.PageListView;

import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends BaseFragment{
	private MyOrderActivity context = null;
	/**
	 * Order status sent with each request, read from the "status" argument, so the fragment needs
	 * that argument, as newInstance supplies.
	 */
	private int type = 0;
	/**
	 * Pictures for the adapter: filled by onActivityResult on a worker thread and handed to the
	 * adapter on the UI thread.
	 */
	private List<PictureItem> pictureItemList = new ArrayList<PictureItem>();
	public OrderSellerAdapter orderSellerAdapter = null;
	private PageListView orderListView;
	private List<MyOrderInfo> orderList = new ArrayList<MyOrderInfo>();
	private CustomProgressDialog dialog = null;
	
	/**
	 * The status is stored in the arguments bundle, which Android keeps when it recreates the
	 * fragment, so onCreateView can read it again.
	 */
	public static MyOrderFragment newInstance(int status){
    	MyOrderFragment newFragment = new MyOrderFragment();
    	Bundle bundle = new Bundle();
    	bundle.putInt("status", status);
    	newFragment.setArguments(bundle);
    	
    	return newFragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = (MyOrderActivity) getActivity();
		type = getArguments().getInt("status");
		isPrepared = true;
		View view = inflater.inflate(R.layout.fragment_my_order, container, false);
		orderListView = view.findViewById(R.id.order_item_id);
		orderListView.setPullRefreshEnable(true);
		// Loading more stays off: every load here asks for page 1 and replaces the list, and
		// onLoadMore does nothing.
		orderListView.setPullLoadEnable(false);
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				MyOrderInfo orderInfo = (MyOrderInfo) orderListView.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("MyOrderInfo", orderInfo);
				// The detail screen gets the whole order plus its first seller, so each tapped
				// order needs at least one entry in sellers.
				bundle.putSerializable("sellerInfo", orderInfo.sellers.get(0));
				context.startActivity(new Intent(context, MyOrderDetailActivity.class)
					.putExtras(bundle));
			}
		});
		orderSellerAdapter = new OrderSellerAdapter(context, orderList);
		orderListView.setPageListViewListener(pageListViewListener);
		orderListView.setAdapter(orderSellerAdapter);
		loadOrders();
		
		return view;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // When the fragment is both prepared and visible, resuming fetches page 1 again, so coming
        // back from the detail screen reloads the orders.
        lazyLoad();
    }

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible)
            return;
		loadOrders();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picture import runs only for request 10001 with RESULT_OK. Copying and compressing
		// files happens on a worker thread behind a progress dialog, keeping the UI thread free.
		if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
			dialog = CustomProgressDialog.show(context, "加载中...", true, null);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String picturePath = null;
					@SuppressWarnings("unchecked")
					ArrayList<PictureItem> selectImageList = (ArrayList<PictureItem>) data.getSerializableExtra("selectImageList");
					for (PictureItem pictureItem : selectImageList) {
						picturePath = pictureItem.getImagePath();
						// A path without the "/america/" segment is first copied to a new file
						// under the projectPath setting, named by the current time in
						// milliseconds. The compression below then works on the copy, and the
						// item's path is switched to it.
						if (picturePath.indexOf("/america/") < 0) {
							picturePath = ASApplication.instance.getStringAppParam("projectPath")
    	            				+ System.currentTimeMillis() + ".jpg";
							ImageUtils.copyFile(pictureItem.getImagePath(),
    	            				picturePath);
						}
						ImageUtils.compressSize(picturePath);
						pictureItem.setImagePath(picturePath);
					}
					// Chosen pictures go to the front; if the list then holds more than one item,
					// its last one is dropped. For example, one stored item plus two chosen makes
					// three, and removing the last leaves the two chosen.
					pictureItemList.addAll(0, selectImageList);
					int selcetSize = pictureItemList.size();
					if (selcetSize > 1) {
						pictureItemList.remove(pictureItemList.size() - 1);
					}
					// The adapter and the dialog are touched only on the UI thread. The dialog is
					// closed only while the activity is still valid and the dialog is still
					// showing.
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							orderSellerAdapter.refreshPictureList(pictureItemList);
							if (isValidContext(context)
									&& dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				}
				
			}).start();
		} else if (requestCode == 10004) {
				// The list is reset to just the adapter's getTakePhoto item; when that is null the
				// list stays empty and the adapter is not refreshed.
				pictureItemList.clear();
				if (orderSellerAdapter.getTakePhoto() != null) {
					pictureItemList.add(orderSellerAdapter.getTakePhoto());
					orderSellerAdapter.refreshPictureList(pictureItemList);
				} 
		}
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	
	//滚动实现上拉刷新、下拉加载
    private PageListView.PageListViewListener pageListViewListener = new PageListView.PageListViewListener() {
        public void onRefresh() {
            // Posted through the handler, so the reload runs later on the handler's looper instead
            // of inside the list's refresh callback.
            handler.post(new Runnable() {
				
				@Override
				public void run() {
					loadOrders();
				}
			});
        }
        public void onLoadMore() {
            handler.post(new Runnable() {
				
				@Override
				public void run() {
					
				}
			});
        }
    };
	
	public void loadOrders() {
        // Every call asks for page 1 of the stored status. Both outcomes stop the list's refresh
        // and load-more indicators. On success, a non-null orders list clears and refills
        // orderList in place and notifies the adapter, while a null list keeps the old rows.
        InfoHttpTool.getSingleton().getMyOrder(context, 1, type, new HttpTool.OnResponseListener() {
			
			@Override
			public void onSuccess(BaseData data) {
				orderListView.stopRefresh();
				orderListView.stopLoadMore();
				GetOrderData result = (GetOrderData) data;
				
				if (result.orders != null) {
					orderList.clear();
					orderList.addAll(result.orders);
					orderSellerAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onError() {
				orderListView.stopRefresh();
				orderListView.stopLoadMore();
			}
		});
	}

}
