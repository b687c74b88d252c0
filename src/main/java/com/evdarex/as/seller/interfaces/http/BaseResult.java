package com.evdarex.as.seller.interfaces.http;

/**
 * 接口返回结果：{status, msg, data}
 */
public class BaseResult<T> extends com.evdarex.as.seller.interfaces.result.BaseResult {
	private static final long serialVersionUID = 1L;
	public static final int SUCCESS = 1;
	public T data;
}
