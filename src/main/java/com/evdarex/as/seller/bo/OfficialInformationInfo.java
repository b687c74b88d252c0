/*
 * Holds one official notice by its id, time and content, all kept as plain strings.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;

public class OfficialInformationInfo implements Serializable {
	private static final long serialVersionUID = 1012346633709229308L;
	public String officilId;
	public String officilTime;
	public String officilContent;
}
