/*
 * Wraps a list of SellerInfo under data.sellers; each SellerInfo brings its own checked and focus
 * flags and its products.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.result.BaseResult;

import java.io.Serializable;
import java.util.List;

public class SelectShoppingCartBean extends BaseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public SelectShopingCart data;

	public class SelectShopingCart implements Serializable {

		private static final long serialVersionUID = 1L;
		public List<SellerInfo> sellers;

		@Override
		public String toString() {
			return "SelectShopingCart [sellers=" + sellers + "]";
		}

	}

	/**
	 * Prints data through the inner toString, e.g. SelectShoppingCartBean [data=SelectShopingCart
	 * [sellers=[...]]], or data=null when unset.
	 */
	@Override
	public String toString() {
		return "SelectShoppingCartBean [data=" + data + "]";
	}

}
