/*
 * Shows a seller's store page: a header with a background image, the user's portrait, name and
 * address, computed good-rate and deal-rate figures, and a two-page ViewPager of store details and
 * comments. The shared state is storeInfo, which comes from the intent or saved state and must be
 * non-null before initContent runs. A long press on the header opens a bottom popup to pick a new
 * background from the camera or the album. Results come back through onActivityResult, where
 * camera shots first pass through a crop screen. The chosen path is then compressed and uploaded
 * by saveStoreBackground, which sets backgroundPic before the request and restores the old value
 * if the request fails.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.ASApplication;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.CustomFragmentPagerAdapter;
import com.evdarex.as.seller.bo.StoreBasicInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.fargment.StoreBasicInfoFragment;
import com.evdarex.as.seller.fargment.StoreCommentFragment;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.utils.ImageUtils;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.CustomProgressDialog;
import com.evdarex.as.seller.widget.RoundImageView;
import com.evdarex.as.seller.widget.TopMenuBar;
import com.evdarex.thrid.services.umeng.ThridShareService;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class StoreManageActivity extends BaseActivity {
	
	private LayoutInflater inflater = null;
	private LinearLayout rootLayout = null;
	private TopMenuBar topMenuBar = null;
	/**
	 * The two-decimal pattern renders rates such as 0.9 * 100 as "90.00".
	 */
	private DecimalFormat numberFormat = new DecimalFormat("0.00");
	private ViewPager viewPager;
	private BottomPopupWindow popupWindow = null;
	private ImageView backgroundImageView = null;
	private StoreBasicInfoFragment basicInfoFragment;
	private StoreCommentFragment commentFragment;
	private StoreBasicInfo storeInfo = null;
	/**
	 * Set by ImageUtils.takePhoto in onClick and read when the camera result arrives, so it must
	 * outlive activity recreation.
	 */
	private String capturePath = null;
	/**
	 * Passed together with cropHeight to both the album and the crop screens, so both image paths
	 * use the same 320 by 130 target.
	 */
	private int cropWidth = 320;
	private int cropHeight = 130;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = StoreManageActivity.class.getSimpleName();
		setContentView(R.layout.activity_store_manage);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		rootLayout = findViewById(R.id.root_layout);
		if (getIntent().hasExtra("storeInfo")) {
			storeInfo = (StoreBasicInfo) getIntent().getSerializableExtra("storeInfo");
		}
		// Read after the intent extra, so a saved copy, which may carry an updated backgroundPic,
		// wins over the original extra.
		if (savedInstanceState != null&&savedInstanceState.containsKey("storeInfo")) {
			storeInfo = (StoreBasicInfo) savedInstanceState.getSerializable("storeInfo");
		}
		if (savedInstanceState != null) {
			capturePath = savedInstanceState.getString("capturePath");
		}
		initTitleBar();
		initContent();
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
		// Keeps storeInfo, including a changed backgroundPic, and the camera's photo path if the
		// activity is recreated while another screen is open.
		outState.putSerializable("storeInfo", storeInfo);
		outState.putString("capturePath", capturePath);
		super.onSaveInstanceState(outState);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled pick, are ignored and leave storeInfo
		// unchanged.
		if(resultCode==RESULT_OK){ 
			// 10001: album, 10003: crop, 10004: camera capture
			if(requestCode==10001||requestCode==10003){
				// Album and crop screens both return the final image under "cropImagePath"; it is
				// compressed before the upload starts.
				final String cropImagePath = data.getStringExtra("cropImagePath");
				ImageUtils.compressSize(cropImagePath);
				saveStoreBackground(cropImagePath);
			}else if(requestCode==ImageUtils.TAKE_PHOTO){
				// The raw camera shot is not uploaded; the file at capturePath goes to the crop
				// screen, whose result returns as request 10003.
				Intent intent = new Intent(context,CropImageActivity.class);
				intent.putExtra("path", capturePath);
				intent.putExtra("cropWidth", cropWidth);
				intent.putExtra("cropHeight", cropHeight);
				startActivityForResult(intent, 10003);
			}
		}
	}

	@Override
	protected void initTitleBar() {
		topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("我的店铺");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable btmLeftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		// setCompoundDrawables draws a drawable at its current bounds, so without setBounds the
		// icon would have no size.
		btmLeftDrawable.setBounds(0, 0, btmLeftDrawable.getIntrinsicWidth(), btmLeftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(btmLeftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		Button titleRightButton = topMenuBar.getRightButton();
		Drawable rightDrawable = getResources().getDrawable(R.drawable.selector_icon_top_share_btn);
		rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
		titleRightButton.setCompoundDrawables(null, null, rightDrawable, null);
		titleRightButton.setOnClickListener(this);
	}
	
	private void initContent() {
		
		backgroundImageView = findViewById(R.id.background_img);
		
		if(!TextUtils.isEmpty(storeInfo.backgroundPic)){
			// The local copy's name is the projectPath app parameter plus the md5 of the
			// backgroundPic value; if that file exists it is decoded directly, otherwise
			// ImageLoader loads backgroundPic itself.
			String filePath = ASApplication.instance.getStringAppParam("projectPath")+CommonUtils.md5(storeInfo.backgroundPic);
			File file = new File(filePath);
			if(file.exists()){
				Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
				backgroundImageView.setImageBitmap(myBitmap);
			}else{
				ImageLoader.getInstance().displayImage(storeInfo.backgroundPic, backgroundImageView);
			}
		}
		
		findViewById(R.id.store_bg_layout).setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showUpdateBackgroundDialog();
				// Returning false does not mark the long press as consumed.
				return false;
			}
			
		});
		
		// Requires a stored login; userInfo is dereferenced directly.
		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		RoundImageView retailerHeadIv = findViewById(R.id.store_portrait_iv);
		if(userInfo.iconUrl!=null&&!userInfo.iconUrl.trim().equals("")){
			CommonUtils.loadPortraitImage(userInfo.iconUrl,retailerHeadIv);
		}else{
			retailerHeadIv.setImageResource(R.drawable.default_portrait);
		}
		
		TextView storeNameTv = findViewById(R.id.store_name_tv);
		if(userInfo.name!=null&&!userInfo.name.trim().equals("")){
			storeNameTv.setText(userInfo.name+"的店铺");
		}
		
		TextView storeAddressTv = findViewById(R.id.store_address_tv);
		storeAddressTv.setText(userInfo.overseasAddress!=null?userInfo.overseasAddress:"");
		
		TextView productNumTv = findViewById(R.id.product_num_tv);
		productNumTv.setText("商品\n"+storeInfo.productNum);
		
		TextView goodRateTv = findViewById(R.id.good_rate_tv);
		// Good rate is praiseNum / countComment * 100; for example, 45 and 50 give 0.9 * 100 =
		// "90.00%". A null, blank or "0" countComment shows "-" instead of dividing.
		goodRateTv.setText("好评\n"
				+(storeInfo.countComment==null||storeInfo.countComment.trim().equals("")||storeInfo.countComment.trim().equals("0")
				?"-":numberFormat.format((Float.valueOf(storeInfo.praiseNum)/Float.valueOf(storeInfo.countComment))*100)+"%"));
		
		TextView dealRateTv = findViewById(R.id.deal_rate_tv);
		// Deal rate is payNum / (payNum + refundNum) * 100; for example, 8 and 2 give 0.8 * 100 =
		// "80.00%". A null, blank or "0" payNum shows "-", which also avoids 0 / 0.
		dealRateTv.setText("成交\n"
				+(storeInfo.payNum==null||storeInfo.payNum.trim().equals("")||storeInfo.payNum.trim().equals("0")
				?"-":numberFormat.format(Float.valueOf(storeInfo.payNum)/(Float.valueOf(storeInfo.payNum)+Float.valueOf(storeInfo.refundNum))*100)+"%"));
		
		TextView fansNumTv = findViewById(R.id.fans_num_tv);
		fansNumTv.setText("粉丝\n"+storeInfo.followerNum);
		
		viewPager = findViewById(R.id.viewpager);
		
		basicInfoFragment = StoreBasicInfoFragment.newInstance(storeInfo);
		commentFragment = StoreCommentFragment.newInstance(storeInfo);
		
		// Declared final so the page listener below can toggle them.
		final Button storeDetailBtn = findViewById(R.id.store_detail_btn);
		storeDetailBtn.setOnClickListener(this);
		
		final Button storeCommentBtn = findViewById(R.id.comment_btn);
		storeCommentBtn.setOnClickListener(this);
		
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(basicInfoFragment);
		fragmentList.add(commentFragment);
		
		viewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(),fragmentList));
		viewPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so the buttons start in whatever
		// enabled state the layout gives them.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// The button for the page already shown is disabled: page 0 disables the details
				// button and page 1 disables the comments button.
				storeDetailBtn.setEnabled(position==0?false:true);
				storeCommentBtn.setEnabled(position==1?false:true);
			}
			
		});
		
		
	}
	
	public void showUpdateBackgroundDialog(){
		View contentView = inflater.inflate(R.layout.view_choose_photo, rootLayout, false);
		View popContentView = contentView.findViewById(R.id.pop_conent);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) popContentView.getLayoutParams();
		layoutParams.gravity = Gravity.BOTTOM;
		popContentView.setTag(1);
		popContentView.setLayoutParams(layoutParams);
		contentView.findViewById(R.id.take_photo).setOnClickListener(this);
		contentView.findViewById(R.id.album).setOnClickListener(this);
		contentView.findViewById(R.id.cancel).setOnClickListener(this);
		// A new popup is built on every long press and replaces the field that the take_photo,
		// album and cancel handlers dismiss.
		popupWindow = new BottomPopupWindow(this, contentView);
		popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private void saveStoreBackground(final String path){
		// The old value is kept for onError. backgroundPic is set first because updateStoreInfo
		// sends the whole storeInfo object.
		final String oldBackgroundPic = storeInfo.backgroundPic;
		storeInfo.backgroundPic = path;
		final CustomProgressDialog dialog = CustomProgressDialog.show(context, "加载中...", false, null);
		StoreHttpTool.getSingleton().updateStoreInfo(context, dialog, storeInfo, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData data) {
				if(dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The header then shows storeInfo.backgroundPic as it stands after the update.
				downloadBackground(storeInfo.backgroundPic);
			}
			@Override
			public void onError() {
				if(dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				storeInfo.backgroundPic = oldBackgroundPic;
			}
		});
	}
	
	private void downloadBackground(String bgUrl) {
		// Reads storeInfo.backgroundPic, the same value its caller passes in.
		ImageLoader.getInstance().displayImage(storeInfo.backgroundPic, backgroundImageView);
	}
	
	
	@Override
	public void onClick(View v) {
		// A click within 500 ms of the last accepted click is dropped; lastClickTime is shared
		// with the base activity.
		if(System.currentTimeMillis() - lastClickTime < 500){
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.title_btn_right:
			// Constructing the share service is the whole share action; the instance is not kept.
			new ThridShareService(this);
			break;
		case R.id.store_detail_btn:
			viewPager.setCurrentItem(0);
			break;
		case R.id.comment_btn:
			viewPager.setCurrentItem(1);
			break;
		case R.id.take_photo:
			// popupWindow is set here because these three buttons exist only in the popup content;
			// it is dismissed only while the context is still valid.
			if(isValidContext(context)){
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
			// takePhoto returns the file path for the new photo, and onActivityResult reads that
			// path back.
			capturePath = ImageUtils.takePhoto(this);
			break;
		case R.id.album:
			if(isValidContext(context)){
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
			Intent intent = new Intent(context,AlbumActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("cropWidth", cropWidth);
			intent.putExtra("cropHeight", cropHeight);
			startActivityForResult(intent, 10001);
			break;
		case R.id.cancel:
			if(isValidContext(context)){
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
			break;
		default:
			break;
		}
	}
	
}
