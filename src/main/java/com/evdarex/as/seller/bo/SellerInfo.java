/*
 * Describes a seller as several views use it: profile counts and ratings, quote and price fields,
 * its product types and products, and two flags, focus and checked, that start false. Most numeric
 * values are held as strings; only totalNum, realityCount, followFT and type are ints. Quotes
 * embeds one SellerInfo per quote, and SelectShoppingCartBean holds a list of them, so changes to
 * these fields reach both.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class SellerInfo extends BaseData {

    private static final long serialVersionUID = 1L;

    /**
     * Each ProductTypeBean prints as its typeId and typeName inside this object's toString.
     */
    public List<ProductTypeBean> productTypes;
    // 购买须知
    public String purInstructions;
    // 商家介绍
    public String productIntroduce;
    // 粉丝数
    public String followerNum;
    // 商品数量
    public String productNum;
    // 商票价格id
    public String salePriceId;
    // id
    public String sellerId;
    // 图片URL
    public String sellerPic;
    // 图标URL
    public String iconUrl;
    // 商家名字
    public String name;
    // 报价
    public String totalPrice;
    // 数量
    public int totalNum;
    // 优惠价
    public String preferentialPrice;
    // 历史成交量
    public String quotedNum;
    // 商家名字
    public String sellerName;
    // 留言
    public String leaveMsg;
    // 价格
    public String allPrice;
    // 商家地址
    public String overseasAddress;
    // 好评率
    public String rateOfPraise;
    // 成交率
    public String turnoverRate;
    // 真实成交量
    public int realityCount;
    // 商家商品
    public List<ProductInfo> products;

    public int followFT;// 收藏状态

    public int type;

    public String productId;

    // 一级广告图片地址
    public String backgroundPic;

    // 购买数量
    public String allOrder;

    /**
     * Prints all 29 fields, including focus and checked declared further down; products and
     * productTypes expand through their own toString, so output length grows with list size.
     */
    @Override
    public String toString() {
        return "SellerInfo [productTypes=" + productTypes + ", purInstructions=" + purInstructions
                + ", productIntroduce=" + productIntroduce + ", followerNum=" + followerNum + ", productNum="
                + productNum + ", sellerId=" + sellerId + ", sellerPic=" + sellerPic + ", iconUrl=" + iconUrl
                + ", name=" + name + ", totalPrice=" + totalPrice + ", totalNum=" + totalNum + ", salePriceId="
                + salePriceId + ", quotedNum=" + quotedNum + ", sellerName=" + sellerName + ", leaveMsg=" + leaveMsg
                + ", allPrice=" + allPrice + ", overseasAddress=" + overseasAddress + ", rateOfPraise=" + rateOfPraise
                + ", turnoverRate=" + turnoverRate + ", realityCount=" + realityCount + ", preferentialPrice="
                + preferentialPrice + ", products=" + products + ", followFT=" + followFT + ", checked=" + checked
                + ", focus=" + focus + ", type=" + type + ", productId=" + productId + ", allOrder=" + allOrder
                + ", backgroundPic=" + backgroundPic + "]";
    }


    // 收藏
    public boolean focus = false;
    // 选择
    public boolean checked = false;

}
