package com.evdarex.as.seller.interfaces;

import com.evdarex.as.seller.interfaces.http.HttpTool;

import org.apache.http.NameValuePair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口类的基类
 */
public abstract class AbstractHttpTool {

	protected String valueOf(int i) {
		return String.valueOf(i);
	}

	/** 同步POST，返回响应内容，失败返回null；不可在主线程调用 */
	protected String doPost(String url, List<NameValuePair> params) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (NameValuePair pair : params) {
			map.put(pair.getName(), pair.getValue());
		}
		return HttpTool.post(url, map);
	}
}
