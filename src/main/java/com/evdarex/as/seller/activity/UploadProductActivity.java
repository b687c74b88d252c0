/*
 * Collects up to sixteen product photos for a bar code, plus an optional remark, and submits them.
 * Photos come from the album picker or the camera through onActivityResult. They are compressed on
 * a worker thread and inserted at the front of pictureItemList, whose last entry is the add-photo
 * ICON item while there is room. Saving uploads each photo in list order through chained callbacks
 * in submitProduct, collects the returned URLs in fileUrlList, then posts them as a JSON array
 * with the bar code and remark. barCode and capturePath go into saved instance state so a camera
 * result can still be handled after the activity is recreated.
 */
package com.evdarex.as.seller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdarex.as.seller.ASApplication;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.UploadProductPhotoAdapter;
import com.evdarex.as.seller.bo.FileInfo;
import com.evdarex.as.seller.bo.PictureItem;
import com.evdarex.as.seller.bo.PictureType;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.BaseResult;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.ImageUtils;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.CustomProgressDialog;
import com.evdarex.as.seller.widget.NotScrollGridView;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadProductActivity extends BaseActivity implements
		UploadProductPhotoAdapter.DeleteSelectPictureListener{
	/**
	 * Upper limit on entries in pictureItemList, counting the ICON item; when new photos push the
	 * size past it, only the last entry is dropped.
	 */
	private static final int MAX_SELECT_PICTURE_COUNT = 16;
	
	private LayoutInflater inflater = null;
	private LinearLayout rootLayout = null;
	private TopMenuBar topMenuBar = null;
	private CustomProgressDialog dialog = null;
	private BottomPopupWindow popupWindow = null;
	private NotScrollGridView pictureGridView = null;
	private UploadProductPhotoAdapter pictureAdapter = null;
	/**
	 * Photos in display order with the ICON add-button item at the end; the same list is used by
	 * the grid adapter, the image viewer intent and submitProduct.
	 */
	private List<PictureItem> pictureItemList = new ArrayList<PictureItem>();
	/**
	 * File the camera writes to; set when the take-photo button is pressed and read when the
	 * TAKE_PHOTO result arrives.
	 */
	private String capturePath = null;
	private String barCode = null;
	private EditText remarkEditText = null;
	/**
	 * URLs returned by the photo uploads, in picture order; cleared before every save.
	 */
	private List<String> fileUrlList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = UploadProductActivity.class.getSimpleName();
		setContentView(R.layout.activity_upload_product);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = findViewById(R.id.root_layout);
		if(getIntent().hasExtra("barCode")){
			barCode = getIntent().getStringExtra("barCode");
		}
		// A bar code restored from saved state overrides the intent extra.
		if(savedInstanceState != null && savedInstanceState.containsKey("barCode")){
			barCode = savedInstanceState.getString("barCode");
		}
		// capturePath must survive recreation, because the camera result may be delivered to a new
		// instance.
		if(savedInstanceState != null){
			capturePath = savedInstanceState.getString("capturePath");
		}
		initTitleBar();
		initContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("barCode", barCode);
		outState.putString("capturePath", capturePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Request 10001 is the album picker started from onClick; TAKE_PHOTO is the camera
		// launched by ImageUtils.takePhoto.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == 10001) {
				dialog = CustomProgressDialog.show(this, "加载中...", false, null);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Copying and compression run off the UI thread; the grid refresh and
						// dialog dismissal are posted back with runOnUiThread.
						ArrayList<PictureItem> selectImageList = (ArrayList<PictureItem>)data.getSerializableExtra("selectImageList");
						for(PictureItem pictureItem : selectImageList) {
							String picturePath = pictureItem.getImagePath();
							//将图片拷贝到项目目录以进行压缩操作
							if(picturePath.indexOf("/america/") < 0) {
								String copiedPath = ASApplication.instance.getStringAppParam("projectPath") +
										System.currentTimeMillis() + ".jpg";
								ImageUtils.copyFile(picturePath, copiedPath);
								picturePath = copiedPath;
							}
							ImageUtils.compressSize(picturePath);
							pictureItem.setImagePath(picturePath);
						}
						// New photos go before existing ones, and at most one entry is trimmed,
						// which is the trailing ICON item: 15 photos plus ICON is 16, the picker
						// allows 1 more, and the resulting 17 entries become 16 photos with no add
						// button.
						pictureItemList.addAll(0, selectImageList);
						if(pictureItemList.size() > MAX_SELECT_PICTURE_COUNT) {
							pictureItemList.remove(pictureItemList.size() - 1);
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshPictureList();
								// The dialog is dismissed only while the activity context is still
								// valid.
								if(isValidContext(context)){
									if(dialog.isShowing()){
										dialog.dismiss();
									}
								}
							}
						});
					}
				}).start();
			}
			else if(requestCode == ImageUtils.TAKE_PHOTO){
				dialog = CustomProgressDialog.show(this, "加载中...", false, null);
				//压缩拍摄的照片
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Uses the capturePath set when the camera was launched, possibly restored
						// in onCreate.
						ImageUtils.compressSize(capturePath);
						// Same front insertion and single-entry overflow trim as the album branch.
						pictureItemList.add(0, new PictureItem(capturePath));
						if(pictureItemList.size() > MAX_SELECT_PICTURE_COUNT) {
							pictureItemList.remove(pictureItemList.size() - 1);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshPictureList();
								if(isValidContext(context)){
									if(dialog.isShowing()){
										dialog.dismiss();
									}
								}
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * 初始化标题栏
	 */
	@Override
	protected void initTitleBar() {
		topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("上传商品");
		//设置左边按钮
		Button titleLeftButton = topMenuBar.getLeftButton();
		// setCompoundDrawables draws with the drawable's bounds as given, so the bounds are set to
		// its intrinsic size first.
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(),
				leftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		//设置右边按钮
		topMenuBar.hideRightButton();
	}
	
	/**
	 * 渲染内容
	 */
	private void initContent() {
		TextView barCodeView = findViewById(R.id.bar_code_tv);
		barCodeView.setText(barCode);
		remarkEditText = findViewById(R.id.remark_tv);
		
		findViewById(R.id.save_btn).setOnClickListener(this);
		//商品图片展示区
		pictureGridView = findViewById(R.id.image_grid_view);
		pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ICON entry opens the photo source chooser; any other entry opens the
				// full-screen viewer.
				PictureItem pictureItem = (PictureItem)pictureGridView.getItemAtPosition(position);
				//添加图片按钮
				if(pictureItem.imageType == PictureType.ICON.getIndex()) {
					showChoosePhotoPopupwindow();
				}
				else{//查看大图.
					Intent intent = new Intent(context, ImagePagerActivity.class);
					ArrayList<String> imgUrls = new ArrayList<String>();
					for(int index = 0; index < pictureItemList.size(); ++index) {
						if(pictureItemList.get(index).imageType != PictureType.ICON.getIndex()) {
							String imgUrl = pictureItemList.get(index).imagePath;
							if(pictureItemList.get(index).imageType ==
									PictureType.LOCAL.getIndex()) {
								imgUrl = "file://" + imgUrl;
							}
							imgUrls.add(imgUrl);
						}
					}
					intent.putExtra("image_urls", imgUrls);
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			}
		});
		// The ICON item is appended once here; the adapter receives this same list.
		pictureItemList.add(new PictureItem(PictureType.ICON.getIndex()));
		pictureAdapter = new UploadProductPhotoAdapter(this, pictureItemList);
		pictureAdapter.setListener(this);
		pictureGridView.setAdapter(pictureAdapter);
	}

	@Override
	public void onDelete(PictureItem pictureItem) {
		// Re-appends the ICON item when the list was full and had none. For example, deleting one
		// of 16 photos leaves 15 ending in a photo, so the add button returns.
		pictureItemList.remove(pictureItem);
		if(pictureItemList.get(pictureItemList.size() - 1).imageType != PictureType.ICON.getIndex()){
			pictureItemList.add(new PictureItem(PictureType.ICON.getIndex()));
		}
		refreshPictureList();
	}

	/**
	 * 刷新已选照片
	 */
	private void refreshPictureList() {
		// Hands the same list instance back to the adapter before notifying it.
		pictureAdapter.setList(pictureItemList);
		pictureAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示popupWindow
	 * 创建新的实例使用的
	 */
	private void showChoosePhotoPopupwindow() {
		// A fresh view and popup are built on every call; the three buttons route back to onClick.
		View view = inflater.inflate(R.layout.view_choose_photo,
				rootLayout, false);

		View contentView = view.findViewById(R.id.pop_conent);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		params.gravity = Gravity.BOTTOM;
		contentView.setTag(1);
		contentView.setLayoutParams(params);

		view.findViewById(R.id.take_photo).setOnClickListener(this);
		view.findViewById(R.id.album).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);

		popupWindow = new BottomPopupWindow(this, view);
		popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void uploadProduct() {

		final String remark = remarkEditText.getText().toString().trim();
		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		// Sellers with certification 0 are sent to the verification screen, and this activity
		// closes without uploading.
		if(userInfo.certification == 0){
			showTipMsg("请申请买手认证");
			Intent intent = new Intent(context, SellerVefrifyActivity.class);
			startActivity(intent);
			finish();
		}else if(pictureItemList.size() == 1){//只有一个+的icon;
			showTipMsg("请上传商品图片");
		}else{
			dialog = CustomProgressDialog.show(context, "加载中...", false, null);
			// Clearing first keeps URLs left by an earlier failed attempt out of this submission.
			fileUrlList.clear();
			submitProduct(0, remark);
		}

	}

	/**
	 * Uploads the photo at index; on success it appends the returned URL and calls itself with
	 * index + 1. The chain ends at the first out-of-range or ICON entry, where the product is
	 * posted, so with three photos it uploads 0, 1 and 2 and posts at 3. Any upload error closes
	 * the dialog and stops the chain.
	 */
	public void submitProduct(final int index, final String remark){
		if(pictureItemList == null || pictureItemList.size() <= index
				|| pictureItemList.get(index).getImageType() == PictureType.ICON.getIndex()){
			Map<String,String> params = new HashMap<String, String>();
			UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
			// The token is added only when login info exists.
			if(userInfo != null){
				params.put("token", userInfo.token);
			}
			params.put("productPics",new Gson().toJson(fileUrlList));
			params.put("barCode",barCode);
			if(!TextUtils.isEmpty(remark)){
				params.put("remark",remark);
			}

			HttpTool.doPost(context, "https://203.0.113.2/bmzb/goods!addNewGoods.action", params, false,
					new TypeToken<BaseResult<BaseData>>() {
					}.getType(),
					new HttpTool.OnResponseListener() {
						// On success the activity finishes; on error the dialog closes and the
						// user stays on the screen with the chosen photos.
						@Override
						public void onSuccess(BaseData data) {
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
							showTipMsg("上传成功");
							finish();
						}

						@Override
						public void onError() {
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
						}
					});
		}else{
			HttpTool.doUpload(context, "https://203.0.113.2/bmzb/base!upload.action",
					pictureItemList.get(index).imagePath,
					null, false,
					new TypeToken<BaseResult<FileInfo>>() {
					}.getType(),
					new HttpTool.OnResponseListener() {
						@Override
						public void onSuccess(BaseData data) {
							FileInfo fileInfo = (FileInfo) data;
							fileUrlList.add(fileInfo.url);
							submitProduct(index + 1,remark);
						}
						@Override
						public void onError() {
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
						}
					});

		}
	}

	/**
	 * 监听onClick响应事件
	 */
	@Override
	public void onClick(View v) {
		// Clicks within 500 ms of the previous accepted click are ignored, using the inherited
		// lastClickTime.
		if(System.currentTimeMillis() - lastClickTime < 500L ) return;
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			case R.id.save_btn:
				uploadProduct();
				break;
			case R.id.take_photo:
				if(isValidContext(context) && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				// The returned path is kept so the TAKE_PHOTO result can find the file.
				capturePath = ImageUtils.takePhoto(this);
				break;
			case R.id.album:
				if(isValidContext(context) && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				Intent intent = new Intent(context, AlbumActivity.class);
				intent.putExtra("type", 1);
				// Remaining room: size includes the ICON item, hence the + 1, so 3 photos plus
				// ICON gives 16 - 4 + 1 = 13.
				intent.putExtra("maxSelectNumber", MAX_SELECT_PICTURE_COUNT - pictureItemList.size() + 1);
				startActivityForResult(intent, 10001);
				break;
			case R.id.cancel:
				if(isValidContext(context) && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				break;
		}
	}
}
