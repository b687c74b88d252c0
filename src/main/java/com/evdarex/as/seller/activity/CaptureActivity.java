/*
 * Scans barcodes from the camera preview. The main thread opens the camera once the surface
 * exists, asks for one preview frame at a time and chains autofocus calls. Each frame goes by
 * message to a background decode thread, which rotates it to portrait, decodes the part under the
 * scan frame with zxing and posts success or failure back. A failure asks for the next frame, so
 * only one frame is in flight at a time. A result either goes to UploadProductActivity or is
 * looked up on the server, and scanning resumes after a delay when no product is found.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.ScanData;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.LogUtils;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描条码：相机预览帧中扫描框内的部分交给zxing解码。
 * 带"isUpload"=true（我的-上传商品）时把条码交给UploadProductActivity，
 * 否则按条码查询商品，打开商品详情；后台不认识的条码由后台给出提示，继续扫描。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/** 自动对焦的间隔 */
	private static final long AUTO_FOCUS_INTERVAL = 1500L;
	/** 查询失败后重新扫描前的等待 */
	private static final long RESTART_DELAY = 2000L;

	private SurfaceView previewView = null;
	private View containerView = null;
	private View cropView = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
	 * camera at once or must wait for the callback.
	 */
	private boolean hasSurface = false;
	private boolean isUpload = false;
	private Camera camera = null;
	private Camera.Size previewSize = null;
	/** 扫描框在（转成竖屏的）预览帧中的位置，主线程算好后交给解码线程 */
	private volatile Rect cropRect = null;
	private HandlerThread decodeThread = null;
	private Handler decodeHandler = null;
	/**
	 * Used only on the decode thread, and reset after every frame so no state from one frame
	 * carries into the next.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	/** 主线程：解码结果、重新取帧、定时对焦 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages that arrive after closeCamera, such as a late decode result, are dropped,
			// so nothing touches a released camera.
			if (camera == null) {
				return true;
			}
			switch (msg.what) {
				case R.id.decode_succeeded:
					handleResult((String) msg.obj);
					break;
				case R.id.decode_failed:
				case R.id.restart_preview:
					requestPreviewFrame();
					break;
				case R.id.auto_focus:
					requestAutoFocus();
					break;
			}
			return true;
		}
	});

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Schedules the next focus 1.5 s after each attempt ends, whether or not it succeeded.
			// closeCamera removes the pending message, which ends the chain.
			handler.sendEmptyMessageDelayed(R.id.auto_focus, AUTO_FOCUS_INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 预览按竖屏转过90度，解码也按竖屏换算扫描框
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_capture);
		isUpload = getIntent().getBooleanExtra("isUpload", false);
		previewView = findViewById(R.id.capture_preview);
		containerView = findViewById(R.id.capture_container);
		cropView = findViewById(R.id.capture_crop_view);

		// 扫描线在框内由上往下循环移动
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.9f);
		// The scan line moves down 90% of its parent's height in 3 s, then jumps back to the top
		// and repeats.
		animation.setDuration(3000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		findViewById(R.id.capture_scan_line).startAnimation(animation);

		// Limits decoding to these retail barcode formats and QR, so other formats are not tried
		// on each frame.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
				BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
				BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);

		// Decoding runs on this thread instead of the main thread; the thread lives until
		// onDestroy calls quit.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
				return true;
			}
		});
		initTitleBar();
	}

	@Override
	protected void initTitleBar() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = previewView.getHolder();
		// If the surface survived the pause, surfaceCreated will not fire again, so the camera is
		// opened here.
		if (hasSurface) {
			initCamera(holder);
		} else {
			// 预览界面准备好后（surfaceCreated）再打开相机
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// The callback is removed only while still waiting. Once the surface exists it stays
		// registered, so surfaceDestroyed can still clear hasSurface.
		if (!hasSurface) {
			previewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 打开相机，竖屏预览，开始取帧和对焦
	 */
	private void initCamera(SurfaceHolder holder) {
		// Prevents a second open when both onResume and surfaceCreated reach here.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				throw new RuntimeException("no camera");
			}
			// The camera's default preview size is read, not set. Frames from onPreviewFrame come
			// in this size in landscape orientation.
			previewSize = camera.getParameters().getPreviewSize();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			LogUtils.error(TAG, "打开相机失败", e);
			if (camera != null) {
				camera.release();
				camera = null;
			}
			showTipMsg("无法打开相机");
			finish();
			return;
		}
		// Starts the one-frame-at-a-time loop and the autofocus chain, but only after preview has
		// started.
		requestPreviewFrame();
		requestAutoFocus();
	}

	private void closeCamera() {
		handler.removeCallbacksAndMessages(null);
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 请求下一帧预览，交给onPreviewFrame */
	private void requestPreviewFrame() {
		if (camera != null) {
			// One-shot: each request delivers exactly one frame, and the next request is made only
			// when that frame's decode result comes back.
			camera.setOneShotPreviewCallback(this);
		}
	}

	private void requestAutoFocus() {
		if (camera != null) {
			try {
				// autoFocus can throw, for example on cameras without focus support; then the
				// focus chain simply stops.
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				LogUtils.error(TAG, "对焦失败", e);
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (previewSize == null || data == null) {
			return;
		}
		// 竖屏时帧转90度，宽高互换
		cropRect = getCropRect(previewSize.height, previewSize.width);
		// arg1 and arg2 carry the landscape size, for example 1280 x 720, while cropRect was just
		// computed for the portrait 720 x 1280 frame.
		decodeHandler.obtainMessage(R.id.decode, previewSize.width, previewSize.height, data).sendToTarget();
	}

	/**
	 * 扫描框在预览帧中的位置：按扫描框在capture_container中的位置等比换算
	 */
	private Rect getCropRect(int frameWidth, int frameHeight) {
		int containerWidth = containerView.getWidth();
		int containerHeight = containerView.getHeight();
		if (containerWidth == 0 || containerHeight == 0) {
			// Before layout the container has no size, so the whole frame is scanned.
			return new Rect(0, 0, frameWidth, frameHeight);
		}
		// getLeft and getTop are relative to the crop view's parent and are scaled by the
		// container's size. With a 1080 x 1920 container, a 720 x 1280 frame and a 720 x 720 crop
		// view at 180,480, integer division gives the rect 120,320 to 600,800.
		int left = cropView.getLeft() * frameWidth / containerWidth;
		int top = cropView.getTop() * frameHeight / containerHeight;
		int width = cropView.getWidth() * frameWidth / containerWidth;
		int height = cropView.getHeight() * frameHeight / containerHeight;
		return new Rect(left, top, left + width, top + height);
	}

	/**
	 * 解码线程：横向的NV21帧先顺时针转成竖屏，再解码扫描框内的亮度数据
	 */
	private void decode(byte[] data, int width, int height) {
		// Only the first width*height bytes, the NV21 luminance plane, are copied; zxing needs no
		// colour data.
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixel (x, y) of the landscape frame goes to row x, column height-1-y of the
				// portrait image, whose rows are height long: a 90-degree clockwise turn. With
				// width 4 and height 2, pixel (0,0) lands at index 1.
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		// Read once into a local, so a new rectangle from the main thread cannot change
		// mid-decode.
		Rect rect = cropRect;
		Result result = null;
		try {
			// The rotated image is height wide and width tall, matching the portrait frame the
			// crop rectangle was computed for.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
					rect.left, rect.top, rect.width(), rect.height(), false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧里没有条码
		} finally {
			reader.reset();
		}
		if (result != null) {
			handler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
		} else {
			// decode_failed makes the main handler request the next frame, which keeps the scan
			// loop going.
			handler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	/**
	 * 扫到条码：上传商品时带条码去上传；否则查询商品，找到则打开商品详情
	 */
	private void handleResult(String barCode) {
		// Upload mode makes no server lookup; it passes the code to UploadProductActivity and ends
		// this screen.
		if (isUpload) {
			Intent intent = new Intent(context, UploadProductActivity.class);
			intent.putExtra("barCode", barCode);
			startActivity(intent);
			finish();
			return;
		}
		BaseHttpTool.getSingleton().scanBarCode(context, barCode, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData data) {
				ScanData scanData = (ScanData) data;
				// A response without a product id counts as not found. No frames are requested
				// until the restart message fires 2 s later, so scanning pauses meanwhile.
				if (scanData != null && !TextUtils.isEmpty(scanData.productId)) {
					Intent intent = new Intent(context, GoodsDetailsActivity.class);
					intent.putExtra("productId", scanData.productId);
					startActivity(intent);
					finish();
				} else {
					handler.sendEmptyMessageDelayed(R.id.restart_preview, RESTART_DELAY);
				}
			}

			@Override
			public void onError() {
				// 后台的提示已经显示，稍后继续扫描
				handler.sendEmptyMessageDelayed(R.id.restart_preview, RESTART_DELAY);
			}
		});
	}
}
