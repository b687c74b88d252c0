package com.amap.api.location;

import android.content.Context;

/**
 * Stand-in for the AMap location client: there is no device or location service here,
 * so a fix comes from the settings seller.location.country / province / city / district
 * (default: a place abroad). An empty country setting means no fix (null).
 */
public class AMapLocationClient {

	/**
	 * The context is ignored; the SDK's client needs it to reach location services.
	 */
	public AMapLocationClient(Context context) {
	}

	public AMapLocation getLastKnownLocation() {
		String country = System.getProperty("seller.location.country", "美国");
		if (country.length() == 0) {
			return null;
		}
		return new AMapLocation(country, System.getProperty("seller.location.province", "加利福尼亚州"),
				System.getProperty("seller.location.city", "洛杉矶"),
				System.getProperty("seller.location.district", "市中心"));
	}
}
