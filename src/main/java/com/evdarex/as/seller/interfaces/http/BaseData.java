package com.evdarex.as.seller.interfaces.http;

import java.io.Serializable;

/**
 * 接口返回数据的基类
 */
public class BaseData implements Serializable {
	private static final long serialVersionUID = 1L;
}
