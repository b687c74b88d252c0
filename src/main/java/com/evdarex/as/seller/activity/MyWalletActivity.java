/*
 * Loads the seller's wallet and shows the balance, the frozen amount and the bill list, all from
 * one request. Withdrawing is gated by a bottom popup that checks a 6-character payment password
 * on the server; after a successful check, the withdraw screen opens with the loaded balance. The
 * right title button opens the change-password screen. The static IS_PAY_SUCCESS flag makes the
 * next onResume reload the wallet once. The list's pull-to-refresh and load-more are turned off,
 * so its listener and the handler have no work to do.
 */
package com.evdarex.as.seller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.WalletRecordAdapter;
import com.evdarex.as.seller.bo.BillInfo;
import com.evdarex.as.seller.bo.WalletInfo;
import com.evdarex.as.seller.interfaces.WalletHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.NumberEditText;
import com.evdarex.as.seller.widget.PageListView;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

public class MyWalletActivity extends BaseActivity {
    private PageListView walletRecord = null;
    private TextView balanceTv;
    private TextView frozenAmountTv;
    /**
     * This list is shared with walletRecordAdapter by reference. It is therefore cleared and
     * refilled in place, never replaced, so the adapter keeps seeing it.
     */
    private List<BillInfo> billsList = new ArrayList<BillInfo>();
    private LayoutInflater inflater = null;
    private WalletRecordAdapter walletRecordAdapter;
    private WalletInfo walletInfo;
    /**
     * Checked in onResume: when it is true, the next resume reloads the wallet once and sets it
     * back to false.
     */
    public static boolean IS_PAY_SUCCESS = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = MyWalletActivity.class.getSimpleName();
        setContentView(R.layout.activity_my_wallet);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initTitleBar();
        initContent();
        refreshMyWallet();
    }

    @Override
    protected void initTitleBar() {
        TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
        topMenuBar.setTitle("我的钱包");
        Button leftButton = topMenuBar.getLeftButton();

        Drawable leftBtnIcon = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        leftBtnIcon.setBounds(0, 0, leftBtnIcon.getIntrinsicWidth(), leftBtnIcon.getIntrinsicHeight());
        leftButton.setCompoundDrawables(leftBtnIcon, null, null, null);
        leftButton.setOnClickListener(this);

        Button rightBtn = topMenuBar.getRightButton();
        rightBtn.setText("修改密码");
        rightBtn.setOnClickListener(this);
    }



    private void initContent() {
        balanceTv = findViewById(R.id.balance_tv);
        frozenAmountTv = findViewById(R.id.no_balance_tv);

        findViewById(R.id.withdrawal_tv).setOnClickListener(this);

        walletRecord = findViewById(R.id.my_wallet_id);
        // Both pull gestures are disabled, so the listener attached below is never needed. Its
        // posted runnables are empty.
        walletRecord.setPullRefreshEnable(false);//是否允许下拉刷新
        walletRecord.setPullLoadEnable(false);//是否允许加载更多
        walletRecordAdapter = new WalletRecordAdapter(this,billsList);
        walletRecord.setPageListViewListener(pageListViewListener);
        walletRecord.setAdapter(walletRecordAdapter);
    }

    private PageListView.PageListViewListener pageListViewListener = new PageListView.PageListViewListener() {
        @Override
        public void onRefresh() {
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onLoadMore() {
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    };

    /**
     * The callback handles no message; this handler only serves as the target of the empty posts
     * above.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. If the flag is already true at creation, the
        // wallet therefore loads twice in a row.
        if(IS_PAY_SUCCESS){
            IS_PAY_SUCCESS = false;
            refreshMyWallet();
        }
    }

    /**
     * The balance, the frozen amount and the bill list all come from this single response.
     * walletInfo is kept for the withdraw step in ProvingPassword.
     */
    public void refreshMyWallet() {

        WalletHttpTool.getSingleton().getWalletInfo(context, true, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData data) {
                walletInfo = (WalletInfo) data;
                // A null response leaves walletInfo null, so a later withdraw shows the failure
                // tip. The figures and list already on screen are left unchanged.
                if (walletInfo != null){
                    billsList.clear();
                    billsList.addAll(walletInfo.bills);
                    walletRecordAdapter.notifyDataSetChanged();
                    balanceTv.setText(walletInfo.balance);
                    frozenAmountTv.setText(walletInfo.freezingAmount);
                }

            }

            @Override
            public void onError() {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Same 500 ms repeat-tap guard as the other screens, using lastClickTime from
        // BaseActivity.
        if ((System.currentTimeMillis() - lastClickTime) < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.title_btn_left:
                back();
                break;
            case R.id.withdrawal_tv:
                showInputPassword();
                break;
            case R.id.title_btn_right:
                Intent intent=new Intent(context, UpdateWalletPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds the password popup. OK sends the trimmed input to ProvingPassword, close only
     * dismisses the popup, and the forgot link requests a new password before dismissing.
     */
    private void showInputPassword() {
        View view = inflater.inflate(R.layout.item_input_password, null);
        View viewLayout = view.findViewById(R.id.pop_conent);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewLayout.getLayoutParams();
        // Pins the content block to the bottom of the popup's own layout.
        layoutParams.gravity = Gravity.BOTTOM;
        viewLayout.setTag(1);
        viewLayout.setLayoutParams(layoutParams);
        NumberEditText pwdNo = view.findViewById(R.id.edit_password_net);
        final BottomPopupWindow dialog = new BottomPopupWindow(context, view);
        dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String payPwd = pwdNo.getText().toString().trim();
                ProvingPassword(payPwd, dialog);
            }
        });

        view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss is skipped when the activity is finishing or the popup is already
                // closed.
                if(!isFinishing()&&dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        view.findViewById(R.id.forget_password_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFinishing()&&dialog.isShowing()) {
                    forgetPassword();
                    dialog.dismiss();
                }

            }
        });
        // The popup is anchored to root_layout at the bottom centre, with no offset.
        dialog.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }


    /**
     * Input is checked locally before any request. Empty input asks for a password, and any length
     * other than 6 is refused: for example, "12345" (5 characters) fails, while "123456" is sent
     * for the server check.
     */
    public void ProvingPassword(String password, final BottomPopupWindow popupWindow) {
        if (TextUtils.isEmpty(password)) {
            showTipMsg("请输入密码");
            return;
        } else if (!(password.length() == 6)) {
            showTipMsg("请输入正确的密码");
            return;
        } else {
            WalletHttpTool.getSingleton().getProvingPassword(context,password,true, new HttpTool.OnResponseListener() {
                @Override
                public void onSuccess(BaseData data) {
                    // Without wallet data (not loaded yet, or its load failed) there is no balance
                    // to withdraw from.
                    if (walletInfo == null) {
                        showTipMsg("获取数据失败");
                        return;
                    }
                    startActivity(new Intent(context,BalanceWithdrawCashActivity.class)
                            .putExtra("balance",walletInfo.balance));
                    // The popup closes only after a successful check. On error it stays open, so
                    // the user can try again.
                    popupWindow.dismiss();
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * The user is only told to check their mailbox; nothing on this screen changes. A failed
     * request shows nothing here.
     */
    public void forgetPassword(){
        WalletHttpTool.getSingleton().forgetWalletPassword(context,true, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData data) {

                    showTipMsg("请登录邮箱查看新密码");
            }

            @Override
            public void onError() {

            }
        });
    }
}
