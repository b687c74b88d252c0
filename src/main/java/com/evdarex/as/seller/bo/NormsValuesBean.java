/*
 * Holds one spec value by its id and name, with a selection flag that starts false.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class NormsValuesBean extends BaseData {

	private static final long serialVersionUID = 1L;
	
	public String normsValueId;
	public String normsValueName;
	
	public boolean isSelection=false;


	/**
	 * Leaves out isSelection, so the printed form does not show whether the value is selected.
	 */
	@Override
	public String toString() {
		return "NormsValuesBean [normsValueId=" + normsValueId
				+ ", normsValueName=" + normsValueName + "]";
	}

	
}
