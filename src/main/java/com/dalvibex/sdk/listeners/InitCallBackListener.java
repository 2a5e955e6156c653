package com.dalvibex.sdk.listeners;

public interface InitCallBackListener {
	/** code 1: init done; 0: init failed, msg says why */
	void callback(int code, String msg);
}
