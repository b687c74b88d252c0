/*
 * Binds a phone number to the logged-in account using an SMS verification code. Tapping the code
 * button checks that the number has 11 characters, asks the server to send a code and, on success,
 * starts a 120-second countdown that keeps the button disabled. Submitting sends the number and
 * code; on success the stored login info gets the new phone before the screen closes. The handler
 * is used only to post the countdown runnable; its callback returns false and handles no messages.
 */
package com.evdarex.as.seller.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.InfoHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.TopMenuBar;

public class BindingPhoneActivity extends BaseActivity {

    private EditText phoneEditText;
    private EditText codeEditText;
    private Button codeButton;
    /**
     * Seconds left before another code can be requested; zero means no countdown is running.
     */
    private int leftTime = 0;

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = BindingPhoneActivity.class.getSimpleName();
        setContentView(R.layout.activity_binding_phone);
        initTitleBar();
        initContent();
    }

    @Override
    protected void initTitleBar() {
        TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
        topMenuBar.setTitle("绑定手机号码");

        Button titleLeftButton = topMenuBar.getLeftButton();
        Drawable drawable = getResources().getDrawable(
                R.drawable.selector_icon_top_back_btn);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(drawable, null, null, null);
        titleLeftButton.setOnClickListener(this);
        topMenuBar.hideRightButton();
    }

    private void initContent() {
        phoneEditText = findViewById(R.id.register_phone_et);
        codeEditText = findViewById(R.id.register_code_et);
        codeButton = findViewById(R.id.register_code_btn);
        codeButton.setOnClickListener(this);
        findViewById(R.id.register_reg_btn).setOnClickListener(this);
    }

    private void initCodeTimer() {
        // The button is disabled for the whole countdown, so a second timer cannot start while one
        // runs.
        leftTime = 120;
        codeButton.setEnabled(false);
        codeButton.setText(String.valueOf(leftTime) + "秒");
        // The first tick comes after one second.
        handler.postDelayed(updateTimeRunnable, 1000);
    }

    private Runnable updateTimeRunnable = new Runnable() {

        @Override
        public void run() {
            // Counts down once per second: "120秒" is shown at first, "119秒" after the first tick,
            // and after the 120th tick leftTime reaches 0 and the button is re-enabled with its
            // original label.
            leftTime -= 1;
            if (leftTime > 0) {
                codeButton.setText(String.valueOf(leftTime) + "秒");
                handler.postDelayed(this, 1000);
            } else {
                codeButton.setEnabled(true);
                codeButton.setText("获取验证码");
            }
        }
    };

    private void sendSMS(final String phone) {
        BaseHttpTool.getSingleton().verifyPhone(context, 2, phone, new HttpTool.OnResponseListener() {

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(BaseData baseData) {
                showTipMsg("发送成功");
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button usable.
                initCodeTimer();
            }
        });
    }

    private void binding() {
        final String phone = phoneEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone))
            showTipMsg("请输入手机号");
        else if (TextUtils.isEmpty(code))
            showTipMsg("请输入验证码");
        else {
            // The login info is read before the request so the success callback can update and
            // save that same object.
            final UserInfo info = BaseHttpTool.getSingleton().getLoginInfo(context);
            InfoHttpTool.getSingleton().bindingPhone(context, phone, code, new HttpTool.OnResponseListener() {
                @Override
                public void onError() {
                }

                @Override
                public void onSuccess(BaseData baseData) {
                    showTipMsg("绑定成功");
                    // Only the phone changes; the rest of the stored login info is saved back as
                    // it was read.
                    info.phone = phone;
                    BaseHttpTool.getSingleton().saveLoginInfo(context, info);
                    finish();
                }
            });

        }
    }


    @Override
    public void onClick(View v) {
        // filter quick double click
        if (System.currentTimeMillis() - lastClickTime < 500)
            return;
        // Clicks less than 500 ms after the previous one are dropped; for example clicks at 2000
        // ms and 2400 ms differ by 400, so the second is ignored.
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.title_btn_left:
                back();
                break;
            case R.id.register_code_btn:
                String phone = phoneEditText.getText().toString().trim();
                // The 11-character check applies only when requesting a code; binding() checks
                // just that the number is not empty.
                if (!TextUtils.isEmpty(phone)) {
                    if (phone.length() != 11)
                        showTipMsg("手机号码位数不正确");
                    else
                        sendSMS(phone);
                } else
                    showTipMsg("手机号码不正确请重新输入");
                break;
            case R.id.register_reg_btn:
                binding();
                break;

        }
    }
}
