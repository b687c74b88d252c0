/*
 * One detail entry, with id, name and picture, belonging to a ranking search type.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class RankingSearchContentInfo extends BaseData {

	private static final long serialVersionUID = 1L;

	public String typeId;
	public String detailedId;
	public String detailedName;
	public String detailedPic;

	public RankingSearchContentInfo() {

	}

	/**
	 * Leaves typeId null, so callers that need the parent type must assign it themselves.
	 */
	public RankingSearchContentInfo(String detailedId, String detailedName, String detailedPic) {
		this.detailedId = detailedId;
		this.detailedName = detailedName;
		this.detailedPic = detailedPic;
	}

}
