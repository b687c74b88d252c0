package com.evdarex.as.seller.fargment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.CaptureActivity;
import com.evdarex.as.seller.activity.IndexActivity;
import com.evdarex.as.seller.activity.RankingSearchActivity;
import com.evdarex.as.seller.adaper.CustomFragmentPagerAdapter;
import com.evdarex.as.seller.utils.LogUtils;

import java.util.ArrayList;

/**
 * Hosts three message tabs (chats, transaction messages and off-shelf messages) in a ViewPager
 * whose pages line up index for index with three header layouts. The selected index lives in
 * currentSelectIndex. Header clicks set it and move the pager, while the pager's page-selected
 * callback writes it back and recolours the headers through setIndicatorStatus. A static instance
 * points at the live fragment from onCreateView until onDestroy. When the fragment is shown again
 * with the chat tab selected, the conversation list is reloaded.
 */
public class MessageFragment extends BaseFragment {

    private static final String TAG = MessageFragment.class.getSimpleName();

    private IndexActivity context = null; //上下文

    private RelativeLayout chatLayout = null;

    private RelativeLayout transactionLayout = null;

    private RelativeLayout offShelfLayout = null;

    private ViewPager viewPager = null;

    /**
     * Header layouts in page order: position i here matches page i in fragmentList, which
     * setIndicatorStatus relies on.
     */
    private ArrayList<RelativeLayout> layoutList = new ArrayList<>();

    private ArrayList<Fragment> fragmentList = null;

    /**
     * Kept on the fragment rather than the view, so a rebuilt pager reopens on the last selected
     * tab.
     */
    private int currentSelectIndex = 0; //选中频道的索引

    public static MessageFragment instance = null;

    private ChatConversationFragment chatFragment = null; //对话列表

    private TransactionMessageFragment transactionFragment = null; //交易消息

    private TransactionMessageFragment offShelfFragment = null; //下架消息

    public MessageFragment() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads chats only when the fragment becomes visible, the chat tab is current and the
        // chat fragment reports it has loaded before.
        if (!hidden && currentSelectIndex == 0) {
            if(chatFragment.isLoaded())
                chatFragment.loadConversationList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreateView被调用");
        context = (IndexActivity) getActivity();
        instance = this;
        isPrepared = true;
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);
        rootView.findViewById(R.id.title_btn_right).setOnClickListener(this);

        chatLayout = rootView.findViewById(R.id.message_chat_layout);
        chatLayout.setOnClickListener(this);
        layoutList.add(chatLayout);

        transactionLayout = rootView.findViewById(R.id.transaction_layout);
        transactionLayout.setOnClickListener(this);
        layoutList.add(transactionLayout);

        offShelfLayout = rootView.findViewById(R.id.off_shelf_layout);
        offShelfLayout.setOnClickListener(this);
        layoutList.add(offShelfLayout);

        fragmentList = new ArrayList<>();
        chatFragment = new ChatConversationFragment();
        // newInstance(0) and newInstance(1) give the transaction and off-shelf pages the same
        // fragment class with different arguments.
        transactionFragment = TransactionMessageFragment.newInstance(0);
        offShelfFragment = TransactionMessageFragment.newInstance(1);
        fragmentList.add(chatFragment);
        fragmentList.add(transactionFragment);
        fragmentList.add(offShelfFragment);

        viewPager = rootView.findViewById(R.id.message_viewpager);
        // Keeps one page on each side of the current one alive, so with three pages the middle tab
        // holds all three.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new CustomFragmentPagerAdapter(context.getSupportFragmentManager(), fragmentList));
        viewPager.setCurrentItem(currentSelectIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and setCurrentItem calls both arrive here, so this is where the header
                // colours follow the selection.
                currentSelectIndex = position;
                setIndicatorStatus();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cleared so the static reference does not outlive the fragment.
        instance = null;
        super.onDestroy();
    }

    public int getCurrentSelectIndex() {
        return currentSelectIndex;
    }

    private void setIndicatorStatus() {
        for (int i = 0; i < layoutList.size(); i++) {
            RelativeLayout layout = layoutList.get(i);
            // Each header layout must have its label TextView as child 0 and the underline view as
            // child 1, or the cast fails.
            TextView textView = (TextView) layout.getChildAt(0);
            View indexView = layout.getChildAt(1);
            int textColorId;
            int indexColorId;

            // The selected header gets a red label and a red underline; the others get the assist
            // font colour and a white underline.
            if (i == currentSelectIndex) {
                textColorId = R.color.red;
                indexColorId = R.color.red;
            } else {
                textColorId = R.color.assist_black_font_color;
                indexColorId = android.R.color.white;
            }

            textView.setTextColor(getResources().getColor(textColorId));
            indexView.setBackgroundColor(getResources().getColor(indexColorId));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the last accepted click are dropped; lastClickTime comes from
        // BaseFragment and is shared by all buttons here.
        if ((System.currentTimeMillis() - lastClickTime) < 500) return;

        lastClickTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.title_btn_left:
                startActivity(new Intent(context, RankingSearchActivity.class));
                break;

            case R.id.title_btn_right:
                startActivity(new Intent(context, CaptureActivity.class));
                break;

            case R.id.message_chat_layout:
                // Tapping the tab already shown does nothing; otherwise the pager moves and
                // onPageSelected recolours the headers.
                if (currentSelectIndex != 0) {
                    currentSelectIndex = 0;
                    viewPager.setCurrentItem(currentSelectIndex);
                }
                break;

            case R.id.transaction_layout:
                if (currentSelectIndex != 1) {
                    currentSelectIndex = 1;
                    viewPager.setCurrentItem(currentSelectIndex);
                }
                break;

            case R.id.off_shelf_layout:
                if (currentSelectIndex != 2) {
                    currentSelectIndex = 2;
                    viewPager.setCurrentItem(currentSelectIndex);
                }
                break;
        }
    }

}
