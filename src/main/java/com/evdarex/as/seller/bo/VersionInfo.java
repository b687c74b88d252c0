/*
 * Describes an app release: numeric and display versions, release notes, a download address, and
 * the must flag.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

/**
 * 应用版本信息
 */
public class VersionInfo extends BaseData {

	private static final long serialVersionUID = 3278463819239406910L;

	public int versionCode;
	public String versionName;
	public String content;
	public String downloadUrl;
	// 0不需要更新 ，1 需要更新
	public int must;
}
