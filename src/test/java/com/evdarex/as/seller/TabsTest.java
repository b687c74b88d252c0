/*
 * Robolectric tests that drive IndexActivity's four tabs against a stub backend, whose JSON store
 * holds sellers, products, subjects, collections and deal messages, and against the EMChatManager
 * conversation store. Each test starts logged in as seller s1 through login(). It opens a tab with
 * tab(), polls list rows with rows() inside waitFor, and taps through tapRow/tap, which sleep past
 * the 500 ms click guards and then idle the main looper. It then checks both the screen and the
 * backend store. The index field holds the one IndexActivity a test uses, so every tab switch in a
 * test reuses the same screen and its fragments. Some tests wrap backend handlers to hold or
 * record requests. clearChats empties the IM store after each test.
 */
package com.evdarex.as.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.evdarex.as.seller.activity.CaptureActivity;
import com.evdarex.as.seller.activity.ChatActivity;
import com.evdarex.as.seller.activity.GoodsDetailsActivity;
import com.evdarex.as.seller.activity.IndexActivity;
import com.evdarex.as.seller.activity.MyOrderDetailActivity;
import com.evdarex.as.seller.activity.PojectDetailActivity;
import com.evdarex.as.seller.activity.PromotionDetailsActivity;
import com.evdarex.as.seller.activity.RankingSearchActivity;
import com.evdarex.as.seller.activity.SearchActivity;
import com.evdarex.as.seller.activity.SearchConversationActivity;
import com.evdarex.as.seller.activity.SellerDatailsActivity;
import com.evdarex.as.seller.activity.SellerQuotationDetailActivity;
import com.evdarex.as.seller.adaper.activityTypeAdapter;
import com.evdarex.as.seller.bo.ActivityInfo;
import com.evdarex.as.seller.bo.GetRankingResult;
import com.evdarex.as.seller.bo.ProductTypeInfo;
import com.evdarex.as.seller.bo.RankingSearchContentInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.ProductHttpTool;
import com.evdarex.as.seller.interfaces.PromotionHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubbackend.AccountApi;
import stubbackend.StubBackend;

/** The four tabs of IndexActivity: home (with subjects), ranking, collections, messages. */
public class TabsTest extends AppTest {

	/**
	 * Null at the start of every test, because JUnit makes a fresh instance per test method. tab()
	 * launches it on first use, so page(), pager() and the collection/message helpers need a tab()
	 * call (or a direct assignment) first.
	 */
	private IndexActivity index;

	/** Logged in as s1 (also in the IM store), the login saved as the login answer gives it. */
	@Before
	public void login() throws Exception {
		// The seller record is read from the stub store. AccountApi.userInfo builds the same login
		// answer the app would receive for that seller and token, and Gson turns it into the
		// UserInfo the app keeps.
		JsonObject s1 = backend.find("sellers", "sellerId", "s1");
		UserInfo user = new Gson().fromJson(AccountApi.userInfo(backend, s1, "seed-token-s1"), UserInfo.class);
		// Screens that read the saved login find seller s1 as if a real login had happened.
		BaseHttpTool.getSingleton().saveLoginInfo(RuntimeEnvironment.getApplication(), user);
		// The same name used for the IM login below, so the application and the chat store agree
		// on the current user.
		ASApplication.instance.setUserName("s1");
		// The result callbacks are empty and the test does not wait on them; the test goes on
		// whatever the login outcome.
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
	}

	@After
	public void clearChats() {
		// The keys are copied into a new list first, so the loop does not walk the live key set
		// while deleteConversation changes the map. Without this cleanup, messages fed in by one
		// test would show in the next test's chat list.
		for (String peer : new ArrayList<String>(EMChatManager.getInstance().getAllConversations().keySet())) {
			EMChatManager.getInstance().deleteConversation(peer);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** IndexActivity on the given tab (0 ranking .. 3 messages). */
	private IndexActivity tab(int tab) throws Exception {
		// Launched only once per test. Later calls only switch the radio button, so pages loaded
		// earlier in the test stay in place.
		if (index == null) {
			index = launch(IndexActivity.class, new Intent());
		}
		// Indexed by the tab argument: 0 ranking, 1 collections, 2 home, 3 messages. For example,
		// tab(2) clicks index_home_rb.
		int[] ids = {R.id.index_ranking_rb, R.id.index_collection_rb, R.id.index_home_rb, R.id.index_message_rb};
		((RadioButton) index.findViewById(ids[tab])).performClick();
		// Runs the work the click posted, such as the fragment switch, before the caller looks for
		// the page.
		shadowOf(Looper.getMainLooper()).idle();
		return index;
	}

	/** The page a pager of IndexActivity holds at that position. */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T page(int pagerId, int position) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". The lookup
		// returns null for a page the pager has not made yet, which one test relies on. A wrong T
		// shows up as a ClassCastException at the caller.
		return (T) index.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
	}

	private ViewPager pager(int pagerId) {
		return (ViewPager) index.findViewById(pagerId);
	}

	private static ListView list(Fragment fragment, int id) {
		// The fragment must already have its view; a page that is not created yet gives a
		// NullPointerException here.
		return (ListView) fragment.getView().findViewById(id);
	}

	/** The adapter's rows (the list's headers and footers left out). */
	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// With a header-wrapping adapter the count includes headers and footers. For example, a
		// count of 12 with one header and one footer gives 10 rows. A list with no adapter yet
		// counts 0, so waitFor can poll before the data arrives.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A row as the list's adapter binds it (position counts the headers). */
	private static View row(ListView list, int position) {
		// A fresh binding each call (convertView is null), not the child on screen, so it reflects
		// the adapter's current data even for a list that was never laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Searching from the decor view finds any view in the activity's window, including
		// title-bar views.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Taps a list row, as the list reports it (position counts the headers), past the 500 ms guards. */
	private static void tapRow(AdapterView<?> list, int position) throws Exception {
		// 510 ms clears the 500 ms repeat-click guard, even when the previous tap was only a
		// moment before.
		Thread.sleep(510);
		// Goes through the list's item click path with the adapter's own view, position and id, so
		// the screen's OnItemClickListener gets the same arguments a real tap would give.
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		// Lets the started activity, tip or popup that the click posted be recorded before the
		// caller checks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View view) throws Exception {
		Thread.sleep(510);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The "load more" footer of a PageListView, when shown, tapped once the answers on their way are in. */
	private static void loadMore(ListView list) throws Exception {
		// Waits for requests already in flight, so the footer's state reflects the last page that
		// arrived.
		waitForAnswers();
		View footer = null;
		// Walks from the last position backward and stops at the first view that holds the footer
		// hint text. For example, with 11 entries it tries position 10 first.
		for (int i = list.getAdapter().getCount() - 1; i >= 0 && footer == null; i--) {
			View v = list.getAdapter().getView(i, null, list);
			if (v.findViewById(R.id.xlistview_footer_hint_textview) != null) {
				footer = v;
			}
		}
		assertNotNull("no load-more footer", footer);
		// The footer is visible only while the list expects more pages, so a hidden footer fails
		// here rather than tapping nothing.
		assertEquals(View.VISIBLE, footer.getVisibility());
		tap(footer);
	}

	/**
	 * A first page of 10, then a load more while the backend setting points where nothing answers (the
	 * app shows its tip), then one that works: the list grows to all rows.
	 */
	private void failedPageAskedAgain(ListView list, int all) throws Exception {
		// The first page always brings exactly 10 rows.
		waitFor(() -> rows(list) == 10);
		// The second loadMore has to fetch the same page again. The final count of all rows shows
		// that the failed attempt neither lost nor duplicated rows.
		failing(() -> loadMore(list));
		loadMore(list);
		waitFor(() -> rows(list) == all);
	}

	private static PopupWindow popup() {
		// The most recent popup the application has shown, such as the span picker, the comment
		// box or a delete confirmation.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Counts s1's collections of one collectType straight from the store. The tests use 0 for
	 * products and 2 for activities.
	 */
	private int collections(int type) {
		int n = 0;
		for (JsonElement e : backend.store().getAsJsonArray("collections")) {
			JsonObject c = e.getAsJsonObject();
			// Both sellerId and collectType must be present on every record, or the getter throws.
			if ("s1".equals(c.get("sellerId").getAsString()) && c.get("collectType").getAsInt() == type) {
				n++;
			}
		}
		return n;
	}

	private JsonObject subject(String id) {
		// Returns the live store object, so assertions see the changes the app's requests made to
		// it.
		return backend.find("subjects", "subjectId", id);
	}

	// ---------------------------------------------------------------- 1. home

	@Test
	public void homeShowsATabPerActivityTypeTheRecommendPageAndPagedCategories() throws Exception {
		tab(2);
		final ViewPager pager = pager(R.id.home_viewpager);
		// The pager gets its adapter only after the activity types answer arrives.
		waitFor(() -> pager.getAdapter() != null);
		ViewGroup strip = (ViewGroup) ((ViewGroup) index.findViewById(R.id.sliding_tabs)).getChildAt(0);
		// The strip's children are the title views: the recommend page plus three activity types.
		assertEquals(4, strip.getChildCount());
		String[] titles = {"推荐", "美妆护肤", "母婴用品", "数码家电"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
		}

		// the recommend page: banners with their dots, the projects and the featured activities
		final Fragment recommend = page(R.id.home_viewpager, 0);
		// Position 0 is the recommend page; positions 1 to 3 are the types in title order.
		final ListView activities = list(recommend, R.id.activity_list_id);
		waitFor(() -> rows(activities) == 4);
		// One banner page, one dot and one project grid cell per banner or project: three of each.
		assertEquals(3, ((ViewPager) recommend.getView().findViewById(R.id.banner_view_pager)).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) recommend.getView().findViewById(R.id.dot_layout)).getChildCount());
		assertEquals(3, ((AdapterView<?>) recommend.getView().findViewById(R.id.project_grid_id)).getAdapter().getCount());

		// an activity opens its promotion with its products
		tapRow(activities, 2);
		Activity promotion = waitForNext(index, PromotionDetailsActivity.class);
		assertEquals("a1", ((ActivityInfo) promotion.getIntent().getSerializableExtra("ActivityInfo")).activityId);

		// a type's page lists its activities, ten a page
		strip.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		final ListView category = list(page(R.id.home_viewpager, 1), R.id.activity_list_id);
		waitFor(() -> rows(category) == 10);
		loadMore(category);
		// That type has 12 activities: a first page of 10, then 2 more after load more.
		waitFor(() -> rows(category) == 12);

		// search and scan
		tap(index.findViewById(R.id.search_tv));
		// The search box starts SearchActivity directly, without going through waitForNext.
		assertEquals(SearchActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		// The right title button starts the QR scanner.
		tap(index.findViewById(R.id.title_btn_right));
		assertEquals(CaptureActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeProjectsOpenTheirSubjectBannersTheirProductAndAnEmptyActivityOnlyATip() throws Exception {
		tab(2);
		// The recommend page appears only after the types answer, so it is polled before use.
		waitFor(() -> page(R.id.home_viewpager, 0) != null);
		final Fragment recommend = page(R.id.home_viewpager, 0);
		final AdapterView<?> projects = (AdapterView<?>) recommend.getView().findViewById(R.id.project_grid_id);
		waitFor(() -> projects.getAdapter().getCount() == 3);
		// The project grid has no header, so position 0 is the first project, sj1.
		tapRow(projects, 0);
		Activity subject = waitForNext(index, PojectDetailActivity.class);
		assertEquals("sj1", subject.getIntent().getStringExtra("subjectId"));

		ViewPager banners = (ViewPager) recommend.getView().findViewById(R.id.banner_view_pager);
		// instantiateItem builds the banner's page view so it can be tapped without a layout pass.
		View banner = (View) banners.getAdapter().instantiateItem(banners, 0);
		tap(banner);
		Activity goods = waitForNext(index, GoodsDetailsActivity.class);
		assertEquals("p1", goods.getIntent().getStringExtra("productId"));

		// the third type's only activity has no products
		ViewPager pager = pager(R.id.home_viewpager);
		// Position 3 is the third activity type, since position 0 is the recommend page.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView category = list(page(R.id.home_viewpager, 3), R.id.activity_list_id);
		waitFor(() -> rows(category) == 1);
		// Position 1, past the list's header, is that type's only activity.
		tapRow(category, 1);
		waitFor(() -> "当前没有活动详情~".equals(lastTip()));
		// No screen is started, because an activity without products only shows the tip.
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	@Test
	public void aTapOnTheRecommendPagesHeaderOpensNothing() throws Exception {
		tab(2);
		waitFor(() -> page(R.id.home_viewpager, 0) != null);
		final ListView activities = list(page(R.id.home_viewpager, 0), R.id.activity_list_id);
		waitFor(() -> rows(activities) == 4);
		// row 1 is the header of banners and projects, above the first activity
		tapRow(activities, 1);
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	@Test
	public void tabsLeftBeforeTheirTypesAnswerTakeTheAnswerQuietly() throws Exception {
		// One latch holds back both type handlers until the activity has been destroyed.
		final CountDownLatch held = new CountDownLatch(1);
		for (String action : new String[] {"activity!activityType", "product!productType"}) {
			// The handler already registered is captured, and the wrapper calls it once the latch
			// opens, so the answers are the normal ones, only late.
			final StubBackend.Handler types = backend.handlers.get(action);
			backend.handlers.put(action, (b, r) -> {
				try {
					// The stub answers only after countDown; an interrupt becomes an
					// IllegalStateException instead of a silent early answer.
					held.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return types.handle(b, r);
			});
		}
		// Built through a controller rather than launch, so the test can drive pause, stop and
		// destroy itself. Assigning index makes tab() reuse this activity.
		ActivityController<IndexActivity> tabs = Robolectric.buildActivity(IndexActivity.class, new Intent()).setup();
		index = tabs.get();
		tab(0);
		// The screen is torn down while both type requests are still held by the latch.
		tabs.pause().stop().destroy();
		// Releasing the latch lets both answers reach the destroyed screen. waitForAnswers then
		// waits for them to be handled, and the test asserts nothing more.
		held.countDown();
		waitForAnswers();
	}

	// ---------------------------------------------------------------- 2. a subject

	private PojectDetailActivity subjectScreen() throws Exception {
		// Subject sj1 starts with three comments. The helper returns only after all three are
		// listed.
		final PojectDetailActivity screen = launch(PojectDetailActivity.class, new Intent().putExtra("subjectId", "sj1"));
		final ListView comments = (ListView) screen.findViewById(R.id.poject_details_id);
		waitFor(() -> rows(comments) == 3);
		return screen;
	}

	@Test
	public void aSubjectShowsItsPicturesAndCommentsAndTakesLikesAndComments() throws Exception {
		PojectDetailActivity screen = subjectScreen();
		ListView comments = (ListView) screen.findViewById(R.id.poject_details_id);
		assertEquals("夏日护肤指南", text(screen, R.id.title_text));
		assertEquals("防晒、补水、修护，一套搞定夏天的肌肤问题。", text(screen, R.id.project_depict_tv));
		assertEquals(2, ((ListView) screen.findViewById(R.id.project_cover_list_id)).getAdapter().getCount());
		assertEquals("点赞2", text(screen, R.id.thumb_tv));
		assertEquals("评论3", text(screen, R.id.comments_tv));
		assertEquals("求推荐防晒", text(row(comments, 2), R.id.content_tv));
		assertEquals("刘洋", text(row(comments, 2), R.id.name_tv));

		// like, then take it back
		tap(screen.findViewById(R.id.thumb_tv));
		waitFor(() -> "点赞3".equals(text(screen, R.id.thumb_tv)));
		assertEquals("点赞成功！", lastTip());
		assertTrue(subject("sj1").getAsJsonArray("likedBy").toString().contains("\"s1\""));
		tap(screen.findViewById(R.id.thumb_tv));
		waitFor(() -> "点赞2".equals(text(screen, R.id.thumb_tv)));
		assertFalse(subject("sj1").getAsJsonArray("likedBy").toString().contains("\"s1\""));

		// a comment
		tap(screen.findViewById(R.id.comments_tv));
		// The comment box is a popup window, so its views are found through the popup's content
		// view, not the activity.
		View box = popup().getContentView();
		((EditText) box.findViewById(R.id.comment_et)).setText("已经下单了");
		tap(box.findViewById(R.id.submit_btn));
		waitFor(() -> "评论4".equals(text(screen, R.id.comments_tv)));
		assertEquals("评论成功", lastTip());
		assertEquals(4, subject("sj1").getAsJsonArray("comments").size());
		// The new comment takes the same position that held the newest comment before, so newest
		// comments come first.
		waitFor(() -> rows(comments) == 4 && "已经下单了".equals(text(row(comments, 2), R.id.content_tv)));
		assertEquals("4", text(screen, R.id.comment_count_tv));

		// share through the share stand-in, which answers at once
		tap(screen.findViewById(R.id.sharing_tv));
		// Sharing must leave the subject screen open.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aPageOfCommentsThatFailedIsAskedForAgain() throws Exception {
		JsonObject sj1 = subject("sj1");
		JsonObject comment = sj1.getAsJsonArray("comments").get(0).getAsJsonObject();
		// Three seeded comments plus 17 copies make 20, which is exactly two pages of 10.
		for (int i = 1; i <= 17; i++) { // twenty comments: two pages
			JsonObject c = comment.deepCopy();
			// Each copy is i units older than the first comment, so all times are distinct and the
			// order is fixed.
			c.addProperty("commentTime", comment.get("commentTime").getAsLong() - i);
			sj1.getAsJsonArray("comments").add(c);
		}
		PojectDetailActivity screen = launch(PojectDetailActivity.class, new Intent().putExtra("subjectId", "sj1"));
		final ListView comments = (ListView) screen.findViewById(R.id.poject_details_id);
		waitFor(() -> rows(comments) == 10);
		// With sj1 gone from the store, the request for page 2 fails with the backend's tip.
		backend.list("subjects").remove(sj1);
		loadMore(comments);
		waitFor(() -> "该专题不存在".equals(lastTip()));
		// Putting sj1 back lets the second load more fetch page 2 again, reaching all 20 rows.
		backend.list("subjects").add(sj1);
		loadMore(comments);
		waitFor(() -> rows(comments) == 20);
	}

	@Test
	public void anEmptyCommentIsRefusedAndAPictureOpensItsProduct() throws Exception {
		PojectDetailActivity screen = subjectScreen();
		tap(screen.findViewById(R.id.comments_tv));
		View box = popup().getContentView();
		// Submitting with the box empty is refused on the screen: a tip shows, the popup stays
		// open and no comment reaches the store.
		tap(box.findViewById(R.id.submit_btn));
		assertEquals("请输入评论内容~", lastTip());
		assertTrue(popup().isShowing());
		assertEquals(3, subject("sj1").getAsJsonArray("comments").size());

		// The cover list has two pictures; position 1 is the second one, which belongs to product
		// p2.
		tapRow((ListView) screen.findViewById(R.id.project_cover_list_id), 1);
		Activity goods = waitForNext(screen, GoodsDetailsActivity.class);
		assertEquals("p2", goods.getIntent().getStringExtra("productId"));
	}

	@Test
	public void aBlankCommentPastTheScreensCheckIsRefusedByTheBackend() throws Exception {
		// A one-slot array lets the anonymous listener hand its result back to the test thread; it
		// stays null until either callback runs.
		final String[] answer = new String[1];
		PojectDetailActivity screen = subjectScreen();
		// Calls the request directly with a single space, so the screen's empty check is skipped
		// and only the backend can refuse it.
		PromotionHttpTool.getSingleton().addComment(screen, "sj1", " ", false, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData data) {
				answer[0] = "ok";
			}

			@Override
			public void onError() {
				// On error, the tip the failure showed is recorded, so the assertion below checks
				// the backend's own message.
				answer[0] = lastTip();
			}
		});
		waitFor(() -> answer[0] != null);
		assertEquals("请输入评论内容", answer[0]);
		assertEquals(3, subject("sj1").getAsJsonArray("comments").size());
	}

	// ---------------------------------------------------------------- 3. ranking

	@Test
	public void rankingListsATypesProductsForTheChosenSpanCollectsAndOpensThem() throws Exception {
		tab(0);
		final ViewPager pager = pager(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		// One page for all products plus one per product type; position 0 is titled 全部.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("全部", pager.getAdapter().getPageTitle(0).toString());
		final ListView all = list(page(R.id.viewpager, 0), R.id.ranking_item_id);
		// The default span is 24 hours of clicks; six products are ranked.
		waitFor(() -> rows(all) == 6);
		// 24 hours of clicks: p3 first, p6 second
		assertTrue(rowOf(all, 1, "p3"));
		assertTrue(rowOf(all, 2, "p6"));
		// goodsid_tv shows the rank number, so the first data row shows "1".
		assertEquals("1", text(row(all, 1), R.id.goodsid_tv));

		// 24 hours of sales: p4 first
		tap(index.findViewById(R.id.ranking_type_tv));
		ListView spans = (ListView) popup().getContentView().findViewById(R.id.ranking_type_list_id);
		// Position 3 of the span list is 24 hours of sales, and picking it renames the span
		// button.
		tapRow(spans, 3);
		assertEquals("24小时销售排行榜", text(index, R.id.ranking_type_tv));
		// The all page reloads in the new span, so p4 moves to the top.
		waitFor(() -> rowOf(all, 1, "p4"));
		assertTrue(rowOf(all, 3, "p6"));

		// collect the third row's product (p6, not yet collected), then open it
		String collectNum = text(row(all, 3), R.id.collection_count_tv);
		tap(row(all, 3).findViewById(R.id.collection_ll));
		// For example, a count of "5" must become "6" once the collect answer is in.
		final String collected = String.valueOf(Integer.parseInt(collectNum) + 1);
		waitFor(() -> collected.equals(text(row(all, 3), R.id.collection_count_tv)));
		// s1 starts with two product collections, so collecting p6 makes three.
		assertEquals(3, collections(0));
		tap(row(all, 3));
		Activity goods = waitForNext(index, GoodsDetailsActivity.class);
		assertEquals("p6", goods.getIntent().getStringExtra("productId"));

		// a product type's own page
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView t1 = list(page(R.id.viewpager, 1), R.id.ranking_item_id);
		waitFor(() -> rows(t1) > 0);
		// Positions start at 1, past the list's header, and run through every data row.
		for (int i = 1; i <= rows(t1); i++) {
			assertNotNull(text(row(t1, i), R.id.content_tv));
		}
	}

	@Test
	public void aTypePageOpenedByItsTitleLoadsOnceInTheSpanLastChosenAndItsNeighboursWait() throws Exception {
		// Synchronized because the handler records from whatever thread the stub answers on, while
		// the test reads the list on its own.
		final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		final StubBackend.Handler rankList = backend.handlers.get("product!rankList");
		// Wraps the existing rank handler and logs each request as "typeId:rankType" before
		// answering it normally.
		backend.handlers.put("product!rankList", (b, r) -> {
			asked.add(r.p("typeId") + ":" + r.p("rankType"));
			return rankList.handle(b, r);
		});
		tab(0);
		final ViewPager pager = pager(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		final ListView all = list(page(R.id.viewpager, 0), R.id.ranking_item_id);
		waitFor(() -> rows(all) == 6);
		// The pager has made only the pages next to position 0, so page 2 does not exist yet.
		assertNull(page(R.id.viewpager, 2));
		// 7天内销售排行榜, then the third title (a page not made yet)
		tap(index.findViewById(R.id.ranking_type_tv));
		// Position 5 of the span list is the one the backend receives as rankType 5.
		tapRow((ListView) popup().getContentView().findViewById(R.id.ranking_type_list_id), 5);
		assertEquals("7天内销售排行榜", text(index, R.id.ranking_type_tv));
		// The title strip is found through the pager's parent, because this tab has its own
		// sliding_tabs.
		ViewGroup titles = (ViewGroup) ((ViewGroup) ((View) pager.getParent()).findViewById(R.id.sliding_tabs)).getChildAt(0);
		tap(titles.getChildAt(2));
		assertEquals(2, pager.getCurrentItem());
		final ListView third = list(page(R.id.viewpager, 2), R.id.ranking_item_id);
		waitFor(() -> rows(third) > 0);
		String thirdType = typeId(2);
		// Exactly one request for the third type, in the span chosen before its page existed.
		assertEquals(1, Collections.frequency(asked, thirdType + ":5"));
		for (String request : asked) {
			// The third type is never asked for in any other span, such as the default one, before
			// or after.
			assertFalse(request, request.startsWith(thirdType + ":") && !request.equals(thirdType + ":5"));
			// the pages beside it are made but not shown: they ask for nothing
			assertFalse(request, request.startsWith(typeId(1) + ":") || request.startsWith(typeId(3) + ":"));
		}
	}

	private String typeId(int position) {
		// The type comes from the page fragment's arguments, so the page at that position must
		// already be made.
		return ((ProductTypeInfo) page(R.id.viewpager, position).getArguments().getSerializable("productInfo")).typeId;
	}

	@Test
	public void theRankingIsPagedAndAnUncollectIsSeenByTheBackend() throws Exception {
		// Filled in the order the answers arrive; each page is awaited before the next is asked
		// for.
		final List<GetRankingResult.RanKingData> pages = new ArrayList<GetRankingResult.RanKingData>();
		IndexActivity screen = tab(0);
		for (int pageNo = 1; pageNo <= 3; pageNo++) {
			// With a page size of 4, the six ranked products split 4, 2 and 0 across pages 1 to 3.
			ProductHttpTool.getSingleton().getRankingList(screen, 6, "all", 1, pageNo, 4, false,
					new HttpTool.OnResponseListener() {
						@Override
						public void onSuccess(BaseData data) {
							pages.add((GetRankingResult.RanKingData) data);
						}

						@Override
						public void onError() {
						}
					});
			final int n = pageNo;
			waitFor(() -> pages.size() == n);
		}
		assertEquals(4, pages.get(0).products.size());
		assertEquals(2, pages.get(1).products.size());
		assertEquals(0, pages.get(2).products.size());
		// 24 hours of wants: p5 (12) first, p4 (9) second
		assertEquals("p5", pages.get(0).products.get(0).productId);
		assertEquals("p4", pages.get(0).products.get(1).productId);
		// collectFT is 1 because s1 has already collected p4.
		assertEquals(1, pages.get(0).products.get(1).collectFT);

		// uncollect p4 from its row
		final ListView all = list(page(R.id.viewpager, 0), R.id.ranking_item_id);
		waitFor(() -> rows(all) == 6);
		// p4's place depends on the default span, so its row is found by name instead of assumed.
		int p4Row = 0;
		for (int i = 1; i <= 6; i++) {
			if (rowOf(all, i, "p4")) {
				p4Row = i;
			}
		}
		tap(row(all, p4Row).findViewById(R.id.collection_ll));
		// Uncollecting p4 leaves s1 with one product collection of the two.
		waitFor(() -> collections(0) == 1);
	}

	/** Whether the row shows that product (its name, with the hot mark's placeholder after it). */
	private boolean rowOf(ListView list, int position, String productId) {
		// Compares by prefix, because the row text adds the hot mark's placeholder after the
		// product name.
		return text(row(list, position), R.id.content_tv)
				.startsWith(backend.find("products", "productId", productId).get("productName").getAsString());
	}

	/** The resource a row's product picture shows (-1 for a loaded picture). */
	private static int pictureOf(View row) {
		// The shadow drawable reports the resource it was made from, or -1 for a loaded picture.
		return shadowOf(((ImageView) row.findViewById(R.id.product_pic_iv)).getDrawable()).getCreatedFromResId();
	}

	/** The row at that position once its picture has loaded, for the list to use again. */
	private static View withPicture(ListView list, int position) throws Exception {
		// Waiting until the picture is no longer the placeholder makes this row a recycled view
		// that still holds another product's picture.
		final View row = row(list, position);
		waitFor(() -> pictureOf(row) != R.drawable.default_cover);
		return row;
	}

	@Test
	public void aRecycledRowOfAProductWithoutPictureShowsThePlaceholder() throws Exception {
		// p6 and p2 lose their pictures, so their rows can only show default_cover.
		backend.find("products", "productId", "p6").remove("productPic");
		backend.find("products", "productId", "p2").remove("productPic");
		tab(0);
		waitFor(() -> pager(R.id.viewpager).getAdapter() != null);
		final ListView ranking = list(page(R.id.viewpager, 0), R.id.ranking_item_id);
		waitFor(() -> rows(ranking) == 6);
		assertTrue(rowOf(ranking, 2, "p6"));
		// Row 1 (p3) with its loaded picture is passed as convertView for row 2 (p6). The rebound
		// row must go back to the placeholder rather than keep p3's picture.
		assertEquals(R.drawable.default_cover, pictureOf(ranking.getAdapter().getView(2, withPicture(ranking, 1), ranking)));

		tab(1);
		tap(index.findViewById(R.id.collection_goods_layout));
		final ListView collected = list(page(R.id.collection_viewpager, 1), R.id.ranking_item_id);
		waitFor(() -> rows(collected) == 2);
		assertTrue(rowOf(collected, 2, "p2"));
		// The same recycling check on the collected products list, where p2 is the second row.
		assertEquals(R.drawable.default_cover, pictureOf(collected.getAdapter().getView(2, withPicture(collected, 1), collected)));
	}

	@Test
	public void typePagesGivenAsFragmentsAreThePagersPages() throws Exception {
		Fragment[] pages = { new Fragment(), new Fragment() };
		// The adapter is given the pages as an array together with the activity's fragment
		// manager.
		activityTypeAdapter adapter = new activityTypeAdapter(tab(2).getSupportFragmentManager(), pages);
		// getItem must return the same instance it was given, not a new fragment.
		assertSame(pages[1], adapter.getItem(1));
	}

	@Test
	public void rankingSearchPicksACategoryAndSearchesItOrHandsItBack() throws Exception {
		tab(0);
		tap(index.findViewById(R.id.title_search_btn));
		final Activity search = next(index);
		assertEquals(RankingSearchActivity.class, search.getClass());
		final ListView types = (ListView) search.findViewById(R.id.product_type_list_id);
		final AdapterView<?> details = (AdapterView<?>) search.findViewById(R.id.sub_product_type_grid_id);
		// Three top-level product types; the first is selected from the start and its categories
		// fill the grid.
		waitFor(() -> types.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, row(types, 0).findViewById(R.id.select_icon).getVisibility());
		assertEquals("口红", text(details.getAdapter().getView(0, null, details), R.id.sub_product_type_tv));

		// Selecting type 1 moves the select icon off row 0 and onto row 1.
		tapRow(types, 1);
		assertEquals(View.INVISIBLE, row(types, 0).findViewById(R.id.select_icon).getVisibility());
		assertEquals(View.VISIBLE, row(types, 1).findViewById(R.id.select_icon).getVisibility());
		// 双肩包: its product's name (Herschel双肩背包) does not hold the category's name
		String detailName = text(details.getAdapter().getView(1, null, details), R.id.sub_product_type_tv);
		// The category tap starts SearchActivity with the picked category in
		// RankingSearchContentInfo.
		tapRow(details, 1);
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(detailName, ((RankingSearchContentInfo) started.getSerializableExtra("RankingSearchContentInfo")).detailedName);
		// the search finds the category's products
		SearchActivity found = launch(SearchActivity.class, started);
		final ListView products = list(found.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.search_viewpager + ":0"), R.id.search_details_id);
		// One product is found even though its name does not contain the category name, which
		// shows the search goes by category.
		waitFor(() -> rows(products) == 1);
		assertEquals("Herschel双肩背包", text(row(products, 1), R.id.content_tv));

		// picking for a message rule hands the category back
		final Activity pick = launch(RankingSearchActivity.class, new Intent().putExtra("classNo", 1001));
		assertEquals(View.GONE, pick.findViewById(R.id.search_tv).getVisibility());
		final AdapterView<?> grid = (AdapterView<?>) pick.findViewById(R.id.sub_product_type_grid_id);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		tapRow(grid, 1);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// The picked category comes back in the result under "className"; grid position 1 is d2.
		assertEquals("d2", ((RankingSearchContentInfo) shadowOf(pick).getResultIntent().getSerializableExtra("className")).detailedId);
	}

	@Test
	public void aFailedNextPageIsAskedAgainOnEveryTab() throws Exception {
		for (int i = 1; i <= 5; i++) {
			// Five copies of p1 as tp1 to tp5, so the all ranking grows from 6 to 11 rows.
			JsonObject p = backend.find("products", "productId", "p1").deepCopy();
			p.addProperty("productId", "tp" + i);
			backend.list("products").add(p);
		}
		for (int i = 1; i <= 10; i++) {
			// Ten copies of product collection c1, so s1's collected products grow from 2 to 12.
			// Each copy gets a distinct time.
			JsonObject c = backend.find("collections", "collectId", "c1").deepCopy();
			c.addProperty("collectId", "tc" + i);
			c.addProperty("time", i);
			backend.list("collections").add(c);
		}
		for (int i = 1; i <= 21; i++) {
			// 21 copies of deal dm1, each with its own zero-padded day, so the deals grow from 4
			// to 25.
			JsonObject m = backend.find("dealMessages", "messageId", "dm1").deepCopy();
			m.addProperty("messageId", "td" + i);
			m.addProperty("messageTime", String.format("2016-01-%02d 10:00", i));
			backend.list("dealMessages").add(m);
		}
		tab(2);
		waitFor(() -> pager(R.id.home_viewpager).getAdapter() != null);
		pager(R.id.home_viewpager).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView category = list(page(R.id.home_viewpager, 1), R.id.activity_list_id);
		// The first activity type holds 12 activities: 10, then 2.
		failedPageAskedAgain(category, 12);

		tab(0);
		waitFor(() -> page(R.id.viewpager, 0) != null);
		final ListView ranking = list(page(R.id.viewpager, 0), R.id.ranking_item_id);
		failedPageAskedAgain(ranking, 11);

		tab(1);
		tap(index.findViewById(R.id.collection_goods_layout));
		final ListView products = list(page(R.id.collection_viewpager, 1), R.id.ranking_item_id);
		failedPageAskedAgain(products, 12);

		// the deals: every page, and page 1 again once shown again
		tab(3);
		tap(index.findViewById(R.id.transaction_layout));
		final ListView deals = list(page(R.id.message_viewpager, 1), R.id.message_list_id);
		// Deals come 10 a page: 10, then 20 after the failed and repeated page.
		failedPageAskedAgain(deals, 20);
		// The third page brings the last 5 deals, making 25.
		loadMore(deals);
		waitFor(() -> rows(deals) == 25);
		tap(index.findViewById(R.id.message_chat_layout));
		tap(index.findViewById(R.id.transaction_layout));
		// Leaving the deals page and coming back reloads it from page 1, so the list drops back to
		// 10 rows.
		waitFor(() -> rows(deals) == 10);
	}

	// ---------------------------------------------------------------- 4. collections

	@Test
	public void collectionsCountAndListTheirKindsAndADeletionReachesTheBackend() throws Exception {
		tab(1);
		// The kind titles show s1's counts: two activities, two products, one seller.
		waitFor(() -> text(index, R.id.activityTv).equals("活动 (2)") && text(index, R.id.productTv).equals("商品 (2)")
				&& text(index, R.id.sellerTv).equals("买手 (1)"));
		final ListView activities = list(page(R.id.collection_viewpager, 0), R.id.ranking_item_id);
		waitFor(() -> rows(activities) == 2);

		// an activity opens its promotion
		tap(row(activities, 1).findViewById(R.id.activity_cover_iv));
		Activity promotion = waitForNext(index, PromotionDetailsActivity.class);
		// The promotion opened from a collection knows it is collected (collectFT 1).
		assertEquals(1, ((ActivityInfo) promotion.getIntent().getSerializableExtra("ActivityInfo")).collectFT);

		// edit mode: a deletion confirmed in the popup
		tap(index.findViewById(R.id.title_editor_tv));
		assertEquals(View.VISIBLE, index.findViewById(R.id.title_editor_hint_tv).getVisibility());
		tap(row(activities, 1).findViewById(R.id.activity_cover_iv));
		assertEquals("确定取消收藏该活动吗？", text(popup().getContentView(), R.id.title_tv));
		tap(popup().getContentView().findViewById(R.id.ok_btn));
		// Confirming removes the row, lowers the title count and deletes the record in the store.
		waitFor(() -> rows(activities) == 1);
		assertEquals("活动 (1)", text(index, R.id.activityTv));
		assertEquals(1, collections(2));

		// the products page: a row opens its product
		tap(index.findViewById(R.id.collection_goods_layout));
		// The edit button stays available after switching to the products page.
		assertEquals(View.VISIBLE, index.findViewById(R.id.title_editor_tv).getVisibility());
		final ListView products = list(page(R.id.collection_viewpager, 1), R.id.ranking_item_id);
		waitFor(() -> rows(products) == 2);
		tap(row(products, 1));
		Activity goods = waitForNext(index, GoodsDetailsActivity.class);
		assertEquals("p4", goods.getIntent().getStringExtra("productId"));

		// the sellers page: a row opens the seller
		tap(index.findViewById(R.id.collection_customer_layout));
		final ListView sellers = list(page(R.id.collection_viewpager, 2), R.id.ranking_item_id);
		waitFor(() -> rows(sellers) == 1);
		tap(row(sellers, 1));
		Activity seller = waitForNext(index, SellerDatailsActivity.class);
		// s1's only collected seller is s2.
		assertEquals("s2", seller.getIntent().getStringExtra("sellerId"));
	}

	@Test
	public void aDeletedProductCollectionLeavesTheListAndTheBackend() throws Exception {
		tab(1);
		tap(index.findViewById(R.id.collection_goods_layout));
		final ListView products = list(page(R.id.collection_viewpager, 1), R.id.ranking_item_id);
		waitFor(() -> rows(products) == 2);
		tap(index.findViewById(R.id.title_editor_tv));
		// Still in edit mode, so tapping the second product asks to uncollect it instead of
		// opening it.
		tap(row(products, 2));
		assertEquals("确定取消收藏该商品吗？", text(popup().getContentView(), R.id.title_tv));
		tap(popup().getContentView().findViewById(R.id.ok_btn));
		waitFor(() -> rows(products) == 1);
		assertEquals("商品 (1)", text(index, R.id.productTv));
		// Of s1's two product collections, one is left in the store.
		assertEquals(1, collections(0));
	}

	// ---------------------------------------------------------------- 5. messages

	private static void received(String from, String text, long time) {
		// Builds an incoming text message from the given peer, with its own time. Feeding it to
		// the chat manager creates or extends that peer's conversation with an unread message.
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom(from);
		message.addBody(new TextMessageBody(text));
		message.setMsgTime(time);
		EMChatManager.getInstance().receiveMessage(message);
	}

	private ListView chats() throws Exception {
		// b1 sends two messages and b2 one newer message, so b2's conversation is the newer of the
		// two.
		received("b1", "这个有货吗", 1000L);
		received("b1", "什么时候发货", 2000L);
		received("b2", "能便宜点吗", 3000L);
		tab(3);
		final ListView chats = list(page(R.id.message_viewpager, 0), R.id.conversation_list_view);
		// Rows are ready only once both conversations show and b1's name has been resolved to 张伟.
		waitFor(() -> rows(chats) == 2 && "张伟".equals(text(row(chats, 1), R.id.name)));
		return chats;
	}

	@Test
	public void theChatListShowsConversationsNewestFirstAndOpensAChatMarkingItRead() throws Exception {
		ListView chats = chats();
		// This list has no header: position 0 is b2, whose last message at 3000 is the newest.
		View first = row(chats, 0);
		assertEquals("刘洋", text(first, R.id.name));
		assertEquals("能便宜点吗", text(first, R.id.message));
		View second = row(chats, 1);
		assertEquals("什么时候发货", text(second, R.id.message));
		// the unread badge over the avatar
		ViewGroup avatar = (ViewGroup) second.findViewById(R.id.avatar).getParent();
		// The badge is the avatar container's last child; it shows b1's two unread messages.
		TextView badge = (TextView) avatar.getChildAt(avatar.getChildCount() - 1);
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The conversation object is taken before the tap, so its unread count can be checked
		// after opening the chat.
		EMConversation b1 = EMChatManager.getInstance().getConversation("b1");

		tapRow(chats, 1);
		Activity chat = next(index);
		assertEquals(ChatActivity.class, chat.getClass());
		assertEquals("b1", chat.getIntent().getStringExtra("userId"));
		assertEquals("张伟", ((UserInfo) chat.getIntent().getSerializableExtra("user")).name_);
		// Opening the chat marks b1's conversation as read.
		assertEquals(0, b1.getUnreadMsgCount());

		// the search finds a conversation by name
		tap(page(R.id.message_viewpager, 0).getView().findViewById(R.id.search_conversation_layout));
		Activity search = next(index);
		assertEquals(SearchConversationActivity.class, search.getClass());
		EditText input = (EditText) search.findViewById(R.id.search_input);
		// Searching "刘" matches only b2's name, 刘洋.
		input.setText("刘");
		input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) search.findViewById(R.id.conversation_list_view);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("b2", ((EMConversation) found.getAdapter().getItem(0)).getUserName());
	}

	@Test
	public void aLongPressDeletesAConversation() throws Exception {
		final ListView chats = chats();
		// lay the list out so its rows are its children, as on a screen
		chats.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		chats.layout(0, 0, 480, 800);
		assertTrue(chats.showContextMenuForChild(chats.getChildAt(1)));
		// Robolectric records the conversation list's context menu as an AlertDialog, whose list
		// holds the menu items.
		android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(menu);
		ListView items = menu.getListView();
		assertEquals("删除会话", ((android.view.MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
		// Item 0, 删除会话, deletes the conversation that was long-pressed.
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Both the list and the IM store lose b1, while b2 stays.
		assertEquals(1, rows(chats));
		assertNull(EMChatManager.getInstance().getAllConversations().get("b1"));
		assertNotNull(EMChatManager.getInstance().getAllConversations().get("b2"));
	}

	@Test
	public void offShelfMessagesTappedStraightFromTheChatPageLoad() throws Exception {
		tab(3);
		// The off-shelf page is opened straight from the chat page, without visiting the deals
		// page first.
		tap(index.findViewById(R.id.off_shelf_layout));
		final ListView offShelf = list(page(R.id.message_viewpager, 2), R.id.message_list_id);
		waitFor(() -> rows(offShelf) == 2);
	}

	@Test
	public void transactionAndOffShelfMessagesOpenTheirOrderOrProduct() throws Exception {
		tab(3);
		tap(index.findViewById(R.id.transaction_layout));
		final ListView deals = list(page(R.id.message_viewpager, 1), R.id.message_list_id);
		// Four deals; position 1, past the header, is the newest.
		waitFor(() -> rows(deals) == 4);
		assertEquals("订单201606020003买家已付款，请尽快发货", text(row(deals, 1), R.id.content_tv));
		assertEquals("2016-06-02 14:35", text(row(deals, 1), R.id.time_tv));
		// A deal opens its order, passing the order number shown in its text.
		tapRow(deals, 1);
		Activity order = waitForNext(index, MyOrderDetailActivity.class);
		assertEquals("201606020003", ((com.evdarex.as.seller.bo.MyOrderInfo) order.getIntent()
				.getSerializableExtra("MyOrderInfo")).orderNo);

		tap(index.findViewById(R.id.off_shelf_layout));
		final ListView offShelf = list(page(R.id.message_viewpager, 2), R.id.message_list_id);
		waitFor(() -> rows(offShelf) == 2);
		assertEquals("你的Herschel双肩背包报价已过期，已下架", text(row(offShelf, 1), R.id.content_tv));
		// An off-shelf message opens the quotation of its product, q4.
		tapRow(offShelf, 1);
		Activity quote = waitForNext(index, SellerQuotationDetailActivity.class);
		assertEquals("q4", quote.getIntent().getStringExtra("productId"));
	}
}
