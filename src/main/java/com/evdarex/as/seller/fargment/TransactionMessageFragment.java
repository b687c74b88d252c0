/*
 * Lists transaction messages of one type, set through newInstance, in pages of 10 fetched by
 * MessageHttpTool, and opens a detail screen for a tapped message. Nothing is fetched when the
 * view is created: page 1 loads when lazyLoad passes its prepared-and-visible check, and later
 * pages come through the pull-to-load-more listener. Responses fill a list that the adapter
 * shares, replacing it on page 1 and appending otherwise. Tapping a message with a productId looks
 * up the product and opens SellerQuotationDetailActivity; any other message is fetched as an order
 * by its orderNo and opened in MyOrderDetailActivity.
 */
package com.evdarex.as.seller.fargment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.IndexActivity;
import com.evdarex.as.seller.activity.MyOrderDetailActivity;
import com.evdarex.as.seller.activity.SellerQuotationDetailActivity;
import com.evdarex.as.seller.adaper.MessageAdapter;
import com.evdarex.as.seller.bo.GetMessagesData;
import com.evdarex.as.seller.bo.MessageInfo;
import com.evdarex.as.seller.bo.OrderDetailInfo;
import com.evdarex.as.seller.interfaces.MessageHttpTool;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.BaseResult;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.LogUtils;
import com.evdarex.as.seller.widget.CustomProgressDialog;
import com.evdarex.as.seller.widget.PageListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息Fragment
 */
public class TransactionMessageFragment extends BaseFragment{
	/**
	 * Set in onCreateView and set to null in onDestroy of any instance, so callers must check for
	 * null before use.
	 */
	public static TransactionMessageFragment instance = null;
	private static final String TAG = TransactionMessageFragment.class.getSimpleName();
	private IndexActivity context = null;
	// 加载控制面板
	private CustomProgressDialog dialog = null;
	// 消息类型
	private int messageType = 0;
	// 当前页属性
	private int currentPage = 1;
	// 单页数量
	private static final int PAGE_SIZE = 10;
	// 消息列表
	private PageListView messageListView = null;
	// 适配器相关属性
	private MessageAdapter messageAdapter = null;
	/**
	 * Shared with messageAdapter, so changes here show after notifyDataSetChanged.
	 */
	private List<MessageInfo> messageList = new ArrayList<MessageInfo>();
	/**
	 * 创建消息Fragment
	 * @return Fragment
	 */
	public static TransactionMessageFragment newInstance(int messageType) {
		TransactionMessageFragment newFragement = new TransactionMessageFragment();
		Bundle bundle = new Bundle();
		// onCreateView reads this key back through getArguments, so the fragment must be built by
		// this method; a bare constructor leaves the arguments null.
		bundle.putInt("messageType", messageType);
		newFragement.setArguments(bundle);
		return newFragement;
	} 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.debug(TAG, "onCreateView被调用");
		context = (IndexActivity)getActivity();
		messageType = getArguments().getInt("messageType");
		instance = this;
		isPrepared = true;
		View rootView = inflater.inflate(R.layout.fragment_transaction_message, container, false);
		messageListView = rootView.findViewById(R.id.message_list_id);
		// Pull-to-refresh is off here, so the first page comes from lazyLoad; load-more turns on
		// after a full page.
		messageListView.setPullRefreshEnable(false);
		messageListView.setPullLoadEnable(false);
		messageAdapter = new MessageAdapter(context, messageList, messageType);
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            	// The item comes from the list view by position rather than from messageList, and
            	// a null item does nothing.
            	MessageInfo info = (MessageInfo) messageListView.getItemAtPosition(index);
            	if(info != null) {
            		// A non-null productId marks a product message; any other message is treated
            		// as an order and opened by its orderNo.
            		if(info.productId != null){
            			loadDetail(info.salePriceId, info.productId);
            		}else{
            			getOrderInfo(info.orderNo);
            		}
            	}
            }
        });
		messageListView.setPageListViewListener(pageListViewListener);
		messageListView.setAdapter(messageAdapter);
		return rootView;
	}
	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}
	// 页面与ListView监听
	private PageListView.PageListViewListener pageListViewListener = new PageListView.PageListViewListener() {
		@Override
		public void onRefresh() {
			handler.post(new Runnable(){
				@Override
				public void run() {
					currentPage = 1;
					loadMessages();
				}
				
			});
		}
		@Override
		public void onLoadMore() {
			// Both refresh and load-more run through the handler's queue, so currentPage changes
			// on the handler's looper.
			handler.post(new Runnable(){
				@Override
				public void run() {
					currentPage++;
					loadMessages();
				}
				
			});
		}
	};
	/**
	 * 数据刷新
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	/**
	 * 懒加载方法实现
	 */
	@Override
	protected void lazyLoad() {
		if(!isPrepared || !isVisible) {
			return;
		}
		// shown again: start again from page 1, which replaces the list
		currentPage = 1;
		loadMessages();
	}
	/**
	 * 加载消息
	 */
	private void loadMessages() {
		MessageHttpTool.getSingleton().getMessages(context, messageType, currentPage, PAGE_SIZE, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData baseData) {
				messageListView.stopRefresh();
				messageListView.stopLoadMore();
				// A null response only stops the indicators: the list, the paging and isLoaded
				// stay as they were.
				if(baseData == null) {
					return ;
				}
				GetMessagesData results = (GetMessagesData)baseData;
				isLoaded = true;
				// 上拉分页
				if(results.messages != null && results.messages.size() >= PAGE_SIZE)
					messageListView.setPullLoadEnable(true);
				else
					messageListView.setPullLoadEnable(false);
				if(results.messages != null) {
					// Only the clear is conditional: page 1 replaces the list and later pages
					// append to it.
					if(currentPage == 1)
						messageList.clear();
					messageList.addAll(results.messages);
					messageAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onError() {
				messageListView.stopRefresh();
				messageListView.stopLoadMore();
				// a failed next page is asked again by the next load more
				if (currentPage > 1) {
					currentPage--;
				}
			}
		});
	}
	public void getOrderInfo(String orderNo){
		Map<String, String> data = new HashMap<String, String>();
		data.put("orderNo", orderNo);
		// TypeToken captures the generic type BaseResult<OrderDetailInfo>, which a plain class
		// literal cannot express; onSuccess then casts its data to OrderDetailInfo.
		HttpTool.doPost(context, "https://203.0.113.2/bmzb/info!orderDetail.action", data, true, new TypeToken<BaseResult<OrderDetailInfo>>(){}.getType(), new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData baseData) {
				OrderDetailInfo orderInfo = (OrderDetailInfo) baseData;
				   Bundle bundle = new Bundle();
				   bundle.putSerializable("MyOrderInfo", orderInfo.order);
				   // Needs at least one seller on the order; the first one is passed on as
				   // sellerInfo.
				   bundle.putSerializable("sellerInfo", orderInfo.order.sellers.get(0));
					Intent intent = new Intent(context,MyOrderDetailActivity.class);
					   intent.putExtras(bundle);
					   intent.putExtra("type", "isType");
					context.startActivity(intent);
			}
			@Override
			public void onError() {
				showTipMsg("获取详情失败");
			}
		});
	}
	private void loadDetail(String salePriceId, String productId){
		String id = "";
		// A null or empty salePriceId falls back to productId; for example, salePriceId "s1" and
		// productId "p7" give "s1".
		if(!TextUtils.isEmpty(salePriceId)){
			id = salePriceId;
		}else{
			id = productId;
		}
		// The detail screen is given the same id as the look-up.
		final String detailId = id;
		StoreHttpTool.getSingleton().getSellerProductDetail(context, id, true, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData baseData) {
				// Only a non-null result leads to the detail screen, and only the id is passed on;
				// a null result shows a tip instead.
				if(baseData != null){
					Intent intent = new Intent(context, SellerQuotationDetailActivity.class);
					intent.putExtra("isManager", true);
					intent.putExtra("type", 2);
					intent.putExtra("productId", detailId);
					context.startActivity(intent);
				}else{
					showTipMsg("暂无当前商品信息~");
				}
			}
			@Override
			public void onError() {
				
			}
		});
	}
}
