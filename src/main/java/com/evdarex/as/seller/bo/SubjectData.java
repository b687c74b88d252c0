/*
 * Holds one subject's id, name and text, its like and comment counts, like and collect states, and
 * its pictures.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class SubjectData extends BaseData{
	private static final long serialVersionUID = 1L;

	public String subjectId;
	public String subName;
	public String subContent;
	// 点赞数量
	public int likeClikeNum;
	// 评论数量
	public int commentNum;
	// 点赞状态 : 1 未点赞 , 2 点赞 ,
	public int likeClikeFT;
	// 收藏状态: 1 未收藏 , 2 收藏
	public int collectFT;
	public List<SubPics> subPics;
	
	/**
	 * Prints subPics through each SubPics toString, so every picture appears with its subPic and
	 * productId.
	 */
	@Override
	public String toString() {
		return "SubjectData [subjectId=" + subjectId + ", subName=" + subName
				+ ", subContent=" + subContent + ", likeClikeNum="
				+ likeClikeNum + ", commentNum=" + commentNum
				+ ", likeClikeFT=" + likeClikeFT + ", collectFT=" + collectFT
				+ ", subPics=" + subPics + "]";
	}

}
