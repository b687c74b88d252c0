package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

/**
 * 商家认证信息
 */
public class SellerVerifyInfo extends BaseData {

	private static final long serialVersionUID = -6608318186797893739L;

	public String name;// 自己的姓名 ,
	public String phone; // 手机
	public String overseasAddress;// 商业地址
	public String handCard;// 本人手持身份证正面
	public String driverNum;// 营业执照
	public String bankBill;// 商家银行账单
	public String driverFront;// 营业执照正面
	public String driverBack;// 营业执照反面
	/**
	 * An unset status stays 0, which is none of the listed states 1 to 3.
	 */
	public int status_;// 认证状态 , 1 未认证 , 2 认证中 , 3 认证成功(认证用户才能操作商家端)
	
}
