/*
 * Wraps a single cover string. The empty constructor leaves it null, and the other constructor
 * assigns it.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;

public class PojectCommentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String cover;
	
	public PojectCommentInfo() {
		super();
	}
	
	public PojectCommentInfo(String cover) {
		super();
		this.cover = cover;
	}
}
