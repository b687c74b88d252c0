/*
 * One ranking search type with its detail entries and a selection flag that starts false.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class RankingSearchInfo extends BaseData {

	private static final long serialVersionUID = 1L;

	public String typeId;
	public String typeName;

	public boolean select = false; // 是否选定
	public List<RankingSearchContentInfo> detailedInfos;

	public RankingSearchInfo() {

	}

	/**
	 * Leaves detailedInfos null, so code that iterates it must check first or use the
	 * three-argument constructor.
	 */
	public RankingSearchInfo(String typeId, String typeName) {
		this.typeId = typeId;
		this.typeName = typeName;
	}

	/**
	 * Keeps the given list by reference rather than copying it.
	 */
	public RankingSearchInfo(String typeId, String typeName, List<RankingSearchContentInfo> detailedInfos) {
		this.typeId = typeId;
		this.typeName = typeName;
		this.detailedInfos = detailedInfos;
	}

}
