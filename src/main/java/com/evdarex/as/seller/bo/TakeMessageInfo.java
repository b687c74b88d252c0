/*
 * One message entry: its id and time as strings, plus the ProductInfo it refers to.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;

public class TakeMessageInfo implements Serializable {
	private static final long serialVersionUID = 1012346633709229308L;

	public String msgId;// 消息主键id ,
	public String msgTime;// 消息时间 ,
	public ProductInfo product;// 商票详情
}
