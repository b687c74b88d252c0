/*
 * Sends order-level seller actions to the server: shipping an order, resetting a take period,
 * fetching refund dates and handling a refund. Each method builds a form map and passes it to
 * HttpTool.doPost with a TypeToken that names the payload type, and the caller's listener receives
 * the parsed result. refund is the one two-step path: when a picture is given, it is uploaded
 * first, and the refund request is sent from the upload callback with the returned file URL.
 */
package com.evdarex.as.seller.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evdarex.as.seller.bo.FileInfo;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.BaseResult;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.interfaces.result.GetDrawbackDateResult;
import com.evdarex.as.seller.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class GoodsHttpTool extends AbstractHttpTool {

	private static GoodsHttpTool service = null;

	/**
	 * Creates one shared instance on first use; synchronized so that concurrent first calls still
	 * get the same object.
	 */
	public static synchronized GoodsHttpTool getSingleton() {
		if (service == null) {
			service = new GoodsHttpTool();
		}
		return service;
	}
	
	/**
	 * 订单发货
	 * @param context
	 * @param orderId
	 * @param deliveryType
	 * @param deliveryNum
	 * @param isShowProDialog
	 * @param listener
	 */
	public void deliverGoodsOrder(Context context, String orderId, String deliveryType,
			String deliveryNum, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		params.put("deliveryType", deliveryType);
		params.put("deliveryNum", deliveryNum);
		// The three values are sent as given, the caller's isShowProDialog is passed through, and
		// the reply is plain BaseData.
		HttpTool.doPost(context, "https://203.0.113.10/bmzb/goods!sendOutGoods.action", params, isShowProDialog, new TypeToken<BaseResult<BaseData>>(
		) {
		}.getType(), listener);
	}
	
	public void getTakeDay(Context context, String orderId,
						  String day, boolean isShowProDialog, HttpTool.OnResponseListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		params.put("day", day);
		
		HttpTool.doPost(context, "https://203.0.113.10/bmzb/info!reSetTake.action", params, isShowProDialog, new TypeToken<BaseResult<BaseData>>(
		) {
		}.getType(), listener);
	}

	public void drawBackDate(Context context,String orderId,boolean isShowProDialog,final HttpTool.OnResponseListener listener)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);

		// The payload is the nested GetDrawbackDateResult.DrawBack type, not BaseData.
		HttpTool.doPost(context, "https://203.0.113.10/bmzb/goods!drawbackDate.action", params, isShowProDialog, new TypeToken<BaseResult<GetDrawbackDateResult.DrawBack>>(
		) {
		}.getType(), listener);
	}
	
	public void refund(final Context context, final CustomProgressDialog dialog, final String orderId,
			final int type, final String remark, String refundPic, final
			HttpTool.OnResponseListener listener)
	{
		// A null refundPic skips the upload. Both branches end in the same drawbackHandle request,
		// and only the upload branch adds refundPic.
		if (refundPic != null) {
			// Upload the picture first, then submit the refund with its URL
			HttpTool.doUpload(context, "https://203.0.113.10/bmzb/base!upload.action", refundPic, null, false,new
					TypeToken<BaseResult<FileInfo>>() {
					}.getType(), new HttpTool.OnResponseListener() {
						@Override
						public void onSuccess(BaseData data) {
							// The cast holds because the upload reply was parsed with the FileInfo
							// TypeToken above.
							FileInfo fileInfo = (FileInfo) data;
									Map<String, String> params = new HashMap<String, String>();
									params.put("orderId", orderId);
									params.put("type", valueOf(type));
									// remark is optional and is left out of the form when null, in
									// both branches.
									if(remark != null) {
                                        params.put("remark", remark);
                                    }
                                    params.put("refundPic", fileInfo.url);
									// The caller's listener is handed to this second request, so
									// it gets the refund result and never the upload result.
									HttpTool.doPost(context, "https://203.0.113.10/bmzb/goods!drawbackHandle.action", params, false, new
											TypeToken<BaseResult<BaseData>>() {
											}.getType(), listener);
						}

						@Override
						public void onError() {
							// If the upload fails, the refund is not sent. Only the caller's
							// dialog is closed, when one was given and it is still showing.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
		}
		else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("orderId", orderId);
			params.put("type", valueOf(type));
			if(remark != null) {
                params.put("remark", remark);
            }
			// Without a picture the dialog argument goes unused, and the listener gets the refund
			// result directly.
			HttpTool.doPost(context, "https://203.0.113.10/bmzb/goods!drawbackHandle.action", params, false, new
					TypeToken<BaseResult<BaseData>>
					() {}.getType(), listener);
		}
	}
}
