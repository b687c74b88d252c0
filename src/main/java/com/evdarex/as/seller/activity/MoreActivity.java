/*
 * Builds the "more" settings screen, whose rows each open another activity or start an action from
 * onClick, behind a 500 ms repeat-tap guard. The version row asks the server for the latest
 * version. When that versionCode is above the stored "localVersion" app parameter, it shows an
 * update dialog whose confirm button stores the download URL in the application and starts
 * AppUpgradeService. The clear-cache and logout rows both open a bottom popup built from the same
 * layout. Confirming clear-cache deletes the entries of the "projectPath" directory. Confirming
 * logout runs the logout calls on a background thread, then returns to the UI thread to open
 * LoginActivity and close this screen and IndexActivity.
 */
package com.evdarex.as.seller.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushManager;
import com.evdarex.as.seller.ASApplication;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.VersionInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.service.AppUpgradeService;
import com.evdarex.as.seller.utils.DisplayUtils;
import com.evdarex.as.seller.utils.LogUtils;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.CustomProgressDialog;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.io.File;

/**
 * @desc 更多 Activity
 */
public class MoreActivity extends BaseActivity {

    /**
     * Holds the simple name of AppUpgradeService, not of this class; TAG is set separately in
     * onCreate.
     */
    private final String tag = AppUpgradeService.class.getSimpleName();
    /**
     * Set in onCreate from the system layout inflater service, and both popups inflate their views
     * with it.
     */
    private LayoutInflater inflater = null;
    /**
     * Root view of the layout, used as the parent when inflating the logout popup and as the
     * anchor for both popups.
     */
    private RelativeLayout rootLayout = null;
    /**
     * Static reference set in onCreate. The version check uses it as the request context and to
     * measure the screen width for the dialog.
     */
    public static MoreActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = MoreActivity.class.getSimpleName();
        setContentView(R.layout.activity_more);
        // Assigned before the rows get their listeners, so a click can use it.
        instance = this;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = findViewById(R.id.root_layout);
        initTitleBar();
        initContent();


    }

    @Override
    protected void initTitleBar() {
        TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
        topMenuBar.setTitle("更多");
        // 设置左边按钮显示图片和监听事件
        Button titleLeftButton = topMenuBar.getLeftButton();
        Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
        titleLeftButton.setOnClickListener(this);
        topMenuBar.hideRightButton();
    }

    /**
     * Each row sends its clicks to onClick, which tells them apart by view id.
     */
    private void initContent() {
        findViewById(R.id.about_us_tv).setOnClickListener(this);
        findViewById(R.id.wechat_tv).setOnClickListener(this);
        findViewById(R.id.feedback_tv).setOnClickListener(this);
        findViewById(R.id.common_problems_tv).setOnClickListener(this);
        findViewById(R.id.version_update_tv).setOnClickListener(this);
        findViewById(R.id.clear_cache_tv).setOnClickListener(this);
        findViewById(R.id.out_btn).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the last accepted tap are ignored, and the inherited lastClickTime
        // is updated only when a tap passes.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {

            case R.id.title_btn_left:
                this.back();
                break;
            case R.id.about_us_tv:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            // 点击我的微信
            case R.id.wechat_tv:
                startActivity(new Intent(context, WeChatActivity.class));
                break;
            // 点击意见反馈
            case R.id.feedback_tv:
                startActivity(new Intent(context, SuggestionActivity.class));
                break;
            case R.id.common_problems_tv:
                startActivity(new Intent(context, NormalProblenActivity.class));
                break;
            case R.id.version_update_tv:
                // The answer arrives later in the listener, so the dialog is built inside
                // onSuccess. An error does nothing.
                BaseHttpTool.getSingleton().checkVersion(instance, 1, new HttpTool.OnResponseListener() {
                    @Override
                    public void onSuccess(BaseData data) {
                        final VersionInfo versionInfo = ((VersionInfo) data);
                        // An update is offered only when the server's versionCode is strictly
                        // greater than "localVersion". For example, 12 against 11 shows the
                        // dialog, while 11 against 11 shows the up-to-date tip.
                        if (versionInfo.versionCode > (((ASApplication) getApplication()).getIntAppParam("localVersion"))) {
                            // A screen left before the answer has no window for the dialog.
                            if (!isValidContext(context)) {
                                return;
                            }
                            final AlertDialog dialog = new AlertDialog.Builder(context).create();
                            // show() comes before window.setContentView because AlertDialog
                            // installs its own content when first shown, which would replace a
                            // layout set earlier.
                            dialog.show();
                            Window window = dialog.getWindow();
                            window.setContentView(R.layout.view_dialog_update);
                            TextView titleTextView = window.findViewById(R.id.title_tv);
                            TextView contentTextView = window.findViewById(R.id.content_tv);
                            titleTextView.setText(versionInfo.versionName + "更新提示");
                            contentTextView.setText(versionInfo.content);
                            android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
                            // The dialog is made 90% of the screen width; on a 1080 px wide screen
                            // that is (int)(1080 * 0.9) = 972 px.
                            p.width = (int) (DisplayUtils.getScreenWidth(MoreActivity.instance) * 0.9);
                            window.setAttributes(p);
                            window.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // isShowing is checked so a dialog that is already dismissed
                                    // is not dismissed again.
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });

                            window.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // 启动服务下载新版本
                                    ASApplication app = (ASApplication) getApplication();
                                    // The service intent carries no extras, so the download URL is
                                    // put on the application under "downloadUrl" before the
                                    // service is started.
                                    app.putAppParam("downloadUrl", versionInfo.downloadUrl);
                                    Intent serviceIntent = new Intent(context, AppUpgradeService.class);
                                    context.startService(serviceIntent);
                                }
                            });
                        } else {
                            showTipMsg("当前已为最新版本");
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
                break;
            // 点击清除缓存
            case R.id.clear_cache_tv:
                // 确认清除缓存对话框
                showClearPopMenu(this);
                break;
            case R.id.out_btn:
                showOutPopMenu();
                break;
            default:
                break;
        }
    }

    // 清除缓存
    public void clearCache(Activity context) {
        // The cache directory is the path stored as the "projectPath" app parameter.
        ASApplication application = (ASApplication) context.getApplication();
        File file = new File(application
                .getStringAppParam("projectPath"));
        // Only the directory's direct entries are passed to delete, and the directory itself
        // stays.
        if (file != null && file.exists() && file.isDirectory()) {
            for (File item : file.listFiles()) {
                item.delete();
            }
            Toast.makeText(context, "清除缓存成功！", Toast.LENGTH_SHORT).show();
        } else {
            // A missing path, or a path that is not a directory, gives the nothing-to-clear toast.
            Toast.makeText(context, "没有可清除的缓存", Toast.LENGTH_SHORT).show();
        }

    }

    // 显示确认是否退出的弹出框
    private void showOutPopMenu() {
        // Inflated against rootLayout without attaching; the popup window holds the view instead.
        View dialogView = inflater.inflate(R.layout.item_collection_delete_prompt, rootLayout, false);

        View contentView = dialogView.findViewById(R.id.pop_conent);
        // The cast requires the content's parent in the inflated layout to be a LinearLayout.
        // BOTTOM gravity pins the content to the lower edge of that parent.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        contentView.setTag(1);
        contentView.setLayoutParams(params);

        // 创建自定义弹出框 并显示在底部
        final BottomPopupWindow dialog = new BottomPopupWindow(context, dialogView);
        TextView titleTextView = dialogView.findViewById(R.id.title_tv);
        titleTextView.setText("确定要退出吗？");

        dialogView.findViewById(R.id.ok_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress dialog covers the logout work and is dismissed on the UI
                        // thread when the work ends.
                        final CustomProgressDialog progressDialog = CustomProgressDialog.show(
                                context, "请稍候...", true, null);

                        // The logout calls run off the UI thread. Whether they succeed or throw,
                        // the finally block still sends the user to the login screen.
                        Thread thread = new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            BaseHttpTool.getSingleton().deleteLoginInfo(context);
                                            XGPushManager.registerPush(context, "*");
                                            ASApplication.instance.logout(null);
                                        } catch (Exception e) {
                                            LogUtils.error(TAG, "退出APP异常", e);
                                        } finally {
                                            // Dialog, toast and activity changes must happen on
                                            // the UI thread, so they are posted back with
                                            // runOnUiThread.
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // The progress dialog is dismissed only while this
                                                    // activity is not finishing and the dialog still
                                                    // shows.
                                                    if (!isFinishing()
                                                            && progressDialog
                                                            .isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    showTipMsg("退出成功");
                                                    startActivity(new Intent(context, LoginActivity.class));
                                                    // IndexActivity is closed through its static
                                                    // instance when one is set, so it does not stay
                                                    // under the login screen.
                                                    if(IndexActivity.instance!=null){
                                                        IndexActivity.instance.finish();
                                                    }
                                                    finish();
                                                }
                                            });
                                        }
                                    }
                                }
                        );
                        thread.start();
                    }
                }
        );
        dialogView.findViewById(R.id.cancel_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed only while this activity is alive and the popup
                        // is still showing.
                        if (!isFinishing() && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
        );
        // Shown at the bottom centre of the root layout with no offset.
        dialog.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 显示确认是否清除缓存的弹出框
    private void showClearPopMenu(final Activity context) {
        // Unlike the logout popup, this one is inflated with no parent view.
        View dialogView = inflater.inflate(R.layout.item_collection_delete_prompt, null);

        View contentView = dialogView.findViewById(R.id.pop_conent);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        contentView.setTag(1);
        contentView.setLayoutParams(params);

        // 创建自定义弹出框 并显示在底部
        final BottomPopupWindow dialog = new BottomPopupWindow(context, dialogView);
        TextView titleTextView = dialogView.findViewById(R.id.title_tv);
        titleTextView.setText("确定要清除缓存吗？");


        dialogView.findViewById(R.id.ok_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // clearCache shows its own toast; the popup is closed afterwards.
                        clearCache(context);
                        dialog.dismiss();
                    }
                }
        );
        dialogView.findViewById(R.id.cancel_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFinishing() && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
        );
        dialog.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
