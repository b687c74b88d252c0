/*
 * Holds an int status, a message, and a Deta whose meta array lists ProjectInfo items; status
 * defaults to 0.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;

public class QueryAddrMetaInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int status;
	public String msg;
	public Deta deta;

	public class Deta implements Serializable {

		private static final long serialVersionUID = 1L;
		public ProjectInfo[] meta;

	}

}
