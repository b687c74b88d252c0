/*
 * Shows a store's review statistics in a header and its comments in a paged list below it.
 * onCreateView builds the header once from the StoreBasicInfo in the arguments, including a praise
 * rate and a deal rate, and attaches the shared commentList to the adapter. lazyLoad fetches the
 * first page once, when the fragment is prepared and visible. After that, load more advances
 * currentPage, and loadCommentList clears the list on page 1 and appends each page's comments to
 * it.
 */
package com.evdarex.as.seller.fargment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.StoreManageActivity;
import com.evdarex.as.seller.adaper.CommentAdapter;
import com.evdarex.as.seller.bo.CommentInfo;
import com.evdarex.as.seller.bo.StoreBasicInfo;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.interfaces.result.GetCommentsResult;
import com.evdarex.as.seller.widget.CustomProgressDialog;
import com.evdarex.as.seller.widget.PageListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 店铺评价页面
 */
public class StoreCommentFragment extends BaseFragment {

    private StoreManageActivity context = null;
    private CustomProgressDialog dialog = null;
    private TextView volumeNumTv;
    private TextView praiseNumTv;
    private TextView payNumTv;
    private TextView refundNumTv;
    private TextView goodRateTv;
    private TextView dealRateTv;
    private TextView commentNumTv;
    private StoreBasicInfo storeInfo = null;
    /**
     * Formats rates with exactly two decimals; for example, 90 becomes 90.00.
     */
    private DecimalFormat numberFormat = new DecimalFormat("0.00");
    private int currentPage = 1;
    /**
     * Sent as the page size and also used as the threshold in onSuccess: a page with at least this
     * many comments enables load more.
     */
    private static final int PAGE_SIZE = 10;
    private PageListView commentListView = null;
    private CommentAdapter commentAdapter = null;
    /**
     * The same list object is handed to CommentAdapter, so loadCommentList changes it in place and
     * then only needs notifyDataSetChanged.
     */
    private List<CommentInfo> commentList = new ArrayList<>();
    private PageListView.PageListViewListener commentListViewListener = new PageListView.PageListViewListener() {
        @Override
        public void onRefresh() {
            // Posting defers the reset and the request to a later pass of the handler's looper
            // instead of running them inside the list view's callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentPage = 1;
                    loadCommentList();
                }
            });
        }

        @Override
        public void onLoadMore() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Incremented before the request; onError takes it back if the request fails.
                    currentPage++;
                    loadCommentList();
                }
            });
        }
    };
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    public static StoreCommentFragment newInstance(StoreBasicInfo data) {
        StoreCommentFragment fragment = new StoreCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("storeInfo", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (StoreManageActivity) getActivity();
        storeInfo = (StoreBasicInfo) getArguments().getSerializable("storeInfo");
        // Marks the fragment ready for lazyLoad, which loads nothing until this flag and isVisible
        // are both true.
        isPrepared = true;
        View view = inflater.inflate(R.layout.fragment_store_comment, container, false);
        View headerView = inflater.inflate(R.layout.view_store_comment_header, null);

        volumeNumTv = headerView.findViewById(R.id.volume_num_tv);
        volumeNumTv.setText("已成交"+storeInfo.volume);
        praiseNumTv = headerView.findViewById(R.id.praise_num_tv);
        praiseNumTv.setText("好评数"+storeInfo.praiseNum);
        payNumTv = headerView.findViewById(R.id.pay_num_tv);
        payNumTv.setText("已付款"+storeInfo.payNum);
        refundNumTv = headerView.findViewById(R.id.refund_num_tv);
        refundNumTv.setText("退款"+storeInfo.refundNum);

        goodRateTv = headerView.findViewById(R.id.good_rate_tv);
        // The rate is praiseNum over countComment times 100; for example, 45 praises out of 50
        // comments gives 90.00%. A null, blank or zero countComment shows - instead, which also
        // avoids dividing by zero.
        String praiseRate = storeInfo.countComment == null || storeInfo.countComment.trim().equals("")
                                    || storeInfo.countComment.trim().equals("0")
                                    ? "-" : numberFormat.format(Float.valueOf(storeInfo.praiseNum) / Float.valueOf(storeInfo.countComment) * 100) + "%";
        String praiseRateHint = "好评率 "+praiseRate;
        SpannableString spanString = new SpannableString(praiseRateHint);
        // Index 3 is the space after the three-character label, so the red colour and larger size
        // cover only the space and the rate value.
        spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),
                3, praiseRateHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.big_font_size)), 3,
                praiseRateHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        goodRateTv.setText(spanString);

        dealRateTv = headerView.findViewById(R.id.deal_rate_tv);
        // The rate is (payNum - refundNum) / payNum times 100; for example, 20 paid with 2 refunds
        // gives 90.00%. A null, blank or zero payNum shows - instead.
        String dealRate = storeInfo.payNum == null || storeInfo.payNum.trim().equals("")
                                || storeInfo.payNum.trim().equals("0")
                                ? "-" : numberFormat.format((Float.valueOf(storeInfo.payNum) - Float.valueOf(storeInfo.refundNum)) / Float.valueOf(storeInfo.payNum) * 100) + "%";
        String dealRateHint = "成交率 "+dealRate;
        SpannableString dealRateSpan = new SpannableString(dealRateHint);
        dealRateSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),
                3, dealRateHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dealRateSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.big_font_size)), 3,
                dealRateHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dealRateTv.setText(dealRateSpan);

        commentNumTv = headerView.findViewById(R.id.comment_num_tv);
        String commentNumHint = "已有 "+storeInfo.countComment+" 条评论";
        SpannableString commentNumSpan = new SpannableString(commentNumHint);
        // The red span runs from index 2, the space after the two-character prefix, up to the 条
        // character, so it covers the count. For countComment 12, the text has 条 at index 6, so
        // characters 2 through 5 are coloured.
        commentNumSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),
                2, commentNumHint.indexOf("条"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentNumTv.setText(commentNumSpan);

        commentListView = view.findViewById(R.id.comment_list_id);
        // The header scrolls as the first row of the list.
        commentListView.addHeaderView(headerView);
        // Pull refresh stays off in this class, and load more is first enabled by onSuccess once a
        // full page arrives.
        commentListView.setPullRefreshEnable(false);
        commentListView.setPullLoadEnable(false);
        commentAdapter = new CommentAdapter(context, commentList);
        commentListView.setPageListViewListener(commentListViewListener);
        commentListView.setAdapter(commentAdapter);
        return view;
    }

    @Override
    protected void lazyLoad() {
        // isLoaded limits this to one automatic load; after the first success, further pages come
        // only from load more.
        if(isVisible && isPrepared && !isLoaded) loadCommentList();
    }

    private void loadCommentList() {
        StoreHttpTool.getSingleton().getStoreComments(context, storeInfo.storeId, currentPage, PAGE_SIZE, true, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData data) {
                commentListView.stopLoadMore();
                commentListView.stopRefresh();
                GetCommentsResult.GetCommentsData commentsData = ((GetCommentsResult.GetCommentsData) data);
                isLoaded = true;
                // Page 1 replaces what is shown, and later pages are appended after the existing
                // comments.
                if(currentPage == 1) commentList.clear();
                // A null comments list adds nothing but still refreshes the adapter and marks the
                // fragment loaded.
                if(commentsData.comments != null) {
                    commentList.addAll(commentsData.comments);
                    // PAGE_SIZE comments or more suggests another page; for example, 10 comments
                    // enable load more, while 4 do not switch it on.
                    if (commentsData.comments.size() >= PAGE_SIZE) commentListView.setPullLoadEnable(true);
                }
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
                commentListView.stopLoadMore();
                commentListView.stopRefresh();
                // a failed next page is asked again by the next load more
                if (currentPage > 1) currentPage--;
            }
        });
    }
}
