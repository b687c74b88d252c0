/*
 * Holds a status, a message and a product list under data.products; Data is an inner class, so it
 * needs a RankingInfo instance to exist.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;
import java.util.List;

public class RankingInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int status;
	public String msg;
	public Data data;

	public class Data implements Serializable {

		private static final long serialVersionUID = 1L;

		public List<ProductInfo> products;

	}

}
