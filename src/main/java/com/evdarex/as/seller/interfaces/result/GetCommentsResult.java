package com.evdarex.as.seller.interfaces.result;

import com.evdarex.as.seller.bo.CommentInfo;
import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

/**
 * 店铺评论
 */
public class GetCommentsResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public GetCommentsData data;

	public static class GetCommentsData extends BaseData {
		private static final long serialVersionUID = 1L;
		public List<CommentInfo> comments;
	}
}
