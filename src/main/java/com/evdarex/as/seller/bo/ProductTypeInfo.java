/*
 * Describes one product type and its detailed subtypes, with paging size, token and ranking
 * settings carried alongside. All three int fields start at 0, rankingType explicitly and the
 * other two by default.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.result.BaseResult;

import java.io.Serializable;
import java.util.List;

public class ProductTypeInfo extends BaseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public String typeName;
	public String typeId;
	public String pageSize;
	public String token;
	public List<SubProductTypeInfo> detailedTypes;
	/**
	 * 0:新品标 1:热卖标
	 */
	public int rankingType = 0;// 0:新品标 1:热卖标
	public int rankType;// 排行类型
	public int clientType;// 客户端类型

	/**
	 * Inner class, so a SubProductTypeInfo can only be created through an existing ProductTypeInfo
	 * instance.
	 */
	public class SubProductTypeInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String detailedId;
		public String detailedPic;
		public String detailedName;

	}

}
