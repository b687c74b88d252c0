/*
 * Holds a category's activity listing: a name field plus a nested data wrapper whose list holds
 * the activities, each an ActivityInfo.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class ActivityCategoryInfo extends BaseData{
	private static final long serialVersionUID = 1L;
	public ActivityData data;
	public String acticityName;
	public class ActivityData extends BaseData{
		private static final long serialVersionUID = 1L;
		public List<ActivityInfo> activitys;
	}
}
