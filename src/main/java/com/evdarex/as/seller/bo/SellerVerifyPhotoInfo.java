/*
 * Pairs a name with a path string; the three constructors set neither, only name, or both, leaving
 * any unset field null.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;

/**
 * 商家认证图片信息
 */
public class SellerVerifyPhotoInfo implements Serializable {
	
	private static final long serialVersionUID = -1379256620776496708L;

	public SellerVerifyPhotoInfo() {

	}

	public SellerVerifyPhotoInfo(String name) {
		this.name = name;
	}

	public SellerVerifyPhotoInfo(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String name;
	public String path;

}
