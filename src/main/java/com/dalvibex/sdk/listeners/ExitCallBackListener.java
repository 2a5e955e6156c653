package com.dalvibex.sdk.listeners;

public interface ExitCallBackListener {
	/** code 6: the player chose to exit */
	void callback(int code, String msg);
}
