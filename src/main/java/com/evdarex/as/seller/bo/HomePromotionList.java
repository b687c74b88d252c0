/*
 * Carries a list of ProductTypeBean entries in the types field; the list is null until assigned.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class HomePromotionList extends BaseData{

	private static final long serialVersionUID = -302366660638264946L;

	public List<ProductTypeBean> types;//商品

}
