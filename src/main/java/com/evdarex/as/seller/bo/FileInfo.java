/*
 * Carries the URL of one file as a string.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class FileInfo extends BaseData {
	private static final long serialVersionUID = 4004390204364850890L;
	public String url;// 文件url

}
