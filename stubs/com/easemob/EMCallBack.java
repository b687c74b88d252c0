package com.easemob;

/**
 * Replacement of the IM SDK's callback of an asynchronous call.
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
