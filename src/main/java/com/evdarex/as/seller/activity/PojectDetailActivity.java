/*
 * Shows a subject's detail screen: a header with a picture list, a description and a comment
 * count, a paged comment list, and bottom buttons to comment, like and share. Intent data is used
 * if present, otherwise loadData fetches the subject. Either way loadSubjectData fills the header
 * and counters, then getSubjectCommnetData loads comments page by page. The like and comment
 * counts live only in their TextViews as a label prefix followed by digits, and handlers parse
 * that text back to update it. pageNo and isRefresh are shared by the list listener and the
 * comment loader, and decide whether a page replaces or extends the list.
 */
package com.evdarex.as.seller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.PojectCommentAdapter;
import com.evdarex.as.seller.adaper.PojectPictureAdapter;
import com.evdarex.as.seller.bo.CommentInfo;
import com.evdarex.as.seller.bo.ProductDetailInfo;
import com.evdarex.as.seller.bo.SubjectCommnetBean;
import com.evdarex.as.seller.bo.SubjectData;
import com.evdarex.as.seller.interfaces.ProductHttpTool;
import com.evdarex.as.seller.interfaces.PromotionHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.NotScrollListView;
import com.evdarex.as.seller.widget.PageListView;
import com.evdarex.as.seller.widget.TopMenuBar;
import com.evdarex.thrid.interfaces.um.ThridShareInterface;
import com.evdarex.thrid.services.umeng.ThridShareService;

import java.util.ArrayList;
import java.util.List;

public class PojectDetailActivity extends BaseActivity implements ThridShareInterface {

	private TopMenuBar titleBar;
	private TextView commentCountTv;
	private TextView projectDepictTv;// 商品介绍
	private TextView commentTv;// 评论
	private TextView likeClickTv;// 点赞

	/**
	 * Sent with each like request and flipped between 1 and 0 after every successful response; 1
	 * shows the selected icon.
	 */
	private  int likeClickFT;
	private  int collectFT;
	private SubjectData subjectData;
	private String subjectId;

	/** 商品列表 **/
	private NotScrollListView productPicList = null;

	private PojectPictureAdapter productPicAdapter = null;

	/** 评论 **/
	private PageListView commentList = null;
	private PojectCommentAdapter commentAdapter = null;
	/**
	 * Initial empty list handed to the adapter; a refresh assigns the server's list to
	 * commentAdapter.commentList, and later pages are appended there, not to this field.
	 */
	private List<CommentInfo> commentsList = new ArrayList<CommentInfo>();
	/**
	 * True means the next comment page replaces the adapter's list, false means it is appended.
	 */
	private boolean isRefresh = true;// 上啦 下拉标识
	/**
	 * One-based page index, sent with a fixed page size of 10.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = PojectDetailActivity.class.getSimpleName();
		setContentView(R.layout.activity_poject_details);
		registerReceiver();
		// Must run before initContent, which reads subjectId and subjectData; initTitleBar must
		// also precede it because loadSubjectData sets the title.
		getInfo();
		initTitleBar();
		initContent();
	}

	private void registerReceiver() {

	}

	private void getInfo() {
		subjectId = getIntent().getStringExtra("subjectId");
		subjectData = (SubjectData) getIntent().getSerializableExtra("SubjectDataBean");
		// Without an id the screen shows a tip and closes.
		if (TextUtils.isEmpty(subjectId)) {
			showTipMsg("数据有误");
			finish();
		}
	}

	private void loadData() {
		PromotionHttpTool.getSingleton().getSubjetData(context, subjectId, true, new HttpTool.OnResponseListener() {

			@Override
			public void onSuccess(BaseData baseData) {
				// Both indicators are stopped on success and on error so the list never keeps
				// showing a pending pull.
				commentList.stopLoadMore();
				commentList.stopRefresh();
				if (baseData != null) {
					SubjectData data = (SubjectData) baseData;
					// Reuses the same path as intent data, which in turn requests the first
					// comment page.
					loadSubjectData(data);
				}

			}

			@Override
			public void onError() {
				commentList.stopLoadMore();
				commentList.stopRefresh();
			}
		});
	}

	@Override
	protected void initTitleBar() {
		titleBar = findViewById(R.id.top_title_bar);
		Button titleLeftButton = titleBar.getLeftButton();
		// setCompoundDrawables draws by the drawable's bounds, so they are set to its intrinsic
		// size first; with empty bounds nothing would appear.
		Drawable left = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(left, null, null, null);
		titleLeftButton.setOnClickListener(this);
		titleBar.hideRightButton();
	}

	private void initContent() {
		commentTv = findViewById(R.id.comments_tv);
		likeClickTv = findViewById(R.id.thumb_tv);

		commentList = findViewById(R.id.poject_details_id);
		// The header is added before setAdapter, which older ListView versions require.
		commentList.addHeaderView(getHeadPic());
		commentAdapter = new PojectCommentAdapter(this, commentsList);

		commentTv.setOnClickListener(this);
		likeClickTv.setOnClickListener(this);
		findViewById(R.id.sharing_tv).setOnClickListener(this);
		// Load-more stays off until a full page of 10 comments arrives.
		commentList.setPullRefreshEnable(false);
		commentList.setPullLoadEnable(false);
		commentList.setPageListViewListener(pageListViewListener);
		commentList.setAdapter(commentAdapter);

		// Subject data passed in the intent skips the first network call.
		if (subjectData != null) {
			loadSubjectData(subjectData);
		} else {
			loadData();
		}
	}

	private View getHeadPic() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_project_comment_header, null);
		productPicList = view.findViewById(R.id.project_cover_list_id);
		productPicAdapter = new PojectPictureAdapter(this);
		productPicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped picture's productId is looked up and its detail fetched before any
				// screen opens.
				getProductDetail(productPicAdapter.getItem(position).productId);
			}
		});
		productPicList.setAdapter(productPicAdapter);
		projectDepictTv = view.findViewById(R.id.project_depict_tv);
		commentCountTv = view.findViewById(R.id.comment_count_tv);
		return view;
	}

	private void getProductDetail(final String productId) {

		ProductHttpTool.getSingleton().getProductDetail(context, 1, productId, true, new HttpTool.OnResponseListener() {

			@Override
			public void onSuccess(BaseData baseData) {
				if (baseData != null) {
					// The detail screen opens only when the server returned data, carrying both
					// the id and the fetched detail.
					Intent goodsDetails = new Intent(context, GoodsDetailsActivity.class);
					goodsDetails.putExtra("productId", productId);
					goodsDetails.putExtra("ProductDetailInfo", (ProductDetailInfo) baseData);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Clicks within 500 ms of the last accepted click are dropped, and only accepted clicks
		// reset lastClickTime; clicks at 0, 300 and 600 ms run the first and third.
		if (System.currentTimeMillis() - lastClickTime < 500L) {
			return;
		}

		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.comments_tv:// 评论
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.item_bottom_comment, null);
			// Full-width popup at the bottom; focusable so the EditText can take the keyboard, and
			// the semi-transparent black background lets touches outside dismiss it.
			final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			window.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0xB0000000);
			window.setBackgroundDrawable(dw);

			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggling shows the keyboard when it is hidden; the submit handler toggles again to
			// hide it.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			final Button submit = view.findViewById(R.id.submit_btn);
			final EditText content = view.findViewById(R.id.comment_et);
			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String commentContent = content.getText().toString();
					// Empty input keeps the popup open and only shows a tip.
					if (TextUtils.isEmpty(commentContent)) {
						showTipMsg("请输入评论内容~");
					} else {
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						addComment(commentContent);
						window.dismiss();
					}
				}
			});

			// The comments button only supplies a window token; Gravity.BOTTOM places the popup at
			// the bottom of the screen.
			window.showAtLocation((View) this.findViewById(R.id.comments_tv), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.thumb_tv:// 点赞
			getLikeStatus();
			break;
		case R.id.sharing_tv:// 分享
			// The activity passes itself as the ThridShareInterface, whose thridShareResult
			// ignores the result.
			new ThridShareService(this);
			break;
		default:
			break;
		}
	}

	private void getLikeStatus() {
		// The current likeClickFT goes with the request, and the local state is flipped only on
		// success.
		ProductHttpTool.getSingleton().getLikeStatus(context, null, subjectId, likeClickFT, true,new HttpTool.OnResponseListener() {

			@Override
			public void onSuccess(BaseData baseData) {
				// Relies on the label being the prefix followed by digits, as likeClikeTvStatus
				// writes it. With a count of 5: liked gives 4 and state 0, not liked gives 6 and
				// state 1; a count of 0 is not lowered.
				int likeClikeNum = Integer.valueOf(likeClickTv.getText().toString().replace("点赞", ""));
				if (likeClickFT == 1) {
					showTipMsg("取消点赞");
					likeClickFT = 0;
					if (likeClikeNum > 0) {
						likeClikeNum = likeClikeNum - 1;
					}
					likeClikeTvStatus(0, likeClikeNum);
				} else {
					showTipMsg("点赞成功！");
					likeClickFT = 1;
					likeClikeNum = likeClikeNum + 1;
					likeClikeTvStatus(1, likeClikeNum);
				}
			}

			@Override
			public void onError() {
			
			}
		});
	}

	private void addComment(String commentContent) {
		
		// On success the count is parsed from commentTv, raised by one (3 becomes 4), written to
		// both the header and bottom label, and page 1 is reloaded as a refresh so the new comment
		// appears.
		PromotionHttpTool.getSingleton().addComment(context,subjectId,commentContent, true, new HttpTool.OnResponseListener() {
			
			@Override
			public void onSuccess(BaseData baseData) {
				showTipMsg("评论成功");
				int count = Integer.valueOf(commentTv.getText().toString().replace("评论", ""));
				count = count + 1;
				commentCountTv.setText(count + "");
				commentTv.setText("评论" + count);
				isRefresh = true;
				pageNo = 1;
				getSubjectCommnetData(false);
			}
			
			@Override
			public void onError() {
				
			}
		});
		
	}

	@Override
	public void thridShareResult(String resultMsg) {
	}

	// 上啦 下拉
	private PageListView.PageListViewListener pageListViewListener = new PageListView.PageListViewListener() {

		@Override
		public void onRefresh() {
			handler.post(new Runnable() {
				public void run() {
					isRefresh = true;
					pageNo = 1;
					loadData();
				}
			});

		}

		@Override
		public void onLoadMore() {
			// The page is advanced before the request; onError in getSubjectCommnetData steps it
			// back.
			handler.post(new Runnable() {
				public void run() {
					isRefresh = false;
					pageNo = pageNo + 1;
					getSubjectCommnetData(false);
				}
			});
		}
	};

	/**
	 * Used only to post runnables; the callback handles no messages and returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});


	private void loadSubjectData(SubjectData data) {
		// A null or empty picture list leaves the current pictures in place.
		if (data.subPics != null && !data.subPics.isEmpty()) {
			productPicAdapter.pictureList = data.subPics;
			productPicAdapter.notifyDataSetChanged();
		}

		likeClickFT = data.likeClikeFT;
		collectFT = data.collectFT;

		titleBar.setTitle(TextUtils.isEmpty(data.subName) ? "专题详情" : data.subName);
		projectDepictTv.setText(TextUtils.isEmpty(data.subContent) ? "暂无商品介绍" : data.subContent);
		// Written as prefix plus number so addComment and the comment loader can strip the prefix
		// and parse it.
		commentTv.setText("评论" + data.commentNum);
		likeClikeTvStatus(likeClickFT, data.likeClikeNum);
		getSubjectCommnetData(false);
	}
	
	
	/**
	 * 获取评论列表
	 * @param isShow
	 */
	private void getSubjectCommnetData(boolean isShow){
		// The page size of 10 must match the short-page check below.
		ProductHttpTool.getSingleton().getSubjectCommnetData(context, subjectId, pageNo, 10, isShow, new HttpTool.OnResponseListener() {
			
			@Override
			public void onSuccess(BaseData baseData) {
				commentList.stopLoadMore();
				commentList.stopRefresh();
				// A null or empty result turns load-more off and leaves the list as it is.
				if (baseData != null &&((SubjectCommnetBean.CommentBean)baseData).comments != null && !((SubjectCommnetBean.CommentBean)baseData).comments.isEmpty()) {
					// The header count is copied from the bottom label so both show the same
					// number.
					commentCountTv.setText(commentTv.getText().toString().replace("评论", ""));
					if (isRefresh) {
						commentAdapter.commentList = ((SubjectCommnetBean.CommentBean)baseData).comments;
					} else {
						commentAdapter.commentList.addAll(((SubjectCommnetBean.CommentBean)baseData).comments);
					}
					// A page shorter than 10 is taken as the last: 7 comments turn load-more off,
					// 10 keep it on. If the total is a multiple of 10, the following empty page
					// turns it off.
					if (((SubjectCommnetBean.CommentBean)baseData).comments.size() < 10) {
						commentList.setPullLoadEnable(false);
					} else {
						commentList.setPullLoadEnable(true);
					}
				} else {
					commentList.setPullLoadEnable(false);

				}
				commentAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError() {
				commentList.stopLoadMore();
				commentList.stopRefresh();
				// A failed later page is asked for again by the next load-more.
				if (!isRefresh) {
					pageNo = pageNo - 1;
				}
			}
		});
	}

	private void likeClikeTvStatus(int likeClikeFT, int likeClikeNum) {
		likeClickTv.setText("点赞" + likeClikeNum);
		// Rebuilds the label text and picks the selected icon for 1, the unselected one for any
		// other value.
		if (likeClikeFT == 1) {
			setTextViewTopDrawable(likeClickTv, R.drawable.icon_praise);
		} else {
			setTextViewTopDrawable(likeClickTv, R.drawable.icon_praise_unselected);
		}
	}

	private void setTextViewTopDrawable(TextView textView,int drawableId) {
		Drawable drawableTop = getResources().getDrawable(drawableId);
		// Bounds come from the drawable's minimum size, for the same reason as in initTitleBar.
		drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
		//设置上边显示的图片
		textView.setCompoundDrawables(null, drawableTop, null, null);
		
	}
}
