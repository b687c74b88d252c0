/*
 * Pairs a subject id with its picture string; QueryAddrMetaInfo.Deta holds an array of these.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class ProjectInfo extends BaseData{

	private static final long serialVersionUID = 1L;
	
	public String subjectId;
	
	public String subPic;

}
