/*
 * Holds one public int array, null until a caller assigns it.
 */
package com.evdarex.as.seller.bo;

/**
 * 首页推荐
 */
public class RecommendedInfo {
	
	public int[] theNewActivity;

}
