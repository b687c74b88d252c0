/*
 * Exercises scanning, new-product upload, product details, quoting and the seller's own product
 * lists against the test backend's seeded data (products p1, p2 and p6, quotes q1, q2 and q8,
 * sellers s1 to s3). Each test first logs in as s1 through login, which also sets s1's
 * certification in the backend, so the saved login and the server agree. Screens are launched and
 * driven by clicks, with helpers that reach into popups, adapters and the camera shadow. The test
 * then waits for tips, texts or backend records to change. Several helpers sleep just over 500 ms
 * around clicks because the screens drop a second click inside that window.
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
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdarex.as.seller.activity.AlbumActivity;
import com.evdarex.as.seller.activity.CaptureActivity;
import com.evdarex.as.seller.activity.GoodsDetailsActivity;
import com.evdarex.as.seller.activity.ImagePagerActivity;
import com.evdarex.as.seller.activity.MyselfQuotationDetailActivity;
import com.evdarex.as.seller.activity.ProductQuoteManageActivity;
import com.evdarex.as.seller.activity.QuotationListActivity;
import com.evdarex.as.seller.activity.SellerDatailsActivity;
import com.evdarex.as.seller.activity.SearchSellerProductActivity;
import com.evdarex.as.seller.activity.SellerQuotationDetailActivity;
import com.evdarex.as.seller.activity.SellerVefrifyActivity;
import com.evdarex.as.seller.activity.UploadProductActivity;
import com.evdarex.as.seller.bo.PictureItem;
import com.evdarex.as.seller.bo.ProductDetailInfo;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import stubbackend.AccountApi;

/** Scanning, new goods, product details, quoting, my quotes, a product's quotes, my products. */
public class ProductTest extends AppTest {

	/** Logged in as s1 (certified unless told), the login saved as the login answer gives it. */
	private void login(int certification) {
		// The backend's own s1 record is changed, so server-side certification checks see the same
		// value as the app.
		JsonObject s1 = backend.find("sellers", "sellerId", "s1");
		s1.addProperty("certification", certification);
		// The JSON answer the login call would give for s1 with this token, parsed into the app's
		// UserInfo and saved as if the login had just succeeded.
		UserInfo user = new Gson().fromJson(AccountApi.userInfo(backend, s1, "seed-token-s1"), UserInfo.class);
		BaseHttpTool.getSingleton().saveLoginInfo(RuntimeEnvironment.getApplication(), user);
	}

	private JsonObject quote(String salePriceId) {
		// Null once the quote has been deleted, which the delete tests assert.
		return backend.find("quotes", "salePriceId", salePriceId);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View popup(int id) {
		// Looks the id up only inside the content of the popup shown most recently on the
		// application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Clicks a view of the popup last shown, apart from other clicks (the screens ignore a click within 500 ms). */
	private static void clickInPopup(int id) throws Exception {
		// Sleeping before keeps this click apart from the one that opened the popup; sleeping
		// after keeps the test's next click apart from this one.
		Thread.sleep(510);
		popup(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(510);
	}

	/** The row an adapter shows at a position (a list's headers and footers not counted). */
	private static View row(AdapterView<?> list, int position) {
		// A list with headers or footers wraps its adapter, and the wrapped one counts from the
		// first real row, so position 0 is the first item and not a header.
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter.getView(position, null, (ViewGroup) list);
	}

	private static int count(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// Headers and footers, such as a load-more footer, are left out of the count.
		return adapter.getCount();
	}

	/** Taps a list row as the user does (position counted after the list's headers). */
	private static void tapRow(ListView list, int position) throws Exception {
		Thread.sleep(510);
		// performItemClick takes positions over the whole list, headers included, so with one
		// header position 0 becomes 1.
		int at = position + list.getHeaderViewsCount();
		list.performItemClick(row(list, position), at, at);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks one value of each norm type in a detail screen's pickers, by index. */
	private static void pickNorms(Activity screen, int... values) {
		ViewGroup norms = (ViewGroup) screen.findViewById(R.id.norms_layout);
		for (int i = 0; i < values.length; i++) {
			// The i-th child of norms_layout holds the i-th norm type's grid, and values[i] is an
			// index inside that grid; pickNorms(screen, 1, 0) picks the second value of the first
			// type and the first of the second.
			AdapterView<?> grid = (AdapterView<?>) norms.getChildAt(i).findViewById(R.id.quote_label_grid);
			row(grid, values[i]).findViewById(R.id.type_btn).performClick();
			// The looper is drained after each pick, so posted work runs before the next type is
			// picked.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// ------------------------------------------------------------------ scanning

	/** Brings the preview surface up (the host's part), as the screen waits for it to open the camera. */
	private static Camera cameraOf(CaptureActivity capture) {
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Iterates over a copy, so a callback that adds or removes holder callbacks while it runs
		// cannot disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// Reads the activity's private camera field by name; renaming that field breaks this
		// helper.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		return camera;
	}

	/**
	 * Shows the code to the camera: a preview frame (NV21, landscape as the sensor gives it) with the
	 * code's bars upright in the middle of the portrait screen.
	 */
	private static void show(Camera camera, String code) throws Exception {
		// w and h are the sensor's landscape preview size; the screen is portrait, so its width
		// runs along the sensor's h and its height along w.
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// The bars are asked for at half the portrait width and a sixth of the portrait height; a
		// 640×480 preview, for example, asks for 240 by 106.
		BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, h / 2, w / 6);
		// An NV21 frame is a full-size luma plane followed by interleaved chroma at a quarter of
		// that size, so w·h·3/2 bytes: 460800 for 640×480.
		byte[] frame = new byte[w * h * 3 / 2];
		// Light-grey luma everywhere and neutral 128 chroma give a colourless picture; the bars
		// are then drawn dark at 0x10.
		Arrays.fill(frame, 0, w * h, (byte) 0xE0);
		Arrays.fill(frame, w * h, frame.length, (byte) 128);
		// Centres the bars: top along the portrait height (sensor width w), left along the
		// portrait width (sensor height h); 240×106 bars in a 640×480 frame give top 267 and left
		// 120.
		int top = (w - bars.getHeight()) / 2, left = (h - bars.getWidth()) / 2;
		for (int r = 0; r < bars.getHeight(); r++) {
			for (int c = 0; c < bars.getWidth(); c++) {
				// BitMatrix.get takes x then y, so c is the column and r the row.
				if (bars.get(c, r)) {
					// portrait row r, column c is the sensor's x = r, y = h - 1 - c
					frame[(top + r) + (h - 1 - (left + c)) * w] = 0x10;
				}
			}
		}
		// Hands the frame to the preview callback the screen registered, as the camera would.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void aKnownCodeOpensItsDetails() throws Exception {
		login(1);
		CaptureActivity capture = launch(CaptureActivity.class, new Intent());
		// The backend's product for this code is p2, so p2's details open and the scanner
		// finishes.
		show(cameraOf(capture), "6900000000002");
		Activity details = waitForNext(capture, GoodsDetailsActivity.class);
		assertEquals("p2", details.getIntent().getStringExtra("productId"));
		assertTrue(capture.isFinishing());
		// The details fetch the product after launch, so the name is waited for.
		waitFor(() -> "MAC魅可子弹头口红".equals(text(details.getWindow().getDecorView(), R.id.product_name_tv)));
	}

	@Test
	public void toUploadACodeOpensTheUploadFormWithIt() throws Exception {
		login(1);
		CaptureActivity capture = launch(CaptureActivity.class, new Intent().putExtra("isUpload", true));
		// With isUpload set, the scanned code opens the upload form, which shows that code.
		show(cameraOf(capture), "6900000000999");
		Activity upload = waitForNext(capture, UploadProductActivity.class);
		assertEquals("6900000000999", text(upload.getWindow().getDecorView(), R.id.bar_code_tv));
		assertTrue(capture.isFinishing());
	}

	@Test
	public void anUnknownCodeGetsTheBackendsMessageAndScanningGoesOn() throws Exception {
		login(1);
		CaptureActivity capture = launch(CaptureActivity.class, new Intent());
		Camera camera = cameraOf(capture);
		// No seeded product has this code: the backend's message becomes the tip, nothing is
		// started and the scanner stays open.
		show(camera, "6900000000999");
		waitFor(() -> "暂无该条码的商品信息".equals(lastTip()));
		assertNull(shadowOf(capture).getNextStartedActivity());
		assertFalse(capture.isFinishing());
		// scanning goes on: a known code shown afterwards is read
		show(camera, "6900000000001");
		waitForNext(capture, GoodsDetailsActivity.class);
	}

	// ------------------------------------------------------------------ uploading a new product

	/** A small JPEG on the device, as AlbumActivity hands back. */
	private static String picture(String name) throws Exception {
		// A 40×40 solid-colour JPEG under the app's projectPath; the name becomes the file name,
		// so a second call with the same name overwrites the file.
		File file = new File(ASApplication.instance.getStringAppParam("projectPath"), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3F6FCF);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getAbsolutePath();
	}

	@Test
	public void aNewProductIsUploadedWithItsPicturesAndIsThenFound() throws Exception {
		login(1);
		UploadProductActivity upload = launch(UploadProductActivity.class,
				new Intent().putExtra("barCode", "6900000000999"));
		AdapterView<?> grid = (AdapterView<?>) upload.findViewById(R.id.image_grid_view);
		// Row 0 of the empty grid is the add tile, whose tap opens a popup of picture sources.
		grid.performItemClick(row(grid, 0), 0, 0); // the add tile
		clickInPopup(R.id.album);
		ShadowActivity.IntentForResult album = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		// The form asks the album with request code 10001 and allows up to 16 pictures.
		assertEquals(10001, album.requestCode);
		assertEquals(16, album.intent.getIntExtra("maxSelectNumber", 0));
		ArrayList<PictureItem> chosen = new ArrayList<PictureItem>(Arrays.asList(
				new PictureItem(picture("goods_front.jpg")), new PictureItem(picture("goods_back.jpg"))));
		// Robolectric does not deliver results itself, so the album's answer with two items is
		// passed in by hand.
		shadowOf(upload).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("selectImageList", chosen));
		// Two pictures plus the add tile make three grid items.
		waitFor(() -> count(grid) == 3);

		// The spaces around the text are typed on purpose: the stored remark comes back trimmed.
		type(upload, R.id.remark_tv, " Swisse深海鱼油 ");
		click(upload, R.id.save_btn);
		waitFor(upload::isFinishing);
		assertEquals("上传成功", lastTip());
		// The seed holds no new goods, so the first record is this upload.
		JsonObject goods = backend.list("newGoods").get(0).getAsJsonObject();
		assertEquals("s1", goods.get("sellerId").getAsString());
		assertEquals("6900000000999", goods.get("barCode").getAsString());
		assertEquals("Swisse深海鱼油", goods.get("remark").getAsString());
		assertEquals(2, goods.getAsJsonArray("productPics").size());
		for (JsonElement url : goods.getAsJsonArray("productPics")) {
			// Each picture url points at a file the backend actually stores.
			assertNotNull(backend.file(url.getAsString()));
		}
		// the scanner now finds the code
		JsonObject product = backend.find("products", "barCode", "6900000000999");
		// The new goods and the product carry the same id, and the remark became the product name.
		assertEquals(goods.get("productId").getAsString(), product.get("productId").getAsString());
		assertEquals("Swisse深海鱼油", product.get("productName").getAsString());
	}

	@Test
	public void aPhotoTakenWhileTheFormWasRecreatedIsAdded() throws Exception {
		login(1);
		// The photo's file goes through the media store, so the provider from PicturesTest is
		// registered here too.
		Robolectric.setupContentProvider(PicturesTest.MediaProvider.class, "media");
		// Built with a controller instead of launch, so the same activity can be recreated later.
		ActivityController<UploadProductActivity> controller = Robolectric.buildActivity(UploadProductActivity.class,
				new Intent().putExtra("barCode", "6900000000999")).setup();
		UploadProductActivity upload = controller.get();
		AdapterView<?> grid = (AdapterView<?>) upload.findViewById(R.id.image_grid_view);
		grid.performItemClick(row(grid, 0), 0, 0); // the add tile
		clickInPopup(R.id.take_photo);
		// The path the form handed the camera; the test writes a file there, as the camera app
		// would.
		String path = cameraPath(upload);
		picture(new File(path).getName()); // the camera app's photo
		// the system recreates the form while the camera is in front
		UploadProductActivity again = controller.recreate().get();
		// 10004 is the camera's request code, and the camera returns no data, so the form must use
		// the path it kept across recreation.
		shadowOf(again).callOnActivityResult(10004, Activity.RESULT_OK, null);
		AdapterView<?> shown = (AdapterView<?>) again.findViewById(R.id.image_grid_view);
		// The photo and the add tile make two items, with the photo first at the kept path.
		waitFor(() -> count(shown) == 2);
		assertEquals(path, ((PictureItem) shown.getAdapter().getItem(0)).imagePath);
	}

	@Test
	public void withoutPicturesOrCertificationNothingIsUploaded() throws Exception {
		login(1);
		UploadProductActivity upload = launch(UploadProductActivity.class, new Intent().putExtra("barCode", "690"));
		// A certified seller without pictures is stopped with a tip and the form stays open.
		click(upload, R.id.save_btn);
		assertEquals("请上传商品图片", lastTip());
		assertFalse(upload.isFinishing());

		// Logged in again as uncertified: saving now sends the seller to verification and closes
		// the form before any upload.
		login(0);
		upload = launch(UploadProductActivity.class, new Intent().putExtra("barCode", "690"));
		click(upload, R.id.save_btn);
		assertEquals("请申请买手认证", lastTip());
		assertEquals(SellerVefrifyActivity.class.getName(),
				shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
		assertTrue(upload.isFinishing());
		// Neither goods nor files reached the backend.
		assertEquals(0, backend.list("newGoods").size());
		assertEquals(0, backend.list("files").size());
	}

	// ------------------------------------------------------------------ product details

	private GoodsDetailsActivity details(String productId, String name) throws Exception {
		// The details arrive from the backend after launch, so the name, which must match the seed
		// exactly, is waited for.
		GoodsDetailsActivity details = launch(GoodsDetailsActivity.class, new Intent().putExtra("productId", productId));
		waitFor(() -> name.equals(text(details.getWindow().getDecorView(), R.id.product_name_tv)));
		return details;
	}

	@Test
	public void detailsShowTheBackendsProductAndItsPicturesOpenTheViewer() throws Exception {
		login(1);
		GoodsDetailsActivity details = details("p1", "雅诗兰黛小棕瓶精华露");
		View screen = details.getWindow().getDecorView();
		// 8.3 is the sale price over the label price, in tenths: 100 / 120 = 0.833, shown as 8.3.
		assertEquals("8.3折 ", text(screen, R.id.sale_tv));
		assertEquals("$100", text(screen, R.id.sale_price_rmb_tv));
		assertEquals("$120", text(screen, R.id.label_prices_tv));
		assertEquals("海外专柜正品，雅诗兰黛小棕瓶精华露", text(screen, R.id.announce_tv));
		ViewGroup norms = (ViewGroup) details.findViewById(R.id.norms_layout);
		// p1 has two norm types, each a child of norms_layout with its label and its grid of
		// values.
		assertEquals(2, norms.getChildCount());
		assertEquals("选择颜色", text(norms.getChildAt(0), R.id.quote_label_tv));
		AdapterView<?> colours = (AdapterView<?>) norms.getChildAt(0).findViewById(R.id.quote_label_grid);
		assertEquals("加强版", text(row(colours, 1), R.id.type_btn));
		// my own quote
		assertEquals(View.VISIBLE, details.findViewById(R.id.my_offer_layout).getVisibility());
		AdapterView<?> mine = (AdapterView<?>) details.findViewById(R.id.my_offer_list);
		assertEquals(1, count(mine));
		// My quote q1 is the only row, showing its two values and its 700 price.
		assertEquals("原版\t30ml\t\t￥700元", text(row(mine, 0), R.id.my_offer_simple_tv));
		// the pictures, with their labels; a tap opens the viewer on all of them
		ViewPager banner = (ViewPager) details.findViewById(R.id.banner_vp);
		assertEquals(2, banner.getAdapter().getCount());
		View page = banner.getChildAt(banner.getChildCount() - 1);
		assertEquals("正品保证", text(page, R.id.banner_product_color_tv));
		assertEquals("海外直邮", text(page, R.id.banner_product_font_tv));
		// A tap on the picture opens the viewer with all of the product's picture urls, in the
		// banner's order.
		page.findViewById(R.id.banner_product_pic_iv).performClick();
		Intent viewer = shadowOf(details).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(Arrays.asList(backend.origin() + "/files/product.png", backend.origin() + "/files/product-back.png"),
				viewer.getStringArrayListExtra("image_urls"));
		// the other sellers' quotes for the chosen norms
		pickNorms(details, 0, 0);
		// For norms 0 and 0 three sellers quote p1, and since q1 is mine for those norms the offer
		// button reads edit.
		waitFor(() -> "已有3个买手报价".equals(text(screen, R.id.check_offer_btn)));
		assertEquals("编辑报价", text(screen, R.id.go_offer_btn));
	}

	@Test
	public void aProductWithoutNormsHasNoQuotesToCheck() throws Exception {
		login(1);
		// Without norms on the seeded p6 there is nothing to pick, so checking quotes only shows a
		// tip.
		backend.find("products", "productId", "p6").remove("norms");
		GoodsDetailsActivity details = details("p6", "Swisse复合维生素片");
		click(details, R.id.check_offer_btn);
		assertEquals("亲~ 当前暂无报价标准", lastTip());
	}

	private boolean collected(String productId) {
		for (JsonElement e : backend.list("collections")) {
			JsonObject c = e.getAsJsonObject();
			// Only s1's product collections count: collectType 0 with this product's id.
			if ("s1".equals(c.get("sellerId").getAsString()) && c.get("collectType").getAsInt() == 0
					&& productId.equals(c.get("productId").getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** The picture resource the collect button shows. */
	private static int collectIcon(Activity details) {
		// The shadow remembers which drawable resource the icon was made from, so the collect
		// state is read without comparing bitmaps.
		return shadowOf(((ImageView) details.findViewById(R.id.collection_iv)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void collectAndUncollectChangeTheBackendsCollection() throws Exception {
		login(1);
		GoodsDetailsActivity details = details("p1", "雅诗兰黛小棕瓶精华露");
		assertEquals(R.drawable.icon_fav4_unselected, collectIcon(details));
		click(details, R.id.collection_iv);
		waitFor(() -> "收藏成功".equals(lastTip()));
		assertTrue(collected("p1"));
		// The product's collect count on the backend rises with the collect, to 5.
		assertEquals("5", backend.find("products", "productId", "p1").get("collectNum").getAsString());
		assertEquals(R.drawable.icon_fav4_selected, collectIcon(details));
		click(details, R.id.collection_iv);
		waitFor(() -> "取消成功".equals(lastTip()));
		assertFalse(collected("p1"));
		// p2 is collected in the seed: its details open collected
		GoodsDetailsActivity p2 = details("p2", "MAC魅可子弹头口红");
		assertEquals(R.drawable.icon_fav4_selected, collectIcon(p2));
	}

	// ------------------------------------------------------------------ quoting

	private JsonObject myQuote(String productId) {
		// The first of s1's quotes on the product in backend order, or null when there is none.
		for (JsonElement e : backend.list("quotes")) {
			JsonObject q = e.getAsJsonObject();
			if ("s1".equals(q.get("sellerId").getAsString()) && productId.equals(q.get("productId").getAsString())) {
				return q;
			}
		}
		return null;
	}

	private static String typeIn(int id, String text) {
		((EditText) popup(id)).setText(text);
		return text;
	}

	@Test
	public void aQuoteIsAddedOnTheDetailsThenEditedAndDeletedByItsManager() throws Exception {
		login(1);
		GoodsDetailsActivity details = details("p6", "Swisse复合维生素片");
		View screen = details.getWindow().getDecorView();
		pickNorms(details, 1, 0); // 女士, 60片: s2 quotes them
		// Only s2 quotes these norms and s1 has no quote there, so the button offers a one-key
		// quote.
		waitFor(() -> "已有1个买手报价".equals(text(screen, R.id.check_offer_btn)));
		assertEquals("一键报价", text(screen, R.id.go_offer_btn));
		click(details, R.id.go_offer_btn);
		typeIn(R.id.price_ed, "200");
		clickInPopup(R.id.sure_offer_btn);
		assertEquals("请输入大于等于208.00的价格", lastTip()); // 32 dollars at 6.5
		typeIn(R.id.price_ed, "."); // the price field takes a lone point
		clickInPopup(R.id.sure_offer_btn);
		assertEquals("请输入价格", lastTip());
		typeIn(R.id.price_ed, "230");
		// One press on each scaler's add: the saved quantity reads 2 and the span 11 days.
		popup(R.id.sell_scaler_layout).findViewById(R.id.add_tv).performClick();
		popup(R.id.date_scaler_layout).findViewById(R.id.add_tv).performClick();
		clickInPopup(R.id.sure_offer_btn);
		waitFor(() -> myQuote("p6") != null);
		JsonObject quote = myQuote("p6");
		assertEquals("230", quote.get("quotedPrice").getAsString());
		assertEquals("2", quote.get("number").getAsString());
		// The span is the difference of the millisecond times: 11 × 24 × 3600 × 1000 = 950400000.
		assertEquals(11L * 24 * 3600 * 1000, quote.get("endTime").getAsLong() - quote.get("startTime").getAsLong());
		// The saved values follow the picks: the second value of type 1 and the first of type 2.
		assertEquals("p6-n1-v2", quote.getAsJsonArray("normsValues").get(0).getAsJsonObject().get("normsValueId").getAsString());
		assertEquals("p6-n2-v1", quote.getAsJsonArray("normsValues").get(1).getAsJsonObject().get("normsValueId").getAsString());
		// The new quote also shows in the details' own list of my quotes.
		waitFor(() -> count((AdapterView<?>) details.findViewById(R.id.my_offer_list)) == 1);

		// its manager (as the messages open it, with the quote's id) edits it
		String salePriceId = quote.get("salePriceId").getAsString();
		// The quote's salePriceId is passed under the productId extra, which is where the manager
		// screen reads it.
		SellerQuotationDetailActivity manager = launch(SellerQuotationDetailActivity.class,
				new Intent().putExtra("isManager", true).putExtra("productId", salePriceId));
		waitFor(() -> "Swisse复合维生素片".equals(text(manager.getWindow().getDecorView(), R.id.product_name_tv)));
		pickNorms(manager, 1, 0);
		assertEquals("编辑报价", text(manager.getWindow().getDecorView(), R.id.sure_offer_btn));
		click(manager, R.id.sure_offer_btn);
		assertEquals("230", ((EditText) popup(R.id.price_ed)).getText().toString());
		// The empty-price tip was already shown once, so toasts are cleared; otherwise the next
		// check could pass on the old toast.
		ShadowToast.reset();
		typeIn(R.id.price_ed, ".");
		clickInPopup(R.id.sure_offer_btn);
		assertEquals("请输入价格", lastTip());
		typeIn(R.id.price_ed, "270"); // at least its 40 dollars label price at 6.5
		clickInPopup(R.id.sure_offer_btn);
		// the app's answer hides the button and reads the detail again
		waitFor(() -> manager.findViewById(R.id.sure_offer_btn).getVisibility() == View.GONE);
		assertEquals("270", quote(salePriceId).get("quotedPrice").getAsString());
		// After an edit the backend marks the quote with status 1.
		assertEquals(1, quote(salePriceId).get("status").getAsInt());

		// and deletes it
		manager.onDeleteClick(manager.findViewById(R.id.detail_listview), 0);
		clickInPopup(R.id.ok_btn);
		waitFor(manager::isFinishing);
		assertEquals("删除成功", lastTip());
		assertNull(quote(salePriceId));
		assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
	}

	@Test
	public void anEditOnTheDetailsChangesMyQuoteOfTheChosenNorms() throws Exception {
		login(1);
		JsonObject second = quote("q1").deepCopy(); // my second quote of p1: 加强版, 30ml
		second.addProperty("salePriceId", "qx");
		second.addProperty("quotedPrice", "750");
		JsonObject value = second.getAsJsonArray("normsValues").get(0).getAsJsonObject();
		// Only the first norm value changes, so qx differs from q1 in colour alone and shares its
		// 30ml.
		value.addProperty("normsValueId", "p1-n1-v2");
		value.addProperty("normsValueName", "加强版");
		backend.list("quotes").add(second);
		GoodsDetailsActivity details = details("p1", "雅诗兰黛小棕瓶精华露");
		View screen = details.getWindow().getDecorView();
		// Picks qx's norms, so the edit must reach qx and not q1.
		pickNorms(details, 1, 0);
		waitFor(() -> "编辑报价".equals(text(screen, R.id.go_offer_btn)));
		click(details, R.id.go_offer_btn);
		// The popup starts from qx's price, 750.
		assertEquals("750", ((EditText) popup(R.id.price_ed)).getText().toString());
		typeIn(R.id.price_ed, "800");
		clickInPopup(R.id.sure_offer_btn);
		waitFor(() -> "编辑报价成功".equals(lastTip()));
		assertEquals("800", quote("qx").get("quotedPrice").getAsString());
		// q1, with the other norms, keeps its 700.
		assertEquals("700", quote("q1").get("quotedPrice").getAsString());
	}

	@Test
	public void onlyACertifiedSellerMayQuote() throws Exception {
		login(0);
		GoodsDetailsActivity details = details("p6", "Swisse复合维生素片");
		// Uncertified, the details send the seller to verification and close.
		click(details, R.id.go_offer_btn);
		assertEquals("请申请买手认证", lastTip());
		assertEquals(SellerVefrifyActivity.class.getName(),
				shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		assertTrue(details.isFinishing());

		// the quote manager sends without asking; the backend refuses
		SellerQuotationDetailActivity manager = launch(SellerQuotationDetailActivity.class,
				new Intent().putExtra("isManager", true).putExtra("productId", "q1"));
		waitFor(() -> "雅诗兰黛小棕瓶精华露".equals(text(manager.getWindow().getDecorView(), R.id.product_name_tv)));
		pickNorms(manager, 0, 0);
		click(manager, R.id.sure_offer_btn);
		typeIn(R.id.price_ed, "800");
		clickInPopup(R.id.sure_offer_btn);
		// The backend's refusal uses the same tip, and q1 keeps its price.
		waitFor(() -> "请申请买手认证".equals(lastTip()));
		assertEquals("700", quote("q1").get("quotedPrice").getAsString());
	}

	/** Another seller's quote of the one product found in its goods, opened as the goods list opens it. */
	private static SellerQuotationDetailActivity sellersQuote(String sellerId, String keyWord) throws Exception {
		// Searches s2's goods for the keyword and expects exactly one result; the quote screen is
		// then launched from the intent that the row's tap started.
		final SearchSellerProductActivity search = launch(SearchSellerProductActivity.class,
				new Intent().putExtra("sellerId", sellerId));
		EditText bar = (EditText) search.findViewById(R.id.search_et);
		bar.setText(keyWord);
		// Simulates the keyboard's search action, which starts the search.
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView results = (ListView) search.findViewById(R.id.result_list);
		waitFor(() -> count(results) == 1);
		row(results, 0).findViewById(R.id.activity_details_item1_layout).performClick();
		// The intent is polled with peek, which leaves it in place for getNextStartedActivity
		// below.
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		// Robolectric does not start the activity itself, so the test launches it from that very
		// intent.
		return launch(SellerQuotationDetailActivity.class, shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void anotherSellersQuoteEditsMyFirstQuoteOrOffersANewOne() throws Exception {
		login(1);
		// MAC: s2 quotes it, and so do I (q2)
		SellerQuotationDetailActivity mac = sellersQuote("s2", "口红");
		assertEquals("编辑报价", text(mac.getWindow().getDecorView(), R.id.sure_offer_btn));
		click(mac, R.id.sure_offer_btn);
		// The popup starts from my existing q2 price, 140.
		assertEquals("140", ((EditText) popup(R.id.price_ed)).getText().toString());
		typeIn(R.id.price_ed, "170"); // at least 25 dollars at 6.5
		clickInPopup(R.id.sure_offer_btn);
		// The edit lands on q2.
		waitFor(() -> "170".equals(quote("q2").get("quotedPrice").getAsString()));

		// Swisse: only s2 quotes it
		SellerQuotationDetailActivity swisse = sellersQuote("s2", "维生素");
		assertEquals("一键报价", text(swisse.getWindow().getDecorView(), R.id.sure_offer_btn));
		click(swisse, R.id.sure_offer_btn);
		// With no quote of mine, the price field starts empty.
		assertEquals("", ((EditText) popup(R.id.price_ed)).getText().toString());
	}

	/**
	 * The same match as collected, returning the record itself, or null.
	 */
	private JsonObject productCollection(String productId) {
		for (JsonElement e : backend.list("collections")) {
			JsonObject c = e.getAsJsonObject();
			if ("s1".equals(c.get("sellerId").getAsString()) && c.get("collectType").getAsInt() == 0
					&& productId.equals(c.get("productId").getAsString())) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void aQuoteOpenedWithoutItsDetailAsksForItsProductAndDeletesMyTappedOffer() throws Exception {
		login(1);
		// A ProductInfo naming p2 and quote q8, passed without any detail.
		com.evdarex.as.seller.bo.ProductInfo mac = new com.evdarex.as.seller.bo.ProductInfo();
		mac.productId = "p2";
		mac.salePriceId = "q8";
		// Opened as s2's quote q8; the product name only appears once the screen has fetched p2
		// itself.
		SellerQuotationDetailActivity quote = launch(SellerQuotationDetailActivity.class, new Intent()
				.putExtra("salePriceId", "q8").putExtra("ProductInfo", mac).putExtra("sellerId", "s2"));
		waitFor(() -> "MAC魅可子弹头口红".equals(text(quote.getWindow().getDecorView(), R.id.product_name_tv)));
		// my offers on it: q2 only
		quote.onDeleteClick(quote.findViewById(R.id.detail_listview), 0);
		clickInPopup(R.id.ok_btn);
		waitFor(quote::isFinishing);
		assertEquals("删除成功", lastTip());
		assertNull(quote("q2"));
		assertNotNull(quote("q8"));
	}

	@Test
	public void aQuoteWhoseDetailDidNotComeNeitherCollectsNorQuotes() throws Exception {
		login(1);
		// q99 has no record, so the detail request fails with a tip.
		SellerQuotationDetailActivity gone = launch(SellerQuotationDetailActivity.class,
				new Intent().putExtra("isManager", true).putExtra("productId", "q99"));
		waitFor(() -> "数据获取失败".equals(lastTip()));
		// With no detail neither tap does anything: no popup appears and the screen stays open.
		click(gone, R.id.collection_iv);
		click(gone, R.id.sure_offer_btn);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertFalse(gone.isFinishing());
	}

	@Test
	public void theQuoteScreensCollectAndUncollectTheProduct() throws Exception {
		login(1);
		SellerQuotationDetailActivity mac = sellersQuote("s2", "口红"); // collected
		// p2 starts collected, so the first tap uncollects and the second collects again.
		click(mac, R.id.collection_iv);
		waitFor(() -> "取消成功".equals(lastTip()));
		assertNull(productCollection("p2"));
		click(mac, R.id.collection_iv);
		waitFor(() -> "收藏成功".equals(lastTip()));
		assertNotNull(productCollection("p2"));

		MyselfQuotationDetailActivity mine = launch(MyselfQuotationDetailActivity.class,
				new Intent().putExtra("isManager", true).putExtra("type", 0).putExtra("productId", "q1"));
		waitFor(() -> "雅诗兰黛小棕瓶精华露".equals(text(mine.getWindow().getDecorView(), R.id.product_name_tv)));
		// Clears the earlier toasts, whose text would otherwise satisfy the wait below at once.
		ShadowToast.reset();
		click(mine, R.id.collection_iv);
		waitFor(() -> "收藏成功".equals(lastTip()));
		assertNotNull(productCollection("p1"));
		click(mine, R.id.collection_iv);
		// The second tap removes the collection; the test waits on the backend record, not on a
		// tip.
		waitFor(() -> productCollection("p1") == null);
	}

	// ------------------------------------------------------------------ my own quotation

	@Test
	public void myQuotationShowsMyQuoteWhichIsEditedAndDeleted() throws Exception {
		login(1);
		MyselfQuotationDetailActivity mine = launch(MyselfQuotationDetailActivity.class,
				new Intent().putExtra("isManager", true).putExtra("type", 0).putExtra("productId", "q1"));
		waitFor(() -> "雅诗兰黛小棕瓶精华露".equals(text(mine.getWindow().getDecorView(), R.id.product_name_tv)));
		AdapterView<?> offers = (AdapterView<?>) mine.findViewById(R.id.my_offer_list);
		assertEquals(1, count(offers));
		View row = row(offers, 0);
		// The norm values are each followed by two tabs.
		assertEquals("原版\t\t30ml\t\t", text(row, R.id.my_offer_params_tv));
		assertEquals("我的报价:\t￥700元", text(row, R.id.my_offer_price_tv));
		assertEquals("可售:\t20", text(row, R.id.my_offer_number_tv));
		// The remaining number on the screen matches the quote's 20 for sale.
		assertEquals("20", text(mine.getWindow().getDecorView(), R.id.remainning_number_tv));

		// edit: the popup shows the quote's values and price
		row.findViewById(R.id.my_offer_update_layout).performClick();
		ViewGroup norms = (ViewGroup) popup(R.id.norms_layout);
		assertEquals(2, norms.getChildCount());
		AdapterView<?> colours = (AdapterView<?>) norms.getChildAt(0).findViewById(R.id.quote_label_grid);
		// Only the quote's own value is enabled, so the edit cannot change its norms.
		assertTrue(row(colours, 0).findViewById(R.id.type_btn).isEnabled()); // the quote's own value
		assertFalse(row(colours, 1).findViewById(R.id.type_btn).isEnabled());
		assertEquals("700", ((EditText) popup(R.id.price_ed)).getText().toString());
		typeIn(R.id.price_ed, "770");
		clickInPopup(R.id.sure_offer_btn);
		// p1's label price of 120 dollars at 6.5 gives the minimum 780.0.
		assertEquals("请输入大于等于780.0的价格", lastTip());
		typeIn(R.id.price_ed, ".");
		clickInPopup(R.id.sure_offer_btn);
		assertEquals("请输入价格", lastTip());
		typeIn(R.id.price_ed, "820");
		clickInPopup(R.id.sure_offer_btn);
		waitFor(() -> "820".equals(quote("q1").get("quotedPrice").getAsString()));
		// The edit keeps the quote's first value, p1-n1-v1.
		assertEquals("p1-n1-v1", quote("q1").getAsJsonArray("normsValues").get(0).getAsJsonObject().get("normsValueId").getAsString());
		waitFor(() -> "我的报价:\t￥820元".equals(text(row(offers, 0), R.id.my_offer_price_tv)));
		// The row now shows the status of an edited quote.
		assertEquals("已修改", text(row(offers, 0), R.id.my_offer_status_tv));

		// delete
		row(offers, 0).findViewById(R.id.my_offer_delete_layout).performClick();
		clickInPopup(R.id.ok_btn);
		// Deleting the only offer closes the screen with RESULT_OK.
		waitFor(mine::isFinishing);
		assertNull(quote("q1"));
		assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
	}

	/** My quotation of q1, as the messages open it. */
	private MyselfQuotationDetailActivity myQuotation() throws Exception {
		// Opened in manager mode with the quote id under productId; returns only after the product
		// name has loaded.
		MyselfQuotationDetailActivity mine = launch(MyselfQuotationDetailActivity.class,
				new Intent().putExtra("isManager", true).putExtra("type", 0).putExtra("productId", "q1"));
		waitFor(() -> "雅诗兰黛小棕瓶精华露".equals(text(mine.getWindow().getDecorView(), R.id.product_name_tv)));
		return mine;
	}

	/** The first of my quotes in a screen, bound into a view another quote used before. */
	private static View rebind(Activity screen, View used) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.my_offer_list);
		// getView with a non-null view reuses it, so the adapter has to overwrite every text it
		// set there before.
		return list.getAdapter().getView(0, used, list);
	}

	@Test
	public void aQuoteWithoutValuesKeepsNoneOfTheQuoteARecycledRowShowed() throws Exception {
		login(1);
		// A row from the details and one from my quotation, both bound while q1 still had its two
		// values.
		View simple = row((AdapterView<?>) details("p1", "雅诗兰黛小棕瓶精华露").findViewById(R.id.my_offer_list), 0);
		View detailed = row((AdapterView<?>) myQuotation().findViewById(R.id.my_offer_list), 0);
		assertEquals("原版\t\t30ml\t\t", text(detailed, R.id.my_offer_params_tv));
		// Replaces q1's values with an empty array on the backend, so the next fetch brings a
		// quote without values.
		quote("q1").add("normsValues", new JsonArray());
		// Both old rows, rebound to the valueless quote, must show empty text instead of the old
		// values.
		assertEquals("", text(rebind(details("p1", "雅诗兰黛小棕瓶精华露"), simple), R.id.my_offer_simple_tv));
		assertEquals("", text(rebind(myQuotation(), detailed), R.id.my_offer_params_tv));
	}

	/** A quote's detail as the store's goods list fetches it before it opens the quote. */
	private ProductDetailInfo storeDetail(String salePriceId) throws Exception {
		final ProductDetailInfo[] detail = new ProductDetailInfo[1];
		// The call the store's list makes, for s1 and with the flag false; onError does nothing,
		// so only a success ends the wait.
		StoreHttpTool.getSingleton().getNewSellerProductDetail(RuntimeEnvironment.getApplication(), salePriceId, "s1",
				false, new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						detail[0] = (ProductDetailInfo) data;
					}

					@Override
					public void onError() {
					}
				});
		waitFor(() -> detail[0] != null);
		return detail[0];
	}

	/** My quotation opened outside manager mode, with the quote's id, detail and (unless null) product. */
	private MyselfQuotationDetailActivity notManaged(String quotedPrice) throws Exception {
		// Outside manager mode the screen takes the quote id and its detail from extras, and the
		// ProductInfo carries the quoted price.
		Intent intent = new Intent().putExtra("salePriceId", "q1").putExtra("ProductDetailInfo", storeDetail("q1"));
		// A null price leaves ProductInfo out of the intent entirely.
		if (quotedPrice != null) {
			ProductInfo product = new ProductInfo();
			product.quotedPrice = quotedPrice;
			intent.putExtra("ProductInfo", product);
		}
		return launch(MyselfQuotationDetailActivity.class, intent);
	}

	@Test
	public void myQuotationOutsideManagerModeShowsTheQuotesNormsOrClosesWithoutItsProduct() throws Exception {
		login(1);
		MyselfQuotationDetailActivity mine = notManaged("700");
		// With two norm types the label joins the type names with a slash and the values with
		// tabs.
		assertEquals("颜色/容量:\t原版\t\t30ml", text(mine.getWindow().getDecorView(), R.id.product_type_tv));
		assertEquals("￥700元", text(mine.getWindow().getDecorView(), R.id.quote_price_tv));

		// Removing p1's second norm type on the backend makes the next fetched detail carry one
		// type.
		backend.find("products", "productId", "p1").getAsJsonArray("norms").remove(1); // one norm type
		MyselfQuotationDetailActivity oneNorm = notManaged("700");
		// With one type, the label holds only that type's name and the quote's value.
		assertEquals("颜色:\t原版", text(oneNorm.getWindow().getDecorView(), R.id.product_type_tv));

		MyselfQuotationDetailActivity noProduct = notManaged(null);
		// Without ProductInfo the screen closes at once with a tip.
		assertTrue(noProduct.isFinishing());
		assertEquals("数据有误~", lastTip());
	}

	@Test
	public void myQuotationsCollectIconWaitsForItsDetail() throws Exception {
		login(1);
		MyselfQuotationDetailActivity mine = launch(MyselfQuotationDetailActivity.class,
				new Intent().putExtra("isManager", true).putExtra("type", 0).putExtra("productId", "q404"));
		waitFor(() -> "获取数据失败".equals(lastTip()));
		// Collecting before the detail has come only repeats the failure tip, and the screen stays
		// open.
		click(mine, R.id.collection_iv);
		assertEquals("获取数据失败", lastTip());
		assertFalse(mine.isFinishing());
	}

	// ------------------------------------------------------------------ a product's quotes

	private static String price(View row) {
		return text(row, R.id.price_tv);
	}

	@Test
	public void aProductsQuotesAreListedInTheChosenOrderAndARowOpensItsSeller() throws Exception {
		login(1);
		GoodsDetailsActivity details = details("p1", "雅诗兰黛小棕瓶精华露");
		pickNorms(details, 0, 0);
		// Waiting for the count makes sure the details have loaded the quotes for these norms
		// before they are checked.
		waitFor(() -> "已有3个买手报价".equals(text(details.getWindow().getDecorView(), R.id.check_offer_btn)));
		click(details, R.id.check_offer_btn);
		QuotationListActivity quotes = (QuotationListActivity) next(details);
		// The list screen opened from the details shows the chosen norms in its header.
		assertEquals("颜色/容量:\t原版\t30ml\t", text(quotes.getWindow().getDecorView(), R.id.type_tv));
		ListView list = (ListView) quotes.findViewById(R.id.quotation_list_id);
		assertEquals(3, count(list));
		// as the details asked for them: the earliest quote first
		View first = row(list, 0);
		assertEquals("东京优选", text(first, R.id.content_tv));
		assertEquals("成交率 96%", text(first, R.id.closing_tv));
		assertEquals("好评率 98%", text(first, R.id.rate_tv));
		assertEquals("￥680元", price(first));
		assertEquals("30", text(first, R.id.only_count_tv));

		click(quotes, R.id.title1_layout); // by price, high to low
		waitFor(() -> "￥720元".equals(price(row(list, 0))));
		assertEquals("￥700元", price(row(list, 1)));
		click(quotes, R.id.title1_layout); // again: low to high
		waitFor(() -> "￥680元".equals(price(row(list, 0))));
		click(quotes, R.id.title3_layout); // by praise rate, high to low
		waitFor(() -> "美淘小铺".equals(text(row(list, 0), R.id.content_tv)));

		// tapRow sleeps past the click guard, since the sort clicks came just before.
		tapRow(list, 2);
		waitFor(() -> shadowOf(quotes).peekNextStartedActivity() != null);
		Intent seller = shadowOf(quotes).getNextStartedActivity();
		assertEquals(SellerDatailsActivity.class.getName(), seller.getComponent().getClassName());
		// Under the praise order, row 2 belongs to s3; the seller screen gets its id and its
		// SellerInfo.
		assertEquals("s3", seller.getStringExtra("sellerId"));
		assertEquals("巴黎小馆", ((SellerInfo) seller.getSerializableExtra("SellerInfo")).sellerName);
	}

	// ------------------------------------------------------------------ my products

	/** Pulls the list down past the refresh distance and lets go. */
	private static void pullDown(ListView list) {
		// DOWN at y 10, a MOVE to 200 and UP at 300 give a 290-pixel pull, all fed to the list's
		// own touch handling.
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The load-more footer of a paged list, tapped. */
	private static void loadMore(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The list is wrapped for its footer, and the adapter's last position, count minus 1, is
		// the load-more footer.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String button(Activity activity, int id) {
		// The tab buttons' labels include their counts.
		return text(activity.getWindow().getDecorView(), id);
	}

	@Test
	public void myProductsHaveThreeTabsWithCountsASortOrderPagingAndRefresh() throws Exception {
		login(1);
		for (int i = 1; i <= 11; i++) { // eleven more on sale: two pages
			JsonObject q = quote("q2").deepCopy();
			q.addProperty("salePriceId", "qx" + i);
			// Prices 101 to 111 lie below every seeded price on sale, so ordering from low to high
			// puts qx1 first.
			q.addProperty("quotedPrice", String.valueOf(100 + i));
			backend.list("quotes").add(q);
		}
		ProductQuoteManageActivity products = launch(ProductQuoteManageActivity.class, new Intent());
		// The three seeded quotes on sale plus the eleven copies make 14; the invalid and sold-out
		// tabs hold one each.
		waitFor(() -> button(products, R.id.selling_btn).equals("正在出售(14)")
				&& button(products, R.id.invalid_btn).equals("报价失效(1)")
				&& button(products, R.id.sell_out_btn).equals("已售空(1)"));
		ListView list = (ListView) products.findViewById(R.id.product_list_id);
		// The first page holds 10 of the 14.
		assertEquals(10, count(list));
		View first = row(list, 0); // price high to low
		assertEquals("耐克Air Max 90运动鞋", text(first, R.id.title_tv));
		assertEquals("我的报价：￥760元", text(first, R.id.quote_price_tv));
		// The seeded top row by price: 8 left, 2 sold.
		assertEquals("可售8件    已售2", text(first, R.id.quote_num_tv));
		// a failed page is asked for again by the next load
		JsonObject store = backend.find("stores", "storeId",
				BaseHttpTool.getSingleton().getLoginInfo(RuntimeEnvironment.getApplication()).storeId);
		// With the seller's store removed from the backend, the next page request fails with its
		// message.
		backend.list("stores").remove(store);
		loadMore(list);
		waitFor(() -> "店铺不存在".equals(lastTip()));
		backend.list("stores").add(store);
		// Once the store is back, the same page is asked for again and the list reaches all 14.
		loadMore(list);
		waitFor(() -> count(list) == 14);

		// Opens the sort popup, whose second entry sorts by price from low to high.
		click(products, R.id.order_layout);
		ListView orders = (ListView) popup(R.id.ranking_type_list_view);
		assertEquals("价格从低到高", ((TextView) row(orders, 1)).getText().toString());
		orders.performItemClick(row(orders, 1), 1, 1);
		// The cheapest copy, qx1 at 101, comes first, and paging starts over at 10 rows.
		waitFor(() -> "我的报价：￥101元".equals(text(row(list, 0), R.id.quote_price_tv)));
		assertEquals(10, count(list));

		click(products, R.id.invalid_btn);
		waitFor(() -> count(list) == 1);
		assertEquals("Herschel双肩背包", text(row(list, 0), R.id.title_tv));
		// The active tab's button is disabled.
		assertFalse(products.findViewById(R.id.invalid_btn).isEnabled());
		// a quote runs out of time; pulling down shows it
		quote("q2").addProperty("endTime", System.currentTimeMillis() - 1000);
		pullDown(list);
		waitFor(() -> count(list) == 2);
		assertEquals("报价失效(2)", button(products, R.id.invalid_btn));

		// The sold-out tab holds its one seeded product.
		click(products, R.id.sell_out_btn);
		waitFor(() -> count(list) == 1 && "爱他美婴儿奶粉3段".equals(text(row(list, 0), R.id.title_tv)));
	}

	@Test
	public void aRowOfMyProductsOpensMyQuotation() throws Exception {
		login(1);
		ProductQuoteManageActivity products = launch(ProductQuoteManageActivity.class, new Intent());
		ListView list = (ListView) products.findViewById(R.id.product_list_id);
		// Only the three seeded quotes on sale, before any copies.
		waitFor(() -> count(list) == 3);
		tapRow(list, 1); // q1, by price the second
		// The row opens my quotation in manager mode with q1 under productId, and its list shows
		// the one offer.
		Activity mine = waitForNext(products, MyselfQuotationDetailActivity.class);
		assertEquals("q1", mine.getIntent().getStringExtra("productId"));
		assertTrue(mine.getIntent().getBooleanExtra("isManager", false));
		assertEquals(1, count((AdapterView<?>) mine.findViewById(R.id.my_offer_list)));
	}
}
