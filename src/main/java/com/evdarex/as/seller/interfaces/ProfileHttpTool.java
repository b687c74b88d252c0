/*
 * Sends identity-related requests: reading the seller verification state, submitting a seller
 * invitation code and fetching other users' data. Each method adds the login token when
 * BaseHttpTool has login info, then posts through HttpTool.doPost. The progress dialog is always
 * shown, and results reach only the listener.
 */
package com.evdarex.as.seller.interfaces;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdarex.as.seller.bo.SellerVerifyInfo;
import com.evdarex.as.seller.bo.UserData;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.BaseResult;
import com.evdarex.as.seller.interfaces.http.HttpTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description : 用户身份相关服务器交互 请求
 */

public class ProfileHttpTool extends AbstractHttpTool {
    private static ProfileHttpTool service = null;

    /**
     * Synchronized lazy creation, so concurrent first callers share one instance.
     */
    public static synchronized ProfileHttpTool getSingleton() {
        if (service == null) {
            service = new ProfileHttpTool();
        }
        return service;
    }


    /**
     * 查询商家验证信息
     */

    public void getSellerVerifyInfo(Context context, HttpTool.OnResponseListener listener) {
        Map<String, String> params = new HashMap<>();

        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);

        if (userInfo != null) {
            params.put("token", userInfo.token);
        }

        // The token may be the only parameter; without a login the map is posted empty.
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/indiv!querySellerConfirm.action", params, true, new TypeToken<BaseResult<SellerVerifyInfo>>() {
        }.getType(), listener);
    }

    /**
     * 商家邀请码提交
     */
    public void finishSellerVerify(Context context, String code, HttpTool.OnResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (userInfo != null) {
            params.put("token", userInfo.token);
        }
        // The code is put as given, with no emptiness check here.
        params.put("code", code);

        HttpTool.doPost(context, "https://203.0.113.2/bmzb/indiv!sellerCodeSubmit.action", params, true, new TypeToken<BaseResult<BaseData>>() {
        }.getType(), listener);
    }

    /**
     * 查询用户信息
     */
    public void getUsers(Context context, List<String> userIds, HttpTool.OnResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);

        if (userInfo != null) {
            params.put("token", userInfo.token);
        }

        Gson gson = new Gson();

        // Gson serializes the whole list as one JSON array, so ids "7" and "9" become ["7","9"]
        // inside a single userIds parameter. A null list becomes the text null.
        String userIdsString = gson.toJson(userIds);

        params.put("userIds", userIdsString);

        HttpTool.doPost(context, "https://203.0.113.2/bmzb/info!otherUserData.action", params, true, new TypeToken<BaseResult<UserData
                >>() {
        }.getType(), listener);

    }
}
