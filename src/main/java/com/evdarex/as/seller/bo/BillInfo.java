package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class BillInfo extends BaseData{
	private static final long serialVersionUID = 1L;
	public String time;  // 时间年 年：月
	public String money;    //0 表示为现金  1表示美元
	public String remark;   //说明 
	/**
	 * Left unset this is 0, which matches none of the listed types.
	 */
	public int type;   //1为提现、2为美元、3为现金
	
}
