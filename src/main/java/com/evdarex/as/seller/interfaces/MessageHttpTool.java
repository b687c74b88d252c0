/*
 * Sends the seller's message requests: paged message lists, the home-page trade and official
 * feeds, and adding, updating or deleting customized message entries. Each method takes the token
 * from BaseHttpTool's stored login, adds its own parameters as strings, and posts through
 * HttpTool.doPost. A TypeToken names the BaseResult payload, so the parsed result goes straight to
 * the caller's listener. Only getMessages copes with a missing login; the other methods read
 * userInfo.token directly.
 */
package com.evdarex.as.seller.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evdarex.as.seller.bo.CustomMessage;
import com.evdarex.as.seller.bo.GetMessagesData;
import com.evdarex.as.seller.bo.TakeMessage;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.BaseResult;
import com.evdarex.as.seller.interfaces.http.HttpTool;

import java.util.HashMap;
import java.util.Map;

/**
 * Reached through getSingleton and holds no request state, so each call builds its own parameter
 * map.
 */
public class MessageHttpTool extends AbstractHttpTool {

    /**
     * Stays null until getSingleton first creates it.
     */
    private static MessageHttpTool service = null;

    /**
     * Synchronized so that calls racing on first use still create only one instance.
     */
    public static synchronized MessageHttpTool getSingleton() {
        if (service == null) {
            service = new MessageHttpTool();
        }
        return service;
    }

    /**
     * 功能描述：获取信息列表
     * 参数：
     * msgType  消息类型
     * pageNo     页码
     * pageSize      页面大小
     */
    public void getMessages(Context context, int msgType, int pageNo, int pageSize, HttpTool.OnResponseListener onResponseListener) {
        Map<String, String> requestParams = new HashMap<String, String>();
        UserInfo loginInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (loginInfo != null) {
            //如果已经登录，发送token
            requestParams.put("token", loginInfo.token);
        }
        // The int arguments become decimal strings, for example pageNo 3 gives "3" and pageSize 20
        // gives "20".
        requestParams.put("msgType", msgType + "");
        requestParams.put("pageNo", pageNo + "");
        requestParams.put("pageSize", pageSize + "");
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/news!dealAndUndercarriageMsg.action", requestParams, true, new TypeToken<BaseResult<GetMessagesData>>() {
        }.getType(), onResponseListener);
    }

    /**
     * 功能描述：首页 交易消息
     * 参数：
     * pageNo    页码
     * pageSize     页面大小
     */
    public void getTakeMessage(final Context context,  String pageNo, String pageSize, HttpTool.OnResponseListener onResponseListener) {
        // Page values arrive here already as strings and are put into the map without conversion
        // or checking.
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token",userInfo.token);
        requestParams.put("pageNo", pageNo);
        requestParams.put("pageSize", pageSize);
        // Both home feeds parse into TakeMessage, although they post to different endpoints.
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/message!sumMsg.action", requestParams, true, new TypeToken<BaseResult<TakeMessage>>() {
        }.getType(), onResponseListener);
    }

    /**
     * 功能描述：首页 官方消息
     * 参数：
     * pageNo    页码
     * pageSize     页面大小
     */
    public void getOfficialInformation(final Context context,  String pageNo, String pageSize, HttpTool.OnResponseListener onResponseListener) {
        // Builds the same parameters as getTakeMessage; only the endpoint differs.
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token",userInfo.token);
        requestParams.put("pageNo", pageNo);
        requestParams.put("pageSize", pageSize);
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/message!officilMsg.action", requestParams, true, new TypeToken<BaseResult<TakeMessage>>() {
        }.getType(), onResponseListener);
    }

    /**
     * 功能描述：获取定制消息
     */
    public void getCustomMessage(final Context context, HttpTool.OnResponseListener onResponseListener) {
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token",userInfo.token);
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/message!customizedMsg.action", requestParams, true, new TypeToken<BaseResult<CustomMessage>>() {
        }.getType(), onResponseListener);
    }

    /**
     * 功能描述：添加/更新定制
     * 参数：
     * customizedId  定制key主键ID，为空时不发送
     * customizedKey    定制key
     * detailedId       为空时发送"all"
     * sellerId        为空时发送"all"
     */
    public void addCustomMessage(final Context context, String customizedId, String customizedKey,String detailedId,String sellerId, HttpTool.OnResponseListener onResponseListener) {
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token",userInfo.token);
        // Example: arguments (null, "k", null, "s1") produce customizedKey "k", detailedId "all"
        // and sellerId "s1", with no customizedId key. customizedKey is put even when null.
        if (customizedId!=null){requestParams.put("customizedId", customizedId);}
        requestParams.put("customizedKey", customizedKey);
        if (detailedId!=null){requestParams.put("detailedId", detailedId);}else {
            requestParams.put("detailedId", "all");}
        if (sellerId!=null){requestParams.put("sellerId", sellerId);}else {
            requestParams.put("sellerId", "all");}
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/message!customizedAddOrUpdate.action", requestParams, true, new TypeToken<BaseResult<BaseData>>() {
        }.getType(), onResponseListener);
    }

    /**
     * 功能描述：删除定制
     * 参数：
     * customizedId  定制key主键ID
     */
    public void deleteCustomMessage(final Context context, String customizedId, HttpTool.OnResponseListener onResponseListener) {
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token",userInfo.token);
        // A null id produces a request that carries only the token.
        if (customizedId!=null){requestParams.put("customizedId", customizedId);}
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/message!customizedDelete.action", requestParams, true, new TypeToken<BaseResult<BaseData>>() {
        }.getType(), onResponseListener);
    }
}
