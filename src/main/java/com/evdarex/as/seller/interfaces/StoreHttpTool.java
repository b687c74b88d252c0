/*
 * Builds the request parameters for the store and supplier screens and hands each request to
 * HttpTool, with one public method per server action. Every method fills a fresh string map, adds
 * the store id or session token from the login info that BaseHttpTool keeps where the action needs
 * it, builds a Gson type for the expected BaseResult payload, and posts. The response goes to the
 * caller's listener with no further work here. The one multi-step flow is the store update, which
 * may upload a background image first and then post the update from the upload callback. Callers
 * reach the class through its lazily created singleton.
 */
package com.evdarex.as.seller.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evdarex.as.seller.bo.FileInfo;
import com.evdarex.as.seller.bo.GetCollectionsSellersResult;
import com.evdarex.as.seller.bo.GetSearchProductResult;
import com.evdarex.as.seller.bo.GetSearchSellerResult;
import com.evdarex.as.seller.bo.ProductDetailInfo;
import com.evdarex.as.seller.bo.QuotationInfo;
import com.evdarex.as.seller.bo.SearchSellerQuoteInfo;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.bo.StoreBasicInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.BaseResult;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.interfaces.result.GetCommentsResult;
import com.evdarex.as.seller.interfaces.result.GetStoreProductsResult;
import com.evdarex.as.seller.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class StoreHttpTool extends AbstractHttpTool {
	/**
	 * Single shared instance, created on the first call to getSingleton and never reset
	 * afterwards; the class holds no other state.
	 */
	private static StoreHttpTool service = null;

	/**
	 * Synchronized so that two threads calling at once cannot both see null and create two
	 * instances.
	 */
	public static synchronized StoreHttpTool getSingleton() {
		if (service == null) {
			service = new StoreHttpTool();
		}
		return service;
	}

	/**
	 * 获取店铺商品列表
	 * 
	 * @param context
	 * @param type
	 * @param rankType
	 * @param pageNo
	 * @param pageSize
	 * @param isShowProDialog
	 * @param listener
	 */
	public void getStoreProducts(Context context, int type, int rankType,
			int pageNo, int pageSize, boolean isShowProDialog,
			HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		// The store id comes from the saved login, not from an argument; when no login is stored
		// the storeId key is left out of the request rather than sent empty.
		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (userInfo != null) {
			params.put("storeId", userInfo.storeId);
		}
		// Integer arguments go through valueOf because the parameter map holds only strings.
		params.put("type", valueOf(type));
		params.put("rankType", valueOf(rankType));
		params.put("pageNo", valueOf(pageNo));
		params.put("pageSize", valueOf(pageSize));

		// The anonymous TypeToken subclass keeps the full generic type at runtime, so the response
		// can be parsed into a BaseResult holding GetStoreProductsData rather than an untyped
		// object; every method below repeats this with its own payload type.
		Type responseType = new TypeToken<BaseResult<GetStoreProductsResult.GetStoreProductsData>>() {
		}.getType();
		// The listener is passed straight through, so results and errors are handled entirely by
		// the caller; isShowProDialog is forwarded for HttpTool to act on.
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/store!storeGoodsList.action", params,
				isShowProDialog, responseType, listener);
	}

	/**
	 * 获取店铺评价列表
	 * 
	 * @param context
	 * @param storeId
	 * @param pageNo
	 * @param pageSize
	 * @param isShowProDialog
	 * @param listener
	 */
	public void getStoreComments(Context context, String storeId, int pageNo,
			int pageSize, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		// Unlike getStoreProducts, the store id is the caller's argument, so the comments of any
		// store can be requested, and no login data is attached.
		params.put("storeId", storeId);
		params.put("pageNo", valueOf(pageNo));
		params.put("pageSize", valueOf(pageSize));

		Type responseType = new TypeToken<BaseResult<GetCommentsResult.GetCommentsData>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/store!storeComment.action", params,
				isShowProDialog, responseType, listener);
	}

	/**
	 * 更新店铺信息
	 * 
	 * @param context
	 * @param dialog
	 * @param info
	 * @param listener
	 */
	public void updateStoreInfo(final Context context,
			final CustomProgressDialog dialog, final StoreBasicInfo info,
			final HttpTool.OnResponseListener listener) {
		// Decides whether the background picture still needs uploading. An empty value, or one
		// starting with "http" (which also covers "https"), is treated as already on the server,
		// and the update is posted at once. Anything else, such as a local path like
		// /storage/bg.jpg, goes through the upload branch first.
		if (TextUtils.isEmpty(info.backgroundPic)
				|| info.backgroundPic.startsWith("http")) {
			Map<String, String> params = new HashMap<>();
			params.put("storeId", info.storeId);
			// Optional fields are added only when non-empty, so a blank introduction or delivery
			// type leaves that key out of the request instead of sending an empty string.
			if (!TextUtils.isEmpty(info.backgroundPic)) {
				params.put("backgroundPic", info.backgroundPic);
			}
			if (!TextUtils.isEmpty(info.storeIntroduce)) {
				params.put("storeIntroduce", info.storeIntroduce);
			}
			if (!TextUtils.isEmpty(info.purInstructions)) {
				params.put("purInstructions", info.purInstructions);
			}
			if (!TextUtils.isEmpty(info.deliveryType)) {
				params.put("deliveryType", info.deliveryType);
			}

			Type responseType = new TypeToken<BaseResult<BaseData>>() {
			}.getType();
			// The dialog argument is not used on this path, and HttpTool is asked for no dialog
			// because isShowProDialog is passed as false.
			HttpTool.doPost(context, "https://203.0.113.1/bmzb/store!storeDateUpdate.action", params,
					false, responseType, listener);
		} else {
			// 本地图片需先上传, 再用返回的地址更新店铺信息
			HttpTool.doUpload(context, "https://203.0.113.1/bmzb/base!upload.action",
					info.backgroundPic, null, false,
					new TypeToken<BaseResult<FileInfo>>() {
					}.getType(), new HttpTool.OnResponseListener() {

						@Override
						public void onSuccess(BaseData data) {
							// Runs only after the upload succeeds. The cast to FileInfo matches
							// the BaseResult of FileInfo type given to doUpload above.
							FileInfo fileInfo = (FileInfo) data;
							// Writes the server address back into the caller's StoreBasicInfo
							// object. After a successful upload that same object carries the
							// remote URL, so a later call with it takes the direct branch and
							// skips the upload.
							info.backgroundPic = fileInfo.url;
							Map<String, String> params = new HashMap<>();
							params.put("storeId", info.storeId);
							// backgroundPic is always sent here because it is the freshly returned
							// URL; the remaining optional fields follow the same non-empty rule as
							// the direct branch.
							params.put("backgroundPic", fileInfo.url);
							if (!TextUtils.isEmpty(info.storeIntroduce)) {
								params.put("storeIntroduce",
										info.storeIntroduce);
							}
							if (!TextUtils.isEmpty(info.purInstructions)) {
								params.put("purInstructions",
										info.purInstructions);
							}
							if (!TextUtils.isEmpty(info.deliveryType)) {
								params.put("deliveryType", info.deliveryType);
							}

							Type responseType = new TypeToken<BaseResult<BaseData>>() {
							}.getType();
							// The second request reuses the caller's listener, so the caller hears
							// only the outcome of the update post, never the upload on its own.
							HttpTool.doPost(context,
									"https://203.0.113.1/bmzb/store!storeDateUpdate.action", params, false,
									responseType, listener);
						}

						@Override
						public void onError() {
							// On upload failure the only step taken is closing the caller's dialog
							// if it is still showing. The update request is not sent, and
							// info.backgroundPic keeps its local value.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
		}
	}

	/**
	 * 获取店铺基本信息
	 * 
	 * @param context
	 * @param isShowProDialog
	 * @param listener
	 */
	public void getStoreBasicInfo(Context context, boolean isShowProDialog,
			HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		// Same login lookup as getStoreProducts: without a stored login the request goes out with
		// no storeId at all.
		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (userInfo != null) {
			params.put("storeId", userInfo.storeId);
		}

		Type responseType = new TypeToken<BaseResult<StoreBasicInfo>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/store!myStoreDate.action", params,
				isShowProDialog, responseType, listener);
	}

	/**
	 * 获取收藏的供应商列表
	 * 
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param isShowProDialog
	 * @param listener
	 */
	public void getCollectionSellers(Context context, int pageNo, int pageSize,
			boolean isShowProDialog, HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		// The supplier actions identify the user by the session token rather than the store id.
		// The token is omitted when no login is stored.
		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (userInfo != null) {
			params.put("token", userInfo.token);
		}
		params.put("pageNo", valueOf(pageNo));
		params.put("pageSize", valueOf(pageSize));

		Type responseType = new TypeToken<BaseResult<GetCollectionsSellersResult.CollectSellerListResult>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/seller!collectsellerList.action", params,
				isShowProDialog, responseType, listener);
	}

	/**
	 * 获取搜索供应商的结果
	 * 
	 * @param context
	 * @param keyWord
	 * @param orderBy
	 * @param type
	 * @param pageNo
	 * @param pageSize
	 * @param isShowProDialog
	 * @param listener
	 */
	public void getSearchSellerResult(Context context, String keyWord,
			int orderBy, int type, int pageNo, int pageSize,
			boolean isShowProDialog, HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		// No login data is attached to the supplier search. keyWord is put as given, including
		// null, which HashMap accepts as a value.
		params.put("keyWord", keyWord);
		params.put("orderBy", valueOf(orderBy));
		params.put("type", valueOf(type));
		params.put("pageNo", valueOf(pageNo));
		params.put("pageSize", valueOf(pageSize));

		Type responseType = new TypeToken<BaseResult<GetSearchSellerResult.SellerData>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/seller!searchOfSeller.action", params,
				isShowProDialog, responseType, listener);
	}

	/**
	 * 获取报价列表数据
	 * 
	 * @param context
	 * @param type
	 * @param orderBy
	 * @param productId
	 * @param norms
	 * @param isShowProDialog
	 * @param listener
	 */
	public void getQuotationInfo(Context context, int type, int orderBy,
			String productId, String norms, boolean isShowProDialog,
			HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (userInfo != null) {
			params.put("token", userInfo.token);
		}
		params.put("orderBy", valueOf(orderBy));
		params.put("type", valueOf(type));
		// productId and norms are added whatever their value, unlike the optional store fields,
		// which are checked for emptiness first.
		params.put("productId", productId);
		params.put("norms", norms);

		Type responseType = new TypeToken<BaseResult<QuotationInfo.QuotationData>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/seller!merchantOfferList.action", params,
				isShowProDialog, responseType, listener);
	}

	/**
	 * 获取供应商商品
	 * 
	 * @param context
	 * @param sellerId
	 * @param newProductFT
	 * @param type
	 * @param sortingMethod
	 * @param typeId
	 * @param pageNo
	 * @param pageSize
	 * @param isShowProDialog
	 * @param listener
	 */
	public void getSellerProducts(Context context, String sellerId,
			int newProductFT, int type, int sortingMethod, String typeId,
			int pageNo, int pageSize, boolean isShowProDialog,
			HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("sellerId", sellerId);
		params.put("newProductFT", valueOf(newProductFT));
		params.put("type", valueOf(type));
		params.put("sortingMethod", valueOf(sortingMethod));
		// typeId is already a string, so it bypasses valueOf and is put exactly as given.
		params.put("typeId", typeId);
		params.put("pageNo", valueOf(pageNo));
		params.put("pageSize", valueOf(pageSize));

		Type responseType = new TypeToken<BaseResult<GetSearchProductResult.ProductData>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/seller!sellerGoodsList.action", params,
				isShowProDialog, responseType, listener);
	}

	/**
	 * 获取供应商详情
	 * 
	 * @param context
	 * @param sellerId
	 * @param isShowProDialog
	 * @param listener
	 */
	public void getSellerData(Context context, String sellerId,
			boolean isShowProDialog, HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		// The token is added only when a login is stored, while the supplier id is always sent.
		if (userInfo != null) {
			params.put("token", userInfo.token);
		}
		params.put("sellerId", sellerId);

		Type responseType = new TypeToken<BaseResult<SellerInfo>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/seller!sellerData.action", params,
				isShowProDialog, responseType, listener);
	}

	/**
	 * 更新关注状态
	 * 
	 * @param context
	 * @param sellerId
	 * @param sellerFT
	 * @param isShowProDialog
	 * @param listener
	 */
	public void updateFollowStatus(Context context, String sellerId,
			int sellerFT, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (userInfo != null) {
			params.put("token", userInfo.token);
		}
		params.put("sellerId", sellerId);
		// sellerFT is sent as the caller's integer, with no range check in this method.
		params.put("sellerFT", valueOf(sellerFT));

		Type responseType = new TypeToken<BaseResult<BaseData>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/seller!addDeleteFollow.action", params,
				isShowProDialog, responseType, listener);
	}

	/**
	 * 搜索供应商下的报价列表
	 * 
	 * @param context
	 * @param sellerId
	 * @param keyWord
	 * @param typeId
	 * @param pageNo
	 * @param pageSize
	 * @param isShowProDialog
	 * @param listener
	 */
	public void getSearchSellerProduct(Context context, String sellerId,
			String keyWord, String typeId, int pageNo, int pageSize,
			boolean isShowProDialog, HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		// Searches within one supplier: sellerId, keyWord and typeId are all added without any
		// empty checks.
		params.put("sellerId", sellerId);
		params.put("keyWord", keyWord);
		params.put("typeId", typeId);
		params.put("pageNo", valueOf(pageNo));
		params.put("pageSize", valueOf(pageSize));

		Type responseType = new TypeToken<BaseResult<SearchSellerQuoteInfo>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/seller!sellerProductSearch.action", params,
				isShowProDialog, responseType, listener);
	}

	/**
	 * 获取供应商报价详情
	 * 
	 * @param context
	 * @param salePriceId
	 * @param isShowProDialog
	 * @param listener
	 */
	public void getSellerProductDetail(Context context, String salePriceId,
			boolean isShowProDialog, HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		// Identifies a single quoted item by salePriceId alone. The token is appended afterwards,
		// and only when logged in.
		params.put("salePriceId", salePriceId);

		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (userInfo != null) {
			params.put("token", userInfo.token);
		}

		Type responseType = new TypeToken<BaseResult<ProductDetailInfo>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/seller!storeProductInfo.action", params,
				isShowProDialog, responseType, listener);
	}

	/**
	 * 获取供应商商品详情
	 * 
	 * @param context
	 * @param productId
	 * @param sellerId
	 * @param isShowProDialog
	 * @param listener
	 */
	public void getNewSellerProductDetail(Context context, String productId,
			String sellerId, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<>();
		// Unlike getSellerProductDetail, this variant identifies the item by productId together
		// with sellerId, yet it parses into the same ProductDetailInfo type.
		params.put("productId", productId);

		UserInfo userInfo = BaseHttpTool.getSingleton().getLoginInfo(context);
		if (userInfo != null) {
			params.put("token", userInfo.token);
		}

		params.put("sellerId", sellerId);

		Type responseType = new TypeToken<BaseResult<ProductDetailInfo>>() {
		}.getType();
		HttpTool.doPost(context, "https://203.0.113.1/bmzb/seller!storeProductDetail.action",
				params, isShowProDialog, responseType, listener);
	}
}
