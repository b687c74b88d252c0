/*
 * Shows a swipeable pager of image addresses from the intent, one ImageDetailFragment per page,
 * with a position counter kept in step by a page listener. The adapter records which fragment is
 * currently primary. The save action asks that fragment for its loaded bitmap, writes it to the
 * public Pictures directory, and broadcasts a media scan for the new file.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.fargment.ImageDetailFragment;
import com.evdarex.as.seller.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 查看大图：左右滑动浏览"image_urls"（http或file://地址），从第"image_index"张开始；
 * 可保存当前图片到手机相册目录。
 */
public class ImagePagerActivity extends BaseActivity {
	private ViewPager pager;
	private TextView indicator;
	private ImagePagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whcd_base_activity_image_pager);
		initTitleBar();
		ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		// 有的调用者给的序号超出列表，显示最后一张
		int index = Math.max(0, Math.min(getIntent().getIntExtra("image_index", 0), urls.size() - 1));

		pager = findViewById(R.id.pager);
		adapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		pager.setCurrentItem(index);
		// Called explicitly because setCurrentItem(0) on a fresh pager doesn't change the page, so
		// the listener wouldn't set the counter.
		showIndicator(index);
	}

	@Override
	protected void initTitleBar() {
		indicator = findViewById(R.id.indicator);
		findViewById(R.id.image_back).setOnClickListener(this);
		findViewById(R.id.saveTv).setOnClickListener(this);
	}

	private void showIndicator(int position) {
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, adapter.getCount()));
	}

	/** 把当前图片存成JPEG放进相册目录，并通知媒体库 */
	private void savePicture() {
		// current stays null until the pager calls setPrimaryItem, and the bitmap is null until
		// the fragment has loaded it. Both cases end in the same tip.
		ImageDetailFragment fragment = adapter.current;
		Bitmap bitmap = fragment == null ? null : fragment.getBitmap();
		if (bitmap == null) {
			showTipMsg("图片还没有加载完成");
			return;
		}
		// A directory that can't be created surfaces as an IOException from FileOutputStream,
		// which shows the failure tip.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// Timestamp names keep repeated saves from overwriting each other. Quality 100 keeps the
		// JPEG at the highest setting.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtils.error(TAG, "保存图片失败：" + file, e);
			showTipMsg("保存失败");
			return;
		}
		// Asks the media scanner to index the new file so it shows up in gallery apps.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		showTipMsg("图片已保存到" + dir.getAbsolutePath());
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
			case R.id.image_back:
				back();
				break;
			case R.id.saveTv:
				savePicture();
				break;
			default:
				break;
		}
	}

	/** 每页一个ImageDetailFragment；记住当前页的Fragment用于保存 */
	private static class ImagePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Holds the same list the activity built, not a copy.
		 */
		private final ArrayList<String> urls;
		ImageDetailFragment current;

		ImagePagerAdapter(FragmentManager fm, ArrayList<String> urls) {
			super(fm);
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(urls.get(position));
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// The pager calls this whenever the primary page settles. The cast holds because
			// getItem only ever creates ImageDetailFragment.
			current = (ImageDetailFragment) object;
		}
	}
}
