/*
 * Describes one activity by picture, id and name, plus a collected flag. The one-argument
 * constructor sets only the picture, so the other strings stay null and collectFT stays 0.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class ActivityInfo extends BaseData {
	private static final long serialVersionUID = 1012346633709229308L;
	public String activityPic;// 图片
	public String activityId; // 活动id
	public String activityName;//活动名称 
	public int collectFT;   //0表示未收藏  1表示已收藏

	public ActivityInfo() {
	}

	public ActivityInfo(String activityPic) {
		super();
		this.activityPic = activityPic;
	}
}
