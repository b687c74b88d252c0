/*
 * Runs the seller sign-up screen, which only enables registering when the cached location is
 * outside China. On creation it reads an optional UserInfo from the launching intent or from saved
 * state, builds the title bar and form, and registers a receiver for the location-finished
 * broadcast that refreshes the address, the region flag and the register button. Pressing register
 * checks the form, then either creates a new account or, when a UserInfo is held, binds the email
 * and password to that third-party identity. After a bind it logs into chat, stores the login and
 * opens the index screen. The receiver registered in onCreate is released in onDestroy.
 */
package com.evdarex.as.seller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.tencent.android.tpush.XGPushManager;
import com.evdarex.as.seller.ASApplication;
import com.evdarex.as.seller.AbstractActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面
 */
public class RegisterActivity extends AbstractActivity {
    private TextView addressTextView;
    private Button locationBtn;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText surePasswordEditText;
    private Button registerBtn;

    /**
     * Sent to the server as the region flag; it is derived from the location's country, and only
     * the value 1 enables the register button.
     */
    private int external = 0;// 0――国内 1――海外
    /**
     * Country, province, city and district joined with no separator; null when no location is
     * cached, which makes register stop at the relocate prompt.
     */
    private String overseasAddress = null;// 国家+省+市+区
    /**
     * Non-null means binding mode: it changes the title and makes register call the third-party
     * bind request instead of plain registration.
     */
    private UserInfo userInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = RegisterActivity.class.getSimpleName();
        setContentView(R.layout.activity_register);

        if (getIntent().hasExtra("userInfo")) {
            userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        }
        // Saved state is read after the intent, so after recreation the restored value replaces
        // the intent extra.
        if (savedInstanceState != null && savedInstanceState.containsKey("userInfo")) {
            userInfo = (UserInfo) savedInstanceState.getSerializable("userInfo");
        }

        initTitleBar();
        initContent();

        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver outlives the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evdarex.as.seller.FINISH_LOCATION_ACTION");
        registerReceiver(locationReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps binding mode across recreation, to be read back in onCreate.
        outState.putSerializable("userInfo", userInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    @Override
    protected void initTitleBar() {
        TopMenuBar ttb = findViewById(R.id.top_title_bar);
        ttb.setTitle(userInfo == null ? "注册" : "完善信息");
        Button txtBtnLeft = ttb.getLeftButton();
        Drawable left = this.getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        txtBtnLeft.setCompoundDrawables(left, null, null, null);
        txtBtnLeft.setOnClickListener(this);
        ttb.hideRightButton();
    }

    private void initContent() {
        addressTextView = findViewById(R.id.addr_tv);
        locationBtn = findViewById(R.id.location_btn);
        emailEditText = findViewById(R.id.register_email_et);
        passwordEditText = findViewById(R.id.register_password_et);
        surePasswordEditText = findViewById(R.id.register_sure_password_et);
        registerBtn = findViewById(R.id.register_btn);

        locationBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        findViewById(R.id.register_agreement_tv).setOnClickListener(this);

        // Uses the location cached on the application; a null location shows the failure text,
        // keeps external at 0 and leaves register disabled.
        AMapLocation location = ASApplication.instance.amapLocation;
        addressTextView.setText(location == null ? "定位失败" : location.getCountry() + "  "
                + location.getProvince() + "  " + location.getCity());
        // Example: a country of 中国 gives 0 and disables the button, while any other country gives
        // 1 and enables it.
        external = location == null ? 0 : (location.getCountry().equals("中国") ? 0 : 1);
        registerBtn.setEnabled(external == 1);
        overseasAddress = location == null ? null : location.getCountry() + location.getProvince()
                + location.getCity() + location.getDistrict();
        // Only a known domestic location shows the tip and opens a web page in the browser; a null
        // location skips this, so failed positioning never redirects.
        if (external != 1 && location != null) {
            showTipMsg("你当前处于国内，不能注册，请下载用户端");
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://203.0.113.10/bmzb/index.html"));
            startActivity(intent);
        }
    }

    /**
     * The checks run in order and stop at the first failure, so only one tip is shown. For
     * example, a 5-character password typed the same twice passes the match check and fails the 6
     * to 20 length check. Passwords are trimmed, and only their MD5 digest is sent.
     */
    private void register() {
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String surePassword = surePasswordEditText.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            showTipMsg("请输入邮箱");
        } else if (!isEmail(email)) {
            showTipMsg("请输入正确的邮箱");
        } else if (TextUtils.isEmpty(password)) {
            showTipMsg("请设置密码");
        } else if (!password.equals(surePassword)) {
            showTipMsg("两次输入密码不一致");
        } else if (password.length() < 6 || password.length() > 20) {
            showTipMsg("密码长度不正确");
        } else if (TextUtils.isEmpty(overseasAddress)) {
            showTipMsg("请重新定位");
        } else {
            // A null userInfo means a fresh account; otherwise the entered fields are bound to the
            // third-party identity held in userInfo.
            if (userInfo == null) {
                BaseHttpTool.getSingleton().register(context, external, email, CommonUtils.md5(password), overseasAddress,
                        new HttpTool.OnResponseListener() {

                            @Override
                            public void onSuccess(BaseData baseData) {
                                showTipMsg("注册成功");
                                // The activity finishes only when the dialog's BUTTON1 is pressed,
                                // leaving the user to activate the account by email.
                                CommonUtils.showDialog(context, "请到邮箱中激活账号",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (which == DialogInterface.BUTTON1) {
                                                    finish();
                                                }

                                            }
                                        }, "返回");
                            }

                            @Override
                            public void onError() {
                            }
                        });
            } else {
                BaseHttpTool.getSingleton().thridLoginBind(context, userInfo.thirdType, userInfo.thirdId,
                        userInfo.thirdName, external, email, CommonUtils.md5(password), overseasAddress,
                        new HttpTool.OnResponseListener() {
                            @Override
                            public void onSuccess(BaseData baseData) {
                                // The bind response is cast to the seller's UserInfo; this final
                                // local shadows the field and is what the nested callbacks read.
                                final UserInfo userInfo = (UserInfo) baseData;
                                // The chat login's success work is posted with runOnUiThread, so
                                // the application state, the activity start and finish run on the
                                // main thread.
                                EMChatManager.getInstance().login(userInfo.sellerId, "123456", new EMCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        // 登陆环信成功
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 全局
                                                ASApplication.instance.setUserName(userInfo.sellerId);
                                                ASApplication.instance.setPassword("123456");
                                                EMChatManager.getInstance().loadAllConversations();
                                                // Stores the login so later launches can reuse it.
                                                BaseHttpTool.getSingleton().saveLoginInfo(context, userInfo);

                                                // 推送
                                                XGPushManager.registerPush(context, userInfo.sellerId);
                                                XGPushManager.setTag(context, "seller");

                                                // 转跳
                                                startActivity(new Intent(RegisterActivity.this.context,
                                                        IndexActivity.class));
                                                // Closes the login screen through its static
                                                // instance when one is held, so going back from the
                                                // index screen does not return to login.
                                                if (LoginActivity.instance != null) {
                                                    LoginActivity.instance.finish();
                                                }
                                                finish();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        // 登陆环信失败
                                        showTipMsg("登陆失败，请检查网络或稍后重试");
                                    }

                                    @Override
                                    public void onProgress(int progress, String status) {
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the last accepted click are dropped, and the timestamp moves
        // only on accepted clicks. For example, taps at 0, 300 and 600 ms accept the first and
        // third.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        Intent intent;
        switch (v.getId()) {
            case R.id.title_btn_left:
                back();
                break;
            case R.id.location_btn:
                // The button stays disabled until the location broadcast arrives, since only the
                // receiver re-enables and relabels it.
                locationBtn.setEnabled(false);
                locationBtn.setText("定位中...");
                intent = new Intent("com.evdarex.as.seller.service.LocationService");
                startService(intent);
                // Redraws the form from whatever location is cached at this moment, before the
                // service has reported.
                initContent();
                break;
            case R.id.register_btn:
                register();
                break;
        }
    }

    /**
     * 验证邮箱是否合法
     */
    public static boolean isEmail(String email) {
        Pattern pattern = Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Handles the location service's completion broadcast. The button is re-enabled even on
     * failure, but the address, flag and redirect are refreshed only when the success extra is
     * true.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.evdarex.as.seller.FINISH_LOCATION_ACTION")) {
                locationBtn.setEnabled(true);
                locationBtn.setText("重新定位");
                if (intent.getBooleanExtra("success", false)) {
                    AMapLocation location = ASApplication.instance.amapLocation;
                    addressTextView.setText(location == null ? "定位失败" : location.getCountry() + "  "
                            + location.getProvince() + "  "
                            + location.getCity());
                    // Same rule as in initContent: 1 only for a non-null location whose country is
                    // not 中国.
                    external = location != null && !location.getCountry().equals("中国") ? 1 : 0;
                    registerBtn.setEnabled(external == 1);
                    overseasAddress = location == null ? null : location.getCountry() + location.getProvince()
                            + location.getCity() + location.getDistrict();
                    if (external != 1 && location != null) {
                        showTipMsg("你当前处于国内，不能注册，请下载用户端");
                        Intent i = new Intent("android.intent.action.VIEW", Uri.parse("http://203.0.113.10/bmzb/index.html"));
                        startActivity(i);
                    }
                }
            }
        }
    };
}
