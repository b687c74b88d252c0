/*
 * Builds and posts product-side requests: rank lists, collections, searches, likes, product
 * details, cart additions and price offers. Each method fills a fresh string map of form
 * parameters, usually starting with the login token from BaseHttpTool when a user is logged in. It
 * then hands the map, a Gson TypeToken naming the expected BaseResult payload and the caller's
 * listener to HttpTool.doPost. Results come back only through that listener. No method returns
 * data or keeps request state, so the shared singleton can serve any number of calls. Numeric
 * arguments go through valueOf because every parameter value travels as a string.
 */
package com.evdarex.as.seller.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evdarex.as.seller.bo.GetCollectionProductsResult;
import com.evdarex.as.seller.bo.GetRankingResult;
import com.evdarex.as.seller.bo.GetSearchProductResult;
import com.evdarex.as.seller.bo.ProductDetailInfo;
import com.evdarex.as.seller.bo.ProductTypeListInfo;
import com.evdarex.as.seller.bo.RankingSearchBean;
import com.evdarex.as.seller.bo.SubjectCommnetBean;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.BaseResult;
import com.evdarex.as.seller.interfaces.http.HttpTool;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description : 商品相关服务器交互
 */

public class ProductHttpTool extends AbstractHttpTool {
    /**
     * Lazily created shared instance. It holds no per-request state, so every caller can use the
     * same object.
     */
    private static ProductHttpTool service = null;

    /**
     * Static and synchronized, so two threads asking for the first time still get the same
     * instance rather than each creating one.
     */
    public static synchronized ProductHttpTool getSingleton() {
        if (service == null) {
            service = new ProductHttpTool();
        }
        return service;
    }

    /**
     * 查询商品和活动类型
     *
     * @param detailedType 1商品2活动
     */

    public void getProductType(Context context, int detailedType, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
        // No token is added here, so this query is sent the same way whether or not a user is
        // logged in.
        Map<String, String> params = new HashMap<>();
        params.put("detailedType", valueOf(detailedType));
        // The anonymous TypeToken subclass keeps the generic BaseResult<ProductTypeListInfo> type
        // past erasure, so doPost receives the full payload type. This overload differs from the
        // other two on the same path only in that reply type and in letting the caller choose the
        // dialog flag.
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/product!productType.action", params, isShowProDialog, new TypeToken<BaseResult<ProductTypeListInfo>>() {
        }.getType(), listener);
    }
    /**
     * Same parameters as the overload above, but the progress flag is always true and the reply is
     * described as BaseResult<RankingSearchBean>. The listener therefore receives a different
     * payload class for the same path.
     */
    public void getProductType(Context context, int detailedType, HttpTool.OnResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("detailedType", valueOf(detailedType));
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/product!productType.action", params, true, new TypeToken<BaseResult<RankingSearchBean>>() {
        }.getType(), listener);
    }
    /**
     * 查询排行榜列表
     * @param rankType  1商品类型 2厂商
     * @param typeId  商品类型id （为多个选择的时，以，相隔）
     * @param clientType 是否手机端(0 否 1 是)
     */
    public void getRankingList(Context context, int rankType, String typeId, int clientType, int pageNo, int pageSize, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        // The token is optional: when getLoginInfo yields null, the map simply lacks a token key
        // and the request still goes out.
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (userInfo != null) {
            params.put("token", userInfo.token);
        }
        params.put("rankType", valueOf(rankType));
        // typeId is passed through untouched, so a multi-selection must already be joined into one
        // string by the caller.
        params.put("typeId", typeId);
        params.put("clientType", valueOf(clientType));
        // pageNo and pageSize are sent as given. Nothing here checks bounds, so zero or negative
        // values reach the server unchanged.
        params.put("pageNo", valueOf(pageNo));
        params.put("pageSize", valueOf(pageSize));
        // The reply is described as the nested GetRankingResult.RanKingData, not the outer
        // GetRankingResult class.
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/product!rankList.action", params, isShowProDialog, new TypeToken<BaseResult<GetRankingResult.RanKingData>>() {
        }.getType(), listener);
    }
    /**
     * 收藏商品或活动
     */
    public void collection(Context context, int collectType, String productId, String activityId, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (userInfo != null) {
            params.put("token", userInfo.token);
        }
        params.put("collectType", valueOf(collectType));
        // Only collectType 0 adds productId and only 2 adds activityId. Any other value, such as
        // 1, sends collectType (and the token, if any) with neither id, whatever ids the caller
        // passed.
        if (collectType == 0) {
            params.put("productId", productId);
        } else if (collectType == 2) {
            params.put("activityId", activityId);
        }
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/product!collect.action", params, isShowProDialog, new TypeToken<BaseResult<BaseData>>() {
        }.getType(), listener);
    }

    /**
     * 删除收藏商品或活动
     */
    public void deleteCollectionResult(Context context, String collectId, String productId, String sellerId, String activityId, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (userInfo != null) {
            params.put("token", userInfo.token);
        }
        // Each id is added only when TextUtils.isEmpty is false, that is when it is non-null and
        // non-empty, so callers may pass null for ids they lack. With all four empty, only the
        // token (if any) is sent.
        if (!TextUtils.isEmpty(collectId)) {
            params.put("collectId", collectId);
        }
        if (!TextUtils.isEmpty(productId)) {
            params.put("productId", productId);
        }
        if (!TextUtils.isEmpty(sellerId)) {
            params.put("sellerId", sellerId);
        }
        if (!TextUtils.isEmpty(activityId)) {
            params.put("activityId", activityId);
        }
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/product!deleteCollect.action", params, isShowProDialog, new TypeToken<BaseResult<BaseData>>() {
        }.getType(), listener);
    }

    /**
     * 收藏商品列表接口
     */
    public void getCollectionProducts(Context context, int clientType, int pageNo, int pageSize, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (userInfo != null) {
            params.put("token", userInfo.token);
        }
        params.put("clientType", valueOf(clientType));
        params.put("pageNo", valueOf(pageNo));
        params.put("pageSize", valueOf(pageSize));
        // The reply type is the nested CollectProductListResult, not the outer
        // GetCollectionProductsResult.
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/product!collectProductList.action", params, isShowProDialog, new TypeToken<BaseResult<GetCollectionProductsResult.CollectProductListResult>>() {
        }.getType(), listener);
    }
    /**
     * 查询商品和活动类型
     *
     * @param detailedType 1商品2活动
     */

    public void getProductType(Context context, String detailedType, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
        // String variant: detailedType goes into the map verbatim, so a null here becomes a null
        // map value rather than a number string. It shares the RankingSearchBean reply type with
        // the int overload that always shows the dialog.
        Map<String, String> params = new HashMap<>();
        params.put("detailedType", detailedType);
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/product!productType.action", params, isShowProDialog, new TypeToken<BaseResult<RankingSearchBean>>() {
        }.getType(), listener);
    }
    /**
     * 根据参数查询商品
     * @param keyWord 关键词查询
     * @param orderBy  0综合排序 1销量 2时间
     * @param type 类型（0：商品，1：活动，2：商家)
     * @param detailedId 查询全部传0，商品和活动传id，商家传name
     */

    public void getSearchProductDetail(Context context, int clientType, String keyWord, String orderBy, String type, String detailedId, int pageNo, int pageSize, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (userInfo != null) {
            params.put("token", userInfo.token);
        }
        params.put("clientType", valueOf(clientType));
        // keyWord, orderBy, type and detailedId are stored as the given strings without conversion
        // or emptiness checks. This differs from getSearchProductResult, which takes orderBy and
        // type as ints.
        params.put("keyWord", keyWord);
        params.put("orderBy", orderBy);
        params.put("type", type);
        params.put("detailedId", detailedId);
        params.put("pageNo", valueOf(pageNo));
        params.put("pageSize", valueOf(pageSize));
        // The reply is parsed as GetSearchProductResult.ProductData, the same payload class
        // getSearchProductResult uses, although the path differs.
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/product!searchOfProductType.action", params, isShowProDialog, new TypeToken<BaseResult<GetSearchProductResult.ProductData>>() {
        }.getType(), listener);
    }

    /**
     * 搜索商品结果
     *
     * @param keyWord 关键词查询
     * @param orderBy 0综合排序 1销量 2时间
     * @param type    类型（0：商品，1：活动，2：商家)
     */

    public void getSearchProductResult(Context context, int clientType, String keyWord, int orderBy, int type, int pageNo, int pageSize, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (userInfo != null) {
            params.put("token", userInfo.token);
        }
        params.put("clientType", valueOf(clientType));
        // orderBy and type are ints here and pass through valueOf, so orderBy 1 is sent as "1".
        // keyWord still goes in as given, including null.
        params.put("keyWord", keyWord);
        params.put("orderBy", valueOf(orderBy));
        params.put("type", valueOf(type));
        params.put("pageNo", valueOf(pageNo));
        params.put("pageSize", valueOf(pageSize));
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/product!searchOfProduct.action", params, isShowProDialog, new TypeToken<BaseResult<GetSearchProductResult.ProductData>>() {
        }.getType(), listener);
    }

    /**
     * 专题评论数据
     */

    public void getSubjectCommnetData(Context context, String subjectId, int pageNo, int pageSize, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        // No token is sent for comment listing, so the reply does not depend on login state.
        params.put("subjectId", subjectId);
        params.put("pageNo", valueOf(pageNo));
        params.put("pageSize", valueOf(pageSize));
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/activity!subjectComData.action", params, isShowProDialog, new TypeToken<BaseResult<SubjectCommnetBean.CommentBean>>() {
        }.getType(), listener);
    }


    /**
     * 点赞或取消点赞商品或专题
     *
     * @param likeClickFT 0:点赞 1:取消点赞
     */
    public void getLikeStatus(Context context, String productId, String subjectId, int likeClickFT, boolean isShowProDialog, HttpTool.OnResponseListener listener) {

        Map<String, String> params = new HashMap<>();

        // 判断是否为登录的是则提交token
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);

        if (userInfo != null) {
            params.put("token", userInfo.token);
        }
        // productId wins when both ids are non-empty. subjectId is sent only when productId is
        // null or empty, and if both are empty neither key is added, leaving just the token and
        // likeClickFT.
        if (!TextUtils.isEmpty(productId)) {
            params.put("productId", productId);
        } else if (!TextUtils.isEmpty(subjectId)) {
            params.put("subjectId", subjectId);
        }

        // likeClickFT is sent as given; values other than 0 and 1 are not rejected here.
        params.put("likeClickFT", valueOf(likeClickFT));
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/product!likeClick.action", params, isShowProDialog, new TypeToken<BaseResult<BaseData>>() {
        }.getType(), listener);
    }

    /**
     * 获取商品详情
     *
     * @param productId 商品ID
     */

    public void getProductDetail(Context context, int clientType, String productId, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        // 判断是否为登录的是则提交token
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);

        if (userInfo != null) {
            params.put("token", userInfo.token);
        }
        params.put("clientType", valueOf(clientType));
        // productId is added even if null or empty. Unlike the like and offer calls, this method
        // has no emptiness check.
        params.put("productId", productId);
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/product!queryProductDetail.action", params, isShowProDialog, new TypeToken<BaseResult<ProductDetailInfo>>() {
        }.getType(), listener);
    }


    /**
     * 加入到购物车
     */
    public void addShoppingCart(Context context,String salePriceId,String  productNum,boolean isShowProDialog, HttpTool.OnResponseListener listener){

        Map<String, String> params = new HashMap<>();

        // 判断是否为登录的是则提交token
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);

        if (userInfo != null) {
            params.put("token", userInfo.token);
        }

        // salePriceId and productNum are both strings and are sent unchecked, so the caller must
        // format the quantity itself, for example "2".
        params.put("salePriceId", salePriceId);
        params.put("productNum", productNum);

        HttpTool.doPost(context, "https://203.0.113.2/bmzb/product!addToShoppingCart.action", params, isShowProDialog, new TypeToken<BaseResult<BaseData>>() {
        }.getType(), listener);
    }

    /**
     * 添加或更改自己的报价
     *
     * @param productId  型号
     * @param salePriceId 商品售价ID
     * @param productNum 购货数量
     * @param quotedPrice 自定义报价
     * @param days 报价有效期 以天为单位
     */
    public void addOrUpdateOffer(Context context,String productId,String salePriceId,String norms, String productNum, String quotedPrice, String days,  boolean isShowProDialog, HttpTool.OnResponseListener listener) {

        Map<String, String> params = new HashMap<>();

        // 判断是否为登录的是则提交token
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);

        if (userInfo != null) {
            params.put("token", userInfo.token);
        }

        // productId, salePriceId and norms are optional and are left out when empty. productNum,
        // quotedPrice and days are always put, even when null.
        if (!TextUtils.isEmpty(productId)) {
            params.put("productId", productId);
        }
        if (!TextUtils.isEmpty(salePriceId)) {
            params.put("salePriceId", salePriceId);
        }
        if (!TextUtils.isEmpty(norms)) {
            params.put("norms", norms);
        }
        params.put("productNum", productNum);
        params.put("quotedPrice", quotedPrice);
        params.put("days", days);

        // This request uses the goods path rather than the product path used by most of this
        // class. The reply carries only BaseData.
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/goods!GoodsQuotedPrice.action", params, isShowProDialog, new TypeToken<BaseResult<BaseData>>() {
        }.getType(), listener);
    }

    /**
     * 删除我的报价
     * @param productId 商品编号
     * @param quotedPriceId 报价编号
     */
    public void deleteMyOffer(Context context,String productId,String quotedPriceId,boolean isShowProDialog, HttpTool.OnResponseListener listener){
        // Deleting an offer adds no token. The two ids are sent as given, with no emptiness check.
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("quotedPriceId",quotedPriceId);
        HttpTool.doPost(context, "https://203.0.113.2/bmzb/goods!deleteQuotedPrice.action", params, isShowProDialog, new TypeToken<BaseResult<BaseData>>() {
        }.getType(), listener);
    }

}
