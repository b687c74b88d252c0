/*
 * Robolectric tests that drive the seller app's wallet, withdrawal, pay-password, more, address
 * and cart screens against a stub backend whose JSON store they read and change directly. Each
 * test starts logged in as seller s1 and keeps `s1` as a live object from that store, so a change
 * made before a launch is what the app loads, and a change the app makes shows up in `s1`
 * afterwards. The helpers click views inside popups, wait for screens to load data off the main
 * thread, drag picker wheels by whole rows and reach into the cart's private list. Many tests stop
 * the backend first, so every refusal they check must come from the screen itself and not from the
 * network.
 */
package com.evdarex.as.seller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdarex.as.seller.activity.AboutActivity;
import com.evdarex.as.seller.activity.AddAddressActivity;
import com.evdarex.as.seller.activity.BalanceWithdrawCashActivity;
import com.evdarex.as.seller.activity.ChooseAddrActivity;
import com.evdarex.as.seller.activity.ForgetWalletPasswordActivity;
import com.evdarex.as.seller.activity.LoginActivity;
import com.evdarex.as.seller.activity.ManagementAddressActivity;
import com.evdarex.as.seller.activity.MoreActivity;
import com.evdarex.as.seller.activity.MyWalletActivity;
import com.evdarex.as.seller.activity.NormalProblenActivity;
import com.evdarex.as.seller.activity.SetWalletPasswordActivity;
import com.evdarex.as.seller.activity.ShoppingCartActivity;
import com.evdarex.as.seller.activity.SuccessActivity;
import com.evdarex.as.seller.activity.SuggestionActivity;
import com.evdarex.as.seller.activity.SureTheOrderActivity;
import com.evdarex.as.seller.activity.UpdateWalletPasswordActivity;
import com.evdarex.as.seller.activity.WeChatActivity;
import com.evdarex.as.seller.bo.AddressData;
import com.evdarex.as.seller.bo.BillInfo;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.component.wheel.WheelView;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubbackend.AccountApi;

/** The wallet and withdrawal, the pay password, the more screen, the addresses, the cart screens. */
public class WalletTest extends AppTest {

	/**
	 * The seed seller's record in the backend store, not a copy: tests edit its balance, frozen
	 * amount or pay password before a launch and read it back to see what the backend stored.
	 */
	private JsonObject s1;

	/** Logged in as s1, the login saved as the login answer gives it. */
	@Before
	public void login() {
		// The login is built from the backend's own login answer for s1 with the token
		// "seed-token-s1"; tests that remove that token from the store make every later request
		// fail as an expired login.
		s1 = backend.find("sellers", "sellerId", "s1");
		UserInfo user = new Gson().fromJson(AccountApi.userInfo(backend, s1, "seed-token-s1"), UserInfo.class);
		BaseHttpTool.getSingleton().saveLoginInfo(RuntimeEnvironment.getApplication(), user);
	}

	private static String text(Activity activity, int id) {
		// Throws if the id is missing or is not a TextView, so a typo in an id fails the test at
		// this call rather than silently passing.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The content of the popup last shown. */
	private static View popup() {
		// Reads the most recent popup the application showed; if no popup was ever shown there is
		// no window and the call fails, so callers open the popup first.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void clickInPopup(int id) {
		popup().findViewById(id).performClick();
		// Running the main looper's queued work here lets anything the click posts, such as a
		// dismissal or a tip, happen before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String md5(String text) {
		// The backend keeps pay passwords as this hash, so tests compare stored values with md5 of
		// the plain digits they typed or received.
		return AccountApi.md5(text);
	}

	/** The wallet with its data loaded. */
	private MyWalletActivity wallet() throws Exception {
		// Each call launches a fresh wallet, so callers that use it twice get two separate
		// screens.
		final MyWalletActivity wallet = launch(MyWalletActivity.class, new Intent());
		// The balance view reads "0.00" until the wallet's data arrives, so the wait ends once the
		// loaded balance replaces it; for a seller whose real balance is 0.00 this never happens,
		// which is why the withdrawal test waits on both amounts itself.
		waitFor(() -> !"0.00".equals(text(wallet, R.id.balance_tv)));
		return wallet;
	}

	/** Types the pay password into the wallet's withdraw popup: true when withdrawal opens. */
	private boolean withdrawalOpensWith(String payPassword) throws Exception {
		final MyWalletActivity wallet = wallet();
		// The withdraw button opens the pay-password popup; the typed password goes straight into
		// its hidden input.
		click(wallet, R.id.withdrawal_tv);
		((EditText) popup().findViewById(R.id.whcd_ye_number_input)).setText(payPassword);
		// Clearing earlier toasts stops a tip left by a previous step from satisfying the wait
		// below.
		ShadowToast.reset();
		clickInPopup(R.id.ok_btn);
		// Either outcome ends the wait: peek leaves the started intent in place so the next line
		// can still take it.
		waitFor(() -> shadowOf(wallet).peekNextStartedActivity() != null || lastTip() != null);
		// getNextStartedActivity consumes the intent, so a second call in the same wallet would
		// see nothing.
		Intent started = shadowOf(wallet).getNextStartedActivity();
		if (started == null) {
			// On a refused password no screen opens, the popup stays up for another try and the
			// tip must be the wrong-password one.
			assertEquals("支付密码错误", lastTip());
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
			return false;
		}
		assertEquals(BalanceWithdrawCashActivity.class.getName(), started.getComponent().getClassName());
		// The wallet passes the balance it loaded on to the withdrawal screen, which uses it for
		// its own balance check.
		assertEquals(s1.get("balance").getAsString(), started.getStringExtra("balance"));
		return true;
	}

	// ---------------------------------------------------------------- 1. wallet

	@Test
	public void theWalletShowsBalanceFrozenAmountAndBillsAndWithdrawalNeedsThePayPassword() throws Exception {
		// Set before the launch so the first load already carries the frozen amount shown under
		// the balance.
		s1.addProperty("freezingAmount", "50.00");
		MyWalletActivity wallet = wallet();
		assertEquals("1000.00", text(wallet, R.id.balance_tv));
		assertEquals("50.00", text(wallet, R.id.no_balance_tv));
		ListView bills = (ListView) wallet.findViewById(R.id.my_wallet_id);
		// one header row, then the bills newest first
		assertEquals(4, bills.getAdapter().getCount() - bills.getHeaderViewsCount() - bills.getFooterViewsCount());
		// Position 1 is the first bill because position 0 of the wrapped adapter is the header
		// row.
		BillInfo newest = (BillInfo) bills.getAdapter().getItem(1);
		assertEquals(5, newest.type);
		assertEquals("35.00", newest.money);

		// The seed pay password is 123456, so the other six digits are refused and the seed one
		// opens withdrawal; each call uses its own wallet.
		assertFalse(withdrawalOpensWith("654321"));
		assertTrue(withdrawalOpensWith("123456"));
	}

	@Test
	public void aBillOfType4KeepsNothingOfTheBillARecycledRowShowed() throws Exception {
		// A deep copy keeps wb3 itself unchanged while the new bill borrows all its other fields.
		JsonObject bill = backend.find("bills", "billId", "wb3").deepCopy();
		bill.addProperty("billId", "wb5");
		bill.addProperty("type", 4);
		// Appended last, the bill is the newest, so it sorts to the first row after the header.
		backend.list("bills").add(bill);
		ListView bills = (ListView) wallet().findViewById(R.id.my_wallet_id);
		// newest first after the header: wb5 (type 4), wb4, wb3 (a refused withdrawal)
		View refused = bills.getAdapter().getView(3, null, bills);
		assertEquals("提现拒绝", ((TextView) refused.findViewById(R.id.state_tv)).getText().toString());
		// Passing the refused bill's row as the convert view makes the adapter reuse it for the
		// type-4 bill, so each check below shows that the type-4 branch overwrites or hides what
		// the refused row had set.
		View row = bills.getAdapter().getView(1, refused, bills);
		assertEquals("", ((TextView) row.findViewById(R.id.type_tv)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.state_tv)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.reason_tv).getVisibility());
		// No background means the type-4 branch also clears the icon the reused row carried.
		assertNull(row.findViewById(R.id.conver_riv).getBackground());
	}

	@Test
	public void aPastedPayPasswordKeepsSixDigitsAndDeleteTakesTheLast() throws Exception {
		MyWalletActivity wallet = wallet();
		// The popup shows each digit in its own box; the sixth box is the last one it fills.
		click(wallet, R.id.withdrawal_tv);
		EditText input = (EditText) popup().findViewById(R.id.whcd_ye_number_input);
		input.setText("12345");
		// The input keeps at most six digits: the five already there plus the first pasted one, so
		// the rest of the paste is dropped.
		input.setText("67890123456");
		// Both the down and the up event are sent so the delete is seen whichever of them the
		// popup handles.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("", ((TextView) popup().findViewById(R.id.whcd_ye_number_input_text_six)).getText().toString());
		input.setText("6");
		// After the delete the kept digits are 12345, so typing 6 makes the seed password 123456
		// and the check must open withdrawal.
		clickInPopup(R.id.ok_btn);
		waitForNext(wallet, BalanceWithdrawCashActivity.class);
	}

	@Test
	public void thePasswordPopupChecksTheLengthFirstAndItsForgetLinkResetsThePassword() throws Exception {
		MyWalletActivity wallet = wallet();
		click(wallet, R.id.withdrawal_tv);
		((EditText) popup().findViewById(R.id.whcd_ye_number_input)).setText("12345");
		// Five digits fail the length check locally, before any request, with the tip for a
		// wrong-length password.
		clickInPopup(R.id.ok_btn);
		assertEquals("请输入正确的密码", lastTip());
		// The close button dismisses the popup without checking anything.
		clickInPopup(R.id.close_btn);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		click(wallet, R.id.withdrawal_tv);
		// The forget link in the same popup asks the backend for a new pay password, which it
		// mails and stores as a hash.
		clickInPopup(R.id.forget_password_tv);
		waitFor(() -> "请登录邮箱查看新密码".equals(lastTip()));
		String mailed = mailedPayPassword();
		assertEquals(md5(mailed), s1.get("payPassword").getAsString());
		// After the reset the seed password no longer opens withdrawal and only the mailed one
		// does.
		assertFalse(withdrawalOpensWith("123456"));
		assertTrue(withdrawalOpensWith(mailed));
	}

	private String mailedPayPassword() {
		// The backend records each sent mail in the store; the last entry is the one just sent.
		JsonArray mails = backend.list("mails");
		JsonObject mail = mails.get(mails.size() - 1).getAsJsonObject();
		// The mail must go to s1's address, and its record carries the new password in plain
		// digits.
		assertEquals("seller@example.com", mail.get("email").getAsString());
		return mail.get("payPassword").getAsString();
	}

	@Test
	public void aPasswordCheckedWithoutTheWalletsDataOpensNoWithdrawal() throws Exception {
		// The token is taken out only for the wallet's first load, so the wallet keeps no data
		// while the later password check, made with the token restored, succeeds at the backend.
		JsonElement token = backend.store().getAsJsonObject("tokens").remove("seed-token-s1");
		MyWalletActivity wallet = launch(MyWalletActivity.class, new Intent());
		waitFor(() -> "登录已失效，请重新登录".equals(lastTip()));
		backend.store().getAsJsonObject("tokens").add("seed-token-s1", token);
		click(wallet, R.id.withdrawal_tv);
		((EditText) popup().findViewById(R.id.whcd_ye_number_input)).setText("123456");
		// Cleared so the expired-login tip from the load cannot end the wait below.
		ShadowToast.reset();
		clickInPopup(R.id.ok_btn);
		waitFor(() -> lastTip() != null);
		// Even with a correct password, a wallet that never loaded shows the data-failure tip and
		// opens nothing.
		assertEquals("获取数据失败", lastTip());
		assertNull(shadowOf(wallet).getNextStartedActivity());
	}

	@Test
	public void aBadTokenGetsNoWallet() throws Exception {
		// Without the token every request from the wallet is refused as an expired login.
		backend.store().getAsJsonObject("tokens").remove("seed-token-s1");
		MyWalletActivity wallet = launch(MyWalletActivity.class, new Intent());
		waitFor(() -> "登录已失效，请重新登录".equals(lastTip()));
		// The balance keeps its "0.00" default because no data ever arrived.
		assertEquals("0.00", text(wallet, R.id.balance_tv));
	}

	// ---------------------------------------------------------------- 2. withdraw

	private BalanceWithdrawCashActivity withdraw(String balance) throws Exception {
		// The balance extra stands in for what the wallet passes on; the screen checks amounts
		// against it locally.
		return launch(BalanceWithdrawCashActivity.class, new Intent().putExtra("balance", balance));
	}

	private static void fill(Activity withdraw, String money, String card, String name, String bank) {
		// Every field is typed on each call, so one call leaves no value from an earlier one.
		type(withdraw, R.id.money_et, money);
		type(withdraw, R.id.card_et, card);
		type(withdraw, R.id.name_et, name);
		type(withdraw, R.id.bank_name_et, bank);
		click(withdraw, R.id.submit_btn);
	}

	@Test
	public void aWithdrawalUpToTheBalanceLowersItAndOpensSuccess() throws Exception {
		// Withdrawing exactly the balance is allowed, so the local check must be greater-than and
		// not greater-or-equal.
		BalanceWithdrawCashActivity withdraw = withdraw("1000.00");
		fill(withdraw, "1000", "6222021234566789", "李明", "中国银行");
		Activity success = waitForNext(withdraw, SuccessActivity.class);
		assertEquals("提现成功", lastTip());
		assertTrue(withdraw.isFinishing());
		// The backend moves the amount from the balance to the frozen amount: 1000.00 becomes 0.00
		// and 0.00 frozen becomes 1000.00.
		assertEquals("0.00", s1.get("balance").getAsString());
		assertEquals("1000.00", s1.get("freezingAmount").getAsString());
		JsonArray bills = backend.list("bills");
		JsonObject bill = bills.get(bills.size() - 1).getAsJsonObject();
		assertEquals(1, bill.get("type").getAsInt());
		// The new bill is type 1 and its remark joins the bank name with the card's last four
		// digits, here 6789 from the typed card number.
		assertEquals("中国银行 尾号6789", bill.get("remark").getAsString());
		// A successful withdrawal sets this static flag, which the wallet clears when it next
		// loads (checked below).
		assertTrue(MyWalletActivity.IS_PAY_SUCCESS);

		click(success, R.id.sure_btn);
		assertTrue(success.isFinishing());
		// back on the wallet, the new balance and the pending bill are read again
		MyWalletActivity wallet = launch(MyWalletActivity.class, new Intent());
		waitFor(() -> "0.00".equals(text(wallet, R.id.balance_tv)) && "1000.00".equals(text(wallet, R.id.no_balance_tv)));
		BillInfo newest = (BillInfo) ((ListView) wallet.findViewById(R.id.my_wallet_id)).getAdapter().getItem(1);
		assertEquals(1, newest.type);
		assertFalse(MyWalletActivity.IS_PAY_SUCCESS);
	}

	@Test
	public void theWithdrawFormRefusesInTheCodesOrderAndTheBackendChecksTheBalanceToo() throws Exception {
		BalanceWithdrawCashActivity withdraw = withdraw("1000.00");
		// Each refusal comes before any request, in this order: amount, card, more than the
		// balance, less than 100, name, bank.
		fill(withdraw, "", "6222021234566789", "李明", "中国银行");
		assertEquals("请输入提现金额", lastTip());
		fill(withdraw, "300", "", "李明", "中国银行");
		assertEquals("请输入银行卡号", lastTip());
		// 1000.01 is one cent over the 1000.00 passed in, so the balance check refuses it.
		fill(withdraw, "1000.01", "6222021234566789", "李明", "中国银行");
		assertEquals("余额不足", lastTip());
		// 99.99 is one cent under the 100 minimum.
		fill(withdraw, "99.99", "6222021234566789", "李明", "中国银行");
		assertEquals("提现金额不能小于100元人民币", lastTip());
		fill(withdraw, "300", "6222021234566789", "", "中国银行");
		assertEquals("请输入姓名", lastTip());
		fill(withdraw, "300", "6222021234566789", "李明", "");
		assertEquals("请输入银行名称", lastTip());
		fill(withdraw, ".", "6222021234566789", "李明", "中国银行"); // the amount field takes a lone point
		assertEquals("请输入提现金额", lastTip());
		// None of the refused forms reached the backend, so the balance is unchanged.
		assertEquals("1000.00", s1.get("balance").getAsString());

		// the balance went down since the wallet was read: the backend refuses
		s1.addProperty("balance", "200.00");
		// Without this reset the same tip from the local check at 1000.01 would already satisfy
		// the wait.
		ShadowToast.reset();
		// 300 passes the local checks against the 1000.00 extra, so only the backend's own check
		// against 200.00 can refuse it, with the same tip as the local one.
		fill(withdraw, "300", "6222021234566789", "李明", "中国银行");
		waitFor(() -> lastTip() != null);
		assertEquals("余额不足", lastTip());
		assertNull(shadowOf(withdraw).getNextStartedActivity());
		// The refused request leaves the stored balance as it was and opens no success screen.
		assertEquals("200.00", s1.get("balance").getAsString());
	}

	// ---------------------------------------------------------------- 3. pay password

	@Test
	public void theFirstPayPasswordIsSetAndOpensTheWallet() throws Exception {
		// Without a stored pay password the set screen is for a first password, with no
		// old-password field.
		s1.remove("payPassword");
		SetWalletPasswordActivity set = launch(SetWalletPasswordActivity.class, new Intent());
		type(set, R.id.new_password_et, "24681");
		click(set, R.id.save_btn);
		// Five digits are refused before the two entries are compared.
		assertEquals("请输入6位数密码", lastTip());
		type(set, R.id.new_password_et, "246810");
		type(set, R.id.again_password_et, "246811");
		click(set, R.id.save_btn);
		assertEquals("两次输入密码不一致", lastTip());
		type(set, R.id.again_password_et, "246810");
		click(set, R.id.save_btn);
		// Saving opens the wallet; the stored hash then matches the new password and the wallet's
		// check accepts it.
		waitForNext(set, MyWalletActivity.class);
		assertEquals("修改成功", lastTip());
		assertEquals(md5("246810"), s1.get("payPassword").getAsString());
		assertTrue(withdrawalOpensWith("246810"));
	}

	@Test
	public void thePayPasswordChangesWithTheOldOne() throws Exception {
		UpdateWalletPasswordActivity update = launch(UpdateWalletPasswordActivity.class, new Intent());
		// A wrong old password is refused by the backend, and the screen stays open for another
		// try.
		type(update, R.id.old_password_et, "111111");
		type(update, R.id.new_password_et, "135790");
		type(update, R.id.retrievepwd_sure_password_et, "135790");
		click(update, R.id.save_btn);
		waitFor(() -> "原密码错误".equals(lastTip()));
		assertFalse(update.isFinishing());
		type(update, R.id.old_password_et, "123456");
		click(update, R.id.save_btn);
		// With the right old password the screen closes itself once the change is saved.
		waitFor(update::isFinishing);
		assertEquals("修改成功", lastTip());
		assertFalse(withdrawalOpensWith("123456"));
		assertTrue(withdrawalOpensWith("135790"));
	}

	@Test
	public void theChangeFormChecksInTheCodesOrder() throws Exception {
		// The stopped backend shows that every refusal below is a local check made before any
		// request.
		backend.stop();
		UpdateWalletPasswordActivity update = launch(UpdateWalletPasswordActivity.class, new Intent());
		click(update, R.id.save_btn);
		assertEquals("请输入旧密码", lastTip());
		type(update, R.id.old_password_et, "123456");
		click(update, R.id.save_btn);
		assertEquals("请输入新密码", lastTip());
		// 1357 and 2468 also differ, yet the length tip comes first, so the length is checked
		// before the confirmation.
		type(update, R.id.new_password_et, "1357");
		type(update, R.id.retrievepwd_sure_password_et, "2468");
		click(update, R.id.save_btn);
		assertEquals("请输入6位数字新密码", lastTip());
		type(update, R.id.new_password_et, "135790");
		type(update, R.id.retrievepwd_sure_password_et, "");
		click(update, R.id.save_btn);
		assertEquals("请确认新密码", lastTip());
		type(update, R.id.retrievepwd_sure_password_et, "135791");
		click(update, R.id.save_btn);
		assertEquals("两次输入密码不一致", lastTip());
		// A new backend is started so the field holds a running one again once this test ends.
		backend = stubbackend.StubBackend.start(0);
	}

	@Test
	public void thePayPasswordIsResetAfterAnSmsCode() throws Exception {
		ForgetWalletPasswordActivity forget = launch(ForgetWalletPasswordActivity.class, new Intent());
		// Ten digits fail the phone check locally, before any code is requested.
		type(forget, R.id.register_phone_et, "1380013800");
		click(forget, R.id.register_code_btn);
		assertEquals("请输入正确的手机号", lastTip());
		type(forget, R.id.register_phone_et, "13800138000");
		click(forget, R.id.register_code_btn);
		waitFor(() -> "发送成功".equals(lastTip()));
		Button code = (Button) forget.findViewById(R.id.register_code_btn);
		// After a sent code the button is disabled and shows a countdown starting at 120 seconds.
		assertFalse(code.isEnabled());
		assertEquals("120秒", code.getText().toString());
		// The backend records each sent code; type "3" is what this screen sends for a
		// pay-password reset.
		JsonObject sms = backend.list("smsCodes").get(0).getAsJsonObject();
		assertEquals("13800138000", sms.get("target").getAsString());
		assertEquals("3", sms.get("type").getAsString());

		// Confirming has the backend mail a new pay password, after which the screen closes.
		click(forget, R.id.sure_btn);
		waitFor(forget::isFinishing);
		assertEquals("请登录邮箱查看新密码", lastTip());
		String mailed = mailedPayPassword();
		assertFalse(withdrawalOpensWith("123456"));
		assertTrue(withdrawalOpensWith(mailed));
	}

	@Test
	public void withoutAPayPasswordTheCheckIsRefused() throws Exception {
		// With no stored pay password the backend refuses every check and asks for a password to
		// be set first.
		s1.remove("payPassword");
		final MyWalletActivity wallet = wallet();
		click(wallet, R.id.withdrawal_tv);
		((EditText) popup().findViewById(R.id.whcd_ye_number_input)).setText("123456");
		clickInPopup(R.id.ok_btn);
		waitFor(() -> "请先设置支付密码".equals(lastTip()));
		assertNull(shadowOf(wallet).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- 4. more

	@Test
	public void moreOpensAboutWeChatAndTheQuestions() throws Exception {
		// next(more) returns the screen the last click started, so each click here is checked
		// before the next one.
		MoreActivity more = launch(MoreActivity.class, new Intent());
		click(more, R.id.about_us_tv);
		Activity about = next(more);
		assertEquals(AboutActivity.class, about.getClass());
		assertEquals("版本号：V1.0", text(about, R.id.about_version_code));
		// The title's left button closes the about screen.
		click(about, R.id.title_btn_left);
		assertTrue(about.isFinishing());
		click(more, R.id.wechat_tv);
		assertEquals(WeChatActivity.class, next(more).getClass());
		click(more, R.id.common_problems_tv);
		Activity faq = next(more);
		assertEquals(NormalProblenActivity.class, faq.getClass());
		// The questions screen must show at least the withdrawal question among its entries.
		assertTrue(screen(faq).contains("怎样提现？"));
	}

	@Test
	public void feedbackSendsTheTrimmedTextAndRefusesAnEmptyOne() throws Exception {
		MoreActivity more = launch(MoreActivity.class, new Intent());
		click(more, R.id.feedback_tv);
		SuggestionActivity suggestion = (SuggestionActivity) next(more);
		// Text that is only spaces counts as empty after trimming, and nothing is sent.
		type(suggestion, R.id.suggestion_et, "   ");
		click(suggestion, R.id.sure_btn);
		assertEquals("请输入反馈意见", lastTip());
		assertEquals(0, backend.list("feedbacks").size());
		type(suggestion, R.id.suggestion_et, "  希望增加批量报价  ");
		click(suggestion, R.id.sure_btn);
		waitFor(suggestion::isFinishing);
		assertEquals("提交成功，谢谢你的建议", lastTip());
		JsonObject feedback = backend.list("feedbacks").get(0).getAsJsonObject();
		// The backend stores the trimmed text together with the logged-in seller's id.
		assertEquals("希望增加批量报价", feedback.get("suggestion").getAsString());
		assertEquals("s1", feedback.get("sellerId").getAsString());
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloadedForTheInstaller() throws Exception {
		JsonObject version = backend.obj("version");
		// A version code above the app's makes the backend's answer a newer version.
		version.addProperty("versionCode", 2);
		version.addProperty("versionName", "2.0");
		version.addProperty("content", "新增钱包提现");
		final MoreActivity more = launch(MoreActivity.class, new Intent());
		click(more, R.id.version_update_tv);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's title is the version name followed by the update-prompt text, and its body
		// is the version's content.
		assertEquals("2.0更新提示", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("新增钱包提现", ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
		dialog.findViewById(R.id.ok_btn).performClick();
		assertFalse(dialog.isShowing());

		// The ok button starts a download service, which only runs when the test runs started
		// services.
		runStartedServices();
		// A one-element array lets the lambda store the intent it finds, since a lambda cannot
		// assign a local variable.
		final Intent[] installer = new Intent[1];
		waitFor(() -> (installer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		// The finished download starts the installer with the APK MIME type on the saved file.
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		File apk = new File(installer[0].getData().getPath());
		String url = version.get("downloadUrl").getAsString();
		// The saved file must match the backend's file byte for byte and lie under the app's
		// project path.
		assertArrayEquals(backend.file(url), Files.readAllBytes(apk.toPath()));
		assertTrue(apk.getPath().startsWith(ASApplication.instance.getStringAppParam("projectPath")));
	}

	@Test
	public void theSameVersionIsUpToDate() throws Exception {
		MoreActivity more = launch(MoreActivity.class, new Intent());
		click(more, R.id.version_update_tv);
		// With the same version code the screen shows the up-to-date tip and opens no dialog.
		waitFor(() -> "当前已为最新版本".equals(lastTip()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aNewerVersionAnsweredAfterLeavingShowsNoDialog() throws Exception {
		backend.obj("version").addProperty("versionCode", 2);
		MoreActivity more = launch(MoreActivity.class, new Intent());
		// performClick is used directly, so nothing runs between the click and finish until the
		// loop below.
		more.findViewById(R.id.version_update_tv).performClick();
		more.finish();
		// the local backend answers well within 3 s: no dialog may open for that answer
		long deadline = System.currentTimeMillis() + 3000;
		// The main looper advances in 50 ms steps while the real sleep gives the request thread
		// time to answer; the loop ends as soon as a dialog appears or 3 s pass.
		while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void clearingTheCacheDeletesThePictures() throws Exception {
		// The file sits in the project path that the cache clearing empties.
		File picture = new File(ASApplication.instance.getStringAppParam("projectPath"), "cached.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] {1, 2, 3});
		out.close();
		MoreActivity more = launch(MoreActivity.class, new Intent());
		click(more, R.id.clear_cache_tv);
		assertEquals("确定要清除缓存吗？", ((TextView) popup().findViewById(R.id.title_tv)).getText().toString());
		// Cancel dismisses the confirmation and leaves the file in place.
		clickInPopup(R.id.cancel_btn);
		assertTrue(picture.exists());
		click(more, R.id.clear_cache_tv);
		clickInPopup(R.id.ok_btn);
		assertFalse(picture.exists());
		// The success toast is read directly, since lastTip may not cover it.
		assertEquals("清除缓存成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutGoesBackToLoginWithTheLoginRemoved() throws Exception {
		// A user name is set first so that its removal on logout can be seen.
		ASApplication.instance.setUserName("s1");
		MoreActivity more = launch(MoreActivity.class, new Intent());
		click(more, R.id.out_btn);
		assertEquals("确定要退出吗？", ((TextView) popup().findViewById(R.id.title_tv)).getText().toString());
		clickInPopup(R.id.ok_btn);
		// Logout opens the login screen, closes this one, and removes both the saved token and the
		// user name.
		waitForNext(more, LoginActivity.class);
		assertEquals("退出成功", lastTip());
		assertTrue(more.isFinishing());
		assertNull(loginToken());
		assertNull(ASApplication.instance.getUserName());
	}

	// ---------------------------------------------------------------- 5. addresses

	private static AddressData address(ManagementAddressActivity list, int position) {
		// This list has no header, so adapter position 0 is the first address.
		return (AddressData) ((ListView) list.findViewById(R.id.addr_gv)).getAdapter().getItem(position);
	}

	private static int count(ManagementAddressActivity list) {
		return ((ListView) list.findViewById(R.id.addr_gv)).getAdapter().getCount();
	}

	private ManagementAddressActivity addresses(final int expected) throws Exception {
		final ManagementAddressActivity list = launch(ManagementAddressActivity.class, new Intent());
		// A wrong expected count never matches, so the wait fails rather than passing on a partly
		// loaded list.
		waitFor(() -> count(list) == expected);
		return list;
	}

	private static void tapRow(ManagementAddressActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.addr_gv);
		// No row view is passed; the position also serves as the row id.
		view.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a wheel by whole rows (positive: up, to later items) and lets go. */
	private static void drag(WheelView wheel, int rows) {
		// All four events share one down time and are spaced 10 ms apart, so the wheel sees a
		// single steady gesture.
		long now = SystemClock.uptimeMillis();
		float y = 200;
		// One row is taken as twice the wheel's text size: with a text size of 20, one row up
		// moves the finger from 200 to 160 through a midpoint at 180.
		float to = y - rows * wheel.textSize * 2;
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, (y + to) / 2, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 10, to, 0));
	}

	private static WheelView wheel(int id) {
		return (WheelView) popup().findViewById(id);
	}

	/** Opens the region picker (the metadata comes from the backend the first time). */
	private static void openPicker(AddAddressActivity add) throws Exception {
		// The first open loads the region data from the backend, so the picker may show only after
		// a request, and the wait checks for its province wheel.
		click(add, R.id.provinces_btn);
		waitFor(() -> {
			android.widget.PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return w != null && w.isShowing() && w.getContentView().findViewById(R.id.province_wv) != null;
		});
	}

	@Test
	public void theListShowsTheDefaultFirstAndTappingAnotherMakesItTheDefault() throws Exception {
		// Opened without extras the list is in choose mode: the add button is hidden and the
		// default address, wa1, comes first.
		ManagementAddressActivity list = addresses(2);
		assertEquals("选择收货地址", text(list, R.id.title_text));
		assertEquals("wa1", address(list, 0).addressId);
		assertEquals(1, address(list, 0).defaultAddress);
		assertEquals(View.INVISIBLE, list.findViewById(R.id.add_btn).getVisibility());

		tapRow(list, 1);
		// Tapping a row in choose mode makes it the default at the backend and closes the list
		// with RESULT_OK.
		waitFor(list::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(1, backend.find("addresses", "addressId", "wa2").get("defaultAddress").getAsInt());
		assertEquals(0, backend.find("addresses", "addressId", "wa1").get("defaultAddress").getAsInt());
		ManagementAddressActivity again = addresses(2);
		// A new list shows the new default first.
		assertEquals("wa2", address(again, 0).addressId);
	}

	@Test
	public void anAddressIsAddedWithTheWheelsAndTheListReadsItAgain() throws Exception {
		ManagementAddressActivity list = addresses(2);
		// The title's right button switches the list to manage mode, where rows open the edit
		// screen and the add button shows.
		click(list, R.id.title_btn_right);
		assertEquals("管理收货地址", text(list, R.id.title_text));
		click(list, R.id.add_btn);
		AddAddressActivity add = (AddAddressActivity) next(list);
		assertEquals("新增收货地址", text(add, R.id.title_text));
		type(add, R.id.name_et, "张伟");
		type(add, R.id.phone_et, "13700137000");
		openPicker(add);
		// One row down the province wheel and one down the city wheel, with the county left on its
		// first entry, give the region the button then shows.
		drag(wheel(R.id.province_wv), 1);
		drag(wheel(R.id.city_wv), 1);
		clickInPopup(R.id.ok_btn);
		assertEquals("广东省深圳市南山区", text(add, R.id.provinces_btn));
		type(add, R.id.addr_et, "深南大道100号");
		click(add, R.id.save_btn);
		waitFor(add::isFinishing);
		assertEquals("操作成功", lastTip());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		JsonArray stored = backend.list("addresses");
		JsonObject added = stored.get(stored.size() - 1).getAsJsonObject();
		assertEquals("张伟", added.get("name").getAsString());
		assertEquals("广东省", added.get("province").getAsString());
		assertEquals("深圳市", added.get("city").getAsString());
		assertEquals("南山区", added.get("county").getAsString());
		// A new address is not the default.
		assertEquals(0, added.get("defaultAddress").getAsInt());

		// Handing the add screen's result back makes the list read the addresses again and return
		// to choose mode.
		shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
		waitFor(() -> count(list) == 3);
		assertEquals("选择收货地址", text(list, R.id.title_text));
	}

	@Test
	public void anAddressIsEditedAndDeleted() throws Exception {
		ManagementAddressActivity list = addresses(2);
		click(list, R.id.title_btn_right);
		// Row 1 is wa2, the address that is not the default.
		tapRow(list, 1);
		AddAddressActivity edit = (AddAddressActivity) next(list);
		assertEquals("编辑收货地址", text(edit, R.id.title_text));
		assertEquals("北京市北京市海淀区", text(edit, R.id.provinces_btn));
		// Editing shows the section with the default box and the delete link, which adding hides.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.change_addr_layout).getVisibility());
		type(edit, R.id.phone_et, "13900139001");
		// Checking the default box makes wa2 the default and clears wa1's flag.
		click(edit, R.id.choose_default_addr_box);
		click(edit, R.id.save_btn);
		waitFor(edit::isFinishing);
		JsonObject wa2 = backend.find("addresses", "addressId", "wa2");
		assertEquals("13900139001", wa2.get("phone").getAsString());
		assertEquals(1, wa2.get("defaultAddress").getAsInt());
		assertEquals(0, backend.find("addresses", "addressId", "wa1").get("defaultAddress").getAsInt());

		ManagementAddressActivity again = addresses(2);
		click(again, R.id.title_btn_right);
		// wa2 now sorts first, so row 1 of the new list is wa1.
		tapRow(again, 1);
		AddAddressActivity delete = (AddAddressActivity) next(again);
		assertEquals("wa1", ((AddressData) delete.getIntent().getSerializableExtra("AddressData")).addressId);
		// Delete asks for confirmation first; ok removes the address at the backend and closes the
		// screen.
		click(delete, R.id.delete_addrs_tv);
		assertEquals("确定要删除该收货地址吗？", ((TextView) popup().findViewById(R.id.title_tv)).getText().toString());
		clickInPopup(R.id.ok_btn);
		waitFor(delete::isFinishing);
		assertEquals("已删除", lastTip());
		assertNull(backend.find("addresses", "addressId", "wa1"));
		// Only one address is left for the list to show.
		addresses(1);
	}

	@Test
	public void anUnchangedEditClosesWithoutSavingAndAMissingFieldIsRefused() throws Exception {
		ManagementAddressActivity list = addresses(2);
		AddressData wa1 = address(list, 0);
		AddAddressActivity edit = launch(AddAddressActivity.class, new Intent().putExtra("AddressData", wa1));
		// Saving an unchanged address closes the screen with RESULT_CANCELED and sends nothing.
		click(edit, R.id.save_btn);
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());

		// The stopped backend shows that the missing-field refusals below are checked locally, in
		// the order name, phone, region, street.
		backend.stop();
		AddAddressActivity add = launch(AddAddressActivity.class, new Intent().putExtra("isAdd", true));
		assertEquals(View.GONE, add.findViewById(R.id.change_addr_layout).getVisibility());
		click(add, R.id.save_btn);
		assertEquals("请输入联系人", lastTip());
		type(add, R.id.name_et, "张伟");
		click(add, R.id.save_btn);
		assertEquals("请输入手机号", lastTip());
		type(add, R.id.phone_et, "13700137000");
		click(add, R.id.save_btn);
		assertEquals("请选择地址", lastTip());
		backend = stubbackend.StubBackend.start(0);
		// The new backend may listen elsewhere, so the app's server setting must point at it
		// before the picker requests region data.
		System.setProperty(com.evdarex.as.seller.interfaces.http.HttpTool.SERVER_SETTING, backend.origin());
		openPicker(add);
		// Ok without any drag takes the first entry of each wheel.
		clickInPopup(R.id.ok_btn);
		assertEquals("北京市北京市东城区", text(add, R.id.provinces_btn));
		click(add, R.id.save_btn);
		assertEquals("请输入详细地址", lastTip());
		assertFalse(add.isFinishing());
	}

	@Test
	public void anAddressStoredWithoutItsRegionOrNameIsSavedWhenEdited() throws Exception {
		// Removing the province from the stored record leaves the loaded address without a region,
		// and the button shows an empty text.
		JsonObject wa1 = backend.find("addresses", "addressId", "wa1");
		wa1.remove("province");
		JsonObject wa2 = backend.find("addresses", "addressId", "wa2");
		wa2.remove("name");
		// Both name keys are removed so the loaded address has no name.
		wa2.remove("name_");
		ManagementAddressActivity list = addresses(2);
		AddAddressActivity noRegion = launch(AddAddressActivity.class, new Intent().putExtra("AddressData", address(list, 0)));
		assertEquals("", text(noRegion, R.id.provinces_btn));
		openPicker(noRegion);
		clickInPopup(R.id.ok_btn);
		// Picking a region counts as a change, so saving sends it and the stored province is
		// filled.
		click(noRegion, R.id.save_btn);
		waitFor(noRegion::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(noRegion).getResultCode());
		assertEquals("北京市", wa1.get("province").getAsString());

		AddAddressActivity noName = launch(AddAddressActivity.class, new Intent().putExtra("AddressData", address(list, 1)));
		type(noName, R.id.name_et, "王芳");
		// Typing a name counts as a change, so the address without one is saved too.
		click(noName, R.id.save_btn);
		waitFor(noName::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(noName).getResultCode());
		assertEquals("王芳", wa2.get("name").getAsString());
	}

	@Test
	public void aNewProvinceResetsCityAndCounty() throws Exception {
		AddAddressActivity add = launch(AddAddressActivity.class, new Intent().putExtra("isAdd", true));
		openPicker(add);
		// Two rows down the province wheel gives the third province, with its city and county on
		// their first entries.
		drag(wheel(R.id.province_wv), 2);
		clickInPopup(R.id.ok_btn);
		assertEquals("浙江省杭州市西湖区", text(add, R.id.provinces_btn));
		// the metadata is read from the cache the second time
		backend.list("addressMeta").remove(0);
		// With its first entry removed from the backend's region data, the second open only shows
		// the expected text if it reads the cached data.
		openPicker(add);
		drag(wheel(R.id.province_wv), 1);
		drag(wheel(R.id.city_wv), 1);
		drag(wheel(R.id.countys_wv), 2);
		// Moving the province again after the city and county were dragged puts those two wheels
		// back on their first entries, so the result matches the first pick.
		drag(wheel(R.id.province_wv), 1);
		clickInPopup(R.id.ok_btn);
		assertEquals("浙江省杭州市西湖区", text(add, R.id.provinces_btn));
		openPicker(add);
		// Dragging back past the start and far down the city wheel must still give the first
		// province with the city and county the expected text names.
		drag(wheel(R.id.province_wv), -3);
		drag(wheel(R.id.city_wv), 5);
		clickInPopup(R.id.ok_btn);
		assertEquals("北京市北京市东城区", text(add, R.id.provinces_btn));
	}

	@Test
	public void chooseAddressShowsItsEmptyRefreshableList() throws Exception {
		ChooseAddrActivity choose = launch(ChooseAddrActivity.class, new Intent());
		assertEquals("选择收货地址", text(choose, R.id.title_text));
		// This screen shows one header and no adapter, so its list stays empty.
		ListView list = (ListView) choose.findViewById(R.id.addr_list_id);
		assertEquals(1, list.getHeaderViewsCount());
		assertNull(list.getAdapter());
		// The title's left button closes the screen.
		click(choose, R.id.title_btn_left);
		assertTrue(choose.isFinishing());
	}

	// ---------------------------------------------------------------- 6. the cart screens

	private static SellerInfo seller(String name, ProductInfo... products) {
		SellerInfo seller = new SellerInfo();
		seller.sellerName = name;
		// The products go into a mutable ArrayList so the cart's delete can remove items from it.
		seller.products = new ArrayList<ProductInfo>(Arrays.asList(products));
		return seller;
	}

	private static ProductInfo product(String name, String price, String num) {
		// Price and quantity are strings, as the cart reads them; the cart multiplies them to get
		// each total.
		ProductInfo product = new ProductInfo();
		product.productName = name;
		product.quotedPrice = price;
		product.productNum = num;
		return product;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void eachCartSellerSettlesItsOwnTotalAndDeleteTakesOutTheChosenGoods() throws Exception {
		ShoppingCartActivity cart = launch(ShoppingCartActivity.class, new Intent());
		// Nothing in the app fills the cart, so the test reaches its private list by reflection
		// and adds sellers to it.
		Field field = ShoppingCartActivity.class.getDeclaredField("shoppingCartList");
		field.setAccessible(true);
		List<SellerInfo> sellers = (List<SellerInfo>) field.get(cart);
		sellers.add(seller("美淘小铺", product("保温杯", "10.5", "2")));
		sellers.add(seller("洛杉矶直邮", product("维生素", "30", "1"), product("鱼油", "20", "1")));
		ListView rows = (ListView) cart.findViewById(R.id.order_list_id);
		((android.widget.BaseAdapter) ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter())
				.notifyDataSetChanged();
		// The ListView's adapter wraps the cart's own adapter for the header, so the wrapped one
		// is told the data changed, and the looper runs the relayout.
		shadowOf(Looper.getMainLooper()).idle();

		click(cart, R.id.agree_check_all);
		// Selecting all gives 10.5 × 2 = 21.0 for the first seller plus 30 + 20 = 50.0 for the
		// second, 71.0 in all.
		assertEquals("￥71.0", text(cart, R.id.total_price_tv));
		click(cart, R.id.all_price_tv);
		// The settle screen shows a total for each seller on its own.
		String shown = screen(next(cart));
		assertTrue(shown, shown.contains("[￥ 21.0 元]") && shown.contains("[￥ 50.0 元]"));

		// the first seller chosen by its box, then the second's 鱼油 by its own
		click(cart, R.id.agree_check_all);
		// After clearing everything, the first seller's own box selects only its goods: 21.0, and
		// 0.0 for the second seller.
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.all_check).performClick();
		click(cart, R.id.all_price_tv);
		shown = screen(next(cart));
		assertTrue(shown, shown.contains("[￥ 21.0 元]") && shown.contains("[￥ 0.0 元]"));
		// Each seller row holds a nested list of its goods; position 1 of the second seller's list
		// is the 20.0 product.
		ListView goods = (ListView) rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows)
				.findViewById(R.id.orders_id);
		// Checking that product alone adds only its 20.0 to the second seller's total.
		goods.getAdapter().getView(1, null, goods).findViewById(R.id.agree_check).performClick();
		click(cart, R.id.all_price_tv);
		shown = screen(next(cart));
		assertTrue(shown, shown.contains("[￥ 21.0 元]") && shown.contains("[￥ 20.0 元]"));

		// in edit mode 删除 takes out the chosen goods and settles nothing
		click(cart, R.id.title_btn_right);
		// In edit mode the same button deletes the checked goods and opens no screen; a seller
		// with every product removed disappears as well.
		click(cart, R.id.all_price_tv);
		assertNull(shadowOf(cart).getNextStartedActivity());
		assertFalse(screen(cart).contains("[美淘小铺]"));
		assertFalse(screen(cart).contains("[鱼油]"));
		assertTrue(screen(cart).contains("[维生素]"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theCartEditsSelectsAllWithTheTotalAndSettlesToTheOrderAndTheAddresses() throws Exception {
		ShoppingCartActivity cart = launch(ShoppingCartActivity.class, new Intent());
		assertEquals("购物车", text(cart, R.id.title_text));
		// Edit mode swaps the title button and the settle button texts and hides the total; a
		// second click restores them.
		click(cart, R.id.title_btn_right);
		assertEquals("完成", text(cart, R.id.title_btn_right));
		assertEquals("删除", text(cart, R.id.all_price_tv));
		assertEquals(View.INVISIBLE, cart.findViewById(R.id.total_price_tv).getVisibility());
		click(cart, R.id.title_btn_right);
		assertEquals("编辑", text(cart, R.id.title_btn_right));
		assertEquals("结算", text(cart, R.id.all_price_tv));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.total_price_tv).getVisibility());

		// nothing fills the cart in the app: its default list gets two sellers
		Field field = ShoppingCartActivity.class.getDeclaredField("shoppingCartList");
		field.setAccessible(true);
		List<SellerInfo> sellers = (List<SellerInfo>) field.get(cart);
		sellers.add(seller("美淘小铺", product("保温杯", "10.5", "2")));
		sellers.add(seller("洛杉矶直邮", product("维生素", "30", "1")));
		ListView rows = (ListView) cart.findViewById(R.id.order_list_id);
		((android.widget.BaseAdapter) ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter())
				.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen(cart).contains("[美淘小铺]"));
		assertTrue(screen(cart).contains("[保温杯]"));

		click(cart, R.id.agree_check_all);
		// 10.5 × 2 + 30 = 51.0; selecting all also checks each seller and each of its products.
		assertEquals("￥51.0", text(cart, R.id.total_price_tv));
		assertTrue(sellers.get(0).checked && sellers.get(1).products.get(0).checked);
		click(cart, R.id.agree_check_all);
		assertEquals("￥0.0", text(cart, R.id.total_price_tv));
		// A third click selects all again so that both sellers are settled.
		click(cart, R.id.agree_check_all);

		click(cart, R.id.all_price_tv);
		SureTheOrderActivity order = (SureTheOrderActivity) next(cart);
		assertEquals("确认订单", text(order, R.id.title_text));
		String shown = screen(order);
		assertTrue(shown, shown.contains("[美淘小铺]") && shown.contains("[洛杉矶直邮]"));
		// The count for each seller is the sum of its quantities, so a single product with
		// quantity 2 counts as 2, and its row shows X2.
		assertTrue(shown, shown.contains("[共 2 商品   合计:]") && shown.contains("[共 1 商品   合计:]"));
		assertTrue(shown, shown.contains("[X2]"));
		// The address row on the order screen opens the address list, which loads both stored
		// addresses.
		click(order, R.id.management_addr_layout);
		ManagementAddressActivity addresses = (ManagementAddressActivity) next(order);
		waitFor(() -> count(addresses) == 2);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aSecondCartScreenShowsItsOwnTotal() throws Exception {
		// Two separate cart screens are opened in turn; each must show 21.0 from its own selection
		// only.
		for (int visit = 0; visit < 2; visit++) {
			ShoppingCartActivity cart = launch(ShoppingCartActivity.class, new Intent());
			Field field = ShoppingCartActivity.class.getDeclaredField("shoppingCartList");
			field.setAccessible(true);
			((List<SellerInfo>) field.get(cart)).add(seller("美淘小铺", product("保温杯", "10.5", "2")));
			ListView rows = (ListView) cart.findViewById(R.id.order_list_id);
			// The row's view is built straight from the adapter, so no notifyDataSetChanged is
			// needed before the nested list of goods can be reached.
			ListView products = (ListView) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)
					.findViewById(R.id.orders_id);
			// Checking the only product gives 10.5 × 2 = 21.0 on the screen that was just
			// launched.
			products.getAdapter().getView(0, null, products).findViewById(R.id.agree_check).performClick();
			assertEquals("￥21.0", text(cart, R.id.total_price_tv));
		}
	}
}
