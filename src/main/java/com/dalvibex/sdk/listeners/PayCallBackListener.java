package com.dalvibex.sdk.listeners;

public interface PayCallBackListener {
	/** code 10: paid; 11: not paid */
	void callback(int code);
}
