/*
 * Collects fields from two third-party logins in one flat object; the trailing comments mark which
 * provider fills each field, and access_token is shared by both.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;

/***
 * 第三方登录数据
 */
public class ThridLoginInfo implements Serializable {

    private static final long serialVersionUID = 1012346633709229308L;

    public String screen_name; // 新浪微博
    public String uid; // 新浪微博
    public String unionid; // 微信
    public String openid; // 微信
    public String access_token;
    public String verified; // 新浪微博
    public String nickname; // 微信
    public String headimgurl; // 微信
    public String profile_image_url; // 新浪微博

}
