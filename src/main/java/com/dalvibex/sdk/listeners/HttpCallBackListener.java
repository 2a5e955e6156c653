package com.dalvibex.sdk.listeners;

public interface HttpCallBackListener {
	/** On the caller's thread, before the request is sent. */
	void onHttpStart(int requestCode);

	/** On the main thread, with the response body. */
	void onHttpSuccess(int requestCode, String httpResult);

	/** On the main thread, when there is no connection or the status is not 200. */
	void onHttpError(int requestCode, String errorMsg);
}
