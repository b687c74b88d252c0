/*
 * Shows a paged list of received messages for ActionMessageActivity, fetching pages of 20 through
 * MessageHttpTool into a list that the adapter shares. Loading starts when the view is created,
 * and starts again from page 1 when lazyLoad passes its prepared-and-visible check or the user
 * pulls to refresh. Page 1 replaces the list and later pages append to it. currentPage is the
 * state that the listener, lazyLoad and the response callbacks all share.
 */
package com.evdarex.as.seller.fargment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.ActionMessageActivity;
import com.evdarex.as.seller.adaper.MessagePushAdapter;
import com.evdarex.as.seller.bo.TakeMessage;
import com.evdarex.as.seller.bo.TakeMessageInfo;
import com.evdarex.as.seller.interfaces.MessageHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.PageListView;

import java.util.ArrayList;
import java.util.List;

public class SubMessageFragment extends BaseFragment {
	// 环境上下文
	private ActionMessageActivity context = null;
	// 当前页属性
	private int currentPage = 1;
	// 单页数量
	private static final int PAGE_SIZE = 20;
	// 列表
	private PageListView messageListView = null;
	// 列表适配器
	private MessagePushAdapter messagePushAdapter = null;
	// 接收的消息
	private List<TakeMessageInfo> mseeageList = new ArrayList<TakeMessageInfo>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity must be an ActionMessageActivity, or this cast throws; it is also the
		// context for the adapter and the HTTP call.
		context = (ActionMessageActivity) getActivity();
		isPrepared = true;
		View view = inflater.inflate(R.layout.fragment_sub_message, container, false);
		messageListView = view.findViewById(R.id.order_item_id);
		messageListView.setPullRefreshEnable(true);
		// Load-more stays off until a response returns a full page.
		messageListView.setPullLoadEnable(false);
		messagePushAdapter = new MessagePushAdapter(context, mseeageList);
		messageListView.setPageListViewListener(pageListViewListener);
		messageListView.setAdapter(messagePushAdapter);
		loadSubMessages();
		return view;
	}
	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		// shown again: start again from page 1, which replaces the list
		currentPage = 1;
		loadSubMessages();
	}
	// 页面与ListView监听
	private PageListView.PageListViewListener pageListViewListener = new PageListView.PageListViewListener() {
		@Override
		public void onRefresh() {
			// Refresh runs later through the handler's queue, while load-more below runs at once.
			handler.post(new Runnable(){
				@Override
				public void run() {
					currentPage = 1;
					loadSubMessages();
				}
				
			});
		}
		@Override
		public void onLoadMore() {
			currentPage++;
			loadSubMessages();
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
	 * 加载消息
	 */
	private void loadSubMessages(){
		MessageHttpTool.getSingleton().getTakeMessage(context, currentPage+"", PAGE_SIZE+"", new HttpTool.OnResponseListener() {
			
			@Override
			public void onSuccess(BaseData data) {
				messageListView.stopRefresh();
				messageListView.stopLoadMore();
				TakeMessage results = (TakeMessage)data;
				// 上拉分页
				if(results.messages != null && results.messages.size() >= PAGE_SIZE)
					messageListView.setPullLoadEnable(true);
				else
					messageListView.setPullLoadEnable(false);
				if(results.messages  != null){
					// Only the clear depends on page 1; addAll and the adapter refresh run for
					// every non-null result, so page 1 replaces the list and later pages append.
					if(currentPage == 1)
						mseeageList.clear();
						mseeageList.addAll(results.messages);
						messagePushAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onError() {
				messageListView.stopRefresh();
				messageListView.stopLoadMore();
				// a failed next page is asked again by the next load more
				if (currentPage > 1) {
					// For example, a failed page 3 sets currentPage back to 2, so the next load
					// more asks for 3 again.
					currentPage--;
				}
			}
		});
	}
}
