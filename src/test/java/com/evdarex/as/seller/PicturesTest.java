/*
 * Drives the picture screens under Robolectric with native graphics, so bitmaps are really encoded
 * and decoded. Each test writes solid-colour images to external storage with picture, which also
 * records them in MediaProvider's static list. The provider is registered under the media
 * authority before each test and answers the album's media-store queries from that list. Tests
 * launch the album, crop or pager screens, click through them on the main looper, and check the
 * results, tips and decoded output files. The upload tests go through HttpTool.doUpload to the
 * test backend and compare the bytes it stores and serves back.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.as.seller.activity.AlbumActivity;
import com.evdarex.as.seller.activity.CropImageActivity;
import com.evdarex.as.seller.activity.ImagePagerActivity;
import com.evdarex.as.seller.bo.FileInfo;
import com.evdarex.as.seller.bo.PictureItem;
import com.evdarex.as.seller.fargment.ImageDetailFragment;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.BaseResult;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pictures: choosing them from the media store, cropping, viewing, uploading. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest extends AppTest {

	/** The device's media store: the images the test put there (path, folder). */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Shared by every test in the JVM, so it must be cleared before each test, as
		 * setUpMediaStore does; each entry is {absolute path, folder name}, kept in the order the
		 * pictures were written.
		 */
		static final List<String[]> images = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Builds the cursor on the caller's own projection and ignores selection and sort
			// order, so rows come back in the order picture added them; columns other than the
			// file path and the bucket name stay null.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] image : images) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					if (projection[i].equals(MediaStore.Images.Media.DATA)) {
						row[i] = image[0];
					} else if (projection[i].equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) {
						row[i] = image[1];
					}
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		/** MediaStore.scanFile, which a camera intent's file output goes through: the file keeps its uri. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Ignores the method name and the extras: any call answers with a file uri of the path
			// passed as arg, under Intent.EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	@Before
	public void setUpMediaStore() {
		// The static list outlives each test, so pictures from an earlier test would otherwise
		// show up in this one's album.
		MediaProvider.images.clear();
		// "media" is the MediaStore authority, so the app's queries on MediaStore content uris
		// reach MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	/** Writes a one-colour picture into DCIM/folder and, when folder is given, into the media store. */
	private static String picture(String folder, String name, int width, int height, int color) throws Exception {
		// Pictures land in DCIM/<folder> under external storage, and the same folder name becomes
		// the picture's bucket in the media store.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		// The format follows the name's extension; quality 90 only affects JPEG, which is lossy,
		// so decoded colours drift slightly (see isRed).
		bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		MediaProvider.images.add(new String[] { file.getAbsolutePath(), folder });
		return file.getAbsolutePath();
	}

	private static void clickItem(Activity activity, int listId, int position) {
		AbsListView list = (AbsListView) activity.findViewById(listId);
		// A fresh row view is built for the click, and the main looper is then drained so the
		// click's posted work has run before the test checks the screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ImageDetailFragment currentPage(ImagePagerActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// the adapter hands back the page it already holds
		return (ImageDetailFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	private static ImageDetailFragment loaded(ImagePagerActivity activity) throws Exception {
		// getBitmap is polled until it is set, so callers always get a page whose image has
		// loaded.
		final ImageDetailFragment page = currentPage(activity);
		waitFor(() -> page.getBitmap() != null);
		return page;
	}

	private static Bitmap decode(String path) throws Exception {
		InputStream in = new FileInputStream(path);
		// The stream is closed whether decoding succeeds or not; decodeStream returns null for
		// bytes that are no image.
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	private static boolean isRed(int pixel) {
		// Loose bounds instead of an exact match, since JPEG at quality 90 does not keep pure red
		// exactly; a decoded pixel of, say, 254, 0, 1 still passes.
		return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
	}

	// ---------------------------------------------------------------- choose

	@Test
	public void choosePicturesUpToTheMaximumAndHandThemBack() throws Exception {
		// Three pictures in Camera and one in Screenshots give the album two folders.
		picture("Camera", "a.jpg", 40, 30, Color.RED);
		String b = picture("Camera", "b.jpg", 40, 30, Color.GREEN);
		String c = picture("Camera", "c.jpg", 40, 30, Color.BLUE);
		picture("Screenshots", "s.png", 30, 40, Color.BLACK);
		AlbumActivity album = launch(AlbumActivity.class,
				new Intent().putExtra("type", 1).putExtra("maxSelectNumber", 2));

		AbsListView folders = (AbsListView) album.findViewById(R.id.album_list_view);
		assertEquals(2, folders.getAdapter().getCount());
		View row = folders.getAdapter().getView(1, null, folders);
		// Row 1 is Screenshots, labelled with its name and its picture count.
		assertEquals("Screenshots(1)", ((TextView) row.findViewById(R.id.folder_view)).getText().toString());
		clickItem(album, R.id.album_list_view, 0);
		assertEquals("Camera", text(album, R.id.title_text));
		assertEquals(3, ((AbsListView) album.findViewById(R.id.photo_grid_view)).getAdapter().getCount());

		// Ticking a and b reaches the maximum of 2, so the third tap, on c, is refused with the
		// limit tip.
		clickItem(album, R.id.photo_grid_view, 0);
		clickItem(album, R.id.photo_grid_view, 1);
		clickItem(album, R.id.photo_grid_view, 2);
		assertEquals("最多只能选择2张图片", lastTip());
		clickItem(album, R.id.photo_grid_view, 0); // untick a
		// With a unticked, c is accepted, and the send button counts 2/2.
		clickItem(album, R.id.photo_grid_view, 2);
		assertEquals("完成(2/2)", text(album, R.id.send_button));
		AbsListView grid = (AbsListView) album.findViewById(R.id.photo_grid_view);
		// getView builds each row afresh, so isSelected shows the adapter's own selection state
		// rather than an old view's.
		assertTrue(grid.getAdapter().getView(2, null, grid).findViewById(R.id.select_view).isSelected());
		assertFalse(grid.getAdapter().getView(0, null, grid).findViewById(R.id.select_view).isSelected());

		click(album, R.id.preview_button);
		Intent preview = shadowOf(album).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(Arrays.asList("file://" + b, "file://" + c), preview.getStringArrayListExtra("image_urls"));

		// Sending finishes the album with RESULT_OK and the chosen items in selectImageList, again
		// b before c.
		click(album, R.id.send_button);
		assertTrue(album.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<PictureItem> chosen = (ArrayList<PictureItem>) shadowOf(album).getResultIntent()
				.getSerializableExtra("selectImageList");
		assertEquals(2, chosen.size());
		assertEquals(b, chosen.get(0).getImagePath());
		assertEquals(c, chosen.get(1).getImagePath());
	}

	@Test
	public void backLeavesTheFolderThenTheAlbumWithNothingChosen() throws Exception {
		picture("Camera", "a.jpg", 40, 30, Color.RED);
		// maxSelectNumber 1 with nothing ticked leaves the send button disabled.
		AlbumActivity album = launch(AlbumActivity.class, new Intent().putExtra("type", 1).putExtra("maxSelectNumber", 1));
		clickItem(album, R.id.album_list_view, 0);
		assertFalse(album.findViewById(R.id.send_button).isEnabled());
		// The first back only returns from the photo grid to the folder list and its title; the
		// second finishes the album with RESULT_CANCELED.
		click(album, R.id.title_btn_left);
		assertFalse(album.findViewById(R.id.photo_grid_view).isShown());
		assertTrue(album.findViewById(R.id.album_list_view).isShown());
		assertEquals("相册", text(album, R.id.title_text));
		assertFalse(album.isFinishing());
		click(album, R.id.title_btn_left);
		assertTrue(album.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
	}

	// ---------------------------------------------------------------- crop

	@Test
	public void chooseOnePictureCropItToTheCallersSizeAndHandItBack() throws Exception {
		// 600×400 is larger than the 320×130 crop on both sides, so the crop frame can lie wholly
		// inside the picture.
		String a = picture("Camera", "a.jpg", 600, 400, Color.RED);
		// type 0 picks a single picture to crop, so the bottom tool bar is hidden and a tap on a
		// picture goes straight to the crop screen.
		AlbumActivity album = launch(AlbumActivity.class,
				new Intent().putExtra("type", 0).putExtra("cropWidth", 320).putExtra("cropHeight", 130));
		clickItem(album, R.id.album_list_view, 0);
		assertEquals(View.GONE, album.findViewById(R.id.bottom_tool_bar).getVisibility());
		clickItem(album, R.id.photo_grid_view, 0);

		Activity crop = next(album);
		assertEquals(CropImageActivity.class, crop.getClass());
		assertEquals(a, crop.getIntent().getStringExtra("path"));
		// Runs the main-looper tasks due within a second, so work the crop screen posts with a
		// delay is done before its confirm button is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(crop, R.id.title_btn_right);
		assertTrue(crop.isFinishing());
		// Robolectric does not route a finished activity's result to its caller, so the crop's
		// result is handed to the album by hand; the album then finishes with it.
		shadowOf(album).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());

		assertTrue(album.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		String path = shadowOf(album).getResultIntent().getStringExtra("cropImagePath");
		// The cropped file is written under the app's projectPath.
		assertTrue(path, path.startsWith(ASApplication.instance.getStringAppParam("projectPath")));
		Bitmap cropped = decode(path);
		assertEquals(320, cropped.getWidth());
		assertEquals(130, cropped.getHeight());
		// the frame lies inside the picture: all of the crop is the picture's red
		assertTrue(isRed(cropped.getPixel(160, 65)));
		// Pixels near the two opposite corners are checked too, so the crop holds nothing from
		// outside the picture.
		assertTrue(isRed(cropped.getPixel(2, 2)));
		assertTrue(isRed(cropped.getPixel(317, 127)));
	}

	@Test
	public void withoutACropSizeTheAlbumCropsASquare() throws Exception {
		picture("Camera", "a.jpg", 600, 400, Color.RED);
		// An intent without cropWidth or cropHeight: the crop comes out square, whatever its size.
		AlbumActivity album = launch(AlbumActivity.class, new Intent());
		clickItem(album, R.id.album_list_view, 0);
		clickItem(album, R.id.photo_grid_view, 0);
		Activity crop = next(album);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(crop, R.id.title_btn_right);
		// The crop's own result intent is read directly here instead of being passed back to the
		// album.
		Bitmap cropped = decode(shadowOf(crop).getResultIntent().getStringExtra("cropImagePath"));
		assertEquals(cropped.getWidth(), cropped.getHeight());
	}

	@Test
	public void aFileThatIsNoPictureIsRefused() throws Exception {
		// A .jpg whose bytes are plain text, so decoding fails.
		File file = new File(ASApplication.instance.getStringAppParam("projectPath"), "not-a-picture.jpg");
		Files.write(file.toPath(), "text".getBytes("UTF-8"));
		Activity crop = launch(CropImageActivity.class, new Intent().putExtra("path", file.getAbsolutePath())
				.putExtra("cropWidth", 320).putExtra("cropHeight", 130));
		// The crop screen refuses it at once: a tip, then finishing with RESULT_CANCELED.
		assertEquals("图片无法打开", lastTip());
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
	}

	// ---------------------------------------------------------------- view

	@Test
	public void viewPicturesFromTheGivenPageSwipeSaveAndGoBack() throws Exception {
		ArrayList<String> urls = new ArrayList<String>();
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" }) {
			// Written into DCIM/Pictures, not the public Pictures folder, so that folder stays
			// empty until the viewer saves.
			urls.add("file://" + picture("Pictures", name, 200, 100, Color.RED));
		}
		// an index past the list (as some callers pass) shows the last page
		ImagePagerActivity viewer = launch(ImagePagerActivity.class,
				new Intent().putStringArrayListExtra("image_urls", urls).putExtra("image_index", 5));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		// An index of 5 for three pictures lands on page index 2; the indicator counts from 1, so
		// it shows 3/3.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/3", text(viewer, R.id.indicator));
		pager.setCurrentItem(0);
		assertEquals("1/3", text(viewer, R.id.indicator));

		// Saving needs the loaded bitmap, so the page is waited for first.
		loaded(viewer);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		click(viewer, R.id.saveTv);
		assertEquals("图片已保存到" + dir.getAbsolutePath(), lastTip());
		File[] saved = dir.listFiles();
		// Exactly one file, the saved picture, which decodes back at its 200-pixel width.
		assertEquals(1, saved.length);
		assertEquals(200, decode(saved[0].getPath()).getWidth());

		click(viewer, R.id.image_back);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aDoubleTapZoomsThePictureAndATapClosesTheViewer() throws Exception {
		ArrayList<String> urls = new ArrayList<String>();
		urls.add("file://" + picture("Pictures", "a.jpg", 200, 100, Color.RED));
		ImagePagerActivity viewer = launch(ImagePagerActivity.class, new Intent().putExtra("image_urls", urls));
		assertEquals("1/1", text(viewer, R.id.indicator));
		ImageView image = (ImageView) loaded(viewer).getView().findViewById(R.id.image);
		// fitted is the scale the image view uses to fit the 200×100 picture before any tap.
		float fitted = scale(image.getImageMatrix());

		// Two taps 100 ms apart count as a double tap, which doubles the fitted scale once the
		// looper has run for a second.
		tap(image);
		tap(image);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2 * fitted, scale(image.getImageMatrix()), 0.01f);
		assertFalse(viewer.isFinishing());

		// A lone tap only counts once the double-tap timeout passes without a second one, hence
		// the idling before the viewer is found finishing.
		tap(image);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(viewer.isFinishing());
	}

	private static float scale(Matrix matrix) {
		// Reads MSCALE_X from the 3×3 matrix; with no rotation this is the horizontal zoom.
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private static void tap(View view) {
		// DOWN and UP at the same point 50 ms apart make one tap; the 100 ms of looper time after
		// it keeps two calls in a row inside the double-tap window.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void aPictureThatCannotBeLoadedIsReportedAndNotSaved() throws Exception {
		ArrayList<String> urls = new ArrayList<String>();
		// A url on the backend with no such file, so the viewer's download fails and it shows the
		// download error tip.
		urls.add(backend.origin() + "/files/no-such-picture.jpg");
		ImagePagerActivity viewer = launch(ImagePagerActivity.class, new Intent().putExtra("image_urls", urls));
		waitFor(() -> "下载错误".equals(lastTip()));
		// With no bitmap, save only tips that loading has not finished.
		click(viewer, R.id.saveTv);
		assertEquals("图片还没有加载完成", lastTip());
	}

	// ---------------------------------------------------------------- upload

	private static FileInfo upload(String path) throws Exception {
		// One-element arrays give the anonymous listener somewhere to write, since captured locals
		// must be effectively final; the TypeToken subclass carries the generic type
		// BaseResult<FileInfo> for Gson to parse the answer into.
		final FileInfo[] answer = new FileInfo[1];
		final boolean[] failed = new boolean[1];
		// as the upload-product, verification, refund, store and profile screens do
		HttpTool.doUpload(RuntimeEnvironment.getApplication(), "http://203.0.113.2/bmzb/base!upload.action", path,
				null, false, new TypeToken<BaseResult<FileInfo>>() {
				}.getType(), new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						answer[0] = (FileInfo) data;
					}

					@Override
					public void onError() {
						failed[0] = true;
					}
				});
		// Waits until either callback has run; on error the answer stays null and null is
		// returned.
		waitFor(() -> answer[0] != null || failed[0]);
		return answer[0];
	}

	@Test
	public void anUploadedPictureIsServedBackAndShownFromItsUrl() throws Exception {
		String path = picture("Camera", "up.jpg", 120, 80, Color.RED);
		// The bytes are read before uploading, to compare with what the backend stores and serves.
		byte[] bytes = Files.readAllBytes(new File(path).toPath());
		// The stored-file count is taken first, so exactly one new entry can be checked.
		int stored = backend.store().getAsJsonArray("files").size();
		FileInfo info = upload(path);
		assertTrue(info.url, info.url.startsWith(backend.origin() + "/files/"));
		assertArrayEquals(bytes, backend.file(info.url));
		assertEquals(stored + 1, backend.store().getAsJsonArray("files").size());

		// The file is fetched with a plain HttpURLConnection, outside the app, so the served bytes
		// are checked apart from the app's loader.
		HttpURLConnection get = (HttpURLConnection) new URL(info.url).openConnection();
		assertEquals(200, get.getResponseCode());
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		InputStream in = get.getInputStream();
		byte[] buffer = new byte[4096];
		// Reads in 4 KB chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) != -1;) {
			served.write(buffer, 0, n);
		}
		in.close();
		assertArrayEquals(bytes, served.toByteArray());

		ArrayList<String> urls = new ArrayList<String>();
		urls.add(info.url);
		ImagePagerActivity viewer = launch(ImagePagerActivity.class, new Intent().putExtra("image_urls", urls));
		// The viewer loads the same url and decodes a 120-pixel-wide bitmap.
		assertEquals(120, loaded(viewer).getBitmap().getWidth());
	}

	@Test
	public void anEmptyFileIsRefusedByTheBackend() throws Exception {
		File empty = new File(ASApplication.instance.getStringAppParam("projectPath"), "empty.jpg");
		// A zero-byte file.
		Files.write(empty.toPath(), new byte[0]);
		int stored = backend.store().getAsJsonArray("files").size();
		// The backend refuses it, so upload returns null, its message becomes the tip and the file
		// count is unchanged.
		assertNull(upload(empty.getAbsolutePath()));
		assertEquals("没有收到文件", lastTip());
		assertEquals(stored, backend.store().getAsJsonArray("files").size());
	}
}
