/*
 * One user record that also carries seller and store details: identity and token, email and
 * payment-password flags, third-party login fields, and store statistics kept as strings.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

public class UserInfo extends BaseData {

    private static final long serialVersionUID = 5105514101893275253L;

    public String name_; // 姓名
    public String userId;// 用户id
    public String token;// 用户token
    public int bindEmail;// 是否绑定邮箱 1未绑定,2绑定
    public int payPwd;// 支付密码 1没有, 2有
    public String nickName;// 昵称
    public String iconUrl;// 头像
    public int sellerLv;// 商家等级
    public String thirdType;
    public String thirdId;
    public String thirdName;
    public String sellerId;

    public String phone;
    public int certification;
    public String storeId;
    /**
     * A separate field from name_ above; setting one leaves the other unchanged.
     */
    public String name;
    public String followerNum;
    public String turnoverRate;
    public String rateOfPraise;
    public String overseasAddress;
    public String productNum;


}
