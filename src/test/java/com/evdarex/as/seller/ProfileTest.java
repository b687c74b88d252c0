/*
 * Drives the seller app's profile screens under Robolectric against an in-memory stub backend,
 * checking both what each screen shows and what ends up in the backend's JSON records and in the
 * saved login. Before each test, the login is seeded from seller s1's record, so every test starts
 * logged in. Tests set up a state by editing s1 or other backend lists directly, then launch or
 * resume a screen, click through it and wait for the asynchronous answers before asserting. Clicks
 * are spaced by sleeps past the screens' 500 ms double-click guard and followed by idling the main
 * looper so posted work runs; popup, album and camera results are fed in through Robolectric
 * shadows.
 */
package com.evdarex.as.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdarex.as.seller.activity.AlbumActivity;
import com.evdarex.as.seller.activity.ActionMessageActivity;
import com.evdarex.as.seller.activity.BindingPhoneActivity;
import com.evdarex.as.seller.activity.CaptureActivity;
import com.evdarex.as.seller.activity.IndexActivity;
import com.evdarex.as.seller.activity.MoreActivity;
import com.evdarex.as.seller.activity.MyOrderActivity;
import com.evdarex.as.seller.activity.MyWalletActivity;
import com.evdarex.as.seller.activity.ProductQuoteManageActivity;
import com.evdarex.as.seller.activity.SellerVefrifyActivity;
import com.evdarex.as.seller.activity.SetWalletPasswordActivity;
import com.evdarex.as.seller.activity.StoreManageActivity;
import com.evdarex.as.seller.activity.UpdateNameActivity;
import com.evdarex.as.seller.activity.UpdateNickNameActivity;
import com.evdarex.as.seller.activity.UpdatePasswordActivity;
import com.evdarex.as.seller.activity.UserInformationActivity;
import com.evdarex.as.seller.bo.PictureItem;
import com.evdarex.as.seller.bo.SellerVerifyPhotoInfo;
import com.evdarex.as.seller.bo.StoreBasicInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubbackend.AccountApi;

/** The my tab, the profile (picture, name, nickname), the password, the phone and seller verification. */
public class ProfileTest extends AppTest {

	/**
	 * The live backend record of seller s1, edited in place so that later backend answers reflect
	 * a test's changes, and read back to check what a request stored.
	 */
	private JsonObject s1;

	/** Logged in as s1, the login saved as the login answer gives it. */
	@Before
	public void login() {
		// Looked up again for each test so that edits go to the very record the backend serves.
		s1 = backend.find("sellers", "sellerId", "s1");
		saveLogin();
	}

	private void saveLogin() {
		// Builds the login from the same answer the account API gives for s1 with the seed token,
		// so the saved UserInfo carries the backend's fields; calling it again after editing
		// backend records refreshes the saved login to match.
		UserInfo user = new Gson().fromJson(AccountApi.userInfo(backend, s1, "seed-token-s1"), UserInfo.class);
		BaseHttpTool.getSingleton().saveLoginInfo(RuntimeEnvironment.getApplication(), user);
	}

	/**
	 * Reads back the login the app saved, which tells whether a screen copied a backend change
	 * into local state.
	 */
	private static UserInfo saved() {
		return BaseHttpTool.getSingleton().getLoginInfo(RuntimeEnvironment.getApplication());
	}

	/**
	 * Works for EditTexts too, since they are TextViews; an id not in the layout throws a
	 * NullPointerException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks a view of the popup last shown (the screens guard against clicks within 500 ms of another). */
	private static void clickInPopup(int id) throws Exception {
		// The view is found before sleeping, so the click goes to the popup showing now; sleeping
		// both before and after keeps this click and the next one each more than 500 ms from their
		// neighbours.
		View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
		Thread.sleep(510);
		view.performClick();
		// Runs the work the click posted to the main thread before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(510);
	}

	/** A small JPEG on the device, as AlbumActivity hands back. */
	private static String picture(String name) throws Exception {
		// Written under the app's project path; FileOutputStream overwrites an existing file of
		// the same name, which the camera tests use to put the photo under the file name the
		// screen chose.
		File file = new File(ASApplication.instance.getStringAppParam("projectPath"), name);
		// A 40×40 single-colour bitmap keeps the uploaded JPEG small.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFE5393A);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// An absolute path, the form the screens receive from the album.
		return file.getAbsolutePath();
	}

	// ------------------------------------------------------------------ the my tab

	private ActivityController<IndexActivity> tabs;

	/** The tab host with the my tab chosen, once the seller's data has arrived. */
	private IndexActivity myTab() throws Exception {
		// setup() runs create, start and resume; the controller is kept in tabs so that tests can
		// later pause and resume the same activity.
		tabs = Robolectric.buildActivity(IndexActivity.class, new Intent()).setup();
		final IndexActivity index = tabs.get();
		((RadioButton) index.findViewById(R.id.index_my_rb)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tab loads the seller asynchronously; the shown name equalling s1's name proves the
		// answer has been applied, so later assertions don't race it.
		waitFor(() -> str(s1, "name").equals(my(index, R.id.nick_name_tv).getText().toString()));
		return index;
	}

	/** A view of the my tab (the last tab added to the container). */
	private static TextView my(IndexActivity index, int id) {
		// The fragment manager returns the fragment most recently added to the container, which
		// after choosing the my tab is that tab; this throws if the fragment has no view yet.
		return (TextView) index.getSupportFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(id);
	}

	/** Clicks an entry of the my tab (past its 500 ms guard against double clicks). */
	private static void clickMy(IndexActivity index, int id) throws Exception {
		// The sleep comes first so this click is more than 500 ms after whatever click came before
		// it.
		Thread.sleep(510);
		my(index, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the next started intent, so each call consumes one; it fails when the screen started
	 * nothing.
	 */
	private static Intent started(IndexActivity index) {
		Intent intent = shadowOf(index).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	@Test
	public void theMyTabShowsTheSellerAndIsRefreshedWhenShownAgain() throws Exception {
		// Set before the tab loads, so the first answer already carries 15 followers, which must
		// reach both the screen and the saved login.
		s1.addProperty("followerNum", "15");
		IndexActivity index = myTab();
		assertEquals(4, index.currentSelectIndex);
		assertEquals("美淘小铺", my(index, R.id.nick_name_tv).getText().toString());
		assertEquals("粉丝\n15", my(index, R.id.fans_num_tv).getText().toString());
		assertEquals("好评\n99%", my(index, R.id.good_rate_tv).getText().toString());
		assertEquals("成交\n98%", my(index, R.id.deal_rate_tv).getText().toString());
		// With the seeded s1 the upload entry shows and nextTv is hidden; once sellerLv becomes 0
		// below, the two swap.
		assertEquals(View.VISIBLE, my(index, R.id.upload_product_tv).getVisibility());
		assertEquals(View.GONE, my(index, R.id.nextTv).getVisibility());
		assertEquals("15", saved().followerNum);
		// The tab's refresh rewrote the saved login, as followerNum shows, yet the token survives
		// it.
		assertEquals("seed-token-s1", saved().token);

		// back on the tab after another screen: the backend's new state shows. The tab asked twice when
		// it was first shown (view created, then resumed): both answers are in before the state changes.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		s1.addProperty("sellerLv", 0);
		s1.addProperty("name", "美淘新铺");
		// Pausing then resuming replays coming back from another screen, which makes the tab fetch
		// the seller again.
		tabs.pause().resume();
		waitFor(() -> "美淘新铺".equals(my(index, R.id.nick_name_tv).getText().toString()));
		assertEquals(View.VISIBLE, my(index, R.id.nextTv).getVisibility());
		assertEquals(View.GONE, my(index, R.id.upload_product_tv).getVisibility());
		assertEquals("美淘新铺", saved().name);
		assertEquals(0, saved().sellerLv);
	}

	@Test
	public void theMyTabsEntriesOpenTheirScreens() throws Exception {
		IndexActivity index = myTab();
		clickMy(index, R.id.store_manage_tv);
		// The store entry starts its screen only after an asynchronous step, so this waits; the
		// other entries start theirs during the click itself.
		waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
		Intent store = started(index);
		assertEquals(StoreManageActivity.class.getName(), store.getComponent().getClassName());
		// The store screen receives the seller's store as a serializable extra, and st1 is the
		// store seeded for s1.
		assertEquals("st1", ((StoreBasicInfo) store.getSerializableExtra("storeInfo")).storeId);
		// Each pair is an entry id and the screen it must start; started() consumes exactly one
		// intent per click, so a click that starts nothing, or the wrong screen, fails at its own
		// check.
		Object[][] entries = {{R.id.product_manage_tv, ProductQuoteManageActivity.class},
				{R.id.my_order_tv, MyOrderActivity.class}, {R.id.my_profile_tv, UserInformationActivity.class},
				{R.id.seller_verify_tv, SellerVefrifyActivity.class}, {R.id.activity_tv, ActionMessageActivity.class},
				{R.id.more_tv, MoreActivity.class}};
		for (Object[] entry : entries) {
			clickMy(index, (Integer) entry[0]);
			assertEquals(((Class<?>) entry[1]).getName(), started(index).getComponent().getClassName());
		}
		clickMy(index, R.id.upload_product_tv);
		Intent scan = started(index);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The upload entry opens the scanner with isUpload set, not a plain scan.
		assertTrue(scan.getBooleanExtra("isUpload", false));
	}

	@Test
	public void theWalletAsksForThePayPasswordOrToSetOneFirst() throws Exception {
		IndexActivity index = myTab();
		clickMy(index, R.id.my_wallet_tv);
		// With a pay password set, the wallet entry shows a popup for entering it; six digits are
		// typed and confirmed.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.whcd_ye_number_input)).setText("123456");
		popup.findViewById(R.id.ok_btn).performClick();
		// The wallet screen starts only after an asynchronous answer, so this waits for it.
		waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
		assertEquals(MyWalletActivity.class.getName(), started(index).getComponent().getClassName());

		// no pay password yet: the popup offers to set one
		s1.remove("payPassword");
		// Resuming makes the tab fetch s1 again, now without payPassword; waiting for the saved
		// payPwd to turn 0 ensures the refetch landed before the next click.
		tabs.pause().resume();
		waitFor(() -> saved().payPwd == 0);
		clickMy(index, R.id.my_wallet_tv);
		// In this popup, the view with id album is the one that leads to setting a pay password.
		clickInPopup(R.id.album);
		assertEquals(SetWalletPasswordActivity.class.getName(), started(index).getComponent().getClassName());
	}

	// ------------------------------------------------------------------ the profile

	@Test
	public void aNewPictureChosenInTheAlbumIsUploadedAndSaved() throws Exception {
		UserInformationActivity info = launch(UserInformationActivity.class, new Intent());
		// Tapping the head row shows the popup for choosing the picture source.
		click(info, R.id.head_layout);
		clickInPopup(R.id.album);
		// The album is started for a result with request code 10001, and receiveResult below
		// answers that same intent.
		ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		assertEquals(10001, album.requestCode);

		String path = picture("crop_portrait.jpg");
		// The result carries the cropped file's path under cropImagePath; the screen uploads it,
		// the backend stores the URL on s1, and then the saved login is updated.
		shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("cropImagePath", path));
		// the saved login changes when the app has the answer, after the backend's store
		waitFor(() -> saved().iconUrl != null && saved().iconUrl.contains("/files/f"));
		String url = str(s1, "iconUrl");
		// Matching the stored file's size to the local file's size shows the bytes arrived whole.
		assertEquals(new File(path).length(), backend.file(url).length);
		assertEquals(url, saved().iconUrl);
		assertEquals("seed-token-s1", saved().token);
	}

	@Test
	public void aPhotoTakenWhileTheProfileWasRecreatedIsUploaded() throws Exception {
		// Registers PicturesTest's media provider under the authority media for the camera flow to
		// use.
		Robolectric.setupContentProvider(PicturesTest.MediaProvider.class, "media");
		ActivityController<UserInformationActivity> controller = Robolectric.buildActivity(UserInformationActivity.class,
				new Intent()).setup();
		UserInformationActivity info = controller.get();
		click(info, R.id.head_layout);
		clickInPopup(R.id.take_photo);
		// The path the screen gave the camera; a picture is then written under that file name, as
		// the camera app would.
		String path = cameraPath(info);
		picture(new File(path).getName()); // the camera app's photo
		// the system recreates the screen while the camera is in front
		UserInformationActivity again = controller.recreate().get();
		// Delivered to the new instance with request code 10004 and no data, as a camera returns
		// after writing to the path it was given.
		shadowOf(again).callOnActivityResult(10004, Activity.RESULT_OK, null);
		waitFor(() -> saved().iconUrl != null && saved().iconUrl.contains("/files/f"));
		assertEquals(new File(path).length(), backend.file(str(s1, "iconUrl")).length);
	}

	@Test
	public void aThirdPartyAccountOfNoKnownTypeIsShown() throws Exception {
		// the backend answers the bound account without its type
		backend.find("thirdAccounts", "thirdId", "wx-bound-1").remove("thirdType");
		// Saving the login again makes it carry the bound account without a type.
		saveLogin();
		UserInformationActivity info = launch(UserInformationActivity.class, new Intent());
		// The row still shows, with the seller's name, rather than being hidden because of the
		// missing type.
		assertEquals(View.VISIBLE, info.findViewById(R.id.third_layout).getVisibility());
		assertEquals("美淘小铺", text(info, R.id.third_name_tv));
	}

	@Test
	public void theNicknameRowOpensTheNicknameScreenWhichSavesIt() throws Exception {
		UserInformationActivity info = launch(UserInformationActivity.class, new Intent());
		assertEquals("美淘小铺", text(info, R.id.nick_name_tv));
		assertEquals("13800138000", text(info, R.id.phone_tv));
		click(info, R.id.nick_name_layout);
		// The screen the click started, which must be the nickname screen.
		Activity nick = next(info);
		assertEquals(UpdateNickNameActivity.class, nick.getClass());
		type(nick, R.id.nick_name_et, "洛杉矶小李");
		click(nick, R.id.save_btn);
		// The screen closes itself only after the backend accepts the save.
		waitFor(nick::isFinishing);
		assertEquals("修改成功", lastTip());
		assertEquals("洛杉矶小李", str(s1, "nickName"));
		// Only nickName changed and name kept its value, so the nickname save writes to its own
		// field.
		assertEquals("美淘小铺", str(s1, "name"));
		assertEquals("洛杉矶小李", saved().nickName);
	}

	@Test
	public void theNameScreenOpensFromItsIntentAndSavesTheName() throws Exception {
		// Launched with an empty intent, the screen still fills the field with s1's current name.
		UpdateNameActivity name = launch(UpdateNameActivity.class, new Intent());
		assertEquals("美淘小铺", text(name, R.id.name_et));
		// The stored value below shows that leading and trailing spaces are trimmed before
		// sending.
		type(name, R.id.name_et, "  美淘二店 ");
		click(name, R.id.save_btn);
		waitFor(name::isFinishing);
		assertEquals("美淘二店", str(s1, "name"));
		assertEquals("小李海外购", str(s1, "nickName"));
		assertEquals("美淘二店", saved().name);
		// the next read shows it
		UserInformationActivity info = launch(UserInformationActivity.class, new Intent());
		assertEquals("美淘二店", text(info, R.id.nick_name_tv));
	}

	@Test
	public void anEmptyOrTooLongNameIsRefusedBeforeAnyRequest() throws Exception {
		UpdateNameActivity name = launch(UpdateNameActivity.class, new Intent());
		// A single space counts as empty, so the check trims first.
		type(name, R.id.name_et, " ");
		click(name, R.id.save_btn);
		assertEquals("请输入昵称", lastTip());
		// Eleven characters at three bytes each, so the length limit is counted in bytes, not
		// characters.
		type(name, R.id.name_et, "一二三四五六七八九十一"); // 33 bytes in UTF-8
		click(name, R.id.save_btn);
		assertEquals("您输入的昵称超出长度范围，请重新输入", lastTip());
		UpdateNickNameActivity nick = launch(UpdateNickNameActivity.class, new Intent());
		// Unlike the name screen, the nickname screen starts empty.
		assertEquals("", text(nick, R.id.nick_name_et));
		click(nick, R.id.save_btn);
		assertEquals("请输入昵称", lastTip());
		// Both screens stay open and s1's name is unchanged, so no save request went out.
		assertFalse(name.isFinishing() || nick.isFinishing());
		assertEquals("美淘小铺", str(s1, "name"));
	}

	// ------------------------------------------------------------------ the password

	private UpdatePasswordActivity changePassword(String old, String pwd, String repeat) throws Exception {
		// Fills the old, new and repeat fields and saves; local checks show their tip during the
		// click, while a sent request answers later.
		UpdatePasswordActivity screen = launch(UpdatePasswordActivity.class, new Intent());
		type(screen, R.id.old_password_et, old);
		type(screen, R.id.new_password_et, pwd);
		type(screen, R.id.retrievepwd_sure_password_et, repeat);
		click(screen, R.id.save_btn);
		return screen;
	}

	@Test
	public void thePasswordChangesWithTheOldOne() throws Exception {
		// 123456 is s1's seeded password.
		UpdatePasswordActivity screen = changePassword("123456", "newpass1", "newpass1");
		waitFor(screen::isFinishing);
		assertEquals("修改成功", lastTip());
		// The backend stores the md5 of the new password, not the text.
		assertEquals(AccountApi.md5("newpass1"), str(s1, "password"));
	}

	@Test
	public void aWrongOldPasswordIsRefusedByTheBackend() throws Exception {
		UpdatePasswordActivity screen = changePassword("654321", "newpass1", "newpass1");
		// The backend's refusal arrives asynchronously as this tip, and the screen stays open.
		waitFor(() -> "原密码错误".equals(lastTip()));
		assertFalse(screen.isFinishing());
		assertEquals(AccountApi.md5("123456"), str(s1, "password"));
	}

	@Test
	public void aMismatchedRepeatOrABadLengthIsRefusedBeforeAnyRequest() throws Exception {
		// Each check in this test gives its tip during the click itself, with no waiting.
		UpdatePasswordActivity screen = changePassword("123456", "newpass1", "newpass2");
		assertEquals("两次输入密码不一致", lastTip());
		// Three characters falls outside the accepted password length.
		changePassword("123456", "abc", "abc");
		assertEquals("密码长度不正确", lastTip());
		changePassword("", "newpass1", "newpass1");
		assertEquals("请输入旧密码", lastTip());
		// Idling lets any request that slipped past a check be answered before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());
		assertEquals(AccountApi.md5("123456"), str(s1, "password"));
	}

	// ------------------------------------------------------------------ the phone

	private BindingPhoneActivity requestCode(String phone) throws Exception {
		// Asks for a code and waits for the sent tip, by which time the backend has recorded the
		// code in smsCodes.
		BindingPhoneActivity screen = launch(BindingPhoneActivity.class, new Intent());
		type(screen, R.id.register_phone_et, phone);
		click(screen, R.id.register_code_btn);
		waitFor(() -> "发送成功".equals(lastTip()));
		return screen;
	}

	/**
	 * Returns the first code sent to this phone with type 2, the type the binding screen requests,
	 * or null; after a binding the test expects null, so a used code leaves the list.
	 */
	private String codeSentTo(String phone) {
		for (JsonElement e : backend.list("smsCodes")) {
			JsonObject c = e.getAsJsonObject();
			if (phone.equals(str(c, "target")) && "2".equals(str(c, "type"))) {
				return str(c, "code");
			}
		}
		return null;
	}

	@Test
	public void aPhoneIsBoundWithTheSmsCode() throws Exception {
		BindingPhoneActivity screen = requestCode("13900139000");
		Button codeButton = (Button) screen.findViewById(R.id.register_code_btn);
		// Once the code is sent, the button is disabled and counts down, still showing 120 seconds
		// because no time has passed.
		assertFalse(codeButton.isEnabled());
		assertEquals("120秒", codeButton.getText().toString());
		type(screen, R.id.register_code_et, codeSentTo("13900139000"));
		click(screen, R.id.register_reg_btn);
		waitFor(screen::isFinishing);
		assertEquals("绑定成功", lastTip());
		assertEquals("13900139000", str(s1, "phone"));
		assertEquals("13900139000", saved().phone);
		assertNull(codeSentTo("13900139000"));
	}

	@Test
	public void aWrongSmsCodeIsRefused() throws Exception {
		BindingPhoneActivity screen = requestCode("13900139000");
		String code = codeSentTo("13900139000");
		// Types whichever of two fixed codes differs from the real one, so the code can never
		// match by chance.
		type(screen, R.id.register_code_et, code.equals("000000") ? "111111" : "000000");
		click(screen, R.id.register_reg_btn);
		waitFor(() -> "验证码错误".equals(lastTip()));
		assertFalse(screen.isFinishing());
		// The phone is unchanged both on the backend and in the saved login.
		assertEquals("13800138000", str(s1, "phone"));
		assertEquals("13800138000", saved().phone);
	}

	@Test
	public void aShortPhoneOrAnEmptyCodeIsRefusedBeforeAnyRequest() throws Exception {
		BindingPhoneActivity screen = launch(BindingPhoneActivity.class, new Intent());
		// Seven digits are refused before sending, and the button stays enabled because no
		// countdown started.
		type(screen, R.id.register_phone_et, "1390013");
		click(screen, R.id.register_code_btn);
		assertEquals("手机号码位数不正确", lastTip());
		assertTrue(screen.findViewById(R.id.register_code_btn).isEnabled());
		type(screen, R.id.register_phone_et, "13900139000");
		click(screen, R.id.register_reg_btn);
		// A valid phone with no code is refused before any request.
		assertEquals("请输入验证码", lastTip());
		// No code was sent in either step.
		assertNull(codeSentTo("13900139000"));
	}

	// ------------------------------------------------------------------ seller verification

	/** s1 before any verification: no record, not certified, level 0. */
	private void unverified() {
		// Removes s1's verification record and resets it to not certified at level 0, then saves
		// the login again so local state agrees.
		backend.list("sellerVerifications").remove(backend.find("sellerVerifications", "sellerId", "s1"));
		s1.addProperty("certification", 0);
		s1.addProperty("sellerLv", 0);
		saveLogin();
	}

	private static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.image_grid_view);
	}

	private static SellerVerifyPhotoInfo tile(Activity activity, int position) {
		// Each grid item is a SellerVerifyPhotoInfo, and a null path means no picture has been
		// chosen for that tile.
		return (SellerVerifyPhotoInfo) grid(activity).getAdapter().getItem(position);
	}

	/** Picks a picture for a tile through the album, as the screen asks for it. */
	private void choosePicture(SellerVefrifyActivity screen, int position, String name) throws Exception {
		Thread.sleep(510);
		// Passes a null view, so the screen's item listener works from the position alone.
		grid(screen).performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		clickInPopup(R.id.album);
		ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		// The album is asked for type 1 with at most one picture.
		assertEquals(1, album.intent.getIntExtra("type", 0));
		assertEquals(1, album.intent.getIntExtra("maxSelectNumber", 0));
		ArrayList<PictureItem> chosen = new ArrayList<PictureItem>();
		chosen.add(new PictureItem(picture(name)));
		// The chosen pictures come back as a list of PictureItem under selectImageList, and the
		// screen puts the picture into the tapped tile.
		shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("selectImageList", chosen));
	}

	private SellerVefrifyActivity verifyScreen() throws Exception {
		final SellerVefrifyActivity screen = launch(SellerVefrifyActivity.class, new Intent());
		// The adapter is set only once the screen has its verification state, so a non-null
		// adapter means the form is ready.
		waitFor(() -> grid(screen).getAdapter() != null);
		return screen;
	}

	@Test
	public void theFormIsSubmittedWithItsPicturesThenTheInviteCodeVerifies() throws Exception {
		unverified();
		final SellerVefrifyActivity screen = verifyScreen();
		assertEquals("提交", text(screen, R.id.save_btn));
		assertEquals(View.GONE, screen.findViewById(R.id.verify_code_layout).getVisibility());
		// Five tiles before submitting; the last one, index 4, is the sample.
		assertEquals(5, grid(screen).getAdapter().getCount());
		assertNull(tile(screen, 0).path);

		type(screen, R.id.name_et, "王芳");
		type(screen, R.id.addr_et, "美国纽约州纽约市");
		type(screen, R.id.license_et, "110101199003071234");
		type(screen, R.id.contact_et, "+1 212 555 0100");
		choosePicture(screen, 0, "front.jpg");
		// Only tiles 0 and 3 get pictures; tile 1 stays empty and the form still submits.
		choosePicture(screen, 3, "hand.jpg");
		assertNotNull(tile(screen, 0).path);
		assertNull(tile(screen, 1).path);
		click(screen, R.id.save_btn);
		// The button switching to the finish label shows the screen has moved on to the
		// invite-code step.
		waitFor(() -> "完成认证".equals(text(screen, R.id.save_btn)));
		assertEquals("提交成功", lastTip());

		JsonObject record = backend.find("sellerVerifications", "sellerId", "s1");
		// status_ is 1 after submitting and becomes 3 once the invite code is accepted.
		assertEquals(1, record.get("status_").getAsInt());
		assertEquals("110101199003071234", str(record, "driverNum"));
		assertNotNull(backend.file(str(record, "driverFront")));
		assertNotNull(backend.file(str(record, "handCard")));
		// With tile 1 empty, no driverBack is stored, so tiles 0, 1 and 3 map to driverFront,
		// driverBack and handCard.
		assertNull(str(record, "driverBack"));
		// the invite-code step: the form is read-only and shows the stored pictures
		assertEquals(View.VISIBLE, screen.findViewById(R.id.verify_code_layout).getVisibility());
		assertEquals("王芳", text(screen, R.id.name_et));
		assertFalse(screen.findViewById(R.id.name_et).isFocusable());
		// Now only the two stored pictures show, instead of the five tiles.
		assertEquals(2, grid(screen).getAdapter().getCount());

		type(screen, R.id.verify_code_et, "AS2016");
		click(screen, R.id.save_btn);
		waitFor(screen::isFinishing);
		assertEquals("验证成功", lastTip());
		assertEquals(3, record.get("status_").getAsInt());
		assertEquals(1, s1.get("certification").getAsInt());
		assertEquals(1, s1.get("sellerLv").getAsInt());
		// the my tab brings the new state into the login: the seller may quote and upload now
		IndexActivity index = myTab();
		assertEquals(1, saved().certification);
		assertEquals(View.VISIBLE, my(index, R.id.upload_product_tv).getVisibility());
	}

	@Test
	public void aPhotoTakenWhileTheFormWasRecreatedIsSubmittedWithAnOverseasLicence() throws Exception {
		unverified();
		Robolectric.setupContentProvider(PicturesTest.MediaProvider.class, "media");
		ActivityController<SellerVefrifyActivity> controller = Robolectric.buildActivity(SellerVefrifyActivity.class,
				new Intent()).setup();
		final SellerVefrifyActivity screen = controller.get();
		waitFor(() -> grid(screen).getAdapter() != null);
		choosePicture(screen, 0, "front.jpg");
		Thread.sleep(510);
		grid(screen).performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		clickInPopup(R.id.take_photo);
		String path = cameraPath(screen);
		picture(new File(path).getName()); // the camera app's photo
		// the system recreates the form while the camera is in front
		final SellerVefrifyActivity again = controller.recreate().get();
		shadowOf(again).callOnActivityResult(10004, Activity.RESULT_OK, null);
		// Both the album picture from before the recreation and the camera path survive it in the
		// new instance.
		assertNotNull(tile(again, 0).path);
		assertEquals(path, tile(again, 3).path);

		// a US driving licence number
		type(again, R.id.name_et, "王芳");
		type(again, R.id.addr_et, "美国纽约州纽约市");
		// A licence number in another format is accepted; the check only refuses numbers such as
		// the one tried in theFormChecksItsFieldsBeforeAnyUpload.
		type(again, R.id.license_et, "D1234567");
		type(again, R.id.contact_et, "+1 212 555 0100");
		click(again, R.id.save_btn);
		waitFor(() -> "完成认证".equals(text(again, R.id.save_btn)));
		JsonObject record = backend.find("sellerVerifications", "sellerId", "s1");
		assertEquals("D1234567", str(record, "driverNum"));
		assertNotNull(backend.file(str(record, "driverFront")));
		// handCard holds the camera photo, as its size shows.
		assertEquals(new File(path).length(), backend.file(str(record, "handCard")).length);
	}

	@Test
	public void aWrongOrUsedInviteCodeIsRefused() throws Exception {
		unverified();
		// A submitted record with status_ 1, so the screen opens directly at the invite-code step.
		JsonObject record = new JsonObject();
		record.addProperty("sellerId", "s1");
		record.addProperty("name", "王芳");
		record.addProperty("status_", 1);
		backend.list("sellerVerifications").add(record);
		final SellerVefrifyActivity screen = verifyScreen();
		// An empty invite code is refused before any request.
		click(screen, R.id.save_btn);
		assertEquals("请输入验证码", lastTip());
		type(screen, R.id.verify_code_et, "NOPE01");
		click(screen, R.id.save_btn);
		waitFor(() -> "邀请码错误".equals(lastTip()));
		type(screen, R.id.verify_code_et, "888888"); // s1 used it before
		click(screen, R.id.save_btn);
		waitFor(() -> "邀请码错误".equals(lastTip()));
		assertFalse(screen.isFinishing());
		// The refused codes leave both the record and the certification untouched.
		assertEquals(1, record.get("status_").getAsInt());
		assertEquals(0, s1.get("certification").getAsInt());
	}

	@Test
	public void aVerifiedSellerSeesTheRecordAndNoForm() throws Exception {
		// Without unverified(), s1 keeps its seeded verified record, so the screen shows it
		// read-only with no save button.
		SellerVefrifyActivity screen = verifyScreen();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.verify_success_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.save_btn).getVisibility());
		assertEquals("李明", text(screen, R.id.name_et));
		assertEquals("11010119900307123X", text(screen, R.id.license_et));
		assertEquals(4, grid(screen).getAdapter().getCount());
		// Stored pictures are shown from the backend's URLs rather than from local files.
		assertTrue(tile(screen, 0).path.endsWith("/files/photo.png"));
	}

	@Test
	public void theFormChecksItsFieldsBeforeAnyUpload() throws Exception {
		unverified();
		// Counted first, so that an unchanged count at the end proves nothing was uploaded.
		int files = backend.list("files").size();
		SellerVefrifyActivity screen = verifyScreen();
		// Each click stops at the first failing field, in the order name, licence validity,
		// contact.
		click(screen, R.id.save_btn);
		assertEquals("请输入姓名", lastTip());
		type(screen, R.id.name_et, "王芳");
		type(screen, R.id.addr_et, "美国纽约州纽约市");
		type(screen, R.id.license_et, "无");
		click(screen, R.id.save_btn);
		assertEquals("请输入有效的证件号码", lastTip());
		type(screen, R.id.license_et, "110101199003071234");
		click(screen, R.id.save_btn);
		assertEquals("请输入联系方式", lastTip());
		// Idling lets any request that slipped through be answered before checking that no record
		// or file appeared.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(backend.find("sellerVerifications", "sellerId", "s1"));
		assertEquals(files, backend.list("files").size());
	}

	@Test
	public void aChosenPictureCanBeRemovedButTheSampleCannot() throws Exception {
		unverified();
		SellerVefrifyActivity screen = verifyScreen();
		choosePicture(screen, 1, "back.jpg");
		GridView grid = grid(screen);
		// getView with a null convertView builds fresh views bound to the current items.
		View back = grid.getAdapter().getView(1, null, grid);
		View sample = grid.getAdapter().getView(4, null, grid);
		assertEquals(View.VISIBLE, back.findViewById(R.id.delete_view).getVisibility());
		// The sample tile at index 4 has no delete button.
		assertEquals(View.GONE, sample.findViewById(R.id.delete_view).getVisibility());
		assertEquals("上传驾照/绿卡/其他ID反面", ((TextView) back.findViewById(R.id.image_tip_tv)).getText().toString());
		back.findViewById(R.id.delete_view).performClick();
		assertNull(tile(screen, 1).path);
	}

	/**
	 * Returns null for a missing key or a JSON null, and otherwise the value as a string, so a
	 * numeric 2 reads as "2".
	 */
	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}
}
