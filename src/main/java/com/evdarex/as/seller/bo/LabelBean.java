/*
 * Holds one label name; toString prints it in brackets after the class name.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class LabelBean extends BaseData {

	private static final long serialVersionUID = 1L;

	public String labelName;

	@Override
	public String toString() {
		return "LabelBean [labelName=" + labelName + "]";
	}

}
