/*
 * Wraps an activity search: data holds the matching activities and the result count. The count is
 * a string, so it must be parsed before any arithmetic.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class GetSearchActivityResult extends BaseData{
	
	public class ActivityData extends BaseData{
		private static final long serialVersionUID = 1L;
		public List<ActivityInfo> activitys;//活动数据集合
		public String resultNum;//查询结果数量   
	}

	private static final long serialVersionUID = 1L;

	public ActivityData data;

}
