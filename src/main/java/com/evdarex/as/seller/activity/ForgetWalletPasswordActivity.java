/*
 * Runs the forgotten-wallet-password screen from onClick. The code button checks the typed phone
 * and passes it to sendSMS, and only a successful send starts the 120-second countdown. The
 * countdown is a runnable that re-posts itself on handler each second and restores the button at
 * zero. The confirm button calls WalletHttpTool.forgetWalletPassword.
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
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.WalletHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.TopMenuBar;

/**
 * Forgotten wallet password screen. It sends a verification SMS through verifyPhone with type 3
 * and runs the resend countdown; the confirm button then resets the pay password.
 */
public class ForgetWalletPasswordActivity extends BaseActivity {

	private Button codeButton;
	private EditText phoneEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = RegisterActivity.class.getSimpleName();
		setContentView(R.layout.activity_forget_wallet_password);

		initTitleBar();
		initContent();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("忘记钱包密码");
		// 左上角按钮
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawableLeft = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawableLeft, null, null, null);
		titleLeftButton.setOnClickListener(this);

		topMenuBar.hideRightButton();
	}

	private void initContent() {
		phoneEditText = findViewById(R.id.register_phone_et);

		codeButton = findViewById(R.id.register_code_btn);
		codeButton.setOnClickListener(this);
		findViewById(R.id.sure_btn).setOnClickListener(this);

	}

	// 启动定时任务，更新获取验证码按钮的文本
	private int leftTime = 0; // 剩余时间
	/**
	 * Handler on the creating thread's looper, used only to schedule updateTimeRunnable.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	private Runnable updateTimeRunnable = new Runnable() {
		@Override
		public void run() {
			// The decrement comes first: starting from 120, the first tick shows 119, and the tick
			// that reaches 0 restores the button instead of showing 0秒.
			leftTime--;
			if (leftTime > 0) {
				codeButton.setText(String.valueOf(leftTime) + "秒");
				// Re-posting itself gives one tick per second until leftTime reaches zero.
				handler.postDelayed(this, 1000);
			} else {
				codeButton.setEnabled(true);
				codeButton.setText("获取验证码");
			}
		}
	};

	private void initCodeTimer() {
		leftTime = 120;
		// A disabled button takes no clicks, so no second send or countdown can start while this
		// one runs.
		codeButton.setEnabled(false);
		codeButton.setText(String.valueOf(leftTime) + "秒");
		// The first tick comes a second later, so the button shows 120秒 for that first second.
		handler.postDelayed(updateTimeRunnable, 1000);
	}

	// 调短信接口
	private void sendSMS(String phone) {
		// Only the length is checked: any 11-character string is sent, and anything else gets a
		// tip.
		if (phone.length() != 11) {
			showTipMsg("请输入正确的手机号");
		} else {
			// Only the success callback starts the countdown, so a failed request leaves the
			// button enabled for another try.
			BaseHttpTool.getSingleton().verifyPhone(context, 3, phone, new HttpTool.OnResponseListener() {
				@Override
				public void onSuccess(BaseData data) {
					showTipMsg("发送成功");
					initCodeTimer();
				}

				@Override
				public void onError() {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks within 500 ms of the last accepted click are ignored.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.title_btn_left:
			back();// 点左按钮返回
			break;
		case R.id.register_code_btn:
			// 获取验证码
			String phone = phoneEditText.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showTipMsg("手机号码不正确请重新输入");
			} else {
				sendSMS(phone);
			}
			break;
		case R.id.sure_btn:
			// 重置钱包密码，新密码发到邮箱（与钱包页“忘记密码”同一个请求）
			WalletHttpTool.getSingleton().forgetWalletPassword(context, true, new HttpTool.OnResponseListener() {
				@Override
				public void onSuccess(BaseData data) {
					showTipMsg("请登录邮箱查看新密码");
					// Only success closes the screen; onError is empty, so a failed reset leaves
					// it open and shows nothing here.
					finish();
				}

				@Override
				public void onError() {
				}
			});
			break;

		default:
			break;
		}
	}
}
