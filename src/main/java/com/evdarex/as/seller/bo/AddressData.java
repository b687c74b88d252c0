/*
 * Carries one shipping address as plain public fields: the recipient, phone, region parts, street
 * detail and postcode, plus the full address text and a default flag.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

/**
 * 收货地址
 */
public class AddressData extends BaseData {
	private static final long serialVersionUID = 1L;
	public String addressId;
	public String name;
	public String name_;
	public String phone;
	public String province;
	public String city;
	public String county;
	public String detail;
	public String postcode;
	public String address;// 完整地址
	public int defaultAddress;// 1默认地址
}
