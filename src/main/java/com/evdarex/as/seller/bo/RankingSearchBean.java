/*
 * Holds a list of RankingSearchInfo types, each carrying its RankingSearchContentInfo details;
 * toString prints the whole list.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

/**
 * 排行搜索数据
 */
public class RankingSearchBean extends BaseData {

	private static final long serialVersionUID = 1L;

	public List<RankingSearchInfo> productTypes;

	@Override
	public String toString() {
		return "RankingSearchBean [productTypes=" + productTypes + "]";
	}

}
