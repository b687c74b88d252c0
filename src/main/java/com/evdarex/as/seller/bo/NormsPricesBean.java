/*
 * Describes one priced spec offer: quoted price, start and end timestamps as longs, quantity, sale
 * price id, the chosen spec values, and int type and status codes.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;
import java.util.List;

public class NormsPricesBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String quotedPrice;//报价
	public long startTime;//开始时间 时间戳
	public long endTime;//结束时间  时间戳
	public String number;//数量
	public String salePriceId;//规格价格id（修改时用，新增时为空）
	public List<NormsValuesBean> normsValues;//商品规格对象集合
	public int type;//0为发布界面添加的商品，1为我的界面添加的商品
	public int status;//1修改，2删除
	
	
	
	
	/**
	 * Prints every field except status, so the printed form does not show whether an entry is
	 * marked for update or delete.
	 */
	@Override
	public String toString() {
		return "NormsPricesBean [quotedPrice=" + quotedPrice + ", startTime="
				+ startTime + ", endTime=" + endTime + ", number=" + number
				+ ", salePriceId=" + salePriceId + ", normsValues="
				+ normsValues + ", type=" + type + "]";
	}
	
}
