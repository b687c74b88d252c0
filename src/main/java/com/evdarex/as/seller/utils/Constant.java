/*
 * Holds app-wide constants: integer codes that tell request results, screens, offer states and
 * sort orders apart; string keys for preferences, chat list items, message attributes and
 * broadcasts; and the thread count used by the shared pool in Singleton. Integer codes are unique
 * only within their own group, so value 0 appears as COLLECT_ADD, REGISTER, OFFER_DEFAULT, PRODUCT
 * and SORT_DOWN.
 */
package com.evdarex.as.seller.utils;

public class Constant {
    /**
     * With 11 here, the request codes from ADDR_DEFAULT_GET (6) through GET_GOODS_DETAIL (22) form
     * one unbroken run of values.
     */
    public static final int ADDRESS_META_GET = 11;
    public static final String PREFERENCE_NAME = "com.evdarex.as.seller";
    public static final String CHAT_ROBOT = "item_robots";
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    
    /*环信相关*/
    
    /**
     * 新的朋友环信id
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    /**
     * 群聊环信id
     */
    public static final String GROUP_USERNAME = "item_groups";
    /**
     * 聊天室环信id
     */
    public static final String CHAT_ROOM = "item_chatroom";

    /*偏好设置相关*/
    public static final String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
    public static final String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
    public static final String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
    public static final String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";


    /**
     * At 1001 this code lies far above every other integer code here, so it cannot collide with
     * them.
     */
    public static final int CUSTOM_MESSAGE_CODE = 1001;


    /*网路请求相关*/

    public static final int COLLECT_ADD = 0; // 添加收藏
    public static final int LIKE_CLICK = 1;
    public static final int COMMENT_ADD = 2; // 添加评论

    public static final int SUBJECT_DATA = 3;
    /**
     * These source-screen codes are declared out of value order (0, 1, 3, 2), so compare them by
     * name, not by position.
     */
    public static final int REGISTER = 0;//注册登录界面 跳转过来
    public static final int RETRIEVE_PASSWORD = 1;//找回密码界面跳转过来
    public static final int BACIPAY_PASSWORD = 3;
    public static final int BANGDING_PHONE = 2;
    /**
     * Its value 1 equals LIKE_CLICK, RETRIEVE_PASSWORD and UPDATE_VERSION_USER, so it is only
     * meaningful where a seller flag is expected.
     */
    public static final int BISSINESS = 1;//商家
    public static final String ACCOUNT_REMOVED = "ACCOUNT_REMOVED";
    public static final String ACCOUNT_CONFLICT = "ACCOUNT_CONFLICT";

    //广播
    public static final String CANCEL_UPGRADE_ACTION = "CANCEL_UPGRADE_ACTION";//取消广播
    public static final int UPDATE_VERSION_USER = 1;//用户登录状态的更新
    /*商品 状态*/
    public static final int OFFER_DEFAULT = 0; // 默认状态
    /**
     * The offer states run 0 through 3, with OFFER_DEFAULT as 0.
     */
    public static final int OFFER_PRICE = 1; // 讨价
    public static final int OFFER_DEAL = 2; // 砍价
    public static final int OFFER_RATE = 3; // 比价

    public static final int SUBJECT_COMMENT_DATA = 4;

    /**
     * PRODUCT is 0 and ACTIVITY is 2, and no constant in this pair uses 1.
     */
    public static final int PRODUCT = 0;

    public static final int ACTIVITY = 2;
    public static final int ACTIVITY_GOODS_LIST = 5;
    public static final int ADDR_DEFAULT_GET = 6;//获取默认收货地址
    public static final int ADDRS_LIST_GET = 7;//获取收货地址列表
    public static final int ADDR_ADD_ITEM = 8;//添加收货地址
    public static final int ADDR_DELETE_ITEM = 9;//删除收货地址
    public static final int ADDR_SET_DETAULT = 10;//设置默认收货地址


    public static final int FOLLOW_UPDATE_STATUS = 12;//修改关注状态
    public static final int SUBMIT_ORDER_GET = 13;//获取提交的订单数据
    public static final int SHOPPING_CRAT_GET = 14;//获取购物车数据
    public static final int SHOPPING_CRAT_DELETE_ITEM = 15;//购物车删除商品
    public static final int SHOPPING_CART_UPDATE_NUMBER = 16;//购物车修改商品数量
    public static final int SELLER_DATA_GET = 17;//获取卖家数据
    public static final int COLLECT_DELETE = 18;//删除收藏


    public static final int FRAGMENT_PRODUCT = 19;//商品列表界面
    public static final int FRAGMENT_BISSINER = 20;//商家列表界面
    public static final int FRAGMENT_PROMOTION = 21;//促销列表界面

    public static final int GET_GOODS_DETAIL = 22;//商品详细信息


    /**
     * Descending sort is 0 and ascending is 1.
     */
    public static final int SORT_DOWN = 0; // 倒序排序
    public static final int SORT_ASC = 1; // 默认正序排序


    /*请求配置的数据*/
    public static final int TREADPOOLNUMBER = 10;

}
