/*
 * Shows the logged-in user's profile and lets them replace the portrait. onResume reloads the
 * stored login info each time, so changes made in the nickname, phone and password screens appear
 * on return. Tapping the portrait opens a bottom popup offering camera or album. Either result
 * goes to updatePortrait, which sends the image to the server and then shows the refreshed icon.
 * capturePath is kept in saved state so a camera result can be handled after recreation.
 */
package com.evdarex.as.seller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.InfoHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.utils.ImageUtils;
import com.evdarex.as.seller.utils.LogUtils;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.CustomProgressDialog;
import com.evdarex.as.seller.widget.RoundImageView;
import com.evdarex.as.seller.widget.TopMenuBar;

public class UserInformationActivity extends BaseActivity {
	private LayoutInflater inflater = null;
	private RelativeLayout rootLayout = null;
	private RoundImageView headImageView = null;
	private TextView nickNameTv = null;
	private TextView thirdTv = null;
	private TextView thirdTypeTv = null;
	private TextView phoneTv = null;
	private RelativeLayout thirdLayout = null;
	private BottomPopupWindow popupWindow =null;
	/**
	 * Snapshot of the stored login info, refreshed on every onResume.
	 */
	private UserInfo userInfo = null;
	/**
	 * Camera output file; set when take_photo is pressed and read by the TAKE_PHOTO result.
	 */
	private String capturePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = UserInformationActivity.class.getSimpleName();
		setContentView(R.layout.activity_uerinfomation);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = findViewById(R.id.root_layout);
		if(savedInstanceState != null){
			capturePath = savedInstanceState.getString("capturePath");
		}
		initTitleBar();
		initContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("capturePath", capturePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		// A null or empty iconUrl falls back to the default portrait.
		if(userInfo.iconUrl != null && !userInfo.iconUrl.equals("")){
			CommonUtils.loadPortraitImage(userInfo.iconUrl, headImageView);
		}
		else{
			headImageView.setImageResource(R.drawable.default_portrait);
		}
		if(userInfo.phone != null){
			// The text colour changes only when a phone is present; otherwise the layout's default
			// colour remains.
			phoneTv.setText(userInfo.phone);
			phoneTv.setTextColor(getResources().getColor(R.color.black_font_color));
		}
		// The third-party row is shown only for accounts with a thirdId; QQ, WX and WB each map to
		// their own icon and label.
		if(userInfo.thirdId !=null){
			thirdLayout.setVisibility(View.VISIBLE);
			thirdTv.setText(userInfo.name);
			Drawable drawable = null;
			if("QQ".equals(userInfo.thirdType)){
				drawable = getResources().getDrawable(R.drawable.icon_myqq);
				thirdTypeTv.setText("QQ登录");
			}else if("WX".equals(userInfo.thirdType)){
				drawable = getResources().getDrawable(R.drawable.icon_myweixin);
				thirdTypeTv.setText("微信登录");
			}else if("WB".equals(userInfo.thirdType)){
				drawable = getResources().getDrawable(R.drawable.icon_myweibo);
				thirdTypeTv.setText("微博登录");
			}
			//其他类型没有图标
			if(drawable != null){
				drawable.setBounds(0, 0,
						drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			thirdTypeTv.setCompoundDrawables(drawable, null, null, null);
		}else{
			thirdLayout.setVisibility(View.GONE);
		}
		
		if(userInfo.name != null){
			nickNameTv.setText(userInfo.name);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			// The album result (request 10001) carries the image path in the cropImagePath extra;
			// the camera result reuses capturePath.
			if(requestCode == 10001) {
				LogUtils.debug(TAG,"cropImagePath=====================>"+data.getStringExtra("cropImagePath"));
				updatePortrait(data.getStringExtra("cropImagePath"));
			}
		}
		if(resultCode == Activity.RESULT_OK && requestCode == ImageUtils.TAKE_PHOTO){
			updatePortrait(capturePath);
		}
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("个人信息");
		Button titleLeftButton = topMenuBar.getLeftButton();
		// Bounds are set to the intrinsic size because setCompoundDrawables draws with them as
		// given.
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(),
				leftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	private void initContent(){
		headImageView = findViewById(R.id.head_riv);
		nickNameTv = findViewById(R.id.nick_name_tv);
		thirdTv = findViewById(R.id.third_name_tv);
		thirdTypeTv = findViewById(R.id.third_type_tv);
		phoneTv = findViewById(R.id.phone_tv);
		thirdLayout = findViewById(R.id.third_layout);
		findViewById(R.id.head_layout).setOnClickListener(this);
		findViewById(R.id.nick_name_layout).setOnClickListener(this);
		findViewById(R.id.phone_layout).setOnClickListener(this);
		findViewById(R.id.pwd_tv).setOnClickListener(this);
	}

	/**
	 * 监听onClick响应事件
	 */
	@Override
	public void onClick(View v) {
		if(System.currentTimeMillis() - lastClickTime < 500L ) return;
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
			case R.id.head_layout:
				// A new popup view is inflated on each tap; its take_photo, album and cancel
				// buttons are handled further down in this same method.
				View view = inflater.inflate(
						R.layout.view_choose_photo, rootLayout, false);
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
				break;
			case R.id.nick_name_layout:
				startActivity(new Intent(context,UpdateNickNameActivity.class));
				break;
			case R.id.phone_layout:
				startActivity(new Intent(context,BindingPhoneActivity.class));
				break;
			case R.id.pwd_tv:
				startActivity(new Intent(context,UpdatePasswordActivity.class));
				break;
			case R.id.take_photo:
				if(isValidContext(context) && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				// The path is kept so the camera result knows which file to upload.
				capturePath = ImageUtils.takePhoto(this);
				break;
			case R.id.album:
				Intent intent = new Intent(context, AlbumActivity.class);
				startActivityForResult(intent, 10001);
				popupWindow.dismiss();
				break;
			case R.id.cancel:
				popupWindow.dismiss();
				break;
		}
	}

	/**
	 * 上传新头像
	 * @param cropImagePath
	 */
	private void updatePortrait(String cropImagePath) {
		// Sends the new image with the current name and nickName unchanged. The login info is
		// captured before the call, and on error that snapshot is saved back, returning the stored
		// info to its earlier state. On success the icon URL is reread from the stored login info.
		final CustomProgressDialog dialog = CustomProgressDialog.show(
				context, "加载中...", false, null);
		final UserInfo oldInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		InfoHttpTool.getSingleton().complete(context, dialog, oldInfo.name,
				cropImagePath, oldInfo.nickName,
				new HttpTool.OnResponseListener() {
					@Override
					public void onSuccess(BaseData data) {
						if(dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						UserInfo newInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
						ImageLoader.getInstance().displayImage(newInfo.iconUrl,
								headImageView);
					}
					@Override
					public void onError() {
						if(dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						BaseHttpTool.getSingleton().saveLoginInfo(context, oldInfo);
					}
				});
	}
}
