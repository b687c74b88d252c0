/*
 * Groups an activity name with its price quotes, reached through data.quotes; each Quotes entry
 * carries its own seller.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class QuotationInfo extends BaseData{

	private static final long serialVersionUID = 1L;
	public String acticityName;
	public QuotationData data ;
	
	public class QuotationData extends BaseData{
		
		private static final long serialVersionUID = 1L;
		public List<Quotes> quotes;
		
	}
	
}
