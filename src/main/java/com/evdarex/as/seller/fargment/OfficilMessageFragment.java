/*
 * Lists official messages in pages of 20 with pull to refresh and load more. onCreateView only
 * inflates the layout and finds the list; onViewCreated wires the adapter and listener and loads
 * the first page. currentPage is shared by refresh, load more, lazyLoad and the response handlers.
 * Page 1 replaces the list and later pages append, a short page turns load more off, and a failed
 * later page steps the counter back.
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
import com.evdarex.as.seller.adaper.OfficialInformationPushAdapter;
import com.evdarex.as.seller.bo.OfficialInformationInfo;
import com.evdarex.as.seller.bo.TakeMessage;
import com.evdarex.as.seller.interfaces.MessageHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.PageListView;

import java.util.ArrayList;
import java.util.List;

/**
 *	官方消息的Fragment
 *
 */
public class OfficilMessageFragment extends BaseFragment {
	
	private OfficialInformationPushAdapter officialAdapter;		//官方消息的适配器
	private ActionMessageActivity context = null;				//上下文对象
	private static final int PAGE_SIZE = 20;					
	private int currentPage = 1;
	private PageListView officilListView = null;
	
	private List<OfficialInformationInfo> officialList = new ArrayList<OfficialInformationInfo>();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isPrepared = true;
		context = (ActionMessageActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_officil_message, container, false);
		officilListView = view.findViewById(R.id.order_item_id);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		officilListView.setPullRefreshEnable(true);
		officilListView.setPullLoadEnable(false);
		officialAdapter = new OfficialInformationPushAdapter(context, officialList);
		officilListView.setPageListViewListener(pageListViewListener);
		officilListView.setAdapter(officialAdapter);
		loadOfficialMessages();
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
        }
		// shown again: start again from page 1, which replaces the list
		currentPage = 1;
		loadOfficialMessages();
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
  		handler.post(new Runnable() {
				
				@Override
				public void run() {
					currentPage = 1;
    			loadOfficialMessages();
				}
			});
  	}
  	// Unlike refresh, this runs at once, without the handler. The page number is raised before the
  	// request, so the request asks for the next page.
  	public void onLoadMore() {
  		currentPage++;
  		loadOfficialMessages();
  	}
	};
	
	private void loadOfficialMessages() {
		MessageHttpTool.getSingleton().getOfficialInformation(context,
				String.valueOf(currentPage), String.valueOf(PAGE_SIZE), new HttpTool.OnResponseListener() {
			
			@Override
			public void onSuccess(BaseData data) {
				officilListView.stopRefresh();
				officilListView.stopLoadMore();
				TakeMessage result = (TakeMessage) data;
				// A full page means more may follow. For example, 20 items leave load more on,
				// while 7 items or a null list turn it off.
				if (result.officils != null && result.officils.size() >= PAGE_SIZE) {
					officilListView.setPullLoadEnable(true);
				} else {
					officilListView.setPullLoadEnable(false);
				}
				
				if (result.officils != null) {
					// Page 1 first clears the fragment's list, so a refresh replaces the rows
					// instead of appending; the results are then appended to the adapter's list.
					if (currentPage == 1) {
						officialList.clear();
					}
					officialAdapter.list.addAll(result.officils);
					officialAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onError() {
				officilListView.stopRefresh();
				officilListView.stopLoadMore();
				// a failed next page is asked again by the next load more
				if (currentPage > 1) {
					currentPage--;
				}
			}
		});
	}

}
