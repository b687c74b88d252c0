/*
 * Describes one product in full: name and notes, label and sale prices with their RMB forms,
 * exchange and tax rates, like and collect flags, pictures, spec types, and two lists of priced
 * spec offers. Prices, rates and counts are strings, while times are longs and the discount is a
 * double.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class ProductDetailInfo extends BaseData {
	private static final long serialVersionUID = 1L;

	public String productId; // 商品ID

	public String productName;// 商品名称

	public String userAnnounce;// 备注信息由用户上传

	public String labelPrice;// 标签价格(商家标注的价格)
	/**
	 * Shares its element type, NormsPricesBean, with mySalePrices below. Which of the two lists a
	 * caller reads decides which offers it sees.
	 */
	public List<NormsPricesBean> normsPrices;// 商品规格的集合(发布 的时候使用)
	/**
	 * Being a string, the unsold value 0 must be matched as text. A form such as 0.00 would not
	 * equal "0" under a string comparison.
	 */
	public String salePrice;// 出售价 （判断是否出售：0没有出售，其他出售）
	public long saleTime;// 售价更新时间
	public double sale; // 折扣率=标签价格的折扣率'
	public String saleRMB;// 出售价RMB
	public String exchangeRate;// 美元汇率
	public int likeClickNum;// 点赞数量
	/**
	 * As an int it starts at 0, the not-liked value, until something assigns it.
	 */
	public int likeClickFT;// 是否点赞 [0]未点赞 [1]点赞了
	public String proParamPic;// 产品参数
	public List<String>  detailPics;// 商品详情图[]
	public int collectFT;// 是否收藏 0未收藏，1已收藏
	public List<NormsBean> norms;
	public List<ProductPicsBean> productPics;
	public String productPic;	//商品图片
	public String labelPriceRMB;
	public String number;//  商品的个数
	public String rate;//当前最新汇率
	public String taxRate; // 当前最新关税
	public String referencePrice;//参考价格
	public String raleUpdateTime; //汇率更新时间
	public String sellerAnnounce;// 卖家备注
	public List<NormsPricesBean> mySalePrices;// 我的报价集合
	/**
	 * beginTime and endTime are both longs and read 0 if never assigned.
	 */
	public long beginTime; //服务器时间
	public long endTime; //服务器时间


	/**
	 * Lists most fields, with lists printed through their elements' toString. It skips
	 * normsPrices, rate, taxRate, referencePrice, raleUpdateTime, sellerAnnounce, mySalePrices and
	 * endTime.
	 */
	@Override
	public String toString() {
		return "ProductDetailInfo [productId=" + productId + ", productName="
				+ productName + ", userAnnounce=" + userAnnounce
				+ ", labelPrice=" + labelPrice + ", salePrice=" + salePrice
				+ ", saleTime=" + saleTime + ", sale=" + sale + ", saleRMB="
				+ saleRMB + ", exchangeRate=" + exchangeRate + ", likeClickNum="
				+ likeClickNum + ", likeClickFT=" + likeClickFT
				+ ", proParamPic=" + proParamPic + ", detailPics=" + detailPics
				+ ", collectFT=" + collectFT + ", norms=" + norms
				+ ", productPics=" + productPics + ", productPic=" + productPic
				+ ", labelPriceRMB=" + labelPriceRMB + ", number=" + number
				+ ", beginTime=" + beginTime + "]";
	}
}
