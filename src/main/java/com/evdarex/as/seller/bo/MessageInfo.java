/*
 * Describes one message: its text, time and id, plus the product picture and the product, order
 * and sale price ids it refers to, all kept as strings.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;

public class MessageInfo implements Serializable {

	private static final long serialVersionUID = -1163077816357089565L;

	public String messageContent;
	public String productPic;
	public String productId;
	public String messageTime;
	public String messageId;
	public String orderNo;
	public String salePriceId;
	
	
}
