/*
 * Carries the list of customized message entries, each a CustomMessageInfo; the list is null until
 * assigned.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class CustomMessage extends BaseData {

	private static final long serialVersionUID = 4004390204364850890L;
	public List<CustomMessageInfo> customizeds;

}
