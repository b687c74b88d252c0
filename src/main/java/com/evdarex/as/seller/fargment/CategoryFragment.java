package com.evdarex.as.seller.fargment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.PromotionDetailsActivity;
import com.evdarex.as.seller.adaper.ActivityAdapter;
import com.evdarex.as.seller.bo.ActivityInfo;
import com.evdarex.as.seller.bo.GetSearchActivityResult;
import com.evdarex.as.seller.bo.ProductTypeBean;
import com.evdarex.as.seller.bo.PromotionListBean;
import com.evdarex.as.seller.interfaces.PromotionHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.PageListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页某一活动分类的活动列表，分页加载
 */
public class CategoryFragment extends BaseFragment {

	private static final int PAGE_SIZE = 10;

	private Activity context = null;

	private PageListView activityListView = null;
	private ActivityAdapter activityAdapter = null;
	private List<ActivityInfo> activityList = new ArrayList<ActivityInfo>();

	private String typeId;// 活动分类id
	private ActivityInfo activityInfo;// 点击的活动
	private int currentPage = 1;

	private BroadcastReceiver activityRefreshReceiver;

	/**
	 * @param position 页面位置（第0页是推荐）
	 * @param type 活动分类
	 */
	public static Fragment newInstance(int position, ProductTypeBean type) {
		CategoryFragment fragment = new CategoryFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putString("typeId", type.typeId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		typeId = getArguments().getString("typeId");
		// 活动收藏变化后重新加载
		activityRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				isLoaded = false;
				lazyLoad();
			}
		};
		context.registerReceiver(activityRefreshReceiver, new IntentFilter("activity_collection_change_status"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!isPrepared) {
			activityAdapter = new ActivityAdapter(context, activityList);
		}
		View rootView = inflater.inflate(R.layout.fragment_category, container, false);
		isPrepared = true;
		activityListView = rootView.findViewById(R.id.activity_list_id);
		activityListView.setPullRefreshEnable(true);
		activityListView.setPullLoadEnable(false);
		activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表第0行是下拉刷新的头部
				activityInfo = activityAdapter.getItem(position - 1);
				getPromotionList();
			}
		});
		activityListView.setPageListViewListener(pageListViewListener);
		activityListView.setAdapter(activityAdapter);
		return rootView;
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible || isLoaded) {
			return;
		}
		currentPage = 1;
		loadActivities();
	}

	private PageListView.PageListViewListener pageListViewListener = new PageListView.PageListViewListener() {
		@Override
		public void onRefresh() {
			handler.post(new Runnable() {
				public void run() {
					currentPage = 1;
					loadActivities();
				}
			});
		}

		@Override
		public void onLoadMore() {
			handler.post(new Runnable() {
				public void run() {
					currentPage++;
					loadActivities();
				}
			});
		}
	};

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			return false;
		}
	});

	/**
	 * 第1页替换列表，之后的页追加；满一页才可上拉加载更多
	 */
	private void loadActivities() {
		PromotionHttpTool.getSingleton().getActivityCategoryInfo(context, typeId, currentPage, PAGE_SIZE, true,
				new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						activityListView.stopLoadMore();
						activityListView.stopRefresh();
						isLoaded = true;
						if (currentPage == 1) {
							activityList.clear();
						}
						GetSearchActivityResult.ActivityData result = (GetSearchActivityResult.ActivityData) data;
						if (result != null && result.activitys != null) {
							activityList.addAll(result.activitys);
							activityListView.setPullLoadEnable(result.activitys.size() >= PAGE_SIZE);
						} else {
							activityListView.setPullLoadEnable(false);
						}
						activityAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError() {
						activityListView.stopLoadMore();
						activityListView.stopRefresh();
						// a failed next page is asked again by the next load more
						if (currentPage > 1) {
							currentPage--;
						}
					}
				});
	}

	/**
	 * 活动商品列表，有商品时打开活动详情
	 */
	private void getPromotionList() {
		PromotionHttpTool.getSingleton().getPromotionList(context, 1, activityInfo.activityId, true,
				new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						if (data != null && ((PromotionListBean.ProductsList) data).products != null
								&& !((PromotionListBean.ProductsList) data).products.isEmpty()) {
							Intent promotionDetails = new Intent(context, PromotionDetailsActivity.class);
							promotionDetails.putExtra("ActivityInfo", activityInfo);
							promotionDetails.putExtra("PromotionListBean", (PromotionListBean.ProductsList) data);
							context.startActivity(promotionDetails);
						} else {
							showTipMsg("当前没有活动详情~");
						}
					}

					@Override
					public void onError() {
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (activityRefreshReceiver != null) {
			context.unregisterReceiver(activityRefreshReceiver);
		}
	}
}
