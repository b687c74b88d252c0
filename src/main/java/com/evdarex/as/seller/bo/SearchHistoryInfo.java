/*
 * One search history entry: a numeric id, the keywords, and the time kept as a string.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;

public class SearchHistoryInfo implements Serializable {
	
	private static final long serialVersionUID = -7081965192643722304L;
	
	public long id;
	public String keyWords;
	public String searchTime;

}
