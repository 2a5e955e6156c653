/*
 * Receives a login success with uid, tstamp, sign and credentials, a login failure text, and
 * logout.
 */
package com.dalvibex.sdk.listeners;

public interface UserCallBackListener {
	void onLoginSuccess(int uid, int tstamp, String sign, String username, String password);

	void onLoginFailed(String msg);

	void onLogout();
}
