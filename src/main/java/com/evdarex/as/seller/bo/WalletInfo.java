/*
 * Holds a balance and a frozen amount as strings, plus a list of BillInfo records.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class WalletInfo extends BaseData {

	private static final long serialVersionUID = 1L;

	public String balance;
	public String freezingAmount;
	public List<BillInfo> bills;

}
