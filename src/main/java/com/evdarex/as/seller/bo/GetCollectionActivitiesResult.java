/*
 * Models a collected-activities result. Its data field holds a list of entries, each pairing a
 * collect id with an activity, plus a collect count kept as a string. The nested classes are
 * non-static, so each instance belongs to an enclosing instance.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class GetCollectionActivitiesResult extends BaseData{

	private static final long serialVersionUID = 1L;
	
	public class CollectActivityListResult extends BaseData{
		
		public class GetCollectsActivitys extends BaseData{
			private static final long serialVersionUID = 1L;
			public String collectId;//收藏id
			public ActivityInfo activity;//活动数据
		}

		private static final long serialVersionUID = 1L;
		public List<GetCollectsActivitys> collects;
		public String collectNum;
	}
	
	public CollectActivityListResult data;

}
