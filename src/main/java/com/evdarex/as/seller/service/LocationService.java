package com.evdarex.as.seller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.evdarex.as.seller.ASApplication;

/**
 * 定位服务：定位结果写入ASApplication.amapLocation，完成后广播FINISH_LOCATION_ACTION
 */
public class LocationService extends Service {
	public static final String FINISH_LOCATION_ACTION = "com.evdarex.as.seller.FINISH_LOCATION_ACTION";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AMapLocation location = new AMapLocationClient(this).getLastKnownLocation();
		if (location != null) {
			ASApplication.instance.amapLocation = location;
		}
		sendBroadcast(new Intent(FINISH_LOCATION_ACTION).putExtra("success", location != null));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
