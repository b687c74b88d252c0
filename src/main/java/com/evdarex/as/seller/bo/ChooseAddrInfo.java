/*
 * Wraps a single cover string. The empty constructor leaves it null, and the other constructor
 * assigns it.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;

public class ChooseAddrInfo implements Serializable {
	private static final long serialVersionUID = 1012346633709229308L;
	public String cover;

	public ChooseAddrInfo() {
		super();
	}

	public ChooseAddrInfo(String cover) {
		super();
		this.cover = cover;
	}
}
