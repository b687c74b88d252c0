/*
 * Links one subject picture string to a product id; SubjectData keeps a list of these.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class SubPics extends BaseData{

	private static final long serialVersionUID = 1L;
	
	public String subPic;
	public String productId;
	
	@Override
	public String toString() {
		return "SubPics [subPic=" + subPic + ", productId=" + productId + "]";
	}
	
}
