/*
 * Builds the seller's own profile tab: header stats, shortcuts to store, products, orders,
 * profile, verification, activities and settings, and a wallet entry guarded by a payment
 * password. The view is inflated in onCreateView. onViewCreated binds widgets and click handlers,
 * seeds userInfo from the stored login, then fetches fresh user info; onResume refetches only
 * while the host activity has tab 4 selected. Fetched info flows through getUserInfo into the
 * saved login record and setMyContent. Every click goes through onClick, which debounces taps and,
 * for the wallet, either opens a set-password popup or opens a password popup that ProvingPassword
 * checks before MyWalletActivity starts.
 */
package com.evdarex.as.seller.fargment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.ActionMessageActivity;
import com.evdarex.as.seller.activity.CaptureActivity;
import com.evdarex.as.seller.activity.IndexActivity;
import com.evdarex.as.seller.activity.MoreActivity;
import com.evdarex.as.seller.activity.MyOrderActivity;
import com.evdarex.as.seller.activity.MyWalletActivity;
import com.evdarex.as.seller.activity.ProductQuoteManageActivity;
import com.evdarex.as.seller.activity.SellerVefrifyActivity;
import com.evdarex.as.seller.activity.SetWalletPasswordActivity;
import com.evdarex.as.seller.activity.StoreManageActivity;
import com.evdarex.as.seller.activity.UserInformationActivity;
import com.evdarex.as.seller.bo.SellerVerifyInfo;
import com.evdarex.as.seller.bo.StoreBasicInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.InfoHttpTool;
import com.evdarex.as.seller.interfaces.ProfileHttpTool;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.WalletHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.CustomProgressDialog;
import com.evdarex.as.seller.widget.NumberEditText;
import com.evdarex.as.seller.widget.RoundImageView;

/**
 * 我的Fragment<br/>
 */
public class MyFragment extends BaseFragment {

    /**
     * Inflater passed to onCreateView, reused later for the password entry popup.
     */
    private LayoutInflater inflater = null;//布局控制器
    private CustomProgressDialog dialog = null;
    /**
     * Obtained from the activity's system service; used for the set-password popup in onClick.
     */
    private LayoutInflater systemInflater = null;//密码设置布局控制器
    private ScrollView rootLayout = null;
    private IndexActivity context = null; //上下文
    private RoundImageView portraitImageView = null; //头像
    private TextView nickNameTextView = null; //昵称
    private TextView productNumTextView = null; //商品数
    private TextView goodRateTextView = null; //好评率
    private TextView dealRateTextView = null; //成交率
    private TextView fansNumTextView = null; //粉丝数
    /**
     * Starts as the stored login info and is replaced by each successful fetch; onClick reads
     * payPwd from it.
     */
    private UserInfo userInfo = null; //用户基本信息
    private BottomPopupWindow popupWindow = null;
    /**
     * Only one of the two is visible at a time, chosen in getUserInfo from the seller level.
     */
    public TextView nextTv, uploadProductTv;//上架商品成为卖家
    public static MyFragment instance = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (IndexActivity) getActivity();
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        systemInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = view.findViewById(R.id.root_layout);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume only when IndexActivity's static instance exists and reports index 4
        // as selected.
        if (IndexActivity.instance != null && IndexActivity.instance.currentSelectIndex == 4) {
            getUserInfo();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        portraitImageView = view.findViewById(R.id.my_head_iv);
        nickNameTextView = view.findViewById(R.id.nick_name_tv);
        productNumTextView = view.findViewById(R.id.product_num_tv);
        goodRateTextView = view.findViewById(R.id.good_rate_tv);
        dealRateTextView = view.findViewById(R.id.deal_rate_tv);
        fansNumTextView = view.findViewById(R.id.fans_num_tv);
        view.findViewById(R.id.store_manage_tv).setOnClickListener(this);
        view.findViewById(R.id.product_manage_tv).setOnClickListener(this);
        view.findViewById(R.id.my_order_tv).setOnClickListener(this);
        view.findViewById(R.id.my_profile_tv).setOnClickListener(this);
        view.findViewById(R.id.seller_verify_tv).setOnClickListener(this);
        view.findViewById(R.id.my_wallet_tv).setOnClickListener(this);
        uploadProductTv = view.findViewById(R.id.upload_product_tv);
        uploadProductTv.setOnClickListener(this);
        nextTv = view.findViewById(R.id.nextTv);
        view.findViewById(R.id.activity_tv).setOnClickListener(this);
        view.findViewById(R.id.more_tv).setOnClickListener(this);
        // Seeded before the fetch so the wallet click has data while the request is still running
        // or if it fails.
        userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        getUserInfo();
    }

    /**
     * 加载用户信息
     */
    public void getUserInfo() {
        // Null responses are ignored and onError does nothing, so the screen keeps showing what it
        // had.
        InfoHttpTool.getSingleton().getInfo(context, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData baseData) {
                if (baseData != null) {
                    userInfo = (UserInfo) baseData;
                    // A sellerLv of 0 shows nextTv and hides the upload button; any other level
                    // does the opposite.
                    if (userInfo.sellerLv == 0) {
                        nextTv.setVisibility(View.VISIBLE);
                        uploadProductTv.setVisibility(View.GONE);
                    } else {
                        nextTv.setVisibility(View.GONE);
                        uploadProductTv.setVisibility(View.VISIBLE);
                    }
                    // The fetched record is saved over the stored login, so the stored token is
                    // copied across first and survives the save.
                    UserInfo storedInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
                    userInfo.token = storedInfo.token;
                    BaseHttpTool.getSingleton().saveLoginInfo(context, userInfo);
                    setMyContent();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * 设置个人信息<br/>
     */

    private void setMyContent() {
        // The portrait is only loaded when a URL exists; otherwise the view keeps whatever image
        // it had.
        if (userInfo.iconUrl != null) {
            CommonUtils.loadPortraitImage(userInfo.iconUrl, portraitImageView);
        }
        nickNameTextView.setText(userInfo.name);
        // Each stat is shown as a label and a number on two lines; for example, a productNum of 12
        // becomes the label, a newline, then 12.
        productNumTextView.setText("商品\n" + userInfo.productNum);
        dealRateTextView.setText("成交\n" + userInfo.turnoverRate);
        goodRateTextView.setText("好评\n" + userInfo.rateOfPraise);
        fansNumTextView.setText("粉丝\n" + userInfo.followerNum);
    }

    /**
     * 加载店铺基本信息
     */
    private void loadStoreBasicInfo() {
        // On a non-null response, opens StoreManageActivity with the info serialized under
        // "storeInfo"; a null response or an error opens nothing.
        StoreHttpTool.getSingleton().getStoreBasicInfo(context, true, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData baseData) {
                StoreBasicInfo storeInfo = (StoreBasicInfo) baseData;
                if (storeInfo != null) {
                    Intent intent = new Intent(context, StoreManageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("storeInfo", storeInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * 获取卖家验证信息<br/>
     */

    private void loadSellerVerifyInfo() {
        // Follows the same pattern as loadStoreBasicInfo: the verification info is passed as
        // "sellerVerifyInfo" to SellerVefrifyActivity only when the response is non-null.
        ProfileHttpTool.getSingleton().getSellerVerifyInfo(context, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData baseData) {
                SellerVerifyInfo sellerVerifyInfo = (SellerVerifyInfo) baseData;
                if (sellerVerifyInfo != null) {
                    Intent intent = new Intent(context, SellerVefrifyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("sellerVerifyInfo", sellerVerifyInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onError() {
            }
        });

    }

    //点击监听
    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the last accepted one are ignored; lastClickTime is inherited and
        // shared by every button, including the popup buttons.
        if ((System.currentTimeMillis() - lastClickTime) < 500) return;
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.store_manage_tv:
                // The store screen opens only after its info is fetched, so this click starts a
                // request rather than an activity.
                loadStoreBasicInfo();
                break;

            case R.id.product_manage_tv:
                startActivity(new Intent(context, ProductQuoteManageActivity.class));
                break;

            case R.id.my_order_tv:
                startActivity(new Intent(context, MyOrderActivity.class));
                break;

            case R.id.my_profile_tv:
                startActivity(new Intent(context, UserInformationActivity.class));
                break;

            case R.id.seller_verify_tv:
                // Opens the verification screen directly, without extras.
                Intent intent = new Intent(context, SellerVefrifyActivity.class);
                startActivity(intent);
                break;

            case R.id.my_wallet_tv:
                // A payPwd of 0 leads to the popup that links to SetWalletPasswordActivity; any
                // other value opens the password entry popup instead.
                if (userInfo.payPwd == 0) {
                    View popView = systemInflater.inflate(R.layout.view_set_password, rootLayout, false);
                    View popContent = popView.findViewById(R.id.pop_conent);
                    // The cast holds only if pop_conent sits directly inside a LinearLayout in the
                    // inflated layout; its gravity is then set to bottom.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) popContent.getLayoutParams();
                    params.gravity = Gravity.BOTTOM;
                    popContent.setTag(1);
                    popContent.setLayoutParams(params);
                    popView.findViewById(R.id.album).setOnClickListener(this);
                    popView.findViewById(R.id.cancel).setOnClickListener(this);
                    popupWindow = new BottomPopupWindow(context, popView);
                    popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                  showInputPassword();
                }
                break;

            case R.id.upload_product_tv:
                Intent toCaptrue = new Intent(context, CaptureActivity.class);
                // Unlike the message tab's scan button, this start carries isUpload set to true.
                toCaptrue.putExtra("isUpload", true);
                startActivity(toCaptrue);
                break;

            case R.id.activity_tv:
                startActivity(new Intent(context, ActionMessageActivity.class));
                break;

            case R.id.more_tv:
                startActivity(new Intent(context, MoreActivity.class));
                break;
            // album and cancel belong to the set-password popup; popupWindow is only assigned in
            // the wallet branch, so these cases depend on that popup having been shown.
            case R.id.album:
                context.startActivity(new Intent(context, SetWalletPasswordActivity.class));
                popupWindow.dismiss();
                break;
            case R.id.cancel:
                popupWindow.dismiss();
                break;

        }
    }

    private void showInputPassword() {
        // Inflated with no parent; the popup is later placed at the bottom of the activity's
        // root_layout.
        View popView = inflater.inflate(R.layout.item_input_password, null);
        View view = popView.findViewById(R.id.pop_conent);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        view.setTag(1);
        view.setLayoutParams(params);
        final NumberEditText pwdNo = popView.findViewById(R.id.edit_password_net);
      // Final so the button listeners below can dismiss this particular popup.
      final   BottomPopupWindow dialog = new BottomPopupWindow(context, popView);
        dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding spaces are trimmed before validation, so " 123456 " counts as six
                // characters.
                String password = pwdNo.getText().toString().trim();
                ProvingPassword(password,dialog);
            }
        });
        popView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses only while the activity is alive and the popup is still showing.
                if (!context.isFinishing() && dialog.isShowing())
                    dialog.dismiss();
            }
        });
        popView.findViewById(R.id.forget_password_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!context.isFinishing() && dialog.isShowing()) {
                    // The reset request is sent before the popup closes; its result arrives later
                    // as a tip.
                    gorgetPassword();
                    dialog.dismiss();
                }
            }
        });
         dialog.showAtLocation((View) context.findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 密码验证
     */

    public void ProvingPassword(String password,BottomPopupWindow popup) {
        // Input is checked locally first: an empty entry gives one tip and any length other than 6
        // gives another; for example, "12345" (5 characters) is rejected with no request sent.
        if (TextUtils.isEmpty(password)) {
            showTipMsg("请输入密码");
            return;
        }
        if (password.length() != 6) {
            showTipMsg("请输入正确的密码");
            return;
        }
        // The wallet opens and the entry popup closes only on success; on error the popup stays
        // open for another try.
        WalletHttpTool.getSingleton().getProvingPassword(context, password, true, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData baseData) {
                startActivity(new Intent(context, MyWalletActivity.class));
                popup.dismiss();
            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * 提交忘记密码
     */
    public void gorgetPassword() {
        // On success, a tip tells the user to check their email for the new password; errors are
        // silent here.
        WalletHttpTool.getSingleton().forgetWalletPassword(context, true, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData baseData) {
                showTipMsg("请登录邮箱查看新密码");
            }

            @Override
            public void onError() {

            }
        });
    }
}
