/*
 * Pairs a spec title with one value, given as a nested id and text. The nested class is
 * non-static, so it needs an enclosing NormsInfo.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;

public class NormsInfo implements Serializable {

	private static final long serialVersionUID = 5631804279790869595L;

	public String normsTitle;

	public NormsValueInfo normsValue;

	public class NormsValueInfo implements Serializable {

		private static final long serialVersionUID = -8911306282454095843L;

		public String normsId;

		public String normsText;
	}

}
