/*
 * Lets the user pick images from the device's media store. loadImages groups existing files by
 * folder into folders and folderNames. The screen first lists folders, and opening one swaps in a
 * photo grid over the same area, with back returning to the list. In single mode a tap sends the
 * image to CropImageActivity and the crop result is passed straight back. In multi mode taps
 * toggle entries in selectPaths, which persists across folders up to the limit, and the done
 * button returns them as PictureItem objects.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.PictureItem;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册：按文件夹列出手机里的图片。
 * type 0（默认）：选一张图片，经CropImageActivity裁剪成cropWidth x cropHeight，返回"cropImagePath"；
 * type 1：最多选maxSelectNumber张，返回"selectImageList"（本地路径的PictureItem列表）。
 */
public class AlbumActivity extends BaseActivity {
	/** 裁剪界面的请求码 */
	private static final int REQUEST_CROP = 10002;

	/**
	 * 0 means pick and crop, 1 means multi-select; any other value behaves like 0, because only 1
	 * is tested.
	 */
	private int type;
	/**
	 * Defaults to 1. It caps selectPaths only in multi-select mode and appears as the denominator
	 * in the done button label.
	 */
	private int maxSelectNumber;
	/**
	 * cropWidth and cropHeight are passed unchanged to CropImageActivity; both default to its
	 * DEFAULT_CROP_SIZE.
	 */
	private int cropWidth;
	private int cropHeight;

	private TopMenuBar topMenuBar;
	private ListView albumListView;
	private View photoLayout;
	private Button previewButton;
	private Button sendButton;

	/** 文件夹名 -> 其中图片的路径 */
	private Map<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
	/**
	 * Holds the same keys as folders in the same order, giving FolderAdapter a position index;
	 * loadImages fills both together.
	 */
	private List<String> folderNames = new ArrayList<String>();
	/** 打开的文件夹中的图片 */
	private List<String> photos = new ArrayList<String>();
	/** 已选图片（可跨文件夹） */
	private ArrayList<String> selectPaths = new ArrayList<String>();
	private PhotoAdapter photoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		maxSelectNumber = intent.getIntExtra("maxSelectNumber", 1);
		cropWidth = intent.getIntExtra("cropWidth", CropImageActivity.DEFAULT_CROP_SIZE);
		cropHeight = intent.getIntExtra("cropHeight", CropImageActivity.DEFAULT_CROP_SIZE);
		initTitleBar();

		// Must run before the folder adapter is attached, because FolderAdapter reads folderNames
		// and folders directly.
		loadImages();
		albumListView = findViewById(R.id.album_list_view);
		albumListView.setAdapter(new FolderAdapter());
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openFolder(folderNames.get(position));
			}
		});

		// 图片网格和文件夹列表放在同一处，打开文件夹时换成网格
		ViewGroup albumLayout = findViewById(R.id.album_layout);
		// Inflated with the parent for layout params but not attached, then added by hand. The
		// grid becomes a sibling of the list inside album_layout, and the two are swapped by
		// visibility.
		photoLayout = LayoutInflater.from(context).inflate(R.layout.activity_album_photo, albumLayout, false);
		albumLayout.addView(photoLayout);
		photoLayout.setVisibility(View.GONE);
		GridView photoGridView = photoLayout.findViewById(R.id.photo_grid_view);
		photoAdapter = new PhotoAdapter();
		photoGridView.setAdapter(photoAdapter);
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPhotoClick(photos.get(position));
			}
		});
		previewButton = photoLayout.findViewById(R.id.preview_button);
		sendButton = photoLayout.findViewById(R.id.send_button);
		previewButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		// 单选裁剪时不需要底部栏
		photoLayout.findViewById(R.id.bottom_tool_bar).setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		// Sets the initial label, for example 0/9 in multi mode, and disables preview and done
		// until something is selected.
		refreshSelectCount();
		if (folders.isEmpty()) {
			showTipMsg("相册中没有图片");
		}
	}

	@Override
	protected void initTitleBar() {
		topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("相册");
		topMenuBar.hideRightButton();
		topMenuBar.getLeftButton().setOnClickListener(this);
	}

	/** 从媒体库读出所有图片，按所在文件夹分组 */
	private void loadImages() {
		// Sorted newest first by modification date, so each folder's paths keep that order.
		// Folders appear in the order their newest image is met.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			return;
		}
		try {
			int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int bucketIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataIndex);
				// 媒体库里可能还留着已删除的文件
				if (path == null || !new File(path).exists()) {
					continue;
				}
				// The bucket column may be missing (index -1) or null. Then the parent directory's
				// name is used, so .../DCIM/Camera/a.jpg is grouped under Camera.
				String folder = bucketIndex >= 0 ? cursor.getString(bucketIndex) : null;
				if (folder == null) {
					folder = new File(path).getParentFile().getName();
				}
				// Folders are keyed by name, so images from different directories with the same
				// bucket name end up in one group.
				List<String> list = folders.get(folder);
				if (list == null) {
					list = new ArrayList<String>();
					folders.put(folder, list);
					folderNames.add(folder);
				}
				list.add(path);
			}
		} finally {
			cursor.close();
		}
	}

	private void openFolder(String folder) {
		// photos points at the folder's own list in the map, so the grid shows exactly that
		// folder's images in their stored order.
		photos = folders.get(folder);
		photoAdapter.notifyDataSetChanged();
		photoLayout.setVisibility(View.VISIBLE);
		albumListView.setVisibility(View.GONE);
		topMenuBar.setTitle(folder);
	}

	private void closeFolder() {
		photoLayout.setVisibility(View.GONE);
		albumListView.setVisibility(View.VISIBLE);
		topMenuBar.setTitle("相册");
	}

	private void onPhotoClick(String path) {
		if (type != 1) {
			// 选一张去裁剪
			Intent intent = new Intent(context, CropImageActivity.class);
			intent.putExtra("path", path);
			intent.putExtra("cropWidth", cropWidth);
			intent.putExtra("cropHeight", cropHeight);
			startActivityForResult(intent, REQUEST_CROP);
			return;
		}
		// Tapping a selected image always deselects it, even at the limit. With maxSelectNumber 9
		// and nine selected, a tenth image only shows the tip and changes nothing.
		if (selectPaths.contains(path)) {
			selectPaths.remove(path);
		} else if (selectPaths.size() >= maxSelectNumber) {
			showTipMsg(getString(R.string.photo_max_select_num_tip, maxSelectNumber));
			return;
		} else {
			selectPaths.add(path);
		}
		photoAdapter.notifyDataSetChanged();
		refreshSelectCount();
	}

	private void refreshSelectCount() {
		// Both buttons are enabled only while at least one image is selected, so preview and done
		// never act on an empty list.
		sendButton.setText("完成(" + selectPaths.size() + "/" + maxSelectNumber + ")");
		sendButton.setEnabled(!selectPaths.isEmpty());
		previewButton.setEnabled(!selectPaths.isEmpty());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 裁剪结果原样交给调用者
		if (requestCode == REQUEST_CROP && resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, new Intent().putExtra("cropImagePath", data.getStringExtra("cropImagePath")));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open folder first, and leaves the screen only from the folder list.
		if (photoLayout.getVisibility() == View.VISIBLE) {
			closeFolder();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
			case R.id.title_btn_left:
				// The title back button follows the same two-step rule as the device back key.
				onBackPressed();
				break;
			case R.id.preview_button: {
				ArrayList<String> urls = new ArrayList<String>();
				for (String path : selectPaths) {
					urls.add("file://" + path);
				}
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putStringArrayListExtra("image_urls", urls);
				startActivity(intent);
				break;
			}
			case R.id.send_button: {
				ArrayList<PictureItem> selectImageList = new ArrayList<PictureItem>();
				for (String path : selectPaths) {
					// The list travels as a serializable extra in selection order; ChatActivity
					// reads it back with getSerializableExtra.
					selectImageList.add(new PictureItem(path));
				}
				setResult(RESULT_OK, new Intent().putExtra("selectImageList", selectImageList));
				finish();
				break;
			}
			default:
				break;
		}
	}

	private static void showImage(String path, ImageView imageView) {
		ImageLoader.getInstance().displayImage("file://" + path, imageView);
	}

	/** 文件夹列表 */
	private class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return folderNames.size();
		}

		@Override
		public String getItem(int position) {
			return folderNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
			}
			String folder = getItem(position);
			List<String> list = folders.get(folder);
			((TextView) convertView.findViewById(R.id.folder_view)).setText(folder + "(" + list.size() + ")");
			// The folder's first path, its newest image, is the cover. Every list has at least one
			// entry, because loadImages creates a list only when it adds a path to it.
			showImage(list.get(0), (ImageView) convertView.findViewById(R.id.image_view));
			return convertView;
		}
	}

	/** 文件夹中的图片，已选的打勾 */
	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public String getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_album_photo, parent, false);
			}
			String path = getItem(position);
			showImage(path, (ImageView) convertView.findViewById(R.id.image_view));
			View selectView = convertView.findViewById(R.id.select_view);
			// The check mark is hidden in single mode, where taps go straight to cropping;
			// selected state comes from selectPaths, so it survives view recycling.
			selectView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
			selectView.setSelected(selectPaths.contains(path));
			return convertView;
		}
	}
}
