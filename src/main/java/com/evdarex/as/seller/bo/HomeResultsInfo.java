/*
 * Bundles three lists, banners, activities and subjects, inside one nested data object. Each list
 * is null until the server data or a caller fills it.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class HomeResultsInfo extends BaseData{
	private static final long serialVersionUID = 1012346633709229308L;
	
	public class HomeResults extends BaseData{
		private static final long serialVersionUID = 1L;
		public List<BannerInfo> banners; //banner集合
		public List<ActivityInfo> activitys; //活动数据集合
		public List<ProjectInfo> subjects;//专题集合
	}
	public HomeResults data;
}
