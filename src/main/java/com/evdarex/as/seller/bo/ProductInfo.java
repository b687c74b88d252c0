/*
 * Describes one product as it appears in lists, carts, orders and quotes. It holds ids for the
 * order, cart, product and sale price, the name and picture, several prices and counts kept as
 * strings, int flags and spec types. The checked flag starts false and marks cart selection.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class ProductInfo extends BaseData {
	private static final long serialVersionUID = 1L;
	public String orderId;//  订单ID
	public String cartId;// 购物车ID
	public String productId; // 商品ID
	/**
	 * When it joins several spec ids, split on the bar to get each one. String.split takes a
	 * regex, so the bar must be escaped: "a|b".split("\\|") gives a and b.
	 */
	public String salePriceId;// 出售价格ID,'规格Id为多个以|分隔拼接',
	public String productName;// 商品名称
	public String productPic; // 商铺图片
	public String quotedPrice; //在我的界面选择我的报价的时候使用价格
	public String productNum; // 购物车中的 商品数量
	public String realityNum; //订单数量
	/**
	 * As an int it starts at 0, the normal-sale value, until assigned.
	 */
	public int priceType;//商品的价格显示类型    1为采购商报价   0为普通商品正常出售使用
	public int collectFT;// 是否收藏：0为未收藏1为已收藏
	public String labelPrice; // 标注的价格
	public String salePrice; //商品标注的 出售价
	public String sale; // 商品标注的折扣
	public String sameProduct; // 同行价格
	/**
	 * Kept as a string, unlike the int likeClickNum in ProductDetailInfo, so it needs parsing
	 * before any arithmetic.
	 */
	public String likeClikeNum;// 点赞数
	public List<NormsBean> norms;  //规格
	/**
	 * Starts false on each new instance, so a freshly built product is unselected in the cart.
	 */
	public boolean checked = false; //购物车选中

	public long beginTime;// 开始时间
	public String collectNum;

	public String referencePrice;//参考价

	public String preaMount; // 订金

	public String remark;  //备注
	public String number; //几倍起定
	public int newProductFT;//  是新品

	public int fire;		//标签 热销

	public String updateTime; //修改时间

	public String sellerIdl;

	/**
	 * Prints every field declared here in declaration order, except that fire comes after
	 * updateTime. The norms list is printed through each NormsBean's toString.
	 */
	@Override
	public String toString() {
		return "ProductInfo [orderId=" + orderId + ", cartId=" + cartId
				+ ", productId=" + productId + ", salePriceId=" + salePriceId
				+ ", productName=" + productName + ", productPic=" + productPic
				+ ", quotedPrice=" + quotedPrice + ", productNum=" + productNum
				+ ", realityNum=" + realityNum + ", priceType=" + priceType
				+ ", collectFT=" + collectFT + ", labelPrice=" + labelPrice
				+ ", salePrice=" + salePrice + ", sale=" + sale
				+ ", sameProduct=" + sameProduct + ", likeClikeNum="
				+ likeClikeNum + ", norms=" + norms + ", checked=" + checked
				+ ", beginTime=" + beginTime + ", collectNum=" + collectNum
				+ ", referencePrice=" + referencePrice + ", preaMount="
				+ preaMount + ", remark=" + remark + ", number=" + number
				+ ", newProductFT=" + newProductFT + ", updateTime="
				+ updateTime + ", fire=" + fire + ", sellerIdl=" + sellerIdl
				+ "]";
	}
}
