package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's fix: a plain holder of the place names the app reads.
 * The location service of the app fills it from settings (see LocationService).
 */
public class AMapLocation {
	private String country;
	private String province;
	private String city;
	private String district;

	/**
	 * Holds no latitude, longitude or accuracy, which the SDK's fix carries.
	 */
	public AMapLocation(String country, String province, String city, String district) {
		this.country = country;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
