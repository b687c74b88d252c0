/*
 * Sends activity and subject requests: collected activities, activity search and categories,
 * subject page data and comments, activity quote lists and activity types. Each method builds a
 * fresh string map and adds the login token when BaseHttpTool reports a logged-in user. It then
 * adds the request's own fields and posts via HttpTool.doPost with a TypeToken naming the
 * BaseResult payload, so the listener gets a typed result. Search and type listing send no token
 * at all, so their results do not depend on login.
 */
package com.evdarex.as.seller.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evdarex.as.seller.bo.GetCollectionActivitiesResult;
import com.evdarex.as.seller.bo.GetSearchActivityResult;
import com.evdarex.as.seller.bo.HomePromotionList;
import com.evdarex.as.seller.bo.HomeResultsInfo;
import com.evdarex.as.seller.bo.PromotionListBean;
import com.evdarex.as.seller.bo.SubjectData;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.BaseResult;
import com.evdarex.as.seller.interfaces.http.HttpTool;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description : 专题相关服务器交互 请求
 */

public class PromotionHttpTool extends AbstractHttpTool {
    private static PromotionHttpTool service = null;

    /**
     * Synchronized lazy initialisation. The instance holds no per-request state, so one object
     * serves every caller.
     */
    public static synchronized PromotionHttpTool getSingleton() {
        if (service == null) {
            service = new PromotionHttpTool();
        }
        return service;
    }

    /**
     * 收藏活动列表接口
     */
    public void getCollectionActivities(Context context, int pageNo, int pageSize, boolean isShowProDialog, HttpTool.OnResponseListener listener) {

        Map<String, String> params = new HashMap<>();

        // 判断是否为登录的是则提交token
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);

        if (userInfo != null) {
            params.put("token", userInfo.token);
        }

        // Paging values are sent as given, with no bounds check, so zero or negative numbers reach
        // the server unchanged.
        params.put("pageNo", valueOf(pageNo));
        params.put("pageSize", valueOf(pageSize));
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/activity!collectActivityList.action", params, isShowProDialog, new TypeToken<BaseResult<GetCollectionActivitiesResult.CollectActivityListResult>>() {
        }.getType(), listener);
    }

    /**
     * 根据条件搜索活动
     *
     * @param keyWord 关键词
     */
    public void getSearchActivityResult(Context context, String keyWord, int pageNo, int pageSize, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
        // No token is sent for activity search, so keyWord and paging make up the whole request. A
        // null keyWord is stored as a null map value.
        Map<String, String> params = new HashMap<>();
        params.put("keyWord", keyWord);
        params.put("pageNo", valueOf(pageNo));
        params.put("pageSize", valueOf(pageSize));


        HttpTool.doPost(context, "https://203.0.113.2/bmzb/activity!searchOfActivity.action", params, isShowProDialog, new TypeToken<BaseResult<GetSearchActivityResult.ActivityData>>() {
        }.getType(), listener);
    }

    /**
     * 查询专题页展示数据
     */

    public void getHomeResultInfo(Context context, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (userInfo != null) {
            params.put("token", userInfo.token);
        }

        // sellerId is always the fixed value 1 here; callers cannot choose it.
        params.put("sellerId", valueOf(1));

        HttpTool.doPost(context, "https://203.0.113.2/bmzb/activity!indexData.action", params, isShowProDialog, new TypeToken<BaseResult<HomeResultsInfo.HomeResults>>() {
        }.getType(), listener);
    }

    /**
     * 查询专题页分类信息
     */

    public void getActivityCategoryInfo(Context context, String typeId, int pageNo, int pageSize, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (userInfo != null) {
            params.put("token", userInfo.token);
        }

        params.put("typeId", typeId);
        params.put("pageNo", valueOf(pageNo));
        params.put("pageSize", valueOf(pageSize));
        // Uses the same GetSearchActivityResult.ActivityData reply type as
        // getSearchActivityResult, so listeners of both calls receive the same payload class.
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/activity!indexActivity.action", params, isShowProDialog, new TypeToken<BaseResult<GetSearchActivityResult.ActivityData>>() {
        }.getType(), listener);
    }

    /**
     * 查询专题数据
     *
     * @param subjectId 专题id
     */

    public void getSubjetData(Context context, String subjectId, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (userInfo != null) {
            params.put("token", userInfo.token);
        }

        // subjectId is sent even when null or empty; no check is made here.
        params.put("subjectId", subjectId);
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/activity!subjectData.action", params, isShowProDialog, new TypeToken<BaseResult<SubjectData>>() {
        }.getType(), listener);
    }

    /**
     * 专题评论
     */
    public void addComment(Context context, String subjectId, String content, boolean isShowProDialog, HttpTool.OnResponseListener listener) {

        Map<String, String> params = new HashMap<>();

        // 判断是否为登录的是则提交token
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);

        if (userInfo != null) {
            params.put("token", userInfo.token);
        }
        // content is put as given, with no length or emptiness check here.
        params.put("subjectId", subjectId);
        params.put("content", content);

        HttpTool.doPost(context, "https://203.0.113.2/bmzb/activity!subjectCom.action", params, isShowProDialog, new TypeToken<BaseResult<BaseData>>() {
        }.getType(), listener);
    }

    /**
     * 查询活动报价列表
     */
    public void getPromotionList(Context context, int clientType, String activityId, boolean isShowProDialog, HttpTool.OnResponseListener listener) {

        Map<String, String> params = new HashMap<>();

        // 判断是否为登录的是则提交token
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);

        if (userInfo != null) {
            params.put("token", userInfo.token);
        }

        params.put("clientType", valueOf(clientType));
        params.put("activityId", activityId);

        // The reply is the nested PromotionListBean.ProductsList. clientType is sent as a string
        // via valueOf, for example 1 becomes "1".
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/activity!activityGoods.action", params, isShowProDialog, new TypeToken<BaseResult<PromotionListBean.ProductsList>>() {
        }.getType(), listener);

    }

    /**
     * 活动类型获取
     */

    public void getHomeType(Context context, int pageNo, int pageSize, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
        // The type list needs no login and is paged only by pageNo and pageSize.
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", valueOf(pageNo));
        params.put("pageSize", valueOf(pageSize));
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/activity!activityType.action", params, isShowProDialog, new TypeToken<BaseResult<HomePromotionList>>() {
        }.getType(), listener);
    }
}
