/*
 * Drives the seller app's screens under Robolectric against an in-memory stub backend, then checks
 * both what the views show and what the backend's JSON now holds. Each test seeds or copies
 * backend records, launches a screen, and waits for asynchronous answers before reading rows from
 * list adapters found through the view pager's fragment tags. Shared helpers unwrap header
 * adapters so counts exclude headers and footers, space taps past double-click guards, and drain
 * the main looper after every simulated input. The login step runs before every test, so all of
 * them act as seller s1 with an empty media store.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdarex.as.seller.activity.AlbumActivity;
import com.evdarex.as.seller.activity.ChatActivity;
import com.evdarex.as.seller.activity.CropImageActivity;
import com.evdarex.as.seller.activity.ImagePagerActivity;
import com.evdarex.as.seller.activity.LookOverCommentActivity;
import com.evdarex.as.seller.activity.MyOrderActivity;
import com.evdarex.as.seller.activity.MyOrderDetailActivity;
import com.evdarex.as.seller.activity.PromotionDetailsActivity;
import com.evdarex.as.seller.activity.SearchActivity;
import com.evdarex.as.seller.activity.SearchSellerProductActivity;
import com.evdarex.as.seller.activity.SellerDatailsActivity;
import com.evdarex.as.seller.activity.SellerQuotationDetailActivity;
import com.evdarex.as.seller.activity.StoreManageActivity;
import com.evdarex.as.seller.bo.PictureItem;
import com.evdarex.as.seller.bo.PictureType;
import com.evdarex.as.seller.bo.SearchHistoryInfo;
import com.evdarex.as.seller.bo.StoreBasicInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.db.SearchHistoryDao;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.GoodsHttpTool;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stubbackend.AccountApi;

/** Other sellers' pages, search, promotions, my store, my orders and an order's details. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest extends AppTest {

	/** Logged in as s1, the login saved as the login answer gives it; an empty media store. */
	@Before
	public void login() {
		// The seed seller record is turned into the login answer's JSON and parsed with Gson, so
		// the saved UserInfo has the same shape a real login would store.
		JsonObject s1 = backend.find("sellers", "sellerId", "s1");
		UserInfo user = new Gson().fromJson(AccountApi.userInfo(backend, s1, "seed-token-s1"), UserInfo.class);
		// Saving the login before any screen starts lets later requests carry s1's identity; tests
		// that compare against s1 rely on this.
		BaseHttpTool.getSingleton().saveLoginInfo(RuntimeEnvironment.getApplication(), user);
		// The image list is static, so it is cleared here; otherwise pictures written by an
		// earlier test would show up in this test's album.
		PicturesTest.MediaProvider.images.clear();
		Robolectric.setupContentProvider(PicturesTest.MediaProvider.class, "media");
	}

	// ---------------------------------------------------------------- helpers

	private static Fragment page(FragmentActivity activity, int pagerId, int position) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
		// finds a page without touching the adapter; it returns null until the pager has made that
		// page.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
	}

	private static ListView list(Fragment fragment, int id) {
		// Throws a NullPointerException if the page has no view yet; the waiting overload below
		// covers that case.
		return (ListView) fragment.getView().findViewById(id);
	}

	/** The list of a pager's page, once the page's view is made. */
	private static ListView list(final FragmentActivity activity, final int pagerId, final int position, int id)
			throws Exception {
		// Both the fragment and its view must exist, because the pager adds pages lazily and a
		// fragment out of range can have a null view.
		waitFor(() -> page(activity, pagerId, position) != null && page(activity, pagerId, position).getView() != null);
		return list(page(activity, pagerId, position), id);
	}

	private static ListAdapter rowsOf(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A ListView with headers or footers wraps the real adapter, so unwrapping here makes
		// positions and counts refer to data rows only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The adapter's rows (the list's headers and footers left out). */
	private static int rows(ListView list) {
		// Returns 0 while no adapter is set, so waitRows can poll a list that has not been filled
		// yet without throwing.
		return list.getAdapter() == null ? 0 : rowsOf(list).getCount();
	}

	/** A row as the adapter binds it (headers not counted). */
	private static View row(ListView list, int position) {
		// Passing null as the convert view binds a fresh row, so the result reflects the adapter's
		// current data rather than a view the list has on screen.
		return rowsOf(list).getView(position, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// The decor view holds the whole window, so ids in the content area and in the title bar
		// are both found.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** A click past the screens' 500 ms guards against double clicks. */
	private static void tap(View view) throws Exception {
		// 510 ms is just past the 500 ms window, so each tap counts as a new click even when two
		// taps come back to back.
		Thread.sleep(510);
		view.performClick();
		// Idling the main looper runs whatever the click posted, such as fragment switches and
		// popups, before the caller looks at the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row as the list reports it (headers not counted). */
	private static void tapRow(ListView list, int position) throws Exception {
		Thread.sleep(510);
		// performItemClick expects the position including header rows, so the data position is
		// shifted by the header count; with one header, data row 0 is clicked as position 1.
		int at = position + list.getHeaderViewsCount();
		// The same shifted value is passed as the id, since the listeners here read the position
		// rather than a real row id.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitRows(final ListView list, final int n) throws Exception {
		waitFor(() -> rows(list) == n);
	}

	/** The list's "load more" footer, tapped once the answers still on their way are in. */
	private static void loadMore(ListView list) throws Exception {
		// Waiting first means the footer is tapped only after the current page has landed; tapping
		// earlier could start a second request for the same page.
		waitForAnswers();
		// getAdapter() here is the wrapping adapter, whose last position is the footer; with ten
		// rows and no headers that is position 10.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// A hidden footer means the list reported no more pages, so the test fails here rather
		// than tapping a view that does nothing.
		assertEquals(View.VISIBLE, footer.getVisibility());
		tap(footer);
	}

	/** Pulls the list down past the refresh distance and lets go. */
	private static void pullDown(ListView list) {
		long now = SystemClock.uptimeMillis();
		// All three events share the same down time, so the list treats them as one gesture: press
		// at y 10, drag to y 200, release at y 300.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PopupWindow popup() {
		// Only the most recent popup is returned, so callers must fetch it right after the tap
		// that opens it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Types into a search bar and presses the keyboard's search key. */
	private static void search(Activity activity, String keyWord) {
		EditText bar = (EditText) activity.findViewById(R.id.search_et);
		bar.setText(keyWord);
		// Calling onEditorAction runs the screen's editor listener the same way the keyboard's
		// search key would, without a real IME.
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JsonObject order(String orderId) {
		return backend.find("orders", "orderId", orderId);
	}

	/** The token seller's collection of that type and id, or null. */
	private JsonObject collection(int type, String key, String id) {
		// Walks every collection in the backend store; there is no index by type, so a linear scan
		// is the lookup.
		for (JsonElement e : backend.store().getAsJsonArray("collections")) {
			JsonObject c = e.getAsJsonObject();
			// The has(key) check comes before get(key) because collections of other types lack
			// that field, and get would return null and fail on getAsString.
			if ("s1".equals(c.get("sellerId").getAsString()) && c.get("collectType").getAsInt() == type
					&& c.has(key) && id.equals(c.get(key).getAsString())) {
				return c;
			}
		}
		// Null means s1 holds no collection of that type for that id; the follow and collect tests
		// assert on exactly this.
		return null;
	}

	/** Writes a one-colour JPEG into DCIM/Camera and the media store. */
	private static String picture(String name, int width, int height) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// The result of mkdirs is ignored; if the folder already exists it returns false, and the
		// file write below still works.
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		// JPEG at quality 90 gives the crop and upload code a real file to decode; the solid
		// colour keeps the content irrelevant to the checks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Registering the path with the "Camera" bucket is what makes the album screen list the
		// file; the file on disk alone is not listed.
		PicturesTest.MediaProvider.images.add(new String[] { file.getAbsolutePath(), "Camera" });
		return file.getAbsolutePath();
	}

	private static void clickItem(Activity activity, int listId, int position) {
		AbsListView list = (AbsListView) activity.findViewById(listId);
		// An AbsListView covers both the album's folder list and its photo grid, so one helper
		// clicks either by id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** AlbumActivity as the screen started it: the first picture of the first folder chosen, then sent. */
	private static Activity chooseInAlbum(Activity from) throws Exception {
		// next() returns the activity the given screen started, so the caller must already have
		// tapped the control that opens the album.
		Activity album = next(from);
		assertEquals(AlbumActivity.class, album.getClass());
		// Folder 0 is chosen first and then photo 0 inside it; tests that call picture() once have
		// exactly one candidate at that spot.
		clickItem(album, R.id.album_list_view, 0);
		clickItem(album, R.id.photo_grid_view, 0);
		return album;
	}

	/** A copy of a seed quote of s2 on the product, with another id and price, selling from now on. */
	private void addQuote(String salePriceId, String productId, String price) {
		// deepCopy keeps the seed quote q6 unchanged, so the added quotes do not change the quote
		// other tests read.
		JsonObject q = backend.find("quotes", "salePriceId", "q6").deepCopy();
		long now = System.currentTimeMillis();
		q.addProperty("startTime", now);
		// The window ends ten days from now: 10 * 24 * 3600 = 864000 fits in an int, and
		// multiplying by 1000L turns it into a long, 864000000 ms, before it could overflow.
		q.addProperty("endTime", now + 10 * 24 * 3600 * 1000L);
		q.addProperty("salePriceId", salePriceId);
		q.addProperty("productId", productId);
		q.addProperty("quotedPrice", price);
		// Adding straight to the backend's live list means the next request sees the new quote
		// with no restart of the backend.
		backend.list("quotes").add(q);
	}

	// ---------------------------------------------------------------- another seller's page

	@Test
	public void aSellersPageShowsItsDataPagesAndGoodsAndFollowChangesTheBackend() throws Exception {
		// Eight added quotes plus the seller's three seed quotes make eleven, which the goods page
		// splits into a full first page and a one-item second page.
		for (int i = 1; i <= 8; i++) {
			addQuote("tq" + i, "p3", String.valueOf(300 + i));
		}
		final SellerDatailsActivity seller = launch(SellerDatailsActivity.class, new Intent().putExtra("sellerId", "s2"));
		// The store name is the first field filled from the seller's answer, so waiting on it
		// means the header data has arrived before the other fields are read.
		waitFor(() -> text(seller, R.id.store_name_tv).equals("东京优选"));
		assertEquals("日本东京都新宿区", text(seller, R.id.seller_name_tv));
		assertEquals("好评\n98%", text(seller, R.id.rate_tv));
		assertEquals("粉丝\n25", text(seller, R.id.fans_tv));
		assertEquals("已关注", text(seller, R.id.attention_btn));

		// the dynamics page: the quotes of the last three days (q8, q10 and the eight new ones)
		ListView dynamics = list(seller, R.id.seller_viewpager, 0, R.id.seller_details_id);
		// Ten dynamics laid out two to a row give five rows.
		waitRows(dynamics, 5);
		// the goods page: all eleven selling quotes, ten a page, cheapest first
		tap(seller.findViewById(R.id.shop_goods_layout));
		final ListView goods = list(seller, R.id.seller_viewpager, 1, R.id.seller_details_id);
		// The first page of ten goods at two a row is five rows; the cheapest, 135, comes first.
		waitRows(goods, 5);
		assertEquals("￥135", text(row(goods, 0), R.id.activity_details_presentprice1_tv));
		assertEquals("MAC魅可子弹头口红", text(row(goods, 0), R.id.activity_details_name1_tv));
		loadMore(goods);
		// The eleventh good lands alone in a sixth row; as the most expensive, 680, it is last in
		// ascending order.
		waitRows(goods, 6);
		assertEquals("￥680", text(row(goods, 5), R.id.activity_details_presentprice1_tv));
		// the price sort again turns it round
		tap(page(seller, R.id.seller_viewpager, 1).getView().findViewById(R.id.title1_layout));
		// Tapping the price header a second time reverses the order, so 680 moves to the first
		// cell.
		waitFor(() -> text(row(goods, 0), R.id.activity_details_presentprice1_tv).equals("￥680"));

		tap(seller.findViewById(R.id.about_seller_layout));
		// Pages 2 and 3 are plain text pages with no list, so the wait is on their views only.
		waitFor(() -> page(seller, R.id.seller_viewpager, 2).getView() != null);
		assertEquals("东京药妆店直采", text(page(seller, R.id.seller_viewpager, 2).getView(), R.id.seller_count_tv));
		tap(seller.findViewById(R.id.purchasing_agency_layout));
		waitFor(() -> page(seller, R.id.seller_viewpager, 3).getView() != null);
		assertEquals("下单后2个工作日内发货", text(page(seller, R.id.seller_viewpager, 3).getView(), R.id.seller_count_tv));

		tap(seller.findViewById(R.id.attention_btn));
		// Unfollowing must remove the collection and lower the follower count from 25 to 24 in the
		// sellers record.
		waitFor(() -> text(seller, R.id.attention_btn).equals("+关注"));
		assertNull(collection(1, "followSellerId", "s2"));
		assertEquals("24", backend.find("sellers", "sellerId", "s2").get("followerNum").getAsString());
		tap(seller.findViewById(R.id.attention_btn));
		waitFor(() -> text(seller, R.id.attention_btn).equals("已关注"));
		assertNotNull(collection(1, "followSellerId", "s2"));
		// Following again is checked in the stores record, so the count has to be kept in both
		// places for the test to pass.
		assertEquals("25", backend.find("stores", "storeId", "st2").get("followerNum").getAsString());

		tap(seller.findViewById(R.id.contact_seller_tv));
		// getNextStartedActivity consumes the intent, so it can be read only once per start.
		Intent chat = shadowOf(seller).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("s2", chat.getStringExtra("userId"));
		// The chat receives a UserInfo built from the store's data, which is why the store name
		// appears as the user's name.
		assertEquals("东京优选", ((UserInfo) chat.getSerializableExtra("user")).name);
	}

	@Test
	public void aSellersGoodsAskAFailedPageAgainAndStartAgainWhenTheScreenIsBack() throws Exception {
		// Nine added quotes plus three seeds make twelve goods: a first page of ten in five rows
		// and a second page of two completing a sixth row.
		for (int i = 1; i <= 9; i++) {
			addQuote("tq" + i, "p3", String.valueOf(300 + i));
		}
		// Building the activity by hand keeps the controller, which the test needs later for pause
		// and resume.
		ActivityController<SellerDatailsActivity> screen = Robolectric.buildActivity(SellerDatailsActivity.class,
				new Intent().putExtra("sellerId", "s2")).setup();
		SellerDatailsActivity seller = screen.get();
		tap(seller.findViewById(R.id.shop_goods_layout));
		final ListView goods = list(seller, R.id.seller_viewpager, 1, R.id.seller_details_id);
		// twelve goods, two a row
		waitRows(goods, 5);
		// The first load-more attempt goes through failing(); the plain attempt that follows must
		// still bring the second page, so a failed page is asked for again.
		failing(() -> loadMore(goods));
		loadMore(goods);
		waitRows(goods, 6);
		// left and back: page 1 in place of the list, no page twice
		screen.pause().resume();
		waitRows(goods, 5);
	}

	@Test
	public void theOwnStoreCannotBeFollowedNorContacted() throws Exception {
		// s1 is the logged-in seller, so this opens the user's own store.
		final SellerDatailsActivity own = launch(SellerDatailsActivity.class, new Intent().putExtra("sellerId", "s1"));
		waitFor(() -> text(own, R.id.store_name_tv).equals("美淘小铺"));
		tap(own.findViewById(R.id.attention_btn));
		// The tip must appear and the button must stay "+关注"; no follow collection may be written
		// for s1.
		waitFor(() -> "不能关注自己".equals(lastTip()));
		assertEquals("+关注", text(own, R.id.attention_btn));
		assertNull(collection(1, "followSellerId", "s1"));
		tap(own.findViewById(R.id.contact_seller_tv));
		assertEquals("不能联系自己", lastTip());
		// null here proves no chat was started for the user's own store.
		assertNull(shadowOf(own).getNextStartedActivity());
	}

	@Test
	public void aSellerWhoseDataDidNotComeIsStillContacted() throws Exception {
		// No seller s9 exists in the backend, so the data request yields the custom toast rather
		// than store fields.
		final SellerDatailsActivity seller = launch(SellerDatailsActivity.class, new Intent().putExtra("sellerId", "s9"));
		waitFor(() -> ShadowToast.showedCustomToast("暂无当前买手信息", R.id.text));
		tap(seller.findViewById(R.id.contact_seller_tv));
		// Contact still works because it needs only the id from the intent, not the store data
		// that did not arrive.
		Intent chat = shadowOf(seller).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("s9", chat.getStringExtra("userId"));
	}

	// ---------------------------------------------------------------- search inside a seller's goods

	@Test
	public void searchASellersGoodsByKeywordAndCategoryAndOpenAQuote() throws Exception {
		final SearchSellerProductActivity search = launch(SearchSellerProductActivity.class,
				new Intent().putExtra("sellerId", "s2"));
		// This list is part of the activity layout, not of a pager page, so it is found directly.
		final ListView results = (ListView) search.findViewById(R.id.result_list);
		search(search, "口红");
		waitRows(results, 1);
		assertEquals("MAC魅可子弹头口红", text(row(results, 0), R.id.activity_details_name1_tv));
		// One result in a two-cell row leaves the second cell INVISIBLE, so the row keeps its
		// layout width.
		assertEquals(View.INVISIBLE, row(results, 0).findViewById(R.id.activity_details_item2_layout).getVisibility());

		// a category with no keyword browses it: the seller's categories are 全部, 美妆个护, and the vitamins'
		search(search, "");
		tap(search.findViewById(R.id.title_classify_tv));
		ListView types = (ListView) popup().getContentView().findViewById(R.id.ranking_type_list_id);
		// Three entries: 全部 at 0, then the seller's two categories.
		assertEquals(3, types.getAdapter().getCount());
		types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
		// Category 2 holds only the vitamin quote, so a single row with a single cell is expected.
		waitFor(() -> text(row(results, 0), R.id.activity_details_name1_tv).equals("Swisse复合维生素片"));
		assertEquals(1, rows(results));

		tap(row(results, 0).findViewById(R.id.activity_details_item1_layout));
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		Intent quote = shadowOf(search).getNextStartedActivity();
		assertEquals(SellerQuotationDetailActivity.class.getName(), quote.getComponent().getClassName());
		// The quote's detail screen receives the quote id and the product data in the intent; q10
		// is the vitamin quote the category listed.
		assertEquals("q10", quote.getStringExtra("salePriceId"));
		assertNotNull(quote.getSerializableExtra("ProductDetailInfo"));
	}

	/** Picks an entry of the screen's category menu (0 is 全部) once the seller's categories are there. */
	private static void category(SearchSellerProductActivity search, int position) throws Exception {
		// The popup field is read by reflection because it is private and stays null until the
		// seller's categories arrive; tapping the title earlier would open nothing.
		waitFor(() -> ReflectionHelpers.getField(search, "categoryPop") != null);
		tap(search.findViewById(R.id.title_classify_tv));
		ListView types = (ListView) popup().getContentView().findViewById(R.id.ranking_type_list_id);
		types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aSellersGoodsPageOnInTheirCategoryOrSearchAndANewChoiceStartsAtPageOne() throws Exception {
		// Prices 400 - i for i 1 to 20 give 399 down to 380, all on product p1.
		for (int i = 1; i <= 20; i++) {
			addQuote("tq" + i, "p1", String.valueOf(400 - i));
		}
		final SearchSellerProductActivity search = launch(SearchSellerProductActivity.class,
				new Intent().putExtra("sellerId", "s2"));
		final ListView results = (ListView) search.findViewById(R.id.result_list);
		// 美妆个护: 22 goods, two a row, cheapest first (135, 380 to 399, 680); the next page is the category's own
		category(search, 1);
		waitRows(results, 5);
		loadMore(results);
		// Page two adds 389 to 398: row 5's first cell holds 389 and row 9's second cell holds
		// 398, which shows the second page came from the same category and order.
		waitRows(results, 10);
		assertEquals("￥389", text(row(results, 5), R.id.activity_details_presentprice1_tv));
		assertEquals("￥398", text(row(results, 9), R.id.activity_details_presentprice2_tv));

		// a keyword after that: its first page
		search(search, "口红");
		// The keyword replaces the category listing with its own page one, one lipstick row,
		// rather than adding to the ten rows.
		waitRows(results, 1);
		// its empty next page keeps what is shown
		View footer = results.getAdapter().getView(results.getAdapter().getCount() - 1, null, results);
		loadMore(results);
		// The progress bar hiding marks the end of the request; only then is it safe to check that
		// the list was not cleared.
		waitFor(() -> footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.GONE);
		assertEquals(1, rows(results));
		assertEquals("MAC魅可子弹头口红", text(row(results, 0), R.id.activity_details_name1_tv));

		// a category chosen then: its first page in place of the list
		search(search, "");
		category(search, 1);
		waitRows(results, 5);
		// one that sells nothing now shows nothing
		backend.find("quotes", "salePriceId", "q10").addProperty("number", "0");
		category(search, 2);
		// An empty category must give zero rows and not leave category 1's rows on screen.
		waitRows(results, 0);
	}

	// ---------------------------------------------------------------- search

	@Test
	public void searchListsProductsSellersAndPromotionsPagedAndKeepsTheKeyword() throws Exception {
		// Two products, one seller and eleven promotions, all named with the same keyword, are
		// seeded so each tab's count can be checked.
		JsonObject straw = new JsonObject();
		straw.addProperty("productId", "tp1");
		straw.addProperty("productName", "夏日草帽");
		straw.addProperty("salePrice", "20");
		straw.addProperty("collectNum", "0");
		backend.list("products").add(straw);
		JsonObject sunscreen = straw.deepCopy();
		sunscreen.addProperty("productId", "tp2");
		sunscreen.addProperty("productName", "夏日防晒霜");
		sunscreen.addProperty("salePrice", "50");
		backend.list("products").add(sunscreen);
		// The copy of s3 keeps every field a seller row needs; only the id and name change.
		JsonObject shop = backend.find("sellers", "sellerId", "s3").deepCopy();
		shop.addProperty("sellerId", "ts1");
		shop.addProperty("name", "夏日小铺");
		backend.list("sellers").add(shop);
		for (int i = 1; i <= 11; i++) {
			JsonObject sale = new JsonObject();
			sale.addProperty("activityId", "ta" + i);
			sale.addProperty("activityName", "夏日特卖" + i);
			backend.list("activities").add(sale);
		}

		final SearchActivity search = launch(SearchActivity.class, new Intent());
		// a blank keyword is refused: the box is cleared and nothing is searched or kept
		search(search, "   ");
		assertEquals("", text(search, R.id.search_et));
		assertEquals(View.GONE, search.findViewById(R.id.tab_View).getVisibility());
		assertTrue(new SearchHistoryDao(search).querySearchHistory().isEmpty());

		search(search, "夏日");
		assertEquals(View.VISIBLE, search.findViewById(R.id.tab_View).getVisibility());
		final ListView products = list(search, R.id.search_viewpager, 0, R.id.search_details_id);
		waitRows(products, 2);
		assertEquals("夏日草帽", text(row(products, 0), R.id.content_tv));
		// The tab label shows the total found, two products, separate from the rows loaded.
		waitFor(() -> text(search, R.id.productTv).equals("商品 (2)"));
		// the price sort: a second tap turns it round
		View priceSort = page(search, R.id.search_viewpager, 0).getView().findViewById(R.id.title1_layout);
		// Two taps are needed because the first sets the ascending order the list already has, and
		// only the second reverses it so the 50 product leads.
		tap(priceSort);
		tap(priceSort);
		waitFor(() -> text(row(products, 0), R.id.content_tv).equals("夏日防晒霜"));

		tap(search.findViewById(R.id.search_seller_layout));
		ListView sellers = list(search, R.id.search_viewpager, 1, R.id.search_details_id);
		waitRows(sellers, 1);
		assertEquals("夏日小铺", text(row(sellers, 0), R.id.name_tv));
		assertEquals("买手 (1)", text(search, R.id.sellerTv));

		tap(search.findViewById(R.id.search_activity_layout));
		ListView promotions = list(search, R.id.search_viewpager, 2, R.id.search_details_id);
		// Eleven promotions: ten on page one, and the tab label reports all eleven.
		waitRows(promotions, 10);
		assertEquals("活动 (11)", text(search, R.id.activityTv));
		loadMore(promotions);
		waitRows(promotions, 11);

		// the keyword was kept: the next search screen lists it, and a tap searches it again
		SearchActivity again = launch(SearchActivity.class, new Intent());
		AbsListView history = (AbsListView) again.findViewById(R.id.search_id);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("夏日", text(history.getAdapter().getView(0, null, history), R.id.search_neme_tv));
		// Tapping the history entry fills the box and runs the search, showing the tabs and pager
		// with page one of products.
		clickItem(again, R.id.search_id, 0);
		assertEquals("夏日", text(again, R.id.search_et));
		assertEquals(View.VISIBLE, again.findViewById(R.id.tab_View).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.search_viewpager).getVisibility());
		waitRows(list(again, R.id.search_viewpager, 0, R.id.search_details_id), 2);
	}

	/**
	 * 14 products, 12 sellers and the given number of promotions (冬日特卖1..n) found by 冬日, searched
	 * for: the products' first page is shown.
	 */
	private SearchActivity winterSearch(int sales) throws Exception {
		// Fourteen products priced 1 to 14 fill one page of ten and a second page of four.
		for (int i = 1; i <= 14; i++) {
			JsonObject glove = new JsonObject();
			glove.addProperty("productId", "tg" + i);
			glove.addProperty("productName", "冬日手套" + i);
			glove.addProperty("salePrice", String.valueOf(i));
			glove.addProperty("collectNum", "0");
			backend.list("products").add(glove);
		}
		// Twelve sellers give ten rows on page one and two more on page two.
		for (int i = 1; i <= 12; i++) {
			JsonObject shop = backend.find("sellers", "sellerId", "s3").deepCopy();
			shop.addProperty("sellerId", "tw" + i);
			shop.addProperty("name", "冬日小铺" + i);
			backend.list("sellers").add(shop);
		}
		// The promotion count is chosen per test, so the promotions page can be empty, exactly
		// full, or one over a full page.
		for (int i = 1; i <= sales; i++) {
			JsonObject sale = new JsonObject();
			sale.addProperty("activityId", "tw" + i);
			sale.addProperty("activityName", "冬日特卖" + i);
			backend.list("activities").add(sale);
		}
		SearchActivity search = launch(SearchActivity.class, new Intent());
		search(search, "冬日");
		// The method returns only after page one of products, ten rows, has arrived.
		waitRows(list(search, R.id.search_viewpager, 0, R.id.search_details_id), 10);
		return search;
	}

	@Test
	public void aNewSortOrKeywordAfterLoadingMoreStartsAgainAtPageOne() throws Exception {
		final SearchActivity search = winterSearch(0);
		final ListView products = list(search, R.id.search_viewpager, 0, R.id.search_details_id);
		loadMore(products);
		// Ten plus the four on page two makes fourteen.
		waitRows(products, 14);
		// another sort: page 1 of the new order in place of the list
		tap(page(search, R.id.search_viewpager, 0).getView().findViewById(R.id.title2_layout));
		// A new sort replaces the fourteen with page one of the new order, ten rows; reusing the
		// old page number would skip straight to the remainder.
		waitRows(products, 10);
		loadMore(products);
		waitRows(products, 14);

		tap(search.findViewById(R.id.search_seller_layout));
		final ListView sellers = list(search, R.id.search_viewpager, 1, R.id.search_details_id);
		waitRows(sellers, 10);
		loadMore(sellers);
		waitRows(sellers, 12);

		// a new keyword: only its own results
		search(search, "手套1");
		// "手套1" matches 手套1 and 手套10 to 手套14, six products, and no seller names.
		waitFor(() -> text(search, R.id.productTv).equals("商品 (6)"));
		waitRows(products, 6);
		waitFor(() -> text(search, R.id.sellerTv).equals("买手 (0)"));
		// The sellers tab must drop to zero and not keep the twelve from the previous keyword.
		waitRows(sellers, 0);
	}

	@Test
	public void aFailedOrEmptyNextPageKeepsTheSearchListAndASearchFindingNothingEmptiesIt() throws Exception {
		final SearchActivity search = winterSearch(10);
		final ListView products = list(search, R.id.search_viewpager, 0, R.id.search_details_id);
		// The failed attempt must leave the ten rows, so the retried load still ends with
		// fourteen.
		failing(() -> loadMore(products));
		loadMore(products);
		waitRows(products, 14);
		// exactly ten promotions: the next page is empty and the ten stay
		tap(search.findViewById(R.id.search_activity_layout));
		final ListView promotions = list(search, R.id.search_viewpager, 2, R.id.search_details_id);
		waitRows(promotions, 10);
		loadMore(promotions);
		final View footer = promotions.getAdapter().getView(promotions.getAdapter().getCount() - 1, null, promotions);
		// With exactly ten promotions the next page is empty, so the footer hides and the ten rows
		// stay.
		waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(10, rows(promotions));
		// a keyword with no products: none of the last search's stay
		search(search, "无此商品");
		waitFor(() -> text(search, R.id.productTv).equals("商品 (0)"));
		// A keyword with no products empties the list and sets the count to zero instead of
		// keeping the old fourteen.
		waitRows(products, 0);
	}

	@Test
	public void aSearchPageShownOrMadeAgainShowsPageOneOfItsList() throws Exception {
		final SearchActivity search = winterSearch(11);
		final ListView products = list(search, R.id.search_viewpager, 0, R.id.search_details_id);
		loadMore(products);
		waitRows(products, 14);
		// pages chosen as a swipe ends: the products' page leaves the pager's range
		ViewPager pager = (ViewPager) search.findViewById(R.id.search_viewpager);
		// Jumping without smooth scroll from page 0 to page 2 is how a finished swipe lands; page
		// 0 then leaves the range of pages the pager keeps made.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView promotions = list(search, R.id.search_viewpager, 2, R.id.search_details_id);
		waitRows(promotions, 10);
		loadMore(promotions);
		waitRows(promotions, 11);
		// the products' view is made again, then the promotions are shown again
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView again = list(search, R.id.search_viewpager, 0, R.id.search_details_id);
		// A different ListView instance proves the view was made again rather than kept.
		assertFalse(again == products);
		// The new view shows page one, ten rows, not the fourteen loaded before.
		waitRows(again, 10);
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Showing the promotions again also resets them to page one, ten of the eleven.
		waitRows(promotions, 10);
		// the sellers' view made again, as the pager does with a page out of its range
		Fragment sellers = page(search, R.id.search_viewpager, 1);
		waitRows(list(sellers, R.id.search_details_id), 10);
		// Detaching and attaching the fragment by hand destroys and makes its view again, the same
		// thing the pager does with pages out of its range.
		search.getSupportFragmentManager().beginTransaction().detach(sellers).commit();
		shadowOf(Looper.getMainLooper()).idle();
		search.getSupportFragmentManager().beginTransaction().attach(sellers).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// The new view of the sellers page also comes back with page one, ten rows.
		waitRows(list(sellers, R.id.search_details_id), 10);
	}

	@Test
	public void searchHistoryKeepsEachKeywordOnceNewestFirst() {
		SearchHistoryDao dao = new SearchHistoryDao(RuntimeEnvironment.getApplication());
		// The first keyword appears twice, to check that saving it again does not add a second
		// row.
		for (String keyWords : new String[] { "口红", "奶粉", "口红", "背包" }) {
			SearchHistoryInfo info = new SearchHistoryInfo();
			info.keyWords = keyWords;
			// Every entry gets the same searchTime, so equal times cannot decide the order of the
			// three rows.
			info.searchTime = "2016-06-01 10:00:00";
			dao.insertSearchHistory(info);
		}
		List<SearchHistoryInfo> history = dao.querySearchHistory();
		// Four inserts with one duplicate leave three rows.
		assertEquals(3, history.size());
		// The last-inserted keyword comes first; the repeated one is second, ahead of the keyword
		// inserted between its two saves.
		assertEquals("背包", history.get(0).keyWords);
		assertEquals("口红", history.get(1).keyWords);
		assertEquals("奶粉", history.get(2).keyWords);
	}

	// ---------------------------------------------------------------- a promotion

	@Test
	public void aPromotionFoundBySearchShowsItsProductsAndCollectsThemAndItself() throws Exception {
		final SearchActivity search = launch(SearchActivity.class, new Intent());
		search(search, "兰蔻");
		tap(search.findViewById(R.id.search_activity_layout));
		ListView promotions = list(search, R.id.search_viewpager, 2, R.id.search_details_id);
		// One promotion matches the keyword.
		waitRows(promotions, 1);
		tap(row(promotions, 0).findViewById(R.id.activity_cover_iv));
		// waitForNext returns the started screen once it is of the given class, so its title can
		// be read right away.
		final PromotionDetailsActivity promotion = (PromotionDetailsActivity) waitForNext(search, PromotionDetailsActivity.class);
		assertEquals("兰蔻春季特惠", text(promotion, R.id.title_text));
		ListView products = (ListView) promotion.findViewById(R.id.activity_details_id);
		// Two products laid out two to a row give one row, with the second product in the second
		// cell.
		assertEquals(1, rows(products));
		assertEquals("MAC魅可子弹头口红", text(row(products, 0), R.id.activity_details_name1_tv));
		assertEquals("耐克Air Max 90运动鞋", text(row(products, 0), R.id.activity_details_name2_tv));

		// p2 is collected already: the heart takes it out, then back in
		assertNotNull(collection(0, "productId", "p2"));
		tap(row(products, 0).findViewById(R.id.activity_details_collection1_iv));
		waitFor(() -> "已取消收藏".equals(lastTip()));
		assertNull(collection(0, "productId", "p2"));
		tap(row(products, 0).findViewById(R.id.activity_details_collection1_iv));
		waitFor(() -> "商品已收藏".equals(lastTip()));
		assertNotNull(collection(0, "productId", "p2"));
		// the other screens learn that p2 is collected
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast carries the product id and a flag of 1, which the other screens use
		// to update the collected state.
		Intent refresh = sent.get(sent.size() - 1);
		assertEquals("p2", refresh.getStringExtra("productId"));
		assertEquals(1, refresh.getIntExtra("collecFT", -1));

		// The promotion itself is collected as type 2, keyed by its activity id.
		tap(promotion.findViewById(R.id.collection_iv));
		waitFor(() -> "活动已收藏".equals(lastTip()));
		assertNotNull(collection(2, "activityId", "a2"));
		tap(promotion.findViewById(R.id.collection_iv));
		// The second tap removes the collection; the test waits on the backend and not a tip.
		waitFor(() -> collection(2, "activityId", "a2") == null);
	}

	@Test
	public void aPromotionOpenedWithoutItsActivityClosesWithATip() throws Exception {
		PromotionDetailsActivity promotion = launch(PromotionDetailsActivity.class, new Intent());
		// The screen finishes during launch when the intent has no activity, and shows the tip.
		assertTrue(promotion.isFinishing());
		assertEquals("当前数据有误~", lastTip());
	}

	// ---------------------------------------------------------------- my store

	/** The store's data as MyFragment fetches it before it opens the store. */
	private StoreBasicInfo myStore() throws Exception {
		// A one-element array carries the result out of the anonymous listener, since a local
		// assigned there would have to be effectively final.
		final StoreBasicInfo[] info = new StoreBasicInfo[1];
		StoreHttpTool.getSingleton().getStoreBasicInfo(RuntimeEnvironment.getApplication(), false,
				new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						// The cast holds because this request answers with a StoreBasicInfo.
						info[0] = (StoreBasicInfo) data;
					}

					@Override
					public void onError() {
					}
				});
		waitFor(() -> info[0] != null);
		return info[0];
	}

	@Test
	public void myStoreShowsItsStatsSavesItsInfoListsCommentsAndTakesANewBackground() throws Exception {
		// The picture is written before the screen starts so the album lists it when the
		// background is replaced.
		picture("shop.jpg", 640, 300);
		final StoreManageActivity store = launch(StoreManageActivity.class, new Intent().putExtra("storeInfo", myStore()));
		assertEquals("美淘小铺的店铺", text(store, R.id.store_name_tv));
		assertEquals("商品\n3", text(store, R.id.product_num_tv));
		// two of three comments praise; 12 paid orders, 1 refunded
		assertEquals("好评\n66.67%", text(store, R.id.good_rate_tv));
		assertEquals("成交\n92.31%", text(store, R.id.deal_rate_tv));
		assertEquals("粉丝\n12", text(store, R.id.fans_num_tv));

		// The store info page is the pager's page 0, which must have its view before its fields
		// are read.
		waitFor(() -> page(store, R.id.viewpager, 0) != null && page(store, R.id.viewpager, 0).getView() != null);
		View info = page(store, R.id.viewpager, 0).getView();
		assertEquals("洛杉矶实体店直采，正品保证", text(info, R.id.store_desc_et));
		((EditText) info.findViewById(R.id.store_desc_et)).setText("东京、洛杉矶两地直采");
		((EditText) info.findViewById(R.id.store_express_et)).setText("直邮，包税");
		// Only the description and delivery fields were changed; the purchase instructions must be
		// saved with their old value.
		tap(info.findViewById(R.id.save_btn));
		waitFor(() -> "修改成功".equals(lastTip()));
		JsonObject saved = backend.find("stores", "storeId", "st1");
		assertEquals("东京、洛杉矶两地直采", saved.get("storeIntroduce").getAsString());
		assertEquals("直邮，包税", saved.get("deliveryType").getAsString());
		// The unchanged field is checked so that saving is shown to send all three fields, not
		// only the edited two.
		assertEquals("下单后3个工作日内发货，支持退款", saved.get("purInstructions").getAsString());

		tap(store.findViewById(R.id.comment_btn));
		final ListView comments = list(store, R.id.viewpager, 1, R.id.comment_list_id);
		// Three seed comments, one row each.
		waitRows(comments, 3);
		assertEquals("鞋子是正品，尺码合适，发货很快，五星好评！", text(row(comments, 0), R.id.content_tv));
		assertEquals("五星好评", text(row(comments, 0), R.id.score_tv));
		assertEquals("张伟", text(row(comments, 0), R.id.name_tv));
		// The first comment's picture grid shows two pictures.
		assertEquals(2, ((AbsListView) row(comments, 0).findViewById(R.id.imageGridView)).getAdapter().getCount());
		assertEquals("差评", text(row(comments, 2), R.id.score_tv));

		// a long press replaces the background with a 320x130 crop, uploaded and saved
		store.findViewById(R.id.store_bg_layout).performLongClick();
		tap(popup().getContentView().findViewById(R.id.album));
		Activity album = chooseInAlbum(store);
		Activity crop = next(album);
		assertEquals(CropImageActivity.class, crop.getClass());
		// One second of looper time lets the crop screen finish loading the picture before its
		// confirm button is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(crop, R.id.title_btn_right);
		// Results are handed back by hand, crop to album and album to store, because Robolectric
		// does not deliver activity results itself.
		shadowOf(album).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		shadowOf(store).receiveResult(album.getIntent(), Activity.RESULT_OK, shadowOf(album).getResultIntent());
		// The backend assigns uploaded files a path under /files/f, so this wait ends once the new
		// background has been uploaded and saved.
		waitFor(() -> saved.get("backgroundPic").getAsString().startsWith(backend.origin() + "/files/f"));
		byte[] uploaded = backend.file(saved.get("backgroundPic").getAsString());
		Bitmap background = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
		// The uploaded picture is 320 by 130 whatever the 640 by 300 source was, so the crop's
		// output size is what gets saved.
		assertEquals(320, background.getWidth());
		assertEquals(130, background.getHeight());
	}

	@Test
	public void aBackgroundPhotoTakenWhileMyStoreWasRecreatedGoesToTheCrop() throws Exception {
		ActivityController<StoreManageActivity> controller = Robolectric.buildActivity(StoreManageActivity.class,
				new Intent().putExtra("storeInfo", myStore())).setup();
		StoreManageActivity store = controller.get();
		store.findViewById(R.id.store_bg_layout).performLongClick();
		tap(popup().getContentView().findViewById(R.id.take_photo));
		// The camera path is read before the recreate, so it can be compared with what the new
		// instance passes on.
		String path = cameraPath(store);
		// the system recreates the screen while the camera is in front
		StoreManageActivity again = controller.recreate().get();
		// The result arrives at the new instance with request code 10004 and no data intent, so
		// the path must come from the state saved before the recreate.
		shadowOf(again).callOnActivityResult(10004, Activity.RESULT_OK, null);
		Intent crop = shadowOf(again).getNextStartedActivity();
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		// The crop screen must receive the same path the camera was told to write.
		assertEquals(path, crop.getStringExtra("path"));
	}

	@Test
	public void aFailedNextPageOfTheStoresCommentsIsAskedAgain() throws Exception {
		for (int i = 1; i <= 9; i++) {
			// Copies of cm-o6 with nine new ids join the three seed comments to make twelve.
			JsonObject c = backend.find("comments", "commentId", "cm-o6").deepCopy();
			c.addProperty("commentId", "tc" + i);
			// %02d pads the day, so days 1 to 9 become 01 to 09 and the strings keep a fixed
			// width.
			c.addProperty("commentTime", String.format("2016-01-%02d 09:00", i));
			backend.list("comments").add(c);
		}
		StoreManageActivity store = launch(StoreManageActivity.class, new Intent().putExtra("storeInfo", myStore()));
		tap(store.findViewById(R.id.comment_btn));
		final ListView comments = list(store, R.id.viewpager, 1, R.id.comment_list_id);
		// Page one of comments is ten rows.
		waitRows(comments, 10);
		failing(() -> loadMore(comments));
		loadMore(comments);
		// The retried page brings the last two, twelve in all.
		waitRows(comments, 12);
	}

	// ---------------------------------------------------------------- my orders

	/** The list of a tab of my orders, after tapping the tab. */
	private static ListView orders(MyOrderActivity screen, int tab) throws Exception {
		// Tab indexes 0 to 4 follow the pager positions: to pay, to ship, to receive, done,
		// refunds.
		int[] tabs = { R.id.waiting_pay_layout, R.id.waiting_delivery_layout, R.id.waiting_take_layout,
				R.id.over_layout, R.id.refund_layout };
		tap(screen.findViewById(tabs[tab]));
		// The tab is tapped first so the pager makes that page before its list is looked up.
		return list(screen, R.id.myorder_viewpager, tab, R.id.order_item_id);
	}

	/** The row of that order in a tab's list, as the adapter binds it now. */
	private static View orderRow(ListView list, String orderNo) {
		// Rows are found by order number because positions shift as orders move between tabs.
		for (int i = 0; i < rows(list); i++) {
			if (orderNo.equals(orderNoOf(list, i))) {
				return row(list, i);
			}
		}
		throw new AssertionError("no row of " + orderNo);
	}

	private static String orderNoOf(ListView list, int position) {
		// The item is cast to the order type so its number can be compared; the list binds one
		// order per row.
		return ((com.evdarex.as.seller.bo.MyOrderInfo) rowsOf(list).getItem(position)).orderNo;
	}

	@Test
	public void myOrdersListEachStatusAndShipExtendAndHandleRefunds() throws Exception {
		final MyOrderActivity screen = launch(MyOrderActivity.class, new Intent());
		final ListView toPay = orders(screen, 0);
		waitRows(toPay, 1);
		assertEquals("待付款", text(row(toPay, 0), R.id.goodsType_tv));
		assertEquals("共1件商品   共计:", text(row(toPay, 0), R.id.total_tv));
		// Row texts come from the order: one product, total 700.00.
		assertEquals("¥700.00元", text(row(toPay, 0), R.id.totleprice_tv));
		// pull-to-refresh shows what the backend has now
		JsonObject fresh = order("o1").deepCopy();
		fresh.addProperty("orderId", "o99");
		fresh.addProperty("orderNo", "201606090099");
		backend.list("orders").add(fresh);
		pullDown(toPay);
		// After the pull, the list shows both orders to pay.
		waitRows(toPay, 2);
		// The other tabs are checked after the refresh too: two to receive, four done, four
		// refunds.
		waitRows(orders(screen, 2), 2);
		waitRows(orders(screen, 3), 4);
		waitRows(orders(screen, 4), 4);

		// ship o2: it leaves the tab to ship for the shipped one
		final ListView toShip = orders(screen, 1);
		waitRows(toShip, 2);
		// The action button of an order to ship opens the shipping popup.
		tap(orderRow(toShip, "201606010002").findViewById(R.id.type_btn));
		View ship = popup().getContentView();
		((EditText) ship.findViewById(R.id.deliveryType_edt)).setText("UPS");
		((EditText) ship.findViewById(R.id.deliveryNum_edt)).setText("1Z999AA10123456784");
		tap(ship.findViewById(R.id.ok_btn));
		waitFor(() -> "发货成功".equals(lastTip()));
		// Once shipped, o2 leaves the to-ship list, leaving one row, and its orderType is 2.
		waitRows(toShip, 1);
		assertEquals(2, order("o2").get("orderType").getAsInt());
		assertEquals("1Z999AA10123456784", order("o2").get("deliveryNum").getAsString());
		final ListView shipped = orders(screen, 2);
		// The to-receive list now has three orders, o2 included.
		waitRows(shipped, 3);

		// extend o4's take-delivery by 3 days
		tap(orderRow(shipped, "201605280004").findViewById(R.id.cancel_order_btn));
		View extend = popup().getContentView();
		// Two taps on add, and the backend then holds a takeDay of 13 for o4.
		tap(extend.findViewById(R.id.add_tv));
		tap(extend.findViewById(R.id.add_tv));
		tap(extend.findViewById(R.id.ok_btn));
		waitFor(() -> order("o4").get("isSetTake").getAsInt() == 1);
		assertEquals(13, order("o4").get("takeDay").getAsInt());
		waitFor(() -> text(orderRow(shipped, "201605280004"), R.id.cancel_order_btn).equals("已延长收货时间"));
		// The button shows the extended text and is disabled, so an order can be extended only
		// once.
		assertFalse(orderRow(shipped, "201605280004").findViewById(R.id.cancel_order_btn).isEnabled());

		// agree to o10's refund
		final ListView refunds = orders(screen, 4);
		tap(orderRow(refunds, "201605300010").findViewById(R.id.type_btn));
		// The popup is filled once the refund details arrive, so the wait checks that the reason
		// text is there.
		waitFor(() -> popup() != null && popup().getContentView().findViewById(R.id.remark_tv) != null
				&& text(popup().getContentView(), R.id.remark_tv).equals("收到的商品与描述不符，申请退货退款"));
		assertEquals("退款退货", text(popup().getContentView(), R.id.refund_type_tv));
		tap(popup().getContentView().findViewById(R.id.ok_btn));
		// Agreeing sets refundType to 2 in the backend and the row's status to refunded.
		waitFor(() -> order("o10").get("refundType").getAsInt() == 2);
		waitFor(() -> text(orderRow(refunds, "201605300010"), R.id.goodsType_tv).equals("已退款"));

		// refuse o11's with a proof picture from the album and a reason
		picture("proof.jpg", 200, 150);
		tap(orderRow(refunds, "201605290011").findViewById(R.id.type_btn));
		waitFor(() -> "退款不退货".equals(text(popup().getContentView(), R.id.refund_type_tv)));
		final PopupWindow refund = popup();
		// The refund picture view is hidden because o11's refund has no picture.
		assertEquals(View.GONE, refund.getContentView().findViewById(R.id.refundpic_im).getVisibility());
		final AbsListView proofs = (AbsListView) refund.getContentView().findViewById(R.id.pic_grid_view);
		// Grid item 0 is the add placeholder; tapping it opens the popup with the album entry.
		proofs.performItemClick(proofs.getAdapter().getView(0, null, proofs), 0, 0);
		tap(popup().getContentView().findViewById(R.id.album));
		Activity album = chooseInAlbum(screen);
		click(album, R.id.send_button);
		shadowOf(screen).receiveResult(album.getIntent(), Activity.RESULT_OK, shadowOf(album).getResultIntent());
		// The grid item stops being the ICON placeholder once the chosen picture is added.
		waitFor(() -> ((PictureItem) proofs.getAdapter().getItem(0)).imageType != PictureType.ICON.getIndex());
		((EditText) refund.getContentView().findViewById(R.id.comment_edt)).setText("商品已发出，不支持仅退款");
		tap(refund.getContentView().findViewById(R.id.cancel_btn));
		// Refusing sets refundType to 3 and stores the remark and an uploaded picture with the
		// refund.
		waitFor(() -> order("o11").get("refundType").getAsInt() == 3);
		JsonObject handled = order("o11").getAsJsonObject("refund");
		assertEquals("商品已发出，不支持仅退款", handled.get("handleRemark").getAsString());
		assertNotNull(backend.file(handled.get("handlePic").getAsString()));
	}

	@Test
	public void aFailedRefreshOfTheOrdersCanBeDoneAgain() throws Exception {
		final MyOrderActivity screen = launch(MyOrderActivity.class, new Intent());
		final ListView toPay = orders(screen, 0);
		waitRows(toPay, 1);
		JsonObject fresh = order("o1").deepCopy();
		fresh.addProperty("orderId", "o99");
		fresh.addProperty("orderNo", "201606090099");
		backend.list("orders").add(fresh);
		failing(() -> pullDown(toPay));
		pullDown(toPay);
		waitRows(toPay, 2);
	}

	@Test
	public void orderActionsAreRefusedOutsideTheirRules() throws Exception {
		final MyOrderActivity screen = launch(MyOrderActivity.class, new Intent());
		// shipping needs the courier and the number
		ListView toShip = orders(screen, 1);
		waitRows(toShip, 2);
		tap(orderRow(toShip, "201606010002").findViewById(R.id.type_btn));
		// Confirming with empty fields shows the courier tip and does not ship.
		tap(popup().getContentView().findViewById(R.id.ok_btn));
		assertEquals("请输入快递公司", lastTip());
		// an extension already made is not offered again; more than 7 days is refused
		ListView shipped = orders(screen, 2);
		waitRows(shipped, 2);
		// o5 is already extended, so its button is disabled.
		assertFalse(orderRow(shipped, "201605260005").findViewById(R.id.cancel_order_btn).isEnabled());
		tap(orderRow(shipped, "201605280004").findViewById(R.id.cancel_order_btn));
		View extend = popup().getContentView();
		// Seven taps on add go past the limit the tip names, while two taps gave an extension of
		// three in the other test.
		for (int i = 0; i < 7; i++) {
			tap(extend.findViewById(R.id.add_tv));
		}
		tap(extend.findViewById(R.id.ok_btn));
		assertEquals("延长天数不能大于7天", lastTip());
		// a refusal needs a proof picture
		ListView refunds = orders(screen, 4);
		waitRows(refunds, 4);
		tap(orderRow(refunds, "201605300010").findViewById(R.id.type_btn));
		waitFor(() -> popup().getContentView().findViewById(R.id.comment_edt) != null);
		// Refusing without a proof picture shows the tip and changes nothing.
		tap(popup().getContentView().findViewById(R.id.cancel_btn));
		assertEquals("请添加凭证", lastTip());
		// handled refunds offer no action
		assertEquals(View.GONE, orderRow(refunds, "201605220012").findViewById(R.id.type_btn).getVisibility());
		assertEquals("已拒绝", text(orderRow(refunds, "201605190013"), R.id.goodsType_tv));
		// None of the refused actions reached the backend: o4, o2 and o10 keep their old values.
		assertEquals(0, order("o4").get("isSetTake").getAsInt());
		assertEquals(1, order("o2").get("orderType").getAsInt());
		assertEquals(0, order("o10").get("refundType").getAsInt());

		// the backend refuses them too, whatever the screen offers
		String[][] refused = { { "o1", "该订单不是待发货状态" }, { "o5", "已延长过收货时间" }, { "o12", "该退款已处理" } };
		// Calling the tools directly bypasses the screens' checks, so these steps test the
		// backend's own rules; a null listener means only the tip is observed.
		GoodsHttpTool.getSingleton().deliverGoodsOrder(screen, refused[0][0], "UPS", "1Z", false, null);
		waitFor(() -> refused[0][1].equals(lastTip()));
		GoodsHttpTool.getSingleton().getTakeDay(screen, refused[1][0], "2", false, null);
		waitFor(() -> refused[1][1].equals(lastTip()));
		GoodsHttpTool.getSingleton().refund(screen, null, refused[2][0], 1, null, null, null);
		waitFor(() -> refused[2][1].equals(lastTip()));
		// o1 stays unshipped, orderType 0, after the refused ship request.
		assertEquals(0, order("o1").get("orderType").getAsInt());
	}

	/** That order's row bound into a view another row used before, as the list recycles its views. */
	private static View rebind(ListView list, String orderNo, View used) {
		for (int i = 0; i < rows(list); i++) {
			if (orderNo.equals(orderNoOf(list, i))) {
				// Passing another row's view as the convert view makes the adapter rebind it, as
				// the list does while scrolling.
				return rowsOf(list).getView(i, used, list);
			}
		}
		throw new AssertionError("no row of " + orderNo);
	}

	@Test
	public void aRecycledOrderRowShowsItsOwnStatusAndActions() throws Exception {
		MyOrderActivity screen = launch(MyOrderActivity.class, new Intent());
		// All five tabs are opened first so each list has its data before the rows are rebound.
		ListView toPay = orders(screen, 0), toShip = orders(screen, 1), toTake = orders(screen, 2),
				done = orders(screen, 3), refunds = orders(screen, 4);
		waitRows(toPay, 1);
		waitRows(toShip, 2);
		waitRows(toTake, 2);
		waitRows(done, 4);
		waitRows(refunds, 4);
		// a row to ship or a completed one after a row to pay shows its action
		View row = rebind(toShip, "201606010002", orderRow(toPay, "201606010001"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.type_btn).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.line7).getVisibility());
		row = rebind(done, "201605200006", orderRow(toPay, "201606010001"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.type_btn).getVisibility());
		// after a completed order without a comment, shipping and handling a refund can be tapped
		assertTrue(rebind(toShip, "201606010002", orderRow(done, "201605180007")).findViewById(R.id.type_btn).isEnabled());
		assertTrue(rebind(refunds, "201605300010", orderRow(done, "201605180007")).findViewById(R.id.type_btn).isEnabled());
		// after an extended order: extending another one, or the chat of a refund
		assertTrue(rebind(toTake, "201605280004", orderRow(toTake, "201605260005")).findViewById(R.id.cancel_order_btn).isEnabled());
		row = rebind(refunds, "201605300010", orderRow(toTake, "201605260005"));
		assertTrue(row.findViewById(R.id.cancel_order_btn).isEnabled());
		// A refund row bound into that view shows its own chat text and an enabled button.
		assertEquals("联系客户", text(row, R.id.cancel_order_btn));
		// the default receipt time is only an order to receive's
		assertEquals(View.GONE, row.findViewById(R.id.takeDayTv).getVisibility());
		// Each other tab's first row, bound into the view of an order to receive, must hide the
		// receipt time again.
		for (ListView other : new ListView[] { toPay, toShip, done }) {
			View used = orderRow(toTake, "201605280004");
			assertEquals(View.GONE, rowsOf(other).getView(0, used, other).findViewById(R.id.takeDayTv).getVisibility());
		}
		// a pending refund after a refunded one is not shown in the refunded green
		row = rebind(refunds, "201605300010", orderRow(refunds, "201605220012"));
		// A pending refund bound into the view of a refunded one must show its text in red, not
		// the refunded colour.
		assertEquals(screen.getResources().getColor(R.color.red),
				((TextView) row.findViewById(R.id.goodsType_tv)).getCurrentTextColor());
	}

	// ---------------------------------------------------------------- an order's details

	/** The detail screen of the order in that tab, opened by tapping its row. */
	private static MyOrderDetailActivity detail(MyOrderActivity screen, int tab, String orderNo) throws Exception {
		ListView list = orders(screen, tab);
		// Waiting for any rows lets the search below find the order; an empty list would end in
		// the AssertionError.
		waitFor(() -> rows(list) > 0);
		for (int i = 0; i < rows(list); i++) {
			if (orderNo.equals(orderNoOf(list, i))) {
				// tapRow accounts for header rows, so the right order is opened.
				tapRow(list, i);
				return (MyOrderDetailActivity) next(screen);
			}
		}
		throw new AssertionError("no row of " + orderNo);
	}

	@Test
	public void anOrdersDetailsShowTheBuyerProductsAndRefundAndLeadToChatAndShipping() throws Exception {
		MyOrderActivity screen = launch(MyOrderActivity.class, new Intent());
		MyOrderDetailActivity refund = detail(screen, 4, "201605300010");
		// The detail screen shows o10's buyer, address and refund status.
		assertEquals("收货人：刘洋", text(refund, R.id.addr_name_tv));
		assertEquals("13900139002", text(refund, R.id.phone_tv));
		assertEquals("收货地址：浙江省杭州市西湖区文三路90号东部软件园3号楼", text(refund, R.id.addr_tv));
		assertEquals("申请中", text(refund, R.id.order_type_tv));
		assertEquals("201605300010", text(refund, R.id.order_number_tv));
		assertEquals("共1件商品   合计:", text(refund, R.id.goods_num_tv));
		assertEquals("¥700.00元", text(refund, R.id.goods_price_tv));
		ListView products = (ListView) refund.findViewById(R.id.orders_id_nsl);
		assertEquals("雅诗兰黛小棕瓶精华露", text(row(products, 0), R.id.content_tv));
		assertEquals("颜色/容量：\t原版\t30ml", text(row(products, 0), R.id.type_tv));
		// The tracking number is shown for this order.
		assertEquals("SF1000000010", text(refund, R.id.fast_number_tv));

		// the refund's reason and picture
		tap(refund.findViewById(R.id.submit_btn));
		// The popup fills once the refund data arrives.
		waitFor(() -> popup() != null && popup().getContentView().findViewById(R.id.remark_tv) != null);
		assertEquals("收到的商品与描述不符，申请退货退款", text(popup().getContentView(), R.id.remark_tv));
		// Unlike o11, o10's refund has a picture, so the view is visible.
		assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.refundpic_im).getVisibility());
		popup().dismiss();

		// chat with the buyer
		tap(refund.findViewById(R.id.cancel_order_btn));
		Intent chat = shadowOf(refund).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is with the buyer, whose id and name come from the order.
		assertEquals("b2", chat.getStringExtra("userId"));
		assertEquals("刘洋", ((UserInfo) chat.getSerializableExtra("user")).name);

		// ship from the details
		MyOrderDetailActivity toShip = detail(screen, 1, "201606020003");
		// Two products, total 1460.00, and the action button reads ship.
		assertEquals("共2件商品   合计:", text(toShip, R.id.goods_num_tv));
		assertEquals("¥1460.00元", text(toShip, R.id.goods_price_tv));
		assertEquals("发货", text(toShip, R.id.submit_btn));
		tap(toShip.findViewById(R.id.submit_btn));
		View ship = popup().getContentView();
		((EditText) ship.findViewById(R.id.deliveryType_edt)).setText("DHL");
		((EditText) ship.findViewById(R.id.deliveryNum_edt)).setText("1234567890");
		tap(ship.findViewById(R.id.ok_btn));
		// The screen finishes as soon as the ship request is sent, before the backend shows the
		// new status.
		assertTrue(toShip.isFinishing());
		waitFor(() -> order("o3").get("orderType").getAsInt() == 2);
		assertEquals("DHL", order("o3").get("deliveryType").getAsString());
	}

	@Test
	public void theBuyersCommentOpensWithItsScoreAndPictures() throws Exception {
		MyOrderActivity screen = launch(MyOrderActivity.class, new Intent());
		MyOrderDetailActivity done = detail(screen, 3, "201605200006");
		assertEquals("已完成", text(done, R.id.order_type_tv));
		// A completed order with a comment offers to view it.
		assertEquals("查看评价", text(done, R.id.submit_btn));
		tap(done.findViewById(R.id.submit_btn));
		Activity comment = next(done);
		assertEquals(LookOverCommentActivity.class, comment.getClass());
		assertEquals("鞋子是正品，尺码合适，发货很快，五星好评！", text(comment, R.id.remark_tv));
		assertEquals("五星好评", text(comment, R.id.comment_type_tv));
		// The comment's score, text and pictures are shown.
		assertEquals("+2分", text(comment, R.id.score_tv));
		assertEquals("张伟", text(comment, R.id.name_tv));
		AbsListView pictures = (AbsListView) comment.findViewById(R.id.imageGridView);
		assertEquals(2, pictures.getAdapter().getCount());
		// Tapping the second picture opens the viewer at index 1 with the full list of picture
		// urls.
		tap(pictures.getAdapter().getView(1, null, pictures));
		Activity viewer = next(comment);
		assertEquals(ImagePagerActivity.class, viewer.getClass());
		assertEquals(1, viewer.getIntent().getIntExtra("image_index", -1));
		assertEquals(backend.origin() + "/files/photo.png",
				viewer.getIntent().getStringArrayListExtra("image_urls").get(1));

		// a completed order without a comment offers none
		MyOrderDetailActivity none = detail(screen, 3, "201605180007");
		assertEquals("尚未评价", text(none, R.id.submit_btn));
		// A completed order without a comment shows the button disabled.
		assertFalse(none.findViewById(R.id.submit_btn).isEnabled());
	}
}
