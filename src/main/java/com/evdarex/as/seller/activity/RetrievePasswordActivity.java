/*
 * Shows the forgot-password screen. The user enters the registration email, and the complete
 * button sends a reset request; on success the screen shows a tip and closes. Only emptiness is
 * checked here, not the email's format, and a failed request leaves the screen open with no
 * message from this code.
 */
package com.evdarex.as.seller.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdarex.as.seller.AbstractActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.TopMenuBar;

/**
 * 找回密码界面
 */
public class RetrievePasswordActivity extends AbstractActivity {
    private EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = RetrievePasswordActivity.class.getSimpleName();
        setContentView(R.layout.activity_retrievepassword);
        initTitleBar();
        initContent();
    }
    
    @Override
    protected void initTitleBar () {
        TopMenuBar ttb = findViewById(R.id.top_title_bar);
        ttb.setTitle("找回密码");
        Button txtBtnLeft = ttb.getLeftButton();
        Drawable left = this.getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        txtBtnLeft.setCompoundDrawables(left, null, null, null);
        txtBtnLeft.setOnClickListener(this);
    }
    
    private void initContent() {
        emailEditText = findViewById(R.id.retrievepwd_email_et);
        findViewById(R.id.retrievepwd_complete_btn).setOnClickListener(this);
    }
    
    private void retrievepwd() {
        // Trimming makes an entry of only spaces count as empty.
        String email = emailEditText.getText().toString().trim();
        if(TextUtils.isEmpty(email)) {
            showTipMsg("请输入注册邮箱");
        } else {
            // The request goes out only for a non-empty email; its result comes back through the
            // listener below.
            BaseHttpTool.getSingleton().resetPassword(context, email, new HttpTool.OnResponseListener() {
                
                @Override
                public void onSuccess(BaseData baseData) {
                    showTipMsg("重置成功，请登录邮箱获取");
                    finish();
                }
                
                @Override
                public void onError() {
                }
            });
        }
    }
    
    @Override
    public void onClick(View v) {
        // Drops clicks within 500 ms of the last accepted one, so a double tap sends one reset
        // request instead of two.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        
        switch (v.getId()) {
            case R.id.title_btn_left:
                back();
                break;
                
            case R.id.retrievepwd_complete_btn:
                retrievepwd();
                break;
        
            default:
                break;
        }
    }
    
}
