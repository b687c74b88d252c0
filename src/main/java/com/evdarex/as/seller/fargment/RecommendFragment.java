/*
 * Builds the recommend page from one home request: a list of activities whose header holds a
 * banner pager with page dots and a horizontal grid of projects. loadRecommend clears and refills
 * the shared activityList and projectList, replaces the banner adapter and resizes the grid so
 * every project fits in one row. No screen opens on a click until a second request returns: an
 * activity fetches its promotion list, a project its subject data and a banner product its detail.
 * Each screen opens only when that result holds data. A broadcast receiver, registered in onCreate
 * and removed in onDestroy, triggers reloads.
 */
package com.evdarex.as.seller.fargment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.GoodsDetailsActivity;
import com.evdarex.as.seller.activity.PojectDetailActivity;
import com.evdarex.as.seller.activity.PromotionDetailsActivity;
import com.evdarex.as.seller.adaper.ActivityAdapter;
import com.evdarex.as.seller.adaper.BannerPagerAdapter;
import com.evdarex.as.seller.adaper.ProjectAdapter;
import com.evdarex.as.seller.bo.ActivityInfo;
import com.evdarex.as.seller.bo.HomeResultsInfo;
import com.evdarex.as.seller.bo.OnProductListener;
import com.evdarex.as.seller.bo.ProductDetailInfo;
import com.evdarex.as.seller.bo.ProjectInfo;
import com.evdarex.as.seller.bo.PromotionListBean;
import com.evdarex.as.seller.bo.SubjectData;
import com.evdarex.as.seller.interfaces.ProductHttpTool;
import com.evdarex.as.seller.interfaces.PromotionHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.DisplayUtils;
import com.evdarex.as.seller.widget.NotScrollGridView;
import com.evdarex.as.seller.widget.PageListView;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends BaseFragment implements
		OnProductListener {
	private static final String TAG = RecommendFragment.class.getSimpleName();

	private Activity context = null;
	/**
	 * Saved in onCreateView before getActivityListHeader runs, because the header is inflated with
	 * it.
	 */
	private LayoutInflater inflater = null;

	// 广告栏
	private ViewPager bannerViewPager = null;
	private BannerPagerAdapter bannerAdapter = null;
	private LinearLayout dotLayout = null;

	private NotScrollGridView projectGridView = null;
	private ProjectAdapter projectAdapter = null;

	private PageListView activityListView = null;
	private ActivityAdapter activityAdapter = null;

	/**
	 * One dot per banner, rebuilt by initBannerBottomDots; the disabled dot marks the page on
	 * show.
	 */
	private ImageView[] bannerBottomDots = null;
	private List<ProjectInfo> projectList = new ArrayList<ProjectInfo>();
	private List<ActivityInfo> activityList = new ArrayList<ActivityInfo>();

	private String subjectId;// -- 专题ID
	/**
	 * The activity last clicked; getPromotionList reads it both for the request and inside its
	 * callback.
	 */
	private ActivityInfo activityInfo;// -- 活动

	private int currentPage = 1;

	private int currentBannerIndex = 0; // 广告栏
	private int bannerSize = 0; // 广告栏广告数量

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();

		regeriserReceiver();
	}

	private BroadcastReceiver activityRefreshReciiver;

	private void regeriserReceiver() {
		// A broadcast with this action reloads the page whenever lazyLoad's guard lets it through.
		activityRefreshReciiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				isLoaded = false;
				lazyLoad();
			}
		};
		context.registerReceiver(activityRefreshReciiver, new IntentFilter(
				"activity_collection_change_status"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// activityAdapter is built once over activityList, so later clear and addAll calls on that
		// list appear after notifyDataSetChanged.
		if (!isPrepared) {
			activityAdapter = new ActivityAdapter(context, activityList);
		}

		final View rootView = inflater.inflate(R.layout.fragment_recommend,
				container, false);
		isPrepared = true;
		activityListView = rootView
				.findViewById(R.id.activity_list_id);
		// A new header is built on every view creation; building it empties both lists and
		// installs a new project adapter.
		activityListView.addHeaderView(getActivityListHeader());
		activityListView.setPullRefreshEnable(true);
		activityListView.setPullLoadEnable(false);

		activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Two rows come before the adapter's items, one of them the header added above,
				// and the footer after them: those rows hold no activity.
				ActivityInfo info = (ActivityInfo) activityListView.getItemAtPosition(position);
				// getItemAtPosition already allows for the header offset, so the raw position
				// needs no adjustment.
				if (info != null) {
					activityInfo = info;
					getPromotionList();
				}
			}
		});

		activityListView.setPageListViewListener(pageListViewListener);
		activityListView.setAdapter(activityAdapter);

		return rootView;
	}

	/**
	 * 
	 * 活动列表请求
	 */

	private void getPromotionList() {
		PromotionHttpTool.getSingleton().getPromotionList(context,
				1, activityInfo.activityId,
				true, new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData baseData) {

						// Opens the promotion screen only when the response has at least one
						// product, passing the clicked activity and the response; a null or empty
						// result shows a tip.
						if (baseData != null
								&& ((PromotionListBean.ProductsList) baseData).products != null
								&& !((PromotionListBean.ProductsList) baseData).products
										.isEmpty()) {
							Intent promotionDetails = new Intent(context,
									PromotionDetailsActivity.class);
							promotionDetails.putExtra(
									"ActivityInfo", activityInfo);
							promotionDetails
									.putExtra(
											"PromotionListBean",
											(PromotionListBean.ProductsList) baseData);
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
	protected void lazyLoad() {
		// There is no isLoaded check here, so each call made while prepared and visible requests
		// the home data again.
		if (!isPrepared || !isVisible) {
			return;
		}

		currentPage = 1;
		loadRecommend();
	}

	private PageListView.PageListViewListener pageListViewListener = new PageListView.PageListViewListener() {
		@Override
		public void onRefresh() {
			// Posted to the handler so the reload runs after the list's callback returns.
			handler.post(new Runnable() {
				public void run() {
					currentPage = 1;
					loadRecommend();
				}
			});
		}

		@Override
		public void onLoadMore() {
			handler.post(new Runnable() {
				public void run() {
					currentPage++;
					loadRecommend();
				}
			});
		}
	};

	private View getActivityListHeader() {
		View view = inflater.inflate(R.layout.view_activity_list_header, null);

		// 广告
		bannerViewPager = view.findViewById(R.id.banner_view_pager);
		dotLayout = view.findViewById(R.id.dot_layout);

		// 项目
		projectGridView = view
				.findViewById(R.id.project_grid_id);
		projectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid's own adapter supplies the project, so the clicked position maps
				// directly to its subjectId.
				subjectId = projectAdapter.getItem(position).subjectId;
				getSubjetData();
			}
		});
		// Emptied because this header replaces any earlier one; the rows come back on the next
		// loadRecommend success.
		if (activityList != null && activityList.size() != 0) {
			activityList.clear();
		}
		if (projectList != null && projectList.size() != 0) {
			projectList.clear();
		}
		projectAdapter = new ProjectAdapter(context, projectList);
		projectGridView.setAdapter(projectAdapter);

		return view;
	}

	/**
	 * 
	 * 专题请求
	 */
	private void getSubjetData() {
		// Uses the subjectId set by the grid click; the callback reads the same field when it
		// builds the intent.
		PromotionHttpTool.getSingleton().getSubjetData(context, subjectId,
				true, new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData baseData) {

						// 获取到的数据不为空的时候，跳转到项目详情界面；
						if (baseData != null) {
							Intent pojectDetail = new Intent(context,
									PojectDetailActivity.class);
							pojectDetail.putExtra("subjectId",
									subjectId);
							pojectDetail.putExtra(
									"SubjectDataBean",
									(SubjectData) baseData);
							context.startActivity(pojectDetail);
						} else {
							showTipMsg("当前没有专题详情~");
						}
					}

					@Override
					public void onError() {

					}
				});
	}

	private void loadRecommend() {
		// 首页数据加载
		PromotionHttpTool.getSingleton().getHomeResultInfo(context, true,
				new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData baseData) {

						// isLoaded is set and both list animations are stopped before parsing, so
						// a null result still ends the refresh.
						isLoaded = true;
						activityListView.stopLoadMore();
						activityListView.stopRefresh();

						// Both lists are emptied even when baseData is null, so a null response
						// leaves no activity rows after notifyDataSetChanged.
						if (activityList != null && activityList.size() != 0) {
							activityList.clear();
						}
						if (projectList != null && projectList.size() != 0) {
							projectList.clear();
						}

						if (baseData != null) {
							if (((HomeResultsInfo.HomeResults) baseData).activitys != null) {
								activityList.addAll(((HomeResultsInfo.HomeResults) baseData).activitys);// 活动
							}
							if (((HomeResultsInfo.HomeResults) baseData).subjects != null) {
								projectList.addAll(((HomeResultsInfo.HomeResults) baseData).subjects);// 项目
							}

							// Banners are replaced only when at least one comes back, and dots are
							// built only for two or more.
							if (((HomeResultsInfo.HomeResults) baseData).banners != null
									&& ((HomeResultsInfo.HomeResults) baseData).banners
											.size() > 0) {
								bannerSize = ((HomeResultsInfo.HomeResults) baseData).banners
										.size(); // 广告栏显示数量

								bannerAdapter = new BannerPagerAdapter(
										context,
										((HomeResultsInfo.HomeResults) baseData).banners);
								// Banner taps come back to onProductListener below.
								bannerAdapter.productListener = RecommendFragment.this;
								bannerViewPager.setAdapter(bannerAdapter);
								bannerViewPager
										.setOnPageChangeListener(new BannerOnPageChangeListener());

								if (bannerSize > 1) {
									initBannerBottomDots();
								}
							}
						}

						activityAdapter.notifyDataSetChanged();

						int itemSpace10dp = DisplayUtils.dip2px(context,
								10.0F);
						int itemSpace100dp = DisplayUtils.dip2px(context,
								100.0F);
						// The width fits every project in one row: n columns of 100dp with 10dp
						// gaps plus one outer 10dp, so 3 projects give (10+100)*3+10 = 340dp,
						// converted to pixels.
						int allItemSpace = (itemSpace10dp + itemSpace100dp)
								* projectList.size() + itemSpace10dp;
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								allItemSpace,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						projectGridView.setLayoutParams(params);
						projectGridView
								.setColumnWidth(itemSpace100dp);
						projectGridView
								.setHorizontalSpacing(itemSpace10dp);
						// 不拉伸列宽
						projectGridView
								.setStretchMode(GridView.NO_STRETCH);
						// 列数与项目数一致
						projectGridView.setNumColumns(projectList.size());
						// 设置控件不获取焦点
						projectGridView.setFocusable(false);

						projectAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError() {
						// An error only stops the list animations; the rows already shown stay.
						activityListView.stopLoadMore();
						activityListView.stopRefresh();
					}
				});
	}

	private void initBannerBottomDots() {
		// Old dots are removed first so that repeated loads do not add a second row of dots.
		dotLayout.removeAllViews();
		bannerBottomDots = new ImageView[bannerSize];
		for (int index = 0; index < bannerSize; index++) {
			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			dot.setLayoutParams(params);

			int padding = DisplayUtils.dip2px(context, 5.0F);
			dot.setPadding(padding, padding, padding, padding);
			dot.setImageResource(R.drawable.selector_pager_dot);
			dot.setTag(index);
			bannerBottomDots[index] = dot;

			dotLayout.addView(dot);
		}

		currentBannerIndex = 0;
		// A disabled dot marks the current page, and page 0 starts as current.
		bannerBottomDots[currentBannerIndex].setEnabled(false);
	}

	private void setBannerCurrentBottomDot(int index) {
		// Ignores indexes that are out of range or already current; e.g. with 3 banners and dot 0
		// current, selecting page 2 disables dot 2, re-enables dot 0 and stores 2.
		if (index < 0 || index >= bannerSize || currentBannerIndex == index) {
			return;
		}

		bannerBottomDots[index].setEnabled(false);
		bannerBottomDots[currentBannerIndex].setEnabled(true);
		currentBannerIndex = index;
	}

	private class BannerOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only selection changes the dots; the two scroll callbacks are left empty.
			setBannerCurrentBottomDot(position);
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			return false;
		}
	});

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same activity used in onCreate.
		if (activityRefreshReciiver != null) {
			context.unregisterReceiver(activityRefreshReciiver);
		}
	}

	@Override
	public void onProductListener(final String productId) {
		// The detail must come back non-null before GoodsDetailsActivity starts; a null result
		// shows a tip, and an error does nothing.
		ProductHttpTool.getSingleton().getProductDetail(context,
				1, productId, true,
				new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData baseData) {
						if (baseData != null) {
							Intent goodsDetails = new Intent(context,
									GoodsDetailsActivity.class);
							goodsDetails.putExtra("productId", productId);
							goodsDetails
									.putExtra("ProductDetailInfo",
											(ProductDetailInfo) baseData);
							context.startActivity(goodsDetails);
						} else {
							showTipMsg("暂无当前商品信息~");
						}
					}

					@Override
					public void onError() {
					}
				});
	}

}
