/*
 * Lets the user request a withdrawal from the wallet balance passed in the "balance" intent extra.
 * BalanceWithdrawCash reads the amount, card number, name and bank, checks them in a fixed order,
 * compares the amount against the balance and sends the request through WalletHttpTool. After a
 * successful request it opens the success screen, sets a static flag on MyWalletActivity and
 * closes.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.interfaces.WalletHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.TopMenuBar;

public class BalanceWithdrawCashActivity extends BaseActivity {

  private EditText money;
  private EditText bankName;
  private EditText cardName;
  private EditText card;
  /**
   * Kept as the string from the intent and parsed each time it is compared.
   */
  private String balance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_withdraw_cash_balance);
    if(getIntent() != null && getIntent().hasExtra("balance"))
      balance = getIntent().getStringExtra("balance");
    initTitleBar();
    initContent();
  }

  @Override
  protected void initTitleBar() {
    TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
    topMenuBar.setTitle("钱包提现");

    Button titleLeftButton = topMenuBar.getLeftButton();
    Drawable drawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
        drawable.getIntrinsicHeight());
    titleLeftButton.setCompoundDrawables(drawable, null, null, null);
    titleLeftButton.setOnClickListener(this);
  }

  public void initContent() {
    money = findViewById(R.id.money_et);
    bankName = findViewById(R.id.bank_name_et);
    cardName = findViewById(R.id.name_et);
    card = findViewById(R.id.card_et);
    findViewById(R.id.submit_btn).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.title_btn_left:
        back();
        break;
      case R.id.submit_btn:
        BalanceWithdrawCash();
        break;
    }
  }

  private void BalanceWithdrawCash() {
    // Every input is trimmed, so a field of only spaces counts as empty.
    final String moneys = money.getText().toString().trim();
    final String cards = card.getText().toString().trim();
    final String name = cardName.getText().toString().trim();
    final String bank = bankName.getText().toString().trim();
    Double.valueOf(balance);
    // Checks run in this order: amount, card, balance, minimum, name, bank. An amount above the
    // balance reports "insufficient" even when it is also under 100.
    // The amount field takes only digits and one point, so a lone point is its one entry that is
    // no number.
    if (TextUtils.isEmpty(moneys) || ".".equals(moneys))
      showTipMsg("请输入提现金额");
    else if (TextUtils.isEmpty(cards))
      showTipMsg("请输入银行卡号");
    else if (isBalanceInsufficient(moneys))
      showTipMsg("余额不足");
    else if (Double.valueOf(moneys) < 100)
      showTipMsg("提现金额不能小于100元人民币");
    else if (TextUtils.isEmpty(name))
      showTipMsg("请输入姓名");
    else if (TextUtils.isEmpty(bank))
      showTipMsg("请输入银行名称");
    else {
      WalletHttpTool.getSingleton().WalletBackCash(context, moneys, name, cards, bank, true, new HttpTool.OnResponseListener() {
        @Override
        public void onSuccess(BaseData baseData) {
          showTipMsg("提现成功");
          // The flag is set on MyWalletActivity before this screen finishes, so that screen can
          // detect the completed withdrawal when it is shown again.
          startActivity(new Intent(context, SuccessActivity.class));
          MyWalletActivity.IS_PAY_SUCCESS = true;
          finish();
        }

        @Override
        public void onError() {

        }
      });
    }
  }

  private boolean isBalanceInsufficient(String money) {
    // For example, balance "150" with amount "200" gives 200 > 150, so true; amount "50" passes
    // here and then fails the 100 minimum.
    double balances = Double.valueOf(balance);
    double moneys = Double.valueOf(money);
    return moneys > balances;
  }

}
