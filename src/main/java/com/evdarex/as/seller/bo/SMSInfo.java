/*
 * Carries a single code string, null until set.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class SMSInfo extends BaseData {

	private static final long serialVersionUID = 4004390204364850890L;

	public String code;
}
