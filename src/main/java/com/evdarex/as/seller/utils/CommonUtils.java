package com.evdarex.as.seller.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.ASApplication;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.VersionInfo;
import com.evdarex.as.seller.service.AppUpgradeService;
import com.evdarex.as.seller.widget.BottomPopupWindow;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公共工具
 */
public class CommonUtils {
	/** 登录信息 */
	public static final String PRE_LOGIN_TAB = "login_info";
	public static final String PRE_TOKEN = "token";
	public static final String PRE_NAME = "name";
	public static final String PRE_ADDR = "overseas_address";
	public static final String PRE_USER_ID = "seller_id";
	public static final String PRE_ICON = "icon_url";
	public static final String PRE_PRAISE_RATE = "rate_of_praise";
	public static final String PRE_TURN_RATE = "turnover_rate";
	public static final String PRE_FOLLOW_NUM = "follower_num";
	public static final String PRE_PHONE = "phone";
	public static final String PRE_STOREID = "store_id";
	public static final String PRE_NICKNAME = "nick_name";
	public static final String PRE_PRODUCTNUM = "product_num";
	public static final String PRE_THIRD_ID = "third_id";
	public static final String PRE_THIRD_TYPE = "third_type";
	public static final String PRE_THIRD_NAME = "third_name";
	public static final String PRE_PAYPWD = "pay_pwd";
	public static final String CERTIFICATION = "certification";
	public static final String SELLERLV = "seller_lv";
	public static final String PRE_REMMBER = "remmber_account";
	/** 地址库缓存 */
	public static final String ADDRESS_DETAIL = "address_detail";
	public static final String ADDRESS_MEAT_INFO = "address_meta_info";
	/** 收藏变更广播 */
	public static final String COLLECTION_REFRESH = "com.evdarex.as.seller.COLLECTION_REFRESH";

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String textIsEmpty(String text) {
		return TextUtils.isEmpty(text) ? "" : text;
	}

	public static String numberIsEmpty(String number) {
		return TextUtils.isEmpty(number) ? "0" : number;
	}

	public static String getTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	public static String getTimeDetail(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/** 两个时间相差的整天数 */
	public static long getDayNumber(long endTime, long startTime) {
		return (endTime - startTime) / (24L * 60 * 60 * 1000);
	}

	/** 报价状态：1修改，2删除 */
	public static String getMyOfferStatus(int status) {
		switch (status) {
			case 1:
				return "已修改";
			case 2:
				return "已删除";
			default:
				return "";
		}
	}

	public static boolean checkIsyes(int flag) {
		return flag == 1;
	}

	public static void loadPortraitImage(String url, ImageView imageView) {
		loadImage(url, imageView, R.drawable.default_portrait);
	}

	public static void loadProductPic(String url, ImageView imageView) {
		loadImage(url, imageView, R.drawable.default_cover);
	}

	private static void loadImage(String url, ImageView imageView, int defaultRes) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(defaultRes);
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
				.showImageOnFail(defaultRes).showImageForEmptyUri(defaultRes).cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/** 底部确认弹窗，由调用者显示 */
	public static BottomPopupWindow showPopMenu(Context context, String title, final View.OnClickListener okListener) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_collection_delete_prompt, null);
		View contentView = view.findViewById(R.id.pop_conent);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		params.gravity = Gravity.BOTTOM;
		contentView.setTag(1);
		contentView.setLayoutParams(params);
		final BottomPopupWindow popupWindow = new BottomPopupWindow(context, view);
		((TextView) view.findViewById(R.id.title_tv)).setText(title);
		view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});
		view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}

	public static void showDialog(Context context, String msg, DialogInterface.OnClickListener listener,
			String buttonText) {
		new AlertDialog.Builder(context).setMessage(msg).setCancelable(false)
				.setPositiveButton(buttonText, listener).show();
	}

	public static void showTipMsg(Context context, String msg) {
		showTipMsg(context, Gravity.CENTER, 0, 0, msg);
	}

	public static void showTipMsg(Context context, int gravity, int xOffset, int yOffset, String msg) {
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		View layout = LayoutInflater.from(context).inflate(R.layout.whcd_base_view_toast_layout, null);
		((TextView) layout.findViewById(R.id.text)).setText(msg);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setGravity(gravity, xOffset, yOffset);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/** 服务器版本更高时提示更新，确定后下载新版本 */
	public static void showUpdateDialog(final Activity activity, final VersionInfo versionInfo) {
		if (versionInfo == null || versionInfo.versionCode <= ASApplication.instance.getIntAppParam("localVersion")) {
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setCancelable(versionInfo.must != 1);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.view_dialog_update);
		((TextView) window.findViewById(R.id.title_tv)).setText(versionInfo.versionName + "更新提示");
		((TextView) window.findViewById(R.id.content_tv)).setText(versionInfo.content);
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = (int) (DisplayUtils.getScreenWidth(activity) * 0.9);
		window.setAttributes(p);
		// 强制更新时不能取消
		window.findViewById(R.id.cancel_btn).setVisibility(versionInfo.must == 1 ? View.GONE : View.VISIBLE);
		window.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		window.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ASApplication.instance.putAppParam("downloadUrl", versionInfo.downloadUrl);
				activity.startService(new Intent(activity, AppUpgradeService.class));
			}
		});
	}
}
