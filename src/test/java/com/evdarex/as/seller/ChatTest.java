/*
 * Tests for the chat screen, the pages of pushed and official messages, the custom message rules
 * and the lookup of chat peers' names. They run against the stub backend and the in-process
 * EMChatManager. Every test starts logged in as s1: login() saves the backend's own login answer
 * for s1 as the app's login info, logs the chat manager in and deletes every stored conversation.
 * Buyer messages are injected with receiveMessage. Pages are driven through their adapters,
 * footers and touch events, and waitFor covers each answer that arrives on a worker thread.
 */
package com.evdarex.as.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.util.DateUtils;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.evdarex.as.seller.activity.ActionMessageActivity;
import com.evdarex.as.seller.activity.AlbumActivity;
import com.evdarex.as.seller.activity.ChatActivity;
import com.evdarex.as.seller.activity.ChooseBuyerActivity;
import com.evdarex.as.seller.activity.CustomMessageActivity;
import com.evdarex.as.seller.activity.GoodsDetailsActivity;
import com.evdarex.as.seller.activity.RankingSearchActivity;
import com.evdarex.as.seller.activity.UpdateMessageActivity;
import com.evdarex.as.seller.bo.PictureItem;
import com.evdarex.as.seller.bo.RankingSearchContentInfo;
import com.evdarex.as.seller.bo.UserData;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.ProfileHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubbackend.AccountApi;

import static stubbackend.StubBackend.str;

/** Chatting with buyers, the pushed and official messages, the custom message rules. */
public class ChatTest extends AppTest {

	/** Logged in as s1 (the login saved as the login answer gives it, the chat logged in), no chats yet. */
	@Before
	public void login() {
		// The seeded seller record. The token passed on is the one the store maps to s1, which the
		// tests that remove "seed-token-s1" depend on.
		JsonObject s1 = backend.find("sellers", "sellerId", "s1");
		UserInfo user = new Gson().fromJson(AccountApi.userInfo(backend, s1, "seed-token-s1"), UserInfo.class);
		BaseHttpTool.getSingleton().saveLoginInfo(RuntimeEnvironment.getApplication(), user);
		// The callback results are ignored; nothing here waits on them.
		EMChatManager.getInstance().login("s1", "123456", new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The keys are copied before deleting, so the loop does not walk the map it empties.
		for (String peer : new ArrayList<String>(EMChatManager.getInstance().getAllConversations().keySet())) {
			EMChatManager.getInstance().deleteConversation(peer);
		}
	}

	// ------------------------------------------------------------------ helpers

	private static EMMessage fromBuyer(String buyer, String text, long time) {
		// Stamped with the given time, so the screen's timestamp grouping can be checked against
		// known gaps.
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom(buyer);
		message.addBody(new TextMessageBody(text));
		message.setMsgTime(time);
		return message;
	}

	private static ChatActivity chat(String userId, UserInfo user) throws Exception {
		// userId picks the conversation. user is the optional peer whose name becomes the title,
		// and without one the title falls back to userId.
		return launch(ChatActivity.class, new Intent().putExtra("userId", userId).putExtra("user", user));
	}

	private static UserInfo named(String name_, String name) {
		UserInfo user = new UserInfo();
		// The chat peers carry name_, while the order screens pass name. The tests check that the
		// title uses whichever one is set.
		user.name_ = name_;
		user.name = name;
		return user;
	}

	/** The rows of a list's adapter, built (headers and footers left out). */
	private static List<View> rows(ListView list) {
		// A list with headers or footers wraps its adapter. Unwrapping keeps only the data rows.
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no recycled view. The returned views are detached
			// copies of the data at call time, and their click handlers still work because the
			// adapter sets them.
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static boolean shown(View view, int id) {
		return view.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The last footer of a paged list: tapping it loads the next page. */
	private static void loadMore(ListView list) {
		// The cast relies on the list having a footer, which is where the load-more view sits.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The last position of the wrapping adapter is the last footer. Its freshly built view
		// carries the handler that asks for the next page.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down past the refresh distance and lets go. */
	private static void pullDown(ListView list) {
		long now = SystemClock.uptimeMillis();
		// The finger goes down at y 10, moves to 200 and lifts at 300, 290 px below the start. The
		// list's own onTouchEvent decides whether that passes its refresh threshold.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list of the page ActionMessageActivity shows. */
	private static ListView shownPage(Activity messages) {
		// Both pages are children of fragment_layout and both use order_item_id for their list.
		// Only visibility tells which page is shown.
		android.view.ViewGroup pages = (android.view.ViewGroup) messages.findViewById(R.id.fragment_layout);
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (ListView) pages.getChildAt(i).findViewById(R.id.order_item_id);
			}
		}
		return null;
	}

	private static String picture(String name) throws Exception {
		// The file is written under the app's projectPath param.
		File file = new File(ASApplication.instance.getStringAppParam("projectPath"), name);
		// A 40 x 40 single-colour JPEG is enough to give the image message a real file to send.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3F8F2F);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getAbsolutePath();
	}


	// ------------------------------------------------------------------ chat with a buyer

	@Test
	public void aChatShowsTheConversationSendsTextAndPicturesAndShowsWhatComesIn() throws Exception {
		// Set a minute back so the first row gets a timestamp. The second message comes 5 s later
		// and shares it.
		long asked = System.currentTimeMillis() - 60000;
		EMChatManager.getInstance().receiveMessage(fromBuyer("b1", "在吗？", asked));
		EMChatManager.getInstance().receiveMessage(fromBuyer("b1", "这个有货吗[:D]", asked + 5000));
		assertEquals(2, EMChatManager.getInstance().getUnreadMsgsCount());

		ChatActivity chat = chat("b1", named("张伟", null));
		assertEquals("张伟", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
		// Opening the chat marks the whole conversation read.
		assertEquals(0, EMChatManager.getInstance().getConversation("b1").getUnreadMsgCount());
		ListView list = (ListView) chat.findViewById(R.id.message_list_id);
		List<View> rows = rows(list);
		assertEquals(2, rows.size());
		assertEquals("在吗？", text(rows.get(0), R.id.tv_chatcontent));
		// Formatted with the same DateUtils call, so the expected text follows the library's
		// format and locale.
		assertEquals(DateUtils.getTimestampString(new Date(asked)), text(rows.get(0), R.id.timestamp));
		assertEquals("这个有货吗[:D]", text(rows.get(1), R.id.tv_chatcontent));
		assertFalse(shown(rows.get(1), R.id.timestamp)); // 5 s after the one before

		// a text goes to the store, where the conversation list reads it
		type(chat, R.id.send_message_et, "有的，今天发货");
		click(chat, R.id.btn_send);
		EMConversation conversation = EMChatManager.getInstance().getAllConversations().get("b1");
		EMMessage sent = conversation.getLastMessage();
		assertEquals(EMMessage.Direct.SEND, sent.direct);
		// The send completes before click returns, so the status is already SUCCESS here.
		assertEquals(EMMessage.Status.SUCCESS, sent.status);
		assertEquals("b1", sent.getTo());
		assertEquals("有的，今天发货", ((TextMessageBody) sent.getBody()).getMessage());
		assertEquals("", ((TextView) chat.findViewById(R.id.send_message_et)).getText().toString());
		rows = rows(list);
		assertEquals("有的，今天发货", text(rows.get(2), R.id.tv_chatcontent));
		// msg_status is the failure mark, and it stays hidden for a successful send.
		assertFalse(shown(rows.get(2), R.id.msg_status));

		// a picture chosen in the album is sent as an image message
		click(chat, R.id.btn_more);
		click(chat, R.id.btn_picture);
		ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		// The test checks only that type is 1 and that some positive selection limit is passed.
		assertEquals(1, album.intent.getIntExtra("type", 0));
		assertTrue(album.intent.getIntExtra("maxSelectNumber", 0) > 0);
		String path = picture("chat_photo.jpg");
		ArrayList<PictureItem> chosen = new ArrayList<PictureItem>(Arrays.asList(new PictureItem(path)));
		// receiveResult feeds onActivityResult the album's answer, as if one picture had been
		// chosen.
		shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("selectImageList", chosen));
		EMMessage image = conversation.getLastMessage();
		assertEquals(EMMessage.Type.IMAGE, image.getType());
		assertEquals(path, ((ImageMessageBody) image.getBody()).getLocalUrl());
		assertEquals(EMMessage.Status.SUCCESS, image.status);
		// Two received messages plus one sent text and one sent picture give four rows.
		assertEquals(4, list.getAdapter().getCount());

		// a message that comes in while the chat is open shows and is read
		EMChatManager.getInstance().receiveMessage(fromBuyer("b1", "好的谢谢", System.currentTimeMillis()));
		rows = rows(list);
		assertEquals("好的谢谢", text(rows.get(4), R.id.tv_chatcontent));
		// Still zero, because the open chat marks each incoming message read.
		assertEquals(0, conversation.getUnreadMsgCount());
	}

	@Test
	public void anEmptyTextIsNotSentAndAnotherBuyersMessageStaysUnreadInItsOwnChat() throws Exception {
		// With no user passed, the title falls back to the userId.
		ChatActivity chat = chat("b2", null);
		assertEquals("b2", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
		type(chat, R.id.send_message_et, "   ");
		// performClick runs the listener even on a gone view, so the click below still checks that
		// the handler itself refuses blank text.
		assertEquals(View.GONE, chat.findViewById(R.id.btn_send).getVisibility());
		click(chat, R.id.btn_send);
		assertEquals(0, EMChatManager.getInstance().getConversation("b2").getMsgCount());

		EMChatManager.getInstance().receiveMessage(fromBuyer("b1", "还在吗", System.currentTimeMillis()));
		// b1's message must not appear in b2's open chat, and it stays unread in b1's
		// conversation.
		assertEquals(0, ((ListView) chat.findViewById(R.id.message_list_id)).getAdapter().getCount());
		assertEquals(1, EMChatManager.getInstance().getConversation("b1").getUnreadMsgCount());
		assertEquals(1, EMChatManager.getInstance().getUnreadMsgsCount());

		// the order screens pass the buyer's name in "name"
		assertEquals("刘洋", ((TextView) chat("b2", named(null, "刘洋")).findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void aPictureWhoseFileIsGoneFailsAndIsMarkedForResending() throws Exception {
		ChatActivity chat = chat("b1", null);
		click(chat, R.id.btn_picture);
		ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
		String path = picture("gone.jpg");
		// The file is deleted after its path is taken, so the send finds nothing at that path and
		// fails.
		new File(path).delete();
		ArrayList<PictureItem> chosen = new ArrayList<PictureItem>(Arrays.asList(new PictureItem(path)));
		shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("selectImageList", chosen));
		EMMessage image = EMChatManager.getInstance().getConversation("b1").getLastMessage();
		assertEquals(EMMessage.Status.FAIL, image.status);
		View row = rows((ListView) chat.findViewById(R.id.message_list_id)).get(0);
		assertTrue(shown(row, R.id.msg_status));

		// once the file is back, tapping the mark sends the same message again
		picture("gone.jpg");
		row.findViewById(R.id.msg_status).performClick();
		assertEquals(EMMessage.Status.SUCCESS, image.status);
		// The resend reuses the failed message, so the count stays at one instead of growing to
		// two.
		assertEquals(1, EMChatManager.getInstance().getConversation("b1").getMsgCount());
	}

	// ------------------------------------------------------------------ pushed and official messages

	@Test
	public void pushedMessagesArePagedBy20RefreshAndOpenTheirProduct() throws Exception {
		ActionMessageActivity messages = launch(ActionMessageActivity.class, new Intent());
		final ListView list = shownPage(messages);
		// The first page holds 20 pushed messages, newest first.
		waitFor(() -> rows(list).size() == 20);
		View newest = rows(list).get(0);
		assertEquals("2024-06-03 14:41", text(newest, R.id.msg_time_tv)); // pm23, the latest push
		String productId = str(backend.find("pushMessages", "msgId", "pm23"), "productId");
		// The row shows the name of the pushed product, found through the push's productId in the
		// backend.
		assertEquals(str(backend.find("products", "productId", productId), "productName"), text(newest, R.id.content_tv));

		loadMore(list);
		// 23 is every seeded push, so the second page adds 3.
		waitFor(() -> rows(list).size() == 23);
		// to the other page and back: the list starts again at page 1, each message once
		click(messages, R.id.officil_rb);
		click(messages, R.id.customMessage_rb);
		// Back on this page the list reloads from page 1. Seeing 20 rows, not 23 or 43, shows the
		// old rows were cleared.
		waitFor(() -> rows(list).size() == 20);
		assertEquals("2024-06-03 14:41", text(rows(list).get(0), R.id.msg_time_tv));
		loadMore(list);
		waitFor(() -> rows(list).size() == 23);
		// Pull to refresh also resets the list to the first page.
		pullDown(list);
		waitFor(() -> rows(list).size() == 20);

		// Tapping a row starts the product screen with the push's productId.
		rows(list).get(0).performClick();
		Intent product = shadowOf(messages).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(productId, product.getStringExtra("productId"));
	}

	/** 17 more official messages 公告6..公告22, one a day in May 2024, besides the seeded ones. */
	private void moreOfficials() {
		for (int i = 6; i <= 22; i++) {
			JsonObject o = new JsonObject();
			o.addProperty("officilId", "of" + i);
			// %02d pads the day to two digits; for example i = 6 gives 06, so the times compare
			// correctly as text.
			o.addProperty("officilTime", String.format("2024-05-%02d 09:00", i));
			o.addProperty("officilContent", "公告" + i);
			backend.list("officils").add(o);
		}
	}

	@Test
	public void officialMessagesAreTheOtherPageAndArePaged() throws Exception {
		moreOfficials();
		ActionMessageActivity messages = launch(ActionMessageActivity.class, new Intent());
		click(messages, R.id.officil_rb);
		final ListView list = shownPage(messages);
		waitFor(() -> rows(list).size() == 20);
		// Newest first: the last notice added tops the list.
		assertEquals("公告22", text(rows(list).get(0), R.id.officil_content_tv));
		assertEquals("2024-05-22 09:00", text(rows(list).get(0), R.id.officil_time_tv));
		loadMore(list);
		// The 17 added notices plus the seeded ones make 22, so the seed holds 5.
		waitFor(() -> rows(list).size() == 22);
		// The seeded notice is the oldest and sits last.
		assertEquals("平台上线公告：欢迎各位买手入驻海外购卖家版", text(rows(list).get(21), R.id.officil_content_tv));
		// to the other page and back: each message once
		click(messages, R.id.customMessage_rb);
		click(messages, R.id.officil_rb);
		waitFor(() -> rows(list).size() == 20);
		assertEquals("公告22", text(rows(list).get(0), R.id.officil_content_tv));
	}

	@Test
	public void aFailedNextPageOfMessagesIsAskedAgain() throws Exception {
		moreOfficials();
		ActionMessageActivity messages = launch(ActionMessageActivity.class, new Intent());
		final ListView pushed = shownPage(messages);
		// 23 pushed messages, and 22 official ones once the extra notices are added.
		failedPageAskedAgain(pushed, 23);

		click(messages, R.id.officil_rb);
		final ListView official = shownPage(messages);
		failedPageAskedAgain(official, 22);
	}

	/**
	 * A first page of 20, then a load more while the backend setting points where nothing answers (the
	 * app shows its tip), then one that works: the list grows to all rows.
	 */
	private void failedPageAskedAgain(ListView list, int all) throws Exception {
		waitFor(() -> rows(list).size() == 20);
		// The failed load more shows the tip. That page must not count as loaded, so the next tap
		// asks for it again.
		failing(() -> loadMore(list));
		loadMore(list);
		waitFor(() -> rows(list).size() == all);
	}

	// ------------------------------------------------------------------ custom message rules

	private static int ruleRows(CustomMessageActivity custom) {
		return rows((ListView) custom.findViewById(R.id.custom_message_list_id)).size();
	}

	@Test
	public void aNewRuleWithKeywordCategoryAndShopIsSavedAndListed() throws Exception {
		ActionMessageActivity messages = launch(ActionMessageActivity.class, new Intent());
		click(messages, R.id.add_custom_message_tv);
		final CustomMessageActivity custom = (CustomMessageActivity) next(messages);
		// The seed holds two rules for s1.
		waitFor(() -> ruleRows(custom) == 2);
		View first = rows((ListView) custom.findViewById(R.id.custom_message_list_id)).get(0);
		assertEquals("精华", text(first, R.id.keyword_tv));
		assertEquals("面霜", text(first, R.id.classifiable_tv));
		// The label shown when a rule has no shop picked.
		assertEquals("全部", text(first, R.id.shop_tv));

		// The spaces around the keyword are dropped before saving, as the backend lookup by the
		// bare keyword shows.
		type(custom, R.id.keyword_et, " 防晒 ");
		click(custom, R.id.classifiable_layout);
		ShadowActivity.IntentForResult category = shadowOf(custom).getNextStartedActivityForResult();
		assertEquals(RankingSearchActivity.class.getName(), category.intent.getComponent().getClassName());
		RankingSearchContentInfo lipstick = new RankingSearchContentInfo();
		lipstick.detailedId = "d1";
		lipstick.detailedName = "口红";
		// The category comes back as a RankingSearchContentInfo under className. Only its
		// detailedId reaches the backend.
		shadowOf(custom).receiveResult(category.intent, Activity.RESULT_OK, new Intent().putExtra("className", lipstick));

		click(custom, R.id.shop_layout);
		// peek keeps the intent queued so next() can build the chooser from it, while shop keeps
		// the request for delivering the result.
		ShadowActivity.IntentForResult shop = shadowOf(custom).peekNextStartedActivityForResult();
		final Activity chooser = next(custom);
		assertEquals(ChooseBuyerActivity.class, chooser.getClass());
		final ListView shops = (ListView) chooser.findViewById(R.id.order_list_id);
		waitFor(() -> rows(shops).size() == 1);
		assertEquals("东京优选", text(rows(shops).get(0), R.id.name_tv));
		// Tapping the shop sets a result and finishes the chooser. Robolectric does not deliver
		// that result, so the test hands it to custom itself.
		rows(shops).get(0).performClick();
		assertTrue(chooser.isFinishing());
		shadowOf(custom).receiveResult(shop.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("东京优选", ((TextView) custom.findViewById(R.id.shop_tv)).getText().toString());

		// title_btn_right saves the rule, and the list reloads with it as the third row.
		click(custom, R.id.title_btn_right);
		waitFor(() -> ruleRows(custom) == 3);
		assertEquals("添加成功", lastTip());
		JsonObject rule = backend.find("customizeds", "customizedKey", "防晒");
		assertEquals("s1", str(rule, "ownerId"));
		assertEquals("d1", str(rule, "detailedId"));
		// ownerId is the logged-in seller, while sellerId is the seller of the chosen shop.
		assertEquals("s2", str(rule, "sellerId"));
	}

	@Test
	public void anEmptyKeywordIsRefusedAndAnUnpickedCategoryAndShopMeanAll() throws Exception {
		final CustomMessageActivity custom = launch(CustomMessageActivity.class, new Intent());
		waitFor(() -> ruleRows(custom) == 2);
		type(custom, R.id.keyword_et, "  ");
		// The blank keyword is refused before any request: the tip shows at once and the backend
		// still holds two rules.
		click(custom, R.id.title_btn_right);
		assertEquals("请输入关键字", lastTip());
		assertEquals(2, backend.list("customizeds").size());

		type(custom, R.id.keyword_et, "面膜");
		click(custom, R.id.title_btn_right);
		waitFor(() -> ruleRows(custom) == 3);
		View added = rows((ListView) custom.findViewById(R.id.custom_message_list_id)).get(2);
		// With no category or shop picked, both columns show the label for all.
		assertEquals("全部", text(added, R.id.classifiable_tv));
		assertEquals("全部", text(added, R.id.shop_tv));
	}

	@Test
	public void theCollectedShopsArePagedBy10() throws Exception {
		// Ten more collections by s1, following s3, are added on top of the seeded one, so 11
		// shops span two pages of 10.
		for (int i = 0; i < 10; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("collectId", "chat-c" + i);
			c.addProperty("sellerId", "s1");
			c.addProperty("collectType", 1);
			c.addProperty("followSellerId", "s3");
			c.addProperty("time", 1717200000000L + i);
			backend.list("collections").add(c);
		}
		Activity chooser = launch(ChooseBuyerActivity.class, new Intent());
		final ListView shops = (ListView) chooser.findViewById(R.id.order_list_id);
		waitFor(() -> rows(shops).size() == 10);
		assertEquals("东京优选", text(rows(shops).get(0), R.id.name_tv)); // followed last
		// a failed page is asked for again by the next load
		JsonElement token = backend.store().getAsJsonObject("tokens").remove("seed-token-s1");
		loadMore(shops);
		waitFor(() -> "登录已失效，请重新登录".equals(lastTip()));
		backend.store().getAsJsonObject("tokens").add("seed-token-s1", token);
		loadMore(shops);
		// The failed page is asked for again rather than skipped, which gives 11 rows.
		waitFor(() -> rows(shops).size() == 11);
		assertEquals("巴黎小馆", text(rows(shops).get(10), R.id.name_tv));
	}

	@Test
	public void aRuleIsEditedOrDeletedOnTheBackendAndInTheList() throws Exception {
		// The controller is kept so the screen can later be stopped and restarted, which makes it
		// reload its rules.
		ActivityController<CustomMessageActivity> controller = Robolectric.buildActivity(CustomMessageActivity.class).setup();
		final CustomMessageActivity custom = controller.get();
		waitFor(() -> ruleRows(custom) == 2);

		rows((ListView) custom.findViewById(R.id.custom_message_list_id)).get(0).performClick();
		// Tapping a row opens the edit screen, prefilled with that rule's keyword.
		Activity edit = next(custom);
		assertEquals(UpdateMessageActivity.class, edit.getClass());
		assertEquals("精华", ((TextView) edit.findViewById(R.id.keyword_et)).getText().toString());
		type(edit, R.id.keyword_et, "精华液");
		click(edit, R.id.save_btn);
		waitFor(edit::isFinishing);
		assertEquals("修改成功", lastTip());
		JsonObject cm1 = backend.find("customizeds", "customizedId", "cm1");
		assertEquals("精华液", str(cm1, "customizedKey"));
		assertEquals("d2", str(cm1, "detailedId")); // kept when not picked again

		// Going through stop and restart reloads the list, so the edited keyword appears in the
		// first row.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> "精华液".equals(text(rows((ListView) custom.findViewById(R.id.custom_message_list_id)).get(0), R.id.keyword_tv)));

		rows((ListView) custom.findViewById(R.id.custom_message_list_id)).get(1).performClick();
		final Activity delete = next(custom);
		click(delete, R.id.title_btn_right);
		// The delete confirmation is a PopupWindow, reached through the application shadow.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.ok_btn).performClick();
		waitFor(delete::isFinishing);
		assertEquals("删除成功", lastTip());
		assertNull(backend.find("customizeds", "customizedId", "cm2"));
		controller.pause().stop().restart().start().resume();
		// After the reload, only one of the two rules is left.
		waitFor(() -> ruleRows(custom) == 1);
	}

	@Test
	public void rulesBelongToTheirSellerAndNeedAValidToken() throws Exception {
		// another seller's rule can neither be changed nor deleted through the screens' requests
		JsonObject other = new JsonObject();
		other.addProperty("customizedId", "cm9");
		other.addProperty("ownerId", "s2");
		other.addProperty("customizedKey", "香水");
		backend.list("customizeds").add(other);
		final CustomMessageActivity custom = launch(CustomMessageActivity.class, new Intent());
		waitFor(() -> ruleRows(custom) == 2);
		final boolean[] answered = new boolean[2];
		com.evdarex.as.seller.interfaces.MessageHttpTool.getSingleton().deleteCustomMessage(custom, "cm9",
				new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
					}

					@Override
					public void onError() {
						answered[0] = true;
					}
				});
		waitFor(() -> answered[0]);
		// The backend answers as if the rule did not exist and leaves it unchanged.
		assertEquals("定制消息不存在", lastTip());
		assertEquals("香水", str(backend.find("customizeds", "customizedId", "cm9"), "customizedKey"));

		// a stale token is refused
		backend.obj("tokens").remove("seed-token-s1");
		com.evdarex.as.seller.interfaces.MessageHttpTool.getSingleton().addCustomMessage(custom, null, "新词", null, null,
				new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
					}

					@Override
					public void onError() {
						answered[1] = true;
					}
				});
		waitFor(() -> answered[1]);
		assertNull(backend.find("customizeds", "customizedKey", "新词"));
	}

	@Test
	public void theChatPeersNamesComeFromTheBackendSkippingUnknownIds() throws Exception {
		final UserData[] answer = new UserData[1];
		// "nobody" has no record and is left out. The answer keeps the order of the ids that were
		// found.
		ProfileHttpTool.getSingleton().getUsers(RuntimeEnvironment.getApplication(), Arrays.asList("b1", "s2", "nobody"),
				new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						answer[0] = (UserData) data;
					}

					@Override
					public void onError() {
					}
				});
		waitFor(() -> answer[0] != null);
		assertEquals(2, answer[0].users.size());
		assertEquals("b1", answer[0].users.get(0).userId);
		assertEquals("张伟", answer[0].users.get(0).name_);
		assertEquals("s2", answer[0].users.get(1).userId);
		assertEquals("王芳", answer[0].users.get(1).name_);
	}

}
