/*
 * Describes one spec type by its id and name. It holds both a single chosen value and a list of
 * the available values.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class NormsBean extends BaseData{

	private static final long serialVersionUID = 1L;
	
	
	public String normsTypeId;    //' 规格类别Id',
	public String normsTypeName;  //规格Title',
	public NormsValuesBean normsValue;
	public List<NormsValuesBean> normsValues;
	
	
	/**
	 * Prints the id, the name and the value list, each value through its own toString. The single
	 * normsValue field is left out.
	 */
	@Override
	public String toString() {
		return "NormsBean [normsTypeId=" + normsTypeId + ", normsTypeName="
				+ normsTypeName + ", normsValues=" + normsValues + "]";
	}

	
}
