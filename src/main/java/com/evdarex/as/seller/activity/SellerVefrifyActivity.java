/*
 * Lets a seller enter identity details and attach up to four document photos, then submits them
 * for verification and later sends a verification code to finish. The screen is driven by
 * sellerVerifyInfo: onCreate either fetches it from the server or restores it, and initContent
 * builds the form and photoList from its status_. Photos come from the camera or the album through
 * onActivityResult, which fills the slot recorded in currentChooseIndex. Submitting uploads each
 * chosen photo in turn through submitSellerVerify and only then posts the form. After that it
 * reloads the info, so the layout follows the status the server now reports.
 */
package com.evdarex.as.seller.activity;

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
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.evdarex.as.seller.ASApplication;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.SellerVerifyPhotoAdapter;
import com.evdarex.as.seller.bo.FileInfo;
import com.evdarex.as.seller.bo.PictureItem;
import com.evdarex.as.seller.bo.SellerVerifyInfo;
import com.evdarex.as.seller.bo.SellerVerifyPhotoInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.ProfileHttpTool;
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
import java.util.regex.Pattern;

/**
 * Implements DeleteSelectPictureListener so the photo adapter can empty a slot; it is registered
 * only while status_ is 0.
 */
public class SellerVefrifyActivity extends BaseActivity implements SellerVerifyPhotoAdapter.DeleteSelectPictureListener {
	private LayoutInflater inflater = null;
	private LinearLayout rootLayout = null;
	
	private TopMenuBar topMenuBar = null;
	private CustomProgressDialog dialog = null;
	
	private EditText nameEt;
	private EditText addrEt;
	private EditText licenseEt;
	private EditText contactEt;
	private EditText verifyCodeEt = null;
	
	/**
	 * A new window is created each time the chooser opens; onClick dismisses whichever one is
	 * current.
	 */
	private BottomPopupWindow popupWindow = null;
	private NotScrollGridView pictureGridView = null;
	private SellerVerifyPhotoAdapter pictureAdapter = null;
	/**
	 * Holds one entry per grid cell, and a null path marks an empty slot that can be tapped to
	 * pick a picture. Indexes 0 to 3 map to front, back, bill and hand-held photo in
	 * submitSellerVerify.
	 */
	private List<SellerVerifyPhotoInfo> photoList = new ArrayList<SellerVerifyPhotoInfo>();
	/**
	 * Holds the output file chosen by ImageUtils.takePhoto, so the TAKE_PHOTO result knows which
	 * file to compress and attach. It is saved across recreation because the camera result may
	 * arrive in a new instance.
	 */
	private String capturePath = null;
	/**
	 * Slot that the next camera or album result fills; it is set only when an empty cell is
	 * tapped.
	 */
	private int currentChooseIndex = 0;

	private RelativeLayout verifyCodeLayout = null;
	private LinearLayout verifySuccessLayout = null;
	
	/**
	 * Null until the server answer arrives or state is restored; initContent and the save button
	 * read status_ and assume it is set.
	 */
	private SellerVerifyInfo sellerVerifyInfo = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = SellerVefrifyActivity.class.getSimpleName();
		setContentView(R.layout.activity_seller_verify);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = findViewById(R.id.root_layout);
		
		if (savedInstanceState != null) {
			sellerVerifyInfo = (SellerVerifyInfo) savedInstanceState.getSerializable("sellerVerifyInfo");
			capturePath = savedInstanceState.getString("capturePath");
			currentChooseIndex = savedInstanceState.getInt("currentChooseIndex");
		}
		// On a fresh start the info is fetched and the form is built in the callback; the title
		// bar is set up straight away in both cases.
		if (sellerVerifyInfo == null) {
			// 用户资料
			loadSellerVerifyInfo();
		} else { // 重建：用保存的资料和已选的图片，拍照或相册的结果随后就到
			initContent();
			photoList.clear();
			// Must come after initContent, which rebuilds photoList from the saved info and would
			// drop locally picked photos that are not yet uploaded. Clear and addAll keep
			// photoList the same object that initContent gave the adapter.
			photoList.addAll((ArrayList<SellerVerifyPhotoInfo>) savedInstanceState.getSerializable("photoList"));
		}
		
		initTitleBar();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("sellerVerifyInfo", sellerVerifyInfo);
		outState.putString("capturePath", capturePath);
		outState.putInt("currentChooseIndex", currentChooseIndex);
		// Wrapped in an ArrayList because the bundle needs a Serializable, and onCreate casts the
		// restored value back to ArrayList.
		outState.putSerializable("photoList", new ArrayList<SellerVerifyPhotoInfo>(photoList));
		super.onSaveInstanceState(outState);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// 10001 is the request code used when onClick opens AlbumActivity.
			if (requestCode == 10001) {
				ArrayList<PictureItem> selectImageList = (ArrayList<PictureItem>) data.getSerializableExtra("selectImageList");
				// The album is opened with maxSelectNumber 1, so this loop normally runs once;
				// extra items would each overwrite the same slot and the last would win.
				for (PictureItem pictureItem : selectImageList) {
					String picturePath = pictureItem.getImagePath();
					
					String newPicturePath = picturePath;
					// A file whose path lacks "/america/" is copied to a new timestamped name
					// under the projectPath parameter, so compressSize works on the copy rather
					// than on the picked file.
					if (picturePath.indexOf("/america/") < 0) {
						newPicturePath = ASApplication.instance.getStringAppParam("projectPath") + System.currentTimeMillis() + ".jpg";
						ImageUtils.copyFile(picturePath, newPicturePath);
					}
					ImageUtils.compressSize(newPicturePath); // 压缩图片
					
					pictureItem.setImagePath(newPicturePath);
					photoList.get(currentChooseIndex).path = newPicturePath;
				}
				
				pictureAdapter.notifyDataSetChanged();
			} else if (requestCode == ImageUtils.TAKE_PHOTO) { // 拍照
				// capturePath may come from saved state if the activity was recreated while the
				// camera was open.
				ImageUtils.compressSize(capturePath);
				photoList.get(currentChooseIndex).path = capturePath;
				pictureAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void initTitleBar() {
		topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("买手认证");
		
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable icon = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(icon, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topMenuBar.hideRightButton();
	}

	/**
	 * Binds the views and sets them for three cases of status_: 0 shows an editable empty form
	 * with a submit button, 1 shows the saved details read-only plus the code field, and any other
	 * value shows the success panel with no button. It runs again after every reload and rebuilds
	 * photoList and the adapter each time.
	 */
	private void initContent() {
		nameEt = findViewById(R.id.name_et);
		addrEt = findViewById(R.id.addr_et);
		licenseEt = findViewById(R.id.license_et);
		contactEt = findViewById(R.id.contact_et);
		verifyCodeLayout = findViewById(R.id.verify_code_layout);
		verifyCodeEt = findViewById(R.id.verify_code_et);
		verifySuccessLayout = findViewById(R.id.verify_success_layout);
		Button saveBtn = findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);
		
		if (sellerVerifyInfo.status_ == 0) {
			verifyCodeLayout.setVisibility(View.GONE);
			verifySuccessLayout.setVisibility(View.GONE);
			
			saveBtn.setVisibility(View.VISIBLE);
			saveBtn.setText("提交");
		} else if (sellerVerifyInfo.status_ == 1) {
			verifyCodeLayout.setVisibility(View.VISIBLE);
			verifySuccessLayout.setVisibility(View.GONE);
			
			saveBtn.setVisibility(View.VISIBLE);
			saveBtn.setText("完成认证");

			nameEt.setText(sellerVerifyInfo.name);
			// setFocusable(false) keeps the server values visible but stops the user editing them.
			nameEt.setFocusable(false);
			
			addrEt.setText(sellerVerifyInfo.overseasAddress);
			addrEt.setFocusable(false);
			
			licenseEt.setText(sellerVerifyInfo.driverNum);
			licenseEt.setFocusable(false);
			
			contactEt.setText(sellerVerifyInfo.phone);
			contactEt.setFocusable(false);
		} else {
			verifyCodeLayout.setVisibility(View.GONE);
			verifySuccessLayout.setVisibility(View.VISIBLE);
			
			saveBtn.setVisibility(View.GONE);
			
			nameEt.setText(sellerVerifyInfo.name);
			nameEt.setFocusable(false);
			
			addrEt.setText(sellerVerifyInfo.overseasAddress);
			addrEt.setFocusable(false);
			
			licenseEt.setText(sellerVerifyInfo.driverNum);
			licenseEt.setFocusable(false);
			
			contactEt.setText(sellerVerifyInfo.phone);
			contactEt.setFocusable(false);
		}

		pictureGridView = findViewById(R.id.image_grid_view);
		pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SellerVerifyPhotoInfo item = (SellerVerifyPhotoInfo) pictureGridView.getItemAtPosition(position);
				// For an empty slot, remember which cell was tapped and offer camera or album; a
				// filled cell opens a full-screen preview instead.
				if (null == item.path) {
					currentChooseIndex = position;
					showChoosePhotoPopupwindow();
				} else { // 预览
					Intent intent = new Intent(context, ImagePagerActivity.class);
					ArrayList<String> urls = new ArrayList<String>();
					if (item.path.indexOf("http") != -1) {
						urls.add(item.path);
					} else {
						urls.add("file://" + item.path);
					}
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", position);
					
					startActivity(intent);
				}
			}
		});
		
		photoList.clear();
		// With status 0 all four slots are always added, even with empty paths, so the grid shows
		// places to fill. The fifth entry is a sample image outside the four uploaded slots. Other
		// statuses list only the photos the server already has.
		if (sellerVerifyInfo.status_ == 0) {
			photoList.add(new SellerVerifyPhotoInfo("上传驾照/绿卡/其他ID正面", sellerVerifyInfo.driverFront));
			photoList.add(new SellerVerifyPhotoInfo("上传驾照/绿卡/其他ID反面", sellerVerifyInfo.driverBack));
			photoList.add(new SellerVerifyPhotoInfo("上传水电费/银行账单", sellerVerifyInfo.bankBill));
			photoList.add(new SellerVerifyPhotoInfo("上传手持证件照", sellerVerifyInfo.handCard));
			
			photoList.add(new SellerVerifyPhotoInfo("手持证件照片示范", "http://img0.ph.126.net/NhIQu5EylRKT0z4YmOy_CQ==/6598189069494323520.jpg"));
		} else {
			if (!TextUtils.isEmpty(sellerVerifyInfo.driverFront)) {
				photoList.add(new SellerVerifyPhotoInfo("上传驾照/绿卡/其他ID正面", sellerVerifyInfo.driverFront));
			}
			if (!TextUtils.isEmpty(sellerVerifyInfo.driverBack)) {
				photoList.add(new SellerVerifyPhotoInfo("上传驾照/绿卡/其他ID反面", sellerVerifyInfo.driverBack));
			}
			if (!TextUtils.isEmpty(sellerVerifyInfo.bankBill)) {
				photoList.add(new SellerVerifyPhotoInfo("上传水电费/银行账单", sellerVerifyInfo.bankBill));
			}
			if (!TextUtils.isEmpty(sellerVerifyInfo.handCard)) {
				photoList.add(new SellerVerifyPhotoInfo("上传手持证件照", sellerVerifyInfo.handCard));
			}
		}
		
		pictureAdapter = new SellerVerifyPhotoAdapter(this, photoList, pictureGridView);
		// Only the editable state registers this activity for delete callbacks.
		if (sellerVerifyInfo.status_ == 0) {
			pictureAdapter.setListener(this);
		}
		pictureGridView.setAdapter(pictureAdapter);
	}
	
	/**
	 * Finds the slot by its label, which is distinct among the entries, and empties it so the cell
	 * goes back to the pick state.
	 */
	@Override
	public void onDelete(SellerVerifyPhotoInfo item) {
		for (SellerVerifyPhotoInfo sellerVerifyPhotoInfo : photoList) {
			if (sellerVerifyPhotoInfo.name.equals(item.name)) {
				sellerVerifyPhotoInfo.path = null;
				break;
			}
		}
		pictureAdapter.notifyDataSetChanged();
	}
	
	private void showChoosePhotoPopupwindow() {
		// The popup content is pinned to the bottom, and its three buttons route back to onClick.
		View popView = inflater.inflate(R.layout.view_choose_photo, rootLayout, false);
		View contentView = popView.findViewById(R.id.pop_conent);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		layoutParams.gravity = Gravity.BOTTOM;
		contentView.setTag(1);
		contentView.setLayoutParams(layoutParams);
		
		popView.findViewById(R.id.take_photo).setOnClickListener(this);
		popView.findViewById(R.id.album).setOnClickListener(this);
		popView.findViewById(R.id.cancel).setOnClickListener(this);
		
		popupWindow = new BottomPopupWindow(this, popView);
		popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Checks the fields in order and stops with a tip at the first problem; the ID number must
	 * also pass isIdNumber. Photos are not required: empty slots are skipped during upload and
	 * left out of the request.
	 */
	private void sellerVerify() {
		String name = nameEt.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showTipMsg("请输入姓名");
			return;
		}
		
		String addr = addrEt.getText().toString().trim();
		if (TextUtils.isEmpty(addr)) {
			showTipMsg("请输入海外地址");
			return;
		}
		
		String license = licenseEt.getText().toString().trim();
		if (TextUtils.isEmpty(license)) {
			showTipMsg("请输入驾照号码");
			return;
		} else if (!isIdNumber(license)){
			showTipMsg("请输入有效的证件号码");
			return;
		}
		
		String contact = contactEt.getText().toString().trim();
		if (TextUtils.isEmpty(contact)) {
			showTipMsg("请输入联系方式");
			return;
		}
		
		SellerVerifyInfo info = new SellerVerifyInfo();
		info.name = name;
		info.overseasAddress = addr;
		info.driverNum = license;
		info.phone = contact;
		
		// The dialog stays up across the whole upload chain and is dismissed only when the final
		// post returns or an upload fails.
		dialog = CustomProgressDialog.show(this, "加载中...", false, null);
		submitSellerVerify(0, info);
	}
	
	// 依次上传前四张图片，全部处理完后提交认证信息
	private void submitSellerVerify(final int index, final SellerVerifyInfo info) {
		// Recursion ends after index 3 or at the end of the list. For example, in status 0 with
		// five entries the chain runs 0, 1, 2, 3 and posts at 4, so the sample image is never
		// uploaded.
		if (photoList.size() <= index || index >= 4) {
			Map<String, String> param = new HashMap<String, String>();

			// The token is added only when a login is stored; the request is sent either way.
			UserInfo loginInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
			if (null != loginInfo) {
				param.put("token", loginInfo.token);
			}

			param.put("name", info.name);
			param.put("overseasAddress", info.overseasAddress);
			param.put("driverNum", info.driverNum);
			param.put("phone", info.phone);
			// Photo fields are sent only for slots that were uploaded, so unfilled slots do not
			// appear in the request.
			if (!TextUtils.isEmpty(info.driverFront)) {
				param.put("driverFront", info.driverFront);
			}
			if (!TextUtils.isEmpty(info.driverBack)) {
				param.put("driverBack", info.driverBack);
			}
			if (!TextUtils.isEmpty(info.bankBill)) {
				param.put("bankBill", info.bankBill);
			}
			if (!TextUtils.isEmpty(info.handCard)) {
				param.put("handCard", info.handCard);
			}
			
			HttpTool.doPost(context, "https://203.0.113.2/bmzb/indiv!sellerCertification.action", param, false, new TypeToken<BaseResult<BaseData>>() {
			}.getType(), new HttpTool.OnResponseListener() {

				@Override
				public void onSuccess(BaseData data) {
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
					
					showTipMsg("提交成功");
					// Reloading rebuilds the screen from the status the server now reports.
					loadSellerVerifyInfo();
				}

				@Override
				public void onError() {
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		} else {
			// Each upload's callback starts the next one, so uploads run strictly one after
			// another and info collects the returned URLs by slot index.
			if (null != photoList.get(index).path) {
				HttpTool.doUpload(context, "https://203.0.113.2/bmzb/base!upload.action", photoList.get(index).path, null, false, new TypeToken<BaseResult<FileInfo>>() {
				}.getType(), new HttpTool.OnResponseListener() {

					@Override
					public void onSuccess(BaseData data) {
						FileInfo fileInfo = (FileInfo) data;
						if (index == 0) {
							info.driverFront = fileInfo.url;
						} else if (index == 1) {
							info.driverBack = fileInfo.url;
						} else if (index == 2) {
							info.bankBill = fileInfo.url;
						} else if (index == 3) {
							info.handCard = fileInfo.url;
						}
						
						submitSellerVerify(index + 1, info);
					}

					// A failed upload ends the chain: nothing more is uploaded and the form is not
					// posted.
					@Override
					public void onError() {
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			} else {
				// An empty slot moves straight on to the next index without a request.
				submitSellerVerify(index + 1, info);
			}
		}
	}

	/**
	 * 验证输入的证件号（驾照、绿卡或其他ID）是否合法：字母、数字和连字符
	 * 
	 * @param idStr  所输入的证件号
	 * @return 输入的证件号合法时返回true,非法返回false
	 */
	public static boolean isIdNumber(String idStr) {
		// matches() requires the whole string to fit. "AB-123" passes, "AB 123" fails on the
		// space, and an empty string fails because + needs at least one character.
		Pattern pattern = Pattern.compile("[0-9A-Za-z-]+");
		return pattern.matcher(idStr).matches();
	}
	
	/**
	 * The result replaces sellerVerifyInfo and initContent redraws the form; on error the screen
	 * is left as it was.
	 */
	private void loadSellerVerifyInfo() {
		ProfileHttpTool.getSingleton().getSellerVerifyInfo(context, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData data) {
				sellerVerifyInfo = (SellerVerifyInfo) data;
				
				initContent();
			}
			
			@Override
			public void onError() {
			}
		});
	}
	
	/**
	 * The code is trimmed, and an empty code is rejected while status_ is 1. Success closes the
	 * screen.
	 */
	private void finishSellerVerify() {
		String verifyCode = verifyCodeEt.getText().toString().trim();
		if (TextUtils.isEmpty(verifyCode) && sellerVerifyInfo.status_ == 1) {
			showTipMsg("请输入验证码");
			return;
		}
		
		ProfileHttpTool.getSingleton().finishSellerVerify(context, verifyCode, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData data) {
				showTipMsg("验证成功");
				finish();
			}
			
			@Override
			public void onError() {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Clicks within 500 ms of the last accepted click are ignored. For example, a click
		// accepted at 1000 causes one at 1300 to be ignored, while one at 1600 is accepted.
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime < 500) {
			return;
		}
		lastClickTime = currentTime;
		
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.save_btn:
			// The same button submits the form in status 0 and sends the verification code in any
			// other status.
			if (sellerVerifyInfo.status_ == 0) {
				sellerVerify();
			} else {
				finishSellerVerify();
			}
			break;
		case R.id.take_photo:
			if (isValidContext(context) && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			
			// Keeps the returned file path for the TAKE_PHOTO branch of onActivityResult.
			capturePath = ImageUtils.takePhoto(this); // 直接调起拍照界面
			break;
		case R.id.album:
			if (isValidContext(context) && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			
			Intent intent = new Intent(context, AlbumActivity.class);
			// Asks for a single picture, returned through request code 10001.
			intent.putExtra("type", 1);
			intent.putExtra("maxSelectNumber", 1);
			startActivityForResult(intent, 10001);
			break;
		case R.id.cancel:
			if (isValidContext(context) && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		}
	}
}
