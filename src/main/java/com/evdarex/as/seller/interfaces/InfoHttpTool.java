/*
 * Builds and sends the seller's account requests: fetching and completing the profile, binding a
 * phone, changing the password, querying orders, sending feedback, and managing delivery
 * addresses. Each method reads the stored login through BaseHttpTool's singleton and puts its
 * token into a new string map. It then adds its own fields and hands the map to HttpTool.doPost
 * with a Gson TypeToken naming the BaseResult payload class, so the reply reaches the caller's
 * listener already parsed into that type. Profile completion with a local avatar is the one
 * two-step path: it uploads the file, saves the returned URL into the stored login, and only then
 * posts the profile. updateDefaultAddr has one overload that sends a token supplied by the caller
 * and one that reads it from storage.
 */
package com.evdarex.as.seller.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evdarex.as.seller.bo.AddressData;
import com.evdarex.as.seller.bo.AddressListInfo;
import com.evdarex.as.seller.bo.FileInfo;
import com.evdarex.as.seller.bo.GetOrderData;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.BaseResult;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.utils.LogUtils;
import com.evdarex.as.seller.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared through getSingleton and holds no per-request state, so every call builds its parameter
 * map from scratch and calls can overlap.
 */
public class InfoHttpTool extends AbstractHttpTool {

    /**
     * Created lazily and stays null until the first getSingleton call.
     */
    private static InfoHttpTool service = null;

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized InfoHttpTool getSingleton() {
        if (service == null) {
            service = new InfoHttpTool();
        }
        return service;
    }

    /**
     * 功能描述：获取个人资料
     */
    public void getInfo(Context context, HttpTool.OnResponseListener onResponseListener) {
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token", userInfo.token);
        // The anonymous TypeToken subclass keeps the full generic type BaseResult<UserInfo>, which
        // a plain class literal would lose to erasure.
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/indiv!sellerDate.action", requestParams, true, new TypeToken<BaseResult<UserInfo>>() {
        }.getType(), onResponseListener);
    }

    /**
     * 功能描述：完成资料
     * 参数：
     * name      姓名String
     * iconUrl  头像String
     * nickName      昵称
     */
    public void complete(final Context context, final CustomProgressDialog progressDialog, final String name, final String iconUrl, final String nickName, final HttpTool.OnResponseListener onResponseListener) {
        LogUtils.debug("HttpTool", "complete参数，iconUrl=" + iconUrl + "，name=" + name + "，nickName=" + nickName);
        final UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        // Chooses between uploading and posting directly. A local path such as "/sdcard/a.jpg"
        // does not start with "http", so it is uploaded first. A value that already starts with
        // "http" is sent unchanged, and a null iconUrl also takes the direct branch, where it is
        // left out.
        if (iconUrl != null && !iconUrl.startsWith("http")) {
            //需要上传文件
            HttpTool.doUpload(context, "https://203.0.113.1/bmzb/base!upload.action", iconUrl, null, false, new TypeToken<BaseResult<FileInfo>>() {
            }.getType(), new HttpTool.OnResponseListener() {
                @Override
                public void onSuccess(BaseData result) {
                    // The cast holds because doUpload was given the BaseResult<FileInfo> type, so
                    // result is the parsed FileInfo.
                    FileInfo fileInfo = (FileInfo) result;
                    //保存头像地址到本地
                    userInfo.iconUrl = fileInfo.url;
                    // The stored login now carries the new avatar URL even if the following
                    // profile post fails.
                    BaseHttpTool.getSingleton().saveLoginInfo(context, userInfo);
                    //请求服务器
                    Map<String, String> requestParams = new HashMap<String, String>();
                    requestParams.put("token", userInfo.token);
                    if (name != null) {
                        requestParams.put("name", name);
                    }

                    // The uploaded URL replaces the local path the caller passed, so the server
                    // never receives the file path.
                    requestParams.put("iconUrl", fileInfo.url);

                    if(nickName != null){
                    requestParams.put("nickName", nickName);}

                    // onResponseListener hears only the outcome of this post; the upload's success
                    // is not reported to it separately.
                    HttpTool.doPost(context, "https://203.0.113.1/bmzb/info!dataPerfect.action", requestParams, false, new TypeToken<BaseResult<BaseData>>() {
                    }.getType(), onResponseListener);
                }

                // On a failed upload the caller's listener is never called and no profile post is
                // made; dismissing the dialog is the only visible effect.
                @Override
                public void onError() {
                    //上传文件失败，取消dialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        } else {
            //不需要上传
            Map<String, String> requestParams = new HashMap<String, String>();
            // Null arguments are left out of the map rather than sent as empty values; only the
            // token is always present.
            requestParams.put("token", userInfo.token);
            if (name != null) {
                requestParams.put("name", name);}
            if (iconUrl != null) {
                requestParams.put("iconUrl", iconUrl);}
            if(nickName != null){
                requestParams.put("nickName", nickName);}
            HttpTool.doPost(context, "https://203.0.113.1/bmzb/info!dataPerfect.action", requestParams, true, new TypeToken<BaseResult<BaseData>>() {
            }.getType(), onResponseListener);
        }
    }

    /**
     * 功能描述：绑定手机
     * 参数：
     * phone  手机号码String
     * code 验证码String
     */
    public void bindingPhone(Context context, String phone, String code, HttpTool.OnResponseListener onResponseListener) {
        LogUtils.debug("HttpTool", "bindingPhone参数，phone=" + phone + "，code=" + code);
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token", userInfo.token);
        requestParams.put("phone", phone);
        requestParams.put("code", code);
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/info!updatePhone.action", requestParams, true, new TypeToken<BaseResult<BaseData>>() {
        }.getType(), onResponseListener);
    }

    /**
     * 功能描述：修改密码
     * 参数：
     * oldPassword：旧密码
     * newPassword：新密码
     */
    public void updatePwd(Context context, String oldPassword, String newPassword, HttpTool.OnResponseListener onResponseListener) {
        LogUtils.debug("HttpTool", "updatePwd");
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token", userInfo.token);
        // Both passwords go into the map as their CommonUtils.md5 digests, not as the text the
        // user typed.
        requestParams.put("oldPassword", CommonUtils.md5(oldPassword));
        requestParams.put("newPassword", CommonUtils.md5(newPassword));
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/info!updatePwd.action", requestParams, true, new TypeToken<BaseResult<BaseData>>() {
        }.getType(), onResponseListener);
    }

    /**
     * 功能描述：获取我的订单信息
     */
    public void getMyOrder(final Context context, final int clientType, final int orderType, final HttpTool.OnResponseListener onResponseListener) {
        LogUtils.debug("HttpTool", "getMyOrder参数，clientType=" + clientType + "，newPassword=" + orderType);
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token", userInfo.token);
        // Long.valueOf(...) + "" produces the plain decimal string, for example clientType 2
        // becomes "2".
        requestParams.put("clientType", Long.valueOf(clientType) + "");
        requestParams.put("orderType", Long.valueOf(orderType) + "");
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/info!queryOrders.action", requestParams, true, new TypeToken<BaseResult<GetOrderData>>() {
        }.getType(), onResponseListener);
    }

    /**
     * 功能描述：建议
     */
    public void suggest(Context context, String suggestion, HttpTool.OnResponseListener onResponseListener) {
        LogUtils.debug("HttpTool", "updatePwd参数，oldPassword=" + suggestion);
        UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token", userInfo.token);
        requestParams.put("suggestion", suggestion);
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/info!feedback.action", requestParams, true, new TypeToken<BaseResult<BaseData>>() {
        }.getType(), onResponseListener);
    }

    /**
     * 功能描述：获取用户默认地址
     */
    public void getAddressInfo(Context context, String token, HttpTool.OnResponseListener onResponseListener) {
        Map<String, String> requestParams = new HashMap<String, String>();
        // The token sent here is the one read from the stored login.
        requestParams.put("token", BaseHttpTool.getSingleton().getLoginInfo(context).token);

        HttpTool.doPost(context, "https://203.0.113.1/bmzb/info!defaultAddress.action", requestParams, true,
                new TypeToken<BaseResult<AddressData>>() {
                }.getType(), onResponseListener);
    }

    /**
     * 功能描述：获取用户地址列表
     */
    public void getAddressListBean(Context context, String token, HttpTool.OnResponseListener onResponseListener) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token", BaseHttpTool.getSingleton().getLoginInfo(context).token);
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/info!queryAddr.action", requestParams, true,
                new TypeToken<BaseResult<AddressListInfo>>() {
                }.getType(), onResponseListener);
    }

    /**
     * 功能描述：添加或更新收货地址
     */
    public void addOrUpdateAddr(Context context, String id, String name, String phone, String province,
                                String city, String region, String detail, String defaultAddress, String postCode,
                                HttpTool.OnResponseListener onResponseListener) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token", BaseHttpTool.getSingleton().getLoginInfo(context).token);
        // TextUtils.isEmpty is true for both null and "", so a blank id sends no addrId (the add
        // case, going by the method's name), while a non-empty id adds addrId for an update.
        if (!TextUtils.isEmpty(id)) {
            requestParams.put("addrId", id);//收货地址id
        }
        // The remaining fields are put even when null, so the map holds every key whatever was
        // passed.
        requestParams.put("name", name);//收货人姓名
        requestParams.put("phone", phone);//手机号
        requestParams.put("province", province);//省份
        requestParams.put("city", city);//城市
        // The region argument is sent under the key "county".
        requestParams.put("county", region);//县/区
        requestParams.put("detail", detail);//详细地址
        // defaultAddress is passed through as a string under the key "default_", with no
        // conversion.
        requestParams.put("default_", defaultAddress);//是否默认地址
        requestParams.put("postcode", postCode);//邮政编码
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/info!addOrUpdateAddr.action", requestParams, true,
                new TypeToken<BaseResult<BaseData>>() {
                }.getType(), onResponseListener);
    }

    /**
     * 功能描述：删除收货地址
     */
    public void deleteAddr(Context context, String id, HttpTool.OnResponseListener onResponseListener) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token", BaseHttpTool.getSingleton().getLoginInfo(context).token);
        requestParams.put("addrId", id);
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/info!deleteAddr.action", requestParams, true,
                new TypeToken<BaseResult<BaseData>>() {
                }.getType(), onResponseListener);
    }

    /**
     * 功能描述：修改默认收货地址
     */
    public void updateDefaultAddr(Context context, String token, String id, HttpTool.OnResponseListener onResponseListener) {
        Map<String, String> requestParams = new HashMap<String, String>();
        // This overload sends the caller's token as given instead of reading the stored login.
        requestParams.put("token", token);
        requestParams.put("addrId", id);
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/info!updateDefaultAddr.action", requestParams, true,
                new TypeToken<BaseResult<BaseData>>() {
                }.getType(), onResponseListener);
    }

    /**
     * 功能描述：获取用户地址列表
     */
    public void getAddressListBean(Context context, HttpTool.OnResponseListener onResponseListener) {
        Map<String, String> requestParams = new HashMap<String, String>();

        UserInfo loginInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        // Without a stored login the request goes out with no token, where the other methods would
        // dereference null.
        if (loginInfo != null) {
            requestParams.put("token", loginInfo.token);
        }

        HttpTool.doPost(context, "https://203.0.113.1/bmzb/info!queryAddr.action", requestParams, true,
                new TypeToken<BaseResult<AddressListInfo>>() {
                }.getType(), onResponseListener);
    }

    /**
     * 功能描述：修改默认收货地址
     */
    public void updateDefaultAddr(Context context, String id, HttpTool.OnResponseListener onResponseListener) {
        Map<String, String> requestParams = new HashMap<String, String>();

        // Same null guard as the parameterless address-list overload; addrId is added either way.
        UserInfo loginInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
        if (loginInfo != null) {
            requestParams.put("token", loginInfo.token);
        }
        requestParams.put("addrId", id);
        HttpTool.doPost(context, "https://203.0.113.1/bmzb/info!updateDefaultAddr.action", requestParams, true,
                new TypeToken<BaseResult<BaseData>>() {
                }.getType(), onResponseListener);
    }

}
