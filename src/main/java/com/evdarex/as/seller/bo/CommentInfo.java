/*
 * Holds one review: its time, text, score and remark, a name and icon URL, a list of attached
 * pictures, and the reviewing user.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.ArrayList;

public class CommentInfo extends BaseData{
	private static final long serialVersionUID = -7168402369089920518L;
	public String commentTime;  //评论时间
	public String content;//评论内容
	public String score;//评价分数: 符合期望， 服务态度，送货速度
	public String remark;//备注
	public String name;       //商家名称
	public String iconUrl;    //头像url
	public ArrayList<String> commentPics;
	public UserInfo user;//评论人 
	
	
	/**
	 * Shows only user, time and content. The user part comes from UserInfo's own toString, or the
	 * text null if no user is set.
	 */
	@Override
	public String toString() {
		return "CommentInfo [user=" + user + ", commentTime=" + commentTime
				+ ", content=" + content + "]";
	}
	
	
}
