/*
 * Builds a province, city, county tree: each ProvinceInfo holds CityInfo entries and each CityInfo
 * holds county names as plain strings.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class ProvinceInfo extends BaseData{

	public static final long serialVersionUID = 1L;
	
	public String province;
	public List<CityInfo> citys;
	
	/**
	 * Keeps the given list by reference, so later changes to it show through this object.
	 */
	public ProvinceInfo(String province, List<CityInfo> citys) {
		this.province = province;
		this.citys = citys;
	}

	/**
	 * Static nested class, so it can be created without any ProvinceInfo instance.
	 */
	public static class CityInfo extends BaseData{
		
		public String city;
		public List<String> countys;
		public static final long serialVersionUID = 6850185753999265470L;
		
		public CityInfo(String city, List<String> countys) {
			this.city = city;
			this.countys = countys;
		}
		
	}
}
