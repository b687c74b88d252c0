/*
 * Tests for the screens that lead into the app: the welcome pager, email login, third-party login,
 * registration with its location check, password retrieval and IndexActivity's tab bar. They run
 * the real screens against the stub backend. The system properties seller.location.country and
 * seller.thrid.id set the location and third-party id the app reads, and both are cleared after
 * each test. Success is checked on screen, in the backend store, in the saved login info and in
 * the chat manager's current user.
 */
package com.evdarex.as.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.evdarex.as.seller.activity.IndexActivity;
import com.evdarex.as.seller.activity.LoginActivity;
import com.evdarex.as.seller.activity.RegisterActivity;
import com.evdarex.as.seller.activity.RetrievePasswordActivity;
import com.evdarex.as.seller.activity.UserInformationActivity;
import com.evdarex.as.seller.activity.WelcomeActivity;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.bo.VersionInfo;
import com.evdarex.as.seller.service.AppUpgradeService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The way in: the guide, login, third-party login, registration, password retrieval, the tab host. */
public class EntryTest extends AppTest {

	@After
	public void clearSettings() {
		// Cleared so that a location or identity set by one test cannot change the next.
		System.clearProperty("seller.location.country");
		System.clearProperty("seller.thrid.id");
	}

	/**
	 * Linear search of the backend's sellers by email. Records without an email are skipped, and
	 * the result is null when nothing matches.
	 */
	private JsonElement seller(String email) {
		for (JsonElement seller : backend.store().getAsJsonArray("sellers")) {
			if (seller.getAsJsonObject().has("email") && email.equals(seller.getAsJsonObject().get("email").getAsString())) {
				return seller;
			}
		}
		return null;
	}

	private LoginActivity login() throws Exception {
		return launch(LoginActivity.class, new Intent());
	}

	private void loginAs(Activity login, String email, String password) {
		type(login, R.id.login_email_et, email);
		type(login, R.id.login_pwd_et, password);
		click(login, R.id.login_login_btn);
	}

	@Test
	public void welcomeHasThreePagesAndTheStartButtonOpensLogin() throws Exception {
		WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent());
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// the shown page's dot is marked (disabled)
		ViewGroup dots = (ViewGroup) welcome.findViewById(R.id.dot_layout);
		assertFalse(dots.getChildAt(0).isEnabled());
		pager.setCurrentItem(2);
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(pager.getChildAt(0) != null);
		click(welcome, R.id.startImg);
		assertEquals(LoginActivity.class, next(welcome).getClass());
		// Leaving the guide also finishes it.
		assertTrue(welcome.isFinishing());

		// a left swipe on the last page opens login too, with the version offered
		VersionInfo version = new VersionInfo();
		version.versionName = "1.0";
		WelcomeActivity again = launch(WelcomeActivity.class, new Intent().putExtra("VersionInfo", version));
		ViewPager pages = (ViewPager) again.findViewById(R.id.welcome_view_pager);
		pages.setCurrentItem(1);
		// A left swipe on a middle page only turns the page and starts nothing.
		swipeLeft(pages);
		assertNull(shadowOf(again).getNextStartedActivity());
		pages.setCurrentItem(2);
		swipeLeft(pages);
		Intent toLogin = shadowOf(again).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// The version passed to the guide travels on to login.
		assertEquals("1.0", ((VersionInfo) toLogin.getSerializableExtra("VersionInfo")).versionName);
		assertTrue(again.isFinishing());
	}

	private static void swipeLeft(View view) {
		long now = SystemClock.uptimeMillis();
		// x falls from 400 to 250, a 150 px drag to the left at constant y.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 250, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 250, 10, 0));
	}

	@Test
	public void loginReachesTheTabsWithTheLoginSavedAndTheChatLoggedIn() throws Exception {
		LoginActivity login = login();
		loginAs(login, "seller@example.com", "123456");
		Activity index = waitForNext(login, IndexActivity.class);
		// IndexActivity keeps a static instance, which points at the screen just built.
		assertEquals(IndexActivity.instance, index);
		UserInfo saved = com.evdarex.as.seller.interfaces.BaseHttpTool.getSingleton()
				.getLoginInfo(RuntimeEnvironment.getApplication());
		assertEquals("s1", saved.sellerId);
		assertEquals("st1", saved.storeId);
		// The saved token is one the backend store maps to s1.
		assertEquals("s1", backend.store().getAsJsonObject("tokens").get(saved.token).getAsString());
		assertEquals("s1", EMChatManager.getInstance().getCurrentUser());
		assertEquals("s1", ASApplication.instance.getUserName());
	}

	@Test
	public void aWrongPasswordStaysOnLoginWithTheBackendsMessage() throws Exception {
		final LoginActivity login = login();
		loginAs(login, "seller@example.com", "654321");
		// The tip shows the backend's own message.
		waitFor(() -> "账号或密码错误".equals(lastTip()));
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused login saves no token.
		assertNull(loginToken());
	}

	@Test
	public void anEmptyFieldIsRefusedBeforeAnyRequest() throws Exception {
		// Stopping the backend shows that the empty-field checks make no request.
		backend.stop();
		LoginActivity login = login();
		loginAs(login, "", "123456");
		assertEquals("请输入邮箱", lastTip());
		loginAs(login, "seller@example.com", "");
		assertEquals("请输入密码", lastTip());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A fresh backend is started so that stopBackend has a running one to stop.
		backend = stubbackend.StubBackend.start(0);
	}

	@Test
	public void loginLeadsToRegisterAndRetrieveAndOffersANewerVersion() throws Exception {
		LoginActivity login = login();
		click(login, R.id.title_btn_right);
		assertEquals(RegisterActivity.class, next(login).getClass());
		click(login, R.id.login_forget_pwd_tv);
		assertEquals(RetrievePasswordActivity.class, next(login).getClass());

		VersionInfo newer = new VersionInfo();
		newer.versionCode = 2;
		newer.versionName = "2.0";
		newer.downloadUrl = backend.origin() + "/files/seller-2.0.apk";
		LoginActivity offered = launch(LoginActivity.class, new Intent().putExtra("VersionInfo", newer));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog title is the versionName followed by the update label.
		assertEquals("2.0更新提示", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
		dialog.findViewById(R.id.ok_btn).performClick();
		// The download URL is handed over through an app param before the upgrade service starts.
		assertEquals(newer.downloadUrl, ASApplication.instance.getStringAppParam("downloadUrl"));
		assertEquals(AppUpgradeService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());

		ShadowAlertDialog.reset();
		// Same name but versionCode 1: no dialog appears, so the offer depends on the code.
		newer.versionCode = 1;
		launch(LoginActivity.class, new Intent().putExtra("VersionInfo", newer));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(offered);
	}

	@Test
	public void aBoundThirdPartyIdentityLogsInAsThatIdentity() throws Exception {
		// s1 bound WeChat, then Weibo
		JsonObject weibo = new JsonObject();
		weibo.addProperty("thirdType", "WB");
		weibo.addProperty("thirdId", "wb-bound-1");
		weibo.addProperty("thirdName", "微博小李");
		weibo.addProperty("sellerId", "s1");
		backend.store().getAsJsonArray("thirdAccounts").add(weibo);
		// The app reads this property as the id the third-party login returns.
		System.setProperty("seller.thrid.id", "wx-bound-1");
		LoginActivity login = login();
		click(login, R.id.login_wx_tv);
		IndexActivity index = (IndexActivity) waitForNext(login, IndexActivity.class);
		assertEquals("s1", EMChatManager.getInstance().getCurrentUser());
		assertEquals("WX", saved().thirdType);

		// the my tab reads the seller's data again, and the profile then shows the WeChat login
		backend.find("sellers", "sellerId", "s1").addProperty("name", "小李新");
		((RadioButton) index.findViewById(R.id.index_my_rb)).performClick();
		// The my tab fetches the seller again. The saved login takes the new name but keeps the WX
		// third type.
		waitFor(() -> "小李新".equals(saved().name));
		assertEquals("WX", saved().thirdType);
		Activity profile = launch(UserInformationActivity.class, new Intent());
		assertEquals("微信登录", ((TextView) profile.findViewById(R.id.third_type_tv)).getText().toString());
	}

	private static UserInfo saved() {
		return com.evdarex.as.seller.interfaces.BaseHttpTool.getSingleton().getLoginInfo(RuntimeEnvironment.getApplication());
	}

	@Test
	public void anUnboundIdentityIsBoundThroughRegisterAndLogsIn() throws Exception {
		System.setProperty("seller.thrid.id", "qq-new-7");
		LoginActivity login = login();
		click(login, R.id.login_qq_tv);
		Activity register = waitForNext(login, RegisterActivity.class);
		// The unbound identity is passed to registration under userInfo.
		UserInfo identity = (UserInfo) register.getIntent().getSerializableExtra("userInfo");
		assertEquals("QQ", identity.thirdType);
		assertEquals("qq-new-7", identity.thirdId);
		click(register, R.id.location_btn);
		// Locating runs as a service. Running it fills in the address and decides whether register
		// is enabled.
		runStartedServices();
		type(register, R.id.register_email_et, "new@example.com");
		type(register, R.id.register_password_et, "secret1");
		type(register, R.id.register_sure_password_et, "secret1");
		click(register, R.id.register_btn);
		waitForNext(register, IndexActivity.class);
		// Registering with a third-party identity also finishes login and goes straight to the
		// tabs.
		assertTrue(login.isFinishing());
		assertNotNull(seller("new@example.com"));
		boolean bound = false;
		for (JsonElement third : backend.store().getAsJsonArray("thirdAccounts")) {
			// The new third-party id must appear among the stored bindings.
			bound |= "qq-new-7".equals(third.getAsJsonObject().get("thirdId").getAsString());
		}
		assertTrue(bound);
		assertNotNull(loginToken());
	}

	@Test
	public void registerAbroadCreatesTheAccount() throws Exception {
		RegisterActivity register = launch(RegisterActivity.class, new Intent());
		click(register, R.id.location_btn);
		runStartedServices();
		// With seller.location.country unset, the located address starts with the foreign country
		// the test expects.
		assertTrue(((TextView) register.findViewById(R.id.addr_tv)).getText().toString().startsWith("美国"));
		assertTrue(register.findViewById(R.id.register_btn).isEnabled());
		type(register, R.id.register_email_et, "abroad@example.com");
		type(register, R.id.register_password_et, "secret1");
		type(register, R.id.register_sure_password_et, "other12");
		click(register, R.id.register_btn);
		// Mismatched passwords are refused on the screen before any request.
		assertEquals("两次输入密码不一致", lastTip());
		type(register, R.id.register_sure_password_et, "secret1");
		click(register, R.id.register_btn);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("注册成功", lastTip());
		assertNotNull(seller("abroad@example.com"));
		// The success dialog's positive button closes the registration screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(register.isFinishing());

		// the new account logs in
		LoginActivity login = login();
		loginAs(login, "abroad@example.com", "secret1");
		waitForNext(login, IndexActivity.class);
	}

	@Test
	public void registerInChinaStaysDisabled() throws Exception {
		// A domestic location disables registration and shows a tip instead.
		System.setProperty("seller.location.country", "中国");
		RegisterActivity register = launch(RegisterActivity.class, new Intent());
		click(register, R.id.location_btn);
		runStartedServices();
		assertFalse(register.findViewById(R.id.register_btn).isEnabled());
		assertEquals("你当前处于国内，不能注册，请下载用户端", lastTip());
	}

	@Test
	public void retrievePasswordAnswersAKnownEmailAndRefusesAnUnknownOne() throws Exception {
		RetrievePasswordActivity retrieve = launch(RetrievePasswordActivity.class, new Intent());
		type(retrieve, R.id.retrievepwd_email_et, "nobody@example.com");
		click(retrieve, R.id.retrievepwd_complete_btn);
		waitFor(() -> "该邮箱未注册".equals(lastTip()));
		assertFalse(retrieve.isFinishing());
		type(retrieve, R.id.retrievepwd_email_et, "seller@example.com");
		click(retrieve, R.id.retrievepwd_complete_btn);
		// A known email finishes the screen with the reset tip.
		waitFor(retrieve::isFinishing);
		assertEquals("重置成功，请登录邮箱获取", lastTip());
	}

	@Test
	public void theTabBarSwitchesTabs() throws Exception {
		IndexActivity index = launch(IndexActivity.class, new Intent());
		// Home, at index 2, is the first tab shown.
		assertEquals(2, index.currentSelectIndex);
		int[] tabs = {R.id.index_ranking_rb, R.id.index_collection_rb, R.id.index_home_rb, R.id.index_message_rb,
				R.id.index_my_rb};
		// The tabs are tapped from last to first, so each click changes the selection, ending on
		// the ranking tab at index 0.
		for (int i = tabs.length - 1; i >= 0; i--) {
			((RadioButton) index.findViewById(tabs[i])).performClick();
			assertEquals(i, index.currentSelectIndex);
		}
		assertTrue(((Button) index.findViewById(R.id.index_ranking_rb)).isSelected()
				|| ((RadioButton) index.findViewById(R.id.index_ranking_rb)).isChecked());
	}
}
