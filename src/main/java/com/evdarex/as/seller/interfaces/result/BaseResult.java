package com.evdarex.as.seller.interfaces.result;

import java.io.Serializable;

/**
 * 接口返回结果：状态与提示信息
 */
public class BaseResult implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 1成功，0失败，-1未登录 */
	public int status;
	public String msg;
}
