/*
 * Wraps a single cover string. The no-argument constructor leaves cover null, and the other
 * constructor assigns it directly.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;

public class ActivityDetailsInfo implements Serializable {
	private static final long serialVersionUID = 1012346633709229308L;
	public String cover;

	public ActivityDetailsInfo() {
		super();
	}

	public ActivityDetailsInfo(String cover) {
		super();
		this.cover = cover;
	}
}
