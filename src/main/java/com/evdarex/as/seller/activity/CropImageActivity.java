/*
 * Loads an image file scaled down so its longer side is at most 1280 pixels, shows it in a
 * zoomable view, and sizes an overlay frame to the requested crop aspect ratio once the view has
 * been laid out. On confirm, crop() replays the view's on-screen transform onto an offscreen
 * canvas of exactly cropWidth x cropHeight, so whatever lies under the frame ends up in the output
 * JPEG. The bitmap field is filled in onCreate and read by crop(). The frame's laid-out width and
 * height are the divisors of the output scale.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdarex.as.seller.ASApplication;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.component.photoview.PhotoViewAttacher;
import com.evdarex.as.seller.utils.DisplayUtils;
import com.evdarex.as.seller.utils.LogUtils;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪图片：用户缩放、拖动图片，使要留下的部分落在裁剪框内；确定后把框内部分存成
 * cropWidth x cropHeight 的JPEG（放在projectPath下），以"cropImagePath"返回。
 */
public class CropImageActivity extends BaseActivity {
	/** 调用者没给裁剪尺寸时（如头像）用的正方形边长 */
	public static final int DEFAULT_CROP_SIZE = 300;
	/** 读入图片的最大边长 */
	private static final int MAX_SIZE = 1280;

	/**
	 * Output size in pixels. It also fixes the frame's aspect ratio.
	 */
	private int cropWidth;
	private int cropHeight;
	private ImageView cropImageView;
	private View cropFrame;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		initTitleBar();
		// Each dimension falls back to 300 on its own, so an intent with only cropWidth=600 gives
		// a 600x300 crop.
		cropWidth = getIntent().getIntExtra("cropWidth", DEFAULT_CROP_SIZE);
		cropHeight = getIntent().getIntExtra("cropHeight", DEFAULT_CROP_SIZE);
		cropImageView = findViewById(R.id.crop_img_view);
		// 裁剪框是图片之后的那个子控件
		cropFrame = ((ViewGroup) cropImageView.getParent()).getChildAt(1);

		// decode() returns null for a missing path or a read failure, and the activity then closes
		// without setting a result.
		bitmap = decode(getIntent().getStringExtra("path"));
		if (bitmap == null) {
			showTipMsg("图片无法打开");
			finish();
			return;
		}
		cropImageView.setImageBitmap(bitmap);
		// crop() picks up the displayed zoom and pan only through cropImageView.getImageMatrix().
		new PhotoViewAttacher(cropImageView);
		// 裁剪框按裁剪尺寸的比例，尽量大地放在图片区域中间
		cropImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// Usable area is the view minus a 20dp margin on each side, e.g. a 1080px-wide
				// view at density 3 leaves 1080 - 120 = 960.
				int margin = DisplayUtils.dip2px(context, 20);
				final int maxWidth = right - left - 2 * margin;
				final int maxHeight = bottom - top - 2 * margin;
				// 布局过程中不能改布局，放到布局之后
				v.post(new Runnable() {
					@Override
					public void run() {
						int width = maxWidth;
						// Fit to width first, then fall back to height: with cropWidth 300,
						// cropHeight 400 and a 960x900 area, height 1280 exceeds 900, so height
						// becomes 900 and width 900*300/400 = 675. Integer division truncates.
						int height = width * cropHeight / cropWidth;
						if (height > maxHeight) {
							height = maxHeight;
							width = height * cropWidth / cropHeight;
						}
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cropFrame.getLayoutParams();
						// Skipping equal sizes avoids requesting a relayout every time this
						// listener fires.
						if (params.width != width || params.height != height) {
							params.width = width;
							params.height = height;
							cropFrame.setLayoutParams(params);
						}
					}
				});
			}
		});
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("裁剪图片");
		topMenuBar.getLeftButton().setOnClickListener(this);
		Button rightButton = topMenuBar.getRightButton();
		rightButton.setText("确定");
		rightButton.setOnClickListener(this);
	}

	/** 按最大边长缩小读入，读不出返回null */
	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions. It consumes the stream, so a second
			// FileInputStream is opened for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = new FileInputStream(path);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			int sample = 1;
			// Doubles the sample size until the longer side fits: for 4000x3000, 4000/1 and 4000/2
			// are too big, and 4000/4 = 1000 stops at sample 4. An unreadable file leaves outWidth
			// and outHeight at -1, so sample stays 1 and the second decode yields null.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogUtils.error(TAG, "读取图片失败：" + path, e);
			return null;
		}
	}

	/** 把裁剪框内看到的部分画成cropWidth x cropHeight的图片，存入projectPath */
	private void crop() {
		Bitmap cropped = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cropped);
		// A white fill makes any area the zoomed-out image doesn't cover come out white, since
		// JPEG keeps no alpha.
		canvas.drawColor(Color.WHITE);
		// Canvas transforms act on the bitmap in reverse call order. The image matrix maps it into
		// view coordinates. The translate shifts it into frame coordinates using the two views'
		// offsets in their shared parent. The scale then maps frame pixels to output pixels, e.g.
		// 300/675 ≈ 0.444.
		canvas.scale((float) cropWidth / cropFrame.getWidth(), (float) cropHeight / cropFrame.getHeight());
		canvas.translate(cropImageView.getLeft() - cropFrame.getLeft(), cropImageView.getTop() - cropFrame.getTop());
		canvas.concat(cropImageView.getImageMatrix());
		canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

		// The name is appended straight to projectPath, so that value must already end with a path
		// separator.
		String path = ASApplication.instance.getStringAppParam("projectPath") + "crop_" + System.currentTimeMillis()
				+ ".jpg";
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtils.error(TAG, "保存裁剪图片失败：" + path, e);
			showTipMsg("图片保存失败");
			return;
		} finally {
			// The finally block recycles the temporary bitmap on both success and failure. Only a
			// successful save reaches setResult.
			cropped.recycle();
		}
		setResult(RESULT_OK, new Intent().putExtra("cropImagePath", path));
		finish();
	}

	@Override
	public void onClick(View v) {
		// Clicks within 500 ms of the last accepted one are dropped, so a double tap can't crop
		// and save twice. lastClickTime is inherited.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			case R.id.title_btn_right:
				crop();
				break;
			default:
				break;
		}
	}
}
