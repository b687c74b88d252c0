package com.evdarex.as.seller.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.evdarex.as.seller.ASApplication;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本（地址取自应用参数downloadUrl），完成后调起安装
 */
public class AppUpgradeService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String downloadUrl = ASApplication.instance.getStringAppParam("downloadUrl");
		final File apk = new File(ASApplication.instance.getStringAppParam("projectPath") + "seller.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(HttpTool.serverUrl(downloadUrl)).openConnection();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					LogUtils.error("AppUpgradeService", "下载失败：" + downloadUrl, e);
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
